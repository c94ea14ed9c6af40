package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Streetlights, the other lights and the six creative tabs, as the mod registers them. */
class StreetlightsTest {
    private static final TestWorld WORLD = new TestWorld();

    private static ResourceLocation id(String path) { return new ResourceLocation(FuduFlora.ID, path); }

    @Test
    void lampsLightsAndTheSixTabsAreRegisteredWithEveryItemInExactlyOneTab() {
        assertEquals(35, Streetlights.LIGHTS.size());
        for (String lamp : Streetlights.IDS) {
            assertInstanceOf(StreetlightBlock.class, ForgeRegistries.BLOCKS.getValue(id(lamp)), lamp);
            assertInstanceOf(StreetlightItem.class, ForgeRegistries.ITEMS.getValue(id(lamp)), lamp);
        }
        for (String block : new String[] {"streetlight_part", "bridge_hanging_light", "ice_blue_searchlight",
                "red_landscape_floodlight", "warm_yellow_wall_washer"}) {
            assertNotNull(ForgeRegistries.BLOCKS.getValue(id(block)), block);
        }
        assertInstanceOf(StreetlightWrench.class, ForgeRegistries.ITEMS.getValue(id("streetlight_wrench")));
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("landscape_light_debug_stick")));
        assertEquals(4 + 8 + 8, BridgeSearchlights.LIGHTS.size() + LandscapeLights.LIGHTS.size() + NightscapeLights.LIGHTS.size());
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("streetlight")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("searchlight")));
        assertNotNull(Streetlights.MENU.get());

        Map<Item, Integer> listed = new HashMap<>();
        List<ResourceLocation> tabs = new ArrayList<>();
        for (GardenCreativeTabs.Category category : GardenCreativeTabs.Category.values()) {
            RegistryObject<CreativeModeTab> tab = GardenCreativeTabs.TABS.get(category);
            tabs.add(tab.getId());
            tab.get().m_269498_(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.EMPTY, false, new RegistryAccess()));
            assertTrue(!tab.get().m_260957_().isEmpty(), category.id);
            for (ItemStack stack : tab.get().m_260957_()) listed.merge(stack.m_41720_(), 1, Integer::sum);
        }
        assertEquals(List.of(id("garden"), id("building"), id("decorations"), id("materials"), id("lighting"), id("animals")), tabs);
        assertEquals(6, ForgeRegistries.CREATIVE_MODE_TABS.getKeys().stream().filter(key -> key.m_135827_().equals(FuduFlora.ID)).count());
        assertEquals(FuduFlora.ITEMS.getEntries().size(), listed.size());
        assertEquals(Set.of(), GardenCreativeTabs.layout().unassigned());
        for (RegistryObject<Item> item : FuduFlora.ITEMS.getEntries()) assertEquals(1, listed.get(item.get()), item.getId().toString());
    }

    @Test
    void aLampItemPlacesAWholeLampFromTheGeometry() {
        BlockPos ground = new BlockPos(40, 63, 40);
        WORLD.set(ground, Blocks.f_50069_.m_49966_());
        WORLD.rightClick(new ItemStack(Streetlights.block(0)), ground, Direction.UP);
        BlockPos root = ground.m_7494_();
        assertInstanceOf(StreetlightEntity.class, WORLD.level.m_7702_(root));
        StreetlightGeometry.Plan plan = StreetlightGeometry.plan(0, ((StreetlightEntity) WORLD.level.m_7702_(root)).step);
        for (BlockPos offset : plan.cells().keySet()) assertInstanceOf(StreetlightBlock.class, WORLD.state(root.m_121955_(offset)).m_60734_(), offset.toString());
    }
}
