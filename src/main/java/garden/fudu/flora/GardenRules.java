/*
 * Defines three game rules: an on/off tree switch and two 0–100 leaf speed rules. chance turns a
 * speed rule into a random roll. speed builds each integer rule with a SpeedValue that clamps
 * stored values into range.
 */
package garden.fudu.flora;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;

/** Leaf speed rules range from 0 to 100 and default to 80. */
public final class GardenRules {
    public static final GameRules.Key<GameRules.BooleanValue> TREES =
            GameRules.m_46189_("fuduModifyVanillaTrees", GameRules.Category.UPDATES, GameRules.BooleanValue.m_46250_(true));
    public static final GameRules.Key<GameRules.IntegerValue> LEAVES = speed("fuduLeafFallSpeed");
    public static final GameRules.Key<GameRules.IntegerValue> WITHER = speed("fuduLeafWitherSpeed");

    private static GameRules.Key<GameRules.IntegerValue> speed(String name) {
        GameRules.Type<GameRules.IntegerValue> type = new GameRules.Type<>(
                () -> IntegerArgumentType.integer(0, 100),
                value -> new SpeedValue(value, 80),
                (server, value) -> {}, (visitor, key, value) -> visitor.m_6894_(key, value));
        return GameRules.m_46189_(name, GameRules.Category.UPDATES, type);
    }

    /**
     * Empty body; calling it forces the class to load so the static rule keys above are created.
     */
    public static void register() {}

    /** At speed 80 in dry weather this is a one-in-odds roll; otherwise the chance scales with speed. */
    public static boolean chance(ServerLevel level, GameRules.Key<GameRules.IntegerValue> rule,
                                 RandomSource random, int odds, boolean wet) {
        int rate = level.m_46469_().m_46215_(rule);
        if (rate == 0) return false;
        // Outside the shortcut, the threshold is rate times 5 dry or 6 wet, out of odds*400. At
        // rate 80 dry that is 400, the same one-in-odds. Rate 40 halves it, and wet at rate 100
        // gives 600.
        return rate == 80 && !wet ? random.m_188503_(odds) == 0 : random.m_188503_(odds * 400) < rate * (wet ? 6 : 5);
    }

    private static final class SpeedValue extends GameRules.IntegerValue {
        SpeedValue(GameRules.Type<GameRules.IntegerValue> type, int value) { super(type, value); }
        /**
         * Each setter below routes through this override, so values from commands, saved text and
         * copies end up between 0 and 100.
         */
        @Override public void m_151489_(int value, MinecraftServer server) { super.m_151489_(Math.max(0, Math.min(100, value)), server); }
        @Override protected void m_5528_(CommandContext<CommandSourceStack> ctx, String name) {
            m_151489_(IntegerArgumentType.getInteger(ctx, name), ctx.getSource().m_81377_());
        }
        @Override protected void m_7377_(String value) {
            // Unparsable text resets to the default 80; out-of-range numbers are clamped rather
            // than rejected.
            try { m_151489_(Integer.parseInt(value), null); } catch (NumberFormatException ignored) { m_151489_(80, null); }
        }
        /**
         * Unlike the method above, this one refuses numbers outside 0–100 and returns false
         * without changing the value.
         */
        @Override public boolean m_46314_(String value) {
            try {
                int parsed = Integer.parseInt(value);
                if (parsed < 0 || parsed > 100) return false;
                m_151489_(parsed, null);
                return true;
            } catch (NumberFormatException ignored) { return false; }
        }
        @Override protected GameRules.IntegerValue m_5590_() { return new SpeedValue(f_46360_, m_46288_()); }
        @Override public void m_5614_(GameRules.IntegerValue other, MinecraftServer server) { m_151489_(other.m_46288_(), server); }
    }
}
