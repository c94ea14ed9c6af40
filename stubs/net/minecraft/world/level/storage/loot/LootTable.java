// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootTable): a data pack's loot table, read from data/<namespace>/loot_tables/<path>.json and rolled plainly.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pools with constant rolls; item and alternatives entries (weighted pick among those whose
 * conditions hold); the conditions block_state_property and survives_explosion; the functions
 * set_count, explosion_decay, copy_state and copy_nbt (from the block entity). Anything else in a
 * table is refused with an error rather than ignored.
 */
public final class LootTable {
    /**
     * A table missing on its first lookup stays cached as absent, so every later call also gives
     * null; vanilla's loot data gives an empty table instead.
     */
    private static final Map<ResourceLocation, Optional<LootTable>> LOADED = new ConcurrentHashMap<>();
    private final JsonObject json;

    private LootTable(JsonObject json) { this.json = json; }

    /** The table data/<namespace>/loot_tables/<path>.json on the class path, or null when none is shipped. */
    public static LootTable get(ResourceLocation id) {
        return LOADED.computeIfAbsent(id, key -> {
            String file = "data/" + key.m_135827_() + "/loot_tables/" + key.m_135815_() + ".json";
            try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(file)) {
                if (in == null) return Optional.empty();
                return Optional.of(new LootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).orElse(null);
    }

    /** getRandomItems: each pool whose conditions hold rolls its entries; functions run entry first, then pool, then table. */
    public List<ItemStack> roll(LootParams.Builder params) {
        RandomSource random = params.getLevel().f_46441_;
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement element : list(json, "pools")) {
            JsonObject pool = element.getAsJsonObject();
            if (!holds(pool, params, random)) continue;
            // Only constant rolls are read, and bonus_rolls and luck are ignored; vanilla adds
            // luck-scaled bonus rolls.
            for (int roll = 0; roll < number(pool.get("rolls")); roll++) {
                List<JsonObject> candidates = new ArrayList<>();
                for (JsonElement entry : list(pool, "entries")) expand(entry.getAsJsonObject(), params, random, candidates);
                int total = 0;
                for (JsonObject entry : candidates) total += weight(entry);
                if (total == 0) continue;
                int pick = random.m_188503_(total);
                for (JsonObject entry : candidates) {
                    if ((pick -= weight(entry)) >= 0) continue;
                    ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString())));
                    stack = apply(json, apply(pool, apply(entry, stack, params, random), params, random), params, random);
                    // Stacks larger than the item's max stack size are kept whole here, where
                    // vanilla splits them into several stacks.
                    if (!stack.m_41619_()) drops.add(stack);
                    break;
                }
            }
        }
        return drops;
    }

    /** An item entry is a candidate when its conditions hold; alternatives offer their first child that does. */
    private static void expand(JsonObject entry, LootParams.Builder params, RandomSource random, List<JsonObject> into) {
        if (!holds(entry, params, random)) return;
        switch (type(entry, "type")) {
            case "item" -> into.add(entry);
            case "alternatives" -> {
                for (JsonElement child : list(entry, "children")) {
                    int before = into.size();
                    expand(child.getAsJsonObject(), params, random, into);
                    if (into.size() > before) return;
                }
            }
            default -> throw new IllegalStateException("Loot entry type not simulated: " + entry.get("type"));
        }
    }

    private static boolean holds(JsonObject owner, LootParams.Builder params, RandomSource random) {
        for (JsonElement element : list(owner, "conditions")) {
            JsonObject condition = element.getAsJsonObject();
            boolean passed = switch (type(condition, "condition")) {
                case "block_state_property" -> {
                    BlockState state = params.m_287159_(LootContextParams.BLOCK_STATE);
                    // Each wanted property must be a plain string here; vanilla also accepts a
                    // min/max range object, which fails to parse in this stub.
                    boolean match = state != null && new ResourceLocation(condition.get("block").getAsString()).equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
                    if (match && condition.has("properties"))
                        for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet())
                            match &= wanted.getValue().getAsString().equals(value(state, wanted.getKey()));
                    yield match;
                }
                case "survives_explosion" -> {
                    Float radius = params.m_287159_(LootContextParams.EXPLOSION_RADIUS);
                    yield radius == null || chance(random, 1F / radius);
                }
                default -> throw new IllegalStateException("Loot condition not simulated: " + condition.get("condition"));
            };
            if (!passed) return false;
        }
        return true;
    }

    private static ItemStack apply(JsonObject owner, ItemStack stack, LootParams.Builder params, RandomSource random) {
        for (JsonElement element : list(owner, "functions")) {
            JsonObject function = element.getAsJsonObject();
            if (!holds(function, params, random)) continue;
            switch (type(function, "function")) {
                // The count is not clamped here, unlike vanilla, which clamps the result to
                // between 0 and the item's max stack size.
                case "set_count" -> stack.setCount((function.has("add") && function.get("add").getAsBoolean() ? stack.m_41613_() : 0) + number(function.get("count")));
                case "explosion_decay" -> {
                    Float radius = params.m_287159_(LootContextParams.EXPLOSION_RADIUS);
                    if (radius == null) break;
                    int kept = 0;
                    for (int i = 0; i < stack.m_41613_(); i++) if (chance(random, 1F / radius)) kept++;
                    stack.setCount(kept);
                }
                case "copy_state" -> {
                    BlockState state = params.m_287159_(LootContextParams.BLOCK_STATE);
                    if (state == null) break;
                    for (JsonElement name : list(function, "properties")) {
                        String text = value(state, name.getAsString());
                        if (text != null) stack.m_41698_("BlockStateTag").m_128359_(name.getAsString(), text);
                    }
                }
                case "copy_nbt" -> {
                    BlockEntity entity = params.m_287159_(LootContextParams.f_81462_);
                    if (!"block_entity".equals(type(function, "source"))) throw new IllegalStateException("copy_nbt source not simulated: " + function.get("source"));
                    if (entity == null) break;
                    CompoundTag saved = entity.m_187480_();
                    for (JsonElement entry : list(function, "ops")) {
                        JsonObject op = entry.getAsJsonObject();
                        if (!"replace".equals(op.get("op").getAsString())) throw new IllegalStateException("copy_nbt op not simulated: " + op.get("op"));
                        // Source and target are used as top-level keys here, not the NBT paths
                        // vanilla parses, so a nested path such as a.b finds nothing.
                        Tag found = saved.get(op.get("source").getAsString());
                        if (found != null) stack.m_41784_().m_128365_(op.get("target").getAsString(), found.m_6426_());
                    }
                }
                default -> throw new IllegalStateException("Loot function not simulated: " + function.get("function"));
            }
        }
        return stack;
    }

    /** The serialized value of the named property in this state, or null when the state has no such property. */
    private static String value(BlockState state, String name) {
        for (Property<?> property : state.m_61147_()) if (property.m_61708_().equals(name)) return nameOf(state, property);
        return null;
    }

    private static <T extends Comparable<T>> String nameOf(BlockState state, Property<T> property) { return property.getName(state.m_61143_(property)); }

    private static boolean chance(RandomSource random, float probability) { return random.m_188503_(1 << 24) < probability * (1 << 24); }

    /**
     * Quality is ignored here; vanilla weighs an entry as max(floor(weight + quality * luck), 0).
     */
    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    private static int number(JsonElement value) {
        if (!value.isJsonPrimitive()) throw new IllegalStateException("Loot number provider not simulated: " + value);
        // Truncates, so 2.7 gives 2 where vanilla rounds to 3; every object form throws here, even
        // the constant type that vanilla accepts.
        return (int) value.getAsFloat();
    }

    private static String type(JsonObject object, String key) { return object.get(key).getAsString().replaceFirst("^minecraft:", ""); }

    private static JsonArray list(JsonObject object, String key) { return object.has(key) ? object.getAsJsonArray(key) : new JsonArray(); }
}
