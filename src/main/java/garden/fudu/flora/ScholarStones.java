/*
 * Registers a block named scholar_stone_ plus the kind for each kind, with a BlockItem of the same
 * name, then a rockery_ item for each id in ScholarStoneArrangementItem.ARRANGEMENTS. The item
 * supplier reads the block entry only when it runs, after blocks exist.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public final class ScholarStones {
    /**
     * The order of this list sets the indices 0 to 3 that the tests use.
     */
    public static final List<String> KINDS = List.of("peak", "ledge", "arch", "base");
    /**
     * Linked maps keep the same order as KINDS.
     */
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> ARRANGEMENTS = new LinkedHashMap<>();

    public static void register() {
        for (String kind : KINDS) {
            RegistryObject<Block> entry = FuduFlora.BLOCKS.register("scholar_stone_" + kind, () -> new ScholarStoneBlock(kind));
            BLOCKS.put(kind, entry);
            FuduFlora.ITEMS.register("scholar_stone_" + kind, () -> new BlockItem(entry.get(), new Item.Properties()));
        }
        for (String id : ScholarStoneArrangementItem.ARRANGEMENTS.keySet())
            ARRANGEMENTS.put(id, FuduFlora.ITEMS.register("rockery_" + id, () -> new ScholarStoneArrangementItem(id)));
    }
}
