/*
 * Loads the mod once through the launcher as a dedicated server, then reads the Forge registries
 * and vanilla maps to check the result. The first test checks registrations by id, and the second
 * checks the pot and composter entries that common setup adds. Both depend on the static load in
 * load having run first.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod loads through the launcher: FuduFlora's registers are filled and common setup has run. */
class ModLoadTest {
    @BeforeAll
    static void load() {
        // Runs once for the class, so every test sees the same loaded registries.
        Launcher.load(Dist.DEDICATED_SERVER);
    }

    private static ResourceLocation id(String path) {
        // Ids are built in the mod's own namespace from FuduFlora.ID.
        return new ResourceLocation(FuduFlora.ID, path);
    }

    @Test
    void registriesHoldWhatTheStaticBlockDeclares() {
        // These names cover saplings, logs, roots, flowers, potted plants, wood variants, the vase
        // and each planks type.
        for (String block : new String[] {"ginkgo_sapling", "osmanthus_log", "banyan_aerial_roots", "carnation",
                "clivia_nonflowering", "potted_ginkgo_sapling", "potted_duranta_shrub", "wisteria", "ruozhu",
                "plane_stairs", "weeping_fig_fence_gate", "magnolia_door", "flower_vase", "nutrient_dirt",
                "loropetalum_planks", "duranta_planks", "pittosporum_planks", "fagraea_planks", "privet_planks",
                "weeping_fig_planks"}) {
            assertNotNull(ForgeRegistries.BLOCKS.getValue(id(block)), block);
        }
        // The planks item must be a BlockItem, which shows that the block registration also
        // produced its item.
        assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(id("privet_planks")));
        for (String item : new String[] {"ruozhu_shoot", "bamboo_node", "bamboo_helmet", "flamboyant_flower", "wisteria_flower"}) {
            assertNotNull(ForgeRegistries.ITEMS.getValue(id(item)), item);
        }
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("ruozhu_root")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("flower_vase")));
        for (String feature : new String[] {"ruozhu_patch", "garden_trees", "garden_plants"}) {
            assertNotNull(ForgeRegistries.FEATURES.getValue(id(feature)), feature);
        }
        assertNotNull(ForgeRegistries.CREATIVE_MODE_TABS.getValue(id("garden")));
    }

    @Test
    void commonSetupFillsThePotAndComposterMaps() {
        FlowerPotBlock emptyPot = (FlowerPotBlock) Blocks.f_50276_;
        // The empty pot's full-pots view maps each plant id to its potted block, which must be the
        // one FuduFlora.POTTED holds.
        assertSame(FuduFlora.POTTED.get("plane_sapling").get(), emptyPot.getFullPotsView().get(id("plane_sapling")).get());
        assertSame(FuduFlora.POTTED.get("clivia_nonflowering").get(), emptyPot.getFullPotsView().get(id("clivia_nonflowering")).get());
        // Leaves, plants and non-flowering carnations compost at 0.3; cut flowers and flowering
        // carnations compost at 0.65.
        assertEquals(0.3F, ComposterBlock.f_51914_.getFloat(FuduFlora.PLANTS.get("ginkgo").leaves().get().m_5456_()));
        assertEquals(0.3F, ComposterBlock.f_51914_.getFloat(FuduFlora.PLANTS.get("ginkgo").plant().get().m_5456_()));
        assertEquals(0.65F, ComposterBlock.f_51914_.getFloat(FuduFlora.CUT_FLOWERS.get("duranta").get()));
        assertEquals(0.65F, ComposterBlock.f_51914_.getFloat(ForgeRegistries.ITEMS.getValue(id("carnation"))));
        assertEquals(0.3F, ComposterBlock.f_51914_.getFloat(ForgeRegistries.ITEMS.getValue(id("carnation_nonflowering"))));
    }
}
