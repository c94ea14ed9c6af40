/*
 * Game tests for the creative tab layout returned by GardenCreativeTabs.layout(). The first test
 * checks coverage: no items are left unassigned, every category is non-empty, each item belongs to
 * fudu_flora and appears once across all categories, the total matches FuduFlora.ITEMS, and six
 * tabs exist with the PLANTS tab keeping the id path "garden". The second spot-checks sample ids
 * per category and every animal item, and checks that each wood set's eight parts sit
 * consecutively in BUILDING. Both use the "empty" template and finish with m_177412_.
 */
package garden.fudu.flora;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class CreativeTabsGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void everyRegisteredItemAppearsExactlyOnceAndTheOldTabIdentityIsRetained(GameTestHelper helper) {
        var layout = GardenCreativeTabs.layout();
        helper.m_246336_(layout.unassigned().isEmpty(),
            "Some existing items have not been assigned deliberately: " + layout.unassigned());
        // This is an identity set, so seen.add returns false on the second sighting of an item in
        // any category and fails the check. The && skips the add for Items.f_41852_, which fails
        // the check anyway.
        Set<Item> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (var category : GardenCreativeTabs.Category.values()) {
            List<Item> items = layout.groups().get(category);
            helper.m_246336_(!items.isEmpty(), "An empty category was created");
            counts.put(category.key, items.size());
            for (Item item : items) {
                helper.m_246336_(item != Items.f_41852_ && seen.add(item)
                    && ForgeRegistries.ITEMS.getKey(item).m_135827_().equals("fudu_flora"),
                    "Duplicate, hidden block, or foreign item in a category");
            }
        }
        // Because seen holds no duplicates and only fudu_flora items, an equal count means no
        // registered item was left out of every category.
        helper.m_246336_(seen.size() == FuduFlora.ITEMS.getEntries().size(), "An existing item disappeared");
        helper.m_246336_(GardenCreativeTabs.TABS.size() == 6
                && GardenCreativeTabs.TABS.get(GardenCreativeTabs.Category.PLANTS)
                    .getId().m_135815_().equals("garden"),
            "The old garden tab was removed");
        // Only total and counts are measured; tabs, duplicates and unassigned are printed as
        // literals because the asserts above already required those values.
        System.out.println("FUDU_CREATIVE_COVERAGE_PASS total=" + seen.size()
            + " tabs=6 counts=" + counts + " duplicates=0 unassigned=0");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void representativePlantsWoodDecorationsAndMaterialsAreInTheirExpectedCategories(GameTestHelper helper) {
        var groups = GardenCreativeTabs.layout().groups();
        // One row per category in declaration order; the animal category is checked separately.
        String[][] examples = {
            {"ginkgo_sapling", "ginkgo_leaves", "pink_lotus", "lotus_leaf",
                "ruozhu_shoot", "gardenia_flower", "wisteria"},
            {"ginkgo_log", "ginkgo_door", "magnolia_trapdoor", "bamboo_fence_gate", "wood_trellis_roof"},
            {"flower_vase", "scholar_stone_peak", "medium_stepping_stone", "large_stepping_stone", "pond_edging"},
            {"oak_fallen_leaves", "oak_dry_leaves", "nutrient_dirt", "nutrient_farmland",
                "bamboo_node", "bamboo_helmet"},
            {"canopy_streetlight", "city_streamline_wing", "city_led_charcoal_twin", "streetlight_wrench"},
        };
        for (var category : GardenCreativeTabs.Category.values()) {
            if (category == GardenCreativeTabs.Category.ANIMALS) continue;
            // A non-animal category whose ordinal is beyond the five rows would throw here.
            for (String id : examples[category.ordinal()]) {
                helper.m_246336_(groups.get(category).contains(ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation("fudu_flora", id))),
                    "Wrong creative category: " + id);
            }
        }
        for (RegistryObject<Item> animal : GardenAnimals.ITEMS.values()) {
            helper.m_246336_(groups.get(GardenCreativeTabs.Category.ANIMALS).contains(animal.get()),
                "Animal item missing from its tab");
        }
        // Within BUILDING, each wood set's parts must sit at consecutive indices in this order.
        // For example, a log at 40 forces planks at 41 and stairs at 42; a missing item gives
        // index -1 and fails.
        for (String wood : GardenWoodSets.ALL) {
            List<Item> items = groups.get(GardenCreativeTabs.Category.BUILDING);
            int previous = -1;
            for (String part : List.of("log", "planks", "stairs", "slab", "fence",
                    "fence_gate", "door", "trapdoor")) {
                int index = items.indexOf(ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("fudu_flora", wood + "_" + part)));
                helper.m_246336_(index >= 0 && (previous < 0 || index == previous + 1),
                    "A wood family is split apart");
                previous = index;
            }
        }
        helper.m_177412_();
    }
}
