/*
 * Registers fallen and dry leaf-litter blocks, each with a block item, for 33 leaf kinds, plus two
 * soil blocks. register must run while the deferred registers still accept entries. setup runs
 * once the registries are filled; it resolves every source id, fills the lookup behind forSource
 * and adds dry litter to the composter table.
 */
package garden.fudu.flora;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LeafLitterContent {
    /**
     * source is the registry id of the leaves block the litter belongs to, resolved only in setup.
     */
    public record Pair(String source, RegistryObject<Block> fresh, RegistryObject<Block> dry) { }
    public static final Map<String, Pair> TYPES = new LinkedHashMap<>();
    /**
     * Keyed by block identity and filled only by setup; forSource returns null for any block not
     * listed, or for any block before setup runs.
     */
    private static final Map<Block, Pair> SOURCES = new IdentityHashMap<>();
    public static RegistryObject<Block> DIRT, FARMLAND;

    public static void register() {
        for (String id : new String[] {"oak", "spruce", "birch", "jungle", "acacia",
                "dark_oak", "mangrove", "cherry", "azalea", "flowering_azalea"}) {
            add(id, "minecraft:" + id + "_leaves");
        }
        for (String id : new String[] {"plane", "ginkgo", "scholar", "golden_rain", "camphor", "zelkova",
                "white_poplar", "flamboyant", "flamboyant_nonflowering", "osmanthus", "golden_osmanthus",
                "silver_osmanthus", "banyan", "loropetalum", "duranta", "pittosporum", "fagraea",
                "privet", "weeping_fig"}) {
            add(id, "fudu_flora:" + id + "_leaves");
        }
        for (String id : new String[] {"crape_myrtle", "crape_myrtle_flowering",
                "magnolia", "magnolia_flowering"}) {
            add(id, "fudu_flora:" + id + "_leaves");
        }
        DIRT = block("nutrient_dirt", NutrientDirtBlock::new, false);
        FARMLAND = block("nutrient_farmland", NutrientFarmlandBlock::new, false);
    }

    private static void add(String id, String source) {
        RegistryObject<Block> fresh = block(id + "_fallen_leaves",
                () -> new LeafLitterBlock(id, false), false);
        RegistryObject<Block> dry = block(id + "_dry_leaves",
                () -> new LeafLitterBlock(id, true), true);
        TYPES.put(id, new Pair(source, fresh, dry));
    }

    private static RegistryObject<Block> block(String id, Supplier<Block> factory, boolean fuel) {
        RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, factory);
        // block.get() sits inside the item supplier, so the block is resolved only when the item
        // itself is created; fuel items report a burn time of 50 and the rest keep BlockItem's
        // default.
        FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()) {
            @Override
            public int getBurnTime(ItemStack stack, RecipeType<?> recipe) {
                return fuel ? 50 : super.getBurnTime(stack, recipe);
            }
        });
        return block;
    }

    public static void setup() {
        TYPES.values().forEach(pair -> {
            Block leaf = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(pair.source()));
            // Every listed source must resolve to a LeavesBlock, otherwise setup throws instead of
            // recording the pair.
            if (!(leaf instanceof LeavesBlock)) {
                throw new IllegalStateException("Missing litter source " + pair.source());
            }
            SOURCES.put(leaf, pair);
            // Only dry litter goes into ComposterBlock.f_51914_, with value 0.3F; fresh litter is
            // not added here.
            ComposterBlock.f_51914_.put(pair.dry().get().m_5456_(), 0.3F);
        });
    }

    public static Pair forSource(Block source) { return SOURCES.get(source); }
}
