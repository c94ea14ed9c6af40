// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.GameRules): the named world rules, their types and values.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.serialization.Dynamic;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new TreeMap<>((a, b) -> a.id.compareTo(b.id));

    /** DO_DAYLIGHT_CYCLE */
    public static final Key<BooleanValue> f_46134_ = m_46189_("doDaylightCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    /** DO_TILE_DROPS */
    public static final Key<BooleanValue> f_46136_ = m_46189_("doTileDrops", Category.DROPS, BooleanValue.m_46250_(true));
    /** DO_WEATHER_CYCLE */
    public static final Key<BooleanValue> f_46140_ = m_46189_("doWeatherCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    /** RANDOM_TICKING */
    public static final Key<IntegerValue> f_46143_ = m_46189_("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));

    private final Map<Key<?>, Value<?>> rules;

    public GameRules() {
        rules = new LinkedHashMap<>();
        GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.createRule()));
    }

    /** Reads the saved rule values; unknown or missing ones keep their defaults. */
    public GameRules(Dynamic<?> saved) {
        this();
        rules.forEach((key, value) -> saved.get(key.id).asString().result().ifPresent(value::m_7377_));
    }

    private GameRules(Map<Key<?>, Value<?>> rules) { this.rules = rules; }

    /** register */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** createTag */
    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.m_128359_(key.id, value.serialize()));
        return tag;
    }

    /** copy */
    public GameRules m_46202_() {
        Map<Key<?>, Value<?>> copied = new LinkedHashMap<>();
        rules.forEach((key, value) -> copied.put(key, value.m_5590_()));
        return new GameRules(copied);
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.get(key); }
    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).get(); }
    /** getInt */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    /** Every registered rule with its type (plain name: the mod never calls it). */
    public static Map<Key<?>, Type<?>> types() { return new LinkedHashMap<>(GAME_RULE_TYPES); }

    /**
     * Keys compare by identity here, while the game's are equal by id, so a new Key with an
     * existing id finds a rule there but null here.
     */
    public static final class Key<T extends Value<T>> {
        final String id;
        private final Category category;

        public Key(String id, Category category) { this.id = id; this.category = category; }
        /** getId */
        public String getId() { return id; }
        /** getCategory */
        public Category getCategory() { return category; }
        @Override public String toString() { return id; }
    }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public interface GameRuleTypeVisitor {
        default <T extends Value<T>> void visit(Key<T> key, Type<T> type) {}
        /** visitBoolean */
        default void visitBoolean(Key<BooleanValue> key, Type<BooleanValue> type) {}
        /** visitInteger */
        default void m_6894_(Key<IntegerValue> key, Type<IntegerValue> type) {}
    }

    public interface VisitorCaller<T extends Value<T>> { void call(GameRuleTypeVisitor visitor, Key<T> key, Type<T> type); }

    public static class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Function<Type<T>, T> constructor;
        final BiConsumer<MinecraftServer, T> callback;
        private final VisitorCaller<T> visitorCaller;

        public Type(Supplier<ArgumentType<?>> argument, Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback, VisitorCaller<T> visitorCaller) {
            this.argument = argument;
            this.constructor = constructor;
            this.callback = callback;
            this.visitorCaller = visitorCaller;
        }

        public ArgumentType<?> argument() { return argument.get(); }
        public T createRule() { return constructor.apply(this); }
        public void callVisitor(GameRuleTypeVisitor visitor, Key<T> key) { visitorCaller.call(visitor, key, this); }
    }

    public abstract static class Value<T extends Value<T>> {
        /** type */
        protected final Type<T> f_46360_;

        protected Value(Type<T> type) { this.f_46360_ = type; }

        /** updateFromArgument */
        protected abstract void m_5528_(CommandContext<CommandSourceStack> context, String name);
        /** deserialize */
        protected abstract void m_7377_(String value);
        /** serialize */
        public abstract String serialize();
        /** getCommandResult */
        public abstract int getCommandResult();
        /** getSelf */
        protected abstract T getSelf();
        /** copy */
        protected abstract T m_5590_();
        /** setFrom */
        public abstract void m_5614_(T other, MinecraftServer server);

        /** setFromArgument: what the gamerule command runs */
        public void setFromArgument(CommandContext<CommandSourceStack> context, String name) {
            m_5528_(context, name);
            onChanged(context.getSource().m_81377_());
        }

        protected void onChanged(MinecraftServer server) {
            if (server != null) f_46360_.callback.accept(server, getSelf());
        }

        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) { super(type); this.value = value; }

        /** create */
        public static Type<BooleanValue> m_46250_(boolean value) {
            return new Type<>(BoolArgumentType::bool, type -> new BooleanValue(type, value), (server, rule) -> {}, GameRuleTypeVisitor::visitBoolean);
        }

        @Override protected void m_5528_(CommandContext<CommandSourceStack> context, String name) { value = BoolArgumentType.getBool(context, name); }
        /** get */
        public boolean get() { return value; }
        /** set */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; onChanged(server); }
        @Override public String serialize() { return Boolean.toString(value); }
        @Override protected void m_7377_(String text) { value = Boolean.parseBoolean(text); }
        @Override public int getCommandResult() { return value ? 1 : 0; }
        @Override protected BooleanValue getSelf() { return this; }
        @Override protected BooleanValue m_5590_() { return new BooleanValue(f_46360_, value); }
        @Override public void m_5614_(BooleanValue other, MinecraftServer server) { value = other.value; onChanged(server); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) { super(type); this.value = value; }

        public static Type<IntegerValue> create(int value) {
            return new Type<>(IntegerArgumentType::integer, type -> new IntegerValue(type, value), (server, rule) -> {}, GameRuleTypeVisitor::m_6894_);
        }

        @Override protected void m_5528_(CommandContext<CommandSourceStack> context, String name) { value = IntegerArgumentType.getInteger(context, name); }
        /** get */
        public int m_46288_() { return value; }
        /** set */
        public void m_151489_(int value, MinecraftServer server) { this.value = value; onChanged(server); }
        @Override public String serialize() { return Integer.toString(value); }
        @Override protected void m_7377_(String text) {
            try { value = Integer.parseInt(text); } catch (NumberFormatException e) { value = 0; }
        }
        /** tryDeserialize */
        public boolean m_46314_(String text) {
            try {
                value = Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        @Override public int getCommandResult() { return value; }
        @Override protected IntegerValue getSelf() { return this; }
        @Override protected IntegerValue m_5590_() { return new IntegerValue(f_46360_, value); }
        @Override public void m_5614_(IntegerValue other, MinecraftServer server) { value = other.value; onChanged(server); }
    }
}
