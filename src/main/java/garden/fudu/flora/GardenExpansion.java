/*
 * Registers the garden expansion content: flowering leaves, shrubs and climbers (each with a
 * potted form), an itemless hanging wisteria block and trellis frames, with a cut-flower item for
 * each flowering species. The static maps and `WISTERIA_HANGING` are filled only by `register`, so
 * it must run during mod setup before `flowerFor`, `harvest` or `plainLeaves` are called.
 * Harvesting flows from `harvest`, which redirects hanging flowers to their source above, to
 * `flowerFor`, which picks the cut flower from the block state, and then clears the bloom on that
 * block.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

public final class GardenExpansion {
    public static final List<String> CLIMBERS = List.of("wisteria", "climbing_rose", "trumpet_vine");
    public static final List<String> SHRUBS = List.of("blue_hydrangea", "pink_hydrangea", "white_hydrangea", "gardenia");
    /**
     * Linked maps keep registration order, so iterating them follows the order of the key lists
     * above.
     */
    public static final Map<String, RegistryObject<Block>> VINES = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Block>> BUSHES = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Block>> FRAMES = new LinkedHashMap<>();
    /**
     * Stays null until `register` runs; `flowerFor` and `harvest` dereference it directly.
     */
    public static RegistryObject<Block> WISTERIA_HANGING;

    /**
     * The item's supplier calls `b.get()` lazily, so the block must already be registered when
     * items are created; the item shares the block's id.
     */
    private static RegistryObject<Block> block(String id, Supplier<Block> supplier) {
        RegistryObject<Block> b = FuduFlora.BLOCKS.register(id, supplier);
        FuduFlora.ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    public static void register() {
        for (String key : List.of("crape_myrtle", "magnolia")) {
            // Key "magnolia" yields block magnolia_flowering_leaves, and `cut` adds item
            // magnolia_flower.
            RegistryObject<Block> leaf = block(key + "_flowering_leaves", GardenWoodBlocks.Leaves::new);
            FuduFlora.FLOWERING_LEAVES.put(key, leaf);
            cut(key);
        }
        for (String key : SHRUBS) {
            RegistryObject<Block> bush = block(key + "_shrub", () -> new GardenLowShrubBlock(key));
            BUSHES.put(key, bush);
            cut(key);
            // The pot block gets no item, and its `POTTED` key carries a "_shrub" suffix (gardenia
            // becomes "gardenia_shrub"), so shrub pots never collide with climber pots keyed by
            // the bare species.
            RegistryObject<Block> pot = FuduFlora.BLOCKS.register("potted_" + key + "_shrub",
                    () -> new GardenShrubPotBlock(bush));
            FuduFlora.POTTED.put(key + "_shrub", pot);
        }
        for (String key : CLIMBERS) {
            RegistryObject<Block> vine = block(key, () -> new ClimbingGardenBlock(key));
            VINES.put(key, vine);
            cut(key);
            // Climbers use a plain flower pot with the vanilla empty pot as parent; their `POTTED`
            // key is the species itself, such as "wisteria".
            RegistryObject<Block> pot = FuduFlora.BLOCKS.register("potted_" + key,
                    () -> new FlowerPotBlock(
                            () -> (FlowerPotBlock) Blocks.f_50276_,
                            vine,
                            BlockBehaviour.Properties
                                    .m_60926_(Blocks.f_50276_)));
            FuduFlora.POTTED.put(key, pot);
        }
        // The hanging flowers are registered without an item of their own.
        WISTERIA_HANGING = FuduFlora.BLOCKS.register("wisteria_hanging_flowers", WisteriaHangingBlock::new);
        // Two materials times three parts gives six frames, with ids such as bamboo_trellis_roof.
        for (String material : List.of("wood", "bamboo")) {
            for (String part : List.of("post", "beam", "roof")) {
                String id = material + "_trellis_" + part;
                FRAMES.put(id, block(id, () -> new TrellisBlock(part)));
            }
        }
    }

    /**
     * Registers the cut-flower item as "<key>_flower", so "wisteria" gives wisteria_flower, which
     * `flowerFor` later looks up by the bare key.
     */
    private static void cut(String key) {
        FuduFlora.CUT_FLOWERS.put(key, FuduFlora.ITEMS.register(key + "_flower",
                () -> new Item(new Item.Properties())));
    }

    public static boolean handles(BlockState state) {
        return state.m_60734_() instanceof ClimbingGardenBlock
                || state.m_60734_() instanceof WisteriaHangingBlock
                || TrellisVines.planted(state);
    }

    /**
     * Cases are tried in order: hanging wisteria always yields a wisteria flower whatever its
     * state, a planted trellis or a vine yields a flower only while blooming, and anything else
     * yields the empty stack.
     */
    public static ItemStack flowerFor(BlockState state) {
        if (state.m_60713_(WISTERIA_HANGING.get())) {
            return new ItemStack(FuduFlora.CUT_FLOWERS.get("wisteria").get());
        }
        if (TrellisVines.planted(state) && state.m_61143_(TrellisVines.BLOOM)) {
            return new ItemStack(FuduFlora.CUT_FLOWERS.get(state.m_61143_(TrellisVines.PLANT).key).get());
        }
        if (state.m_60734_() instanceof ClimbingGardenBlock vine && state.m_61143_(ClimbingGardenBlock.BLOOM)) {
            return new ItemStack(FuduFlora.CUT_FLOWERS.get(vine.species).get());
        }
        return ItemStack.f_41583_;
    }

    public static ItemStack harvest(Level level, BlockPos p) {
        // Hanging flowers are harvested from the vine or trellis up to two blocks above them.
        if (level.m_8055_(p).m_60713_(WISTERIA_HANGING.get())) {
            // Checks one block up, then two; the first vine or trellis source found is harvested
            // in place of the hanging block, so the flower and the cleared bloom come from the
            // source. If neither height matches, it falls through to the position itself.
            for (int i = 1; i <= 2; i++) {
                if (level.m_8055_(p.m_6630_(i)).m_60734_() instanceof ClimbingGardenBlock
                        || TrellisVines.hangingSource(level.m_8055_(p.m_6630_(i)))) {
                    return harvest(level, p.m_6630_(i));
                }
            }
        }
        BlockState s = level.m_8055_(p);
        ItemStack flower = flowerFor(s);
        // An empty stack means nothing to pick, so the world is left unchanged.
        if (flower.m_41619_()) {
            return flower;
        }
        // Picking the flower removes the bloom.
        level.m_46597_(p, s.m_61124_(ClimbingGardenBlock.BLOOM, false));
        return flower;
    }

    /**
     * Flowering leaves map back to the plain leaves of the same species in `PLANTS`, so magnolia
     * flowering leaves give magnolia's ordinary leaves.
     */
    public static Block plainLeaves(BlockState state) {
        // Anything other than the listed flowering leaves falls back to golden osmanthus leaves.
        for (String key : List.of("crape_myrtle", "magnolia")) {
            if (state.m_60713_(FuduFlora.FLOWERING_LEAVES.get(key).get())) {
                return FuduFlora.PLANTS.get(key).leaves().get();
            }
        }
        return FuduFlora.PLANTS.get("golden_osmanthus").leaves().get();
    }
}
