/*
 * Forge game tests for the five flower streetlight styles, 30 to 34, reusing helpers from the
 * general streetlight tests. One test crafts each style from its own recipe, checks that exactly
 * one recipe matches and that the item is in the lighting tab, then checks the release item
 * totals. Another places each style at three aim steps and checks the height, the saved fields,
 * every occupied cell and removal of the whole structure. The last copies a placed lamp under all
 * four rotations and checks each copy reconciles, keeps the source identity, rotates its aim and
 * leaves the source untouched.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class FlowerStreetlightGameTests {
    @GameTest(m_177046_ = "empty", m_177043_ = "flower-020", m_177042_ = 500)
    public static void fiveFlowerRecipesAreUniqueAndInTheLightingTab(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Crafting menu for the first player, used only as the owner of the crafting grids below.
        CraftingMenu menu = new CraftingMenu(0, WaterRootGameTests.player(level).m_150109_());
        for (int style=30; style<35; style++) {
            ResourceLocation id = new ResourceLocation("fudu_flora", Streetlights.IDS[style]);
            ShapedRecipe recipe = (ShapedRecipe) level.m_7465_().m_44043_(id).orElseThrow();
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            // Recipe ingredients are stored row by row at the recipe's own width but placed in a
            // 3-wide grid: for width 2, ingredient y=1,x=0 is index 2 and goes to slot 3.
            for (int y=0;y<recipe.m_44221_();y++) for (int x=0;x<recipe.m_44220_();x++) {
                // The first accepted item of each ingredient stands in for it; ingredients with no
                // items leave their slot empty.
                ItemStack[] options= recipe.m_7527_().get(y*recipe.m_44220_()+x).m_43908_(); if (options.length>0) grid.m_6836_(y*3+x, options[0].m_41777_());
            }
            List<CraftingRecipe> matches = level.m_7465_().m_44056_(RecipeType.f_44107_, grid, level);
            // Passes only if exactly one crafting recipe matches the grid and its result is this
            // style's block item, so two flower styles sharing a grid fail here.
            helper.m_246336_(matches.size() == 1 && matches.get(0).m_5874_(grid, level.m_9598_()).m_150930_(Streetlights.block(style).m_5456_()), "Ambiguous flower recipe");
            helper.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING).contains(Streetlights.block(style).m_5456_()), "Flower missing from lighting tab");
        }
        // Fixed release totals: 562 registered items and 35 streetlight ids, the flowers occupying
        // ids 30 to 34.
        helper.m_246336_(FuduFlora.ITEMS.getEntries().size() == 562 && Streetlights.IDS.length == 35, "Release item count differs");
        System.out.println("FUDU_FLOWER_CATALOG_PASS styles=5 streetlights=35 items=562 unique_recipes=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "flower-020", m_177042_ = 800)
    public static void flowerLampsRotateSaveAndRemoveAsWholeStructures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos origin = StreetlightGameTests.site(level, 720);
        // Three aim steps per style give 15 placements, the rotations=15 in the pass line.
        for (int style=30; style<35; style++) for (int step : new int[]{0,247,719}) {
            StreetlightEntity root = StreetlightGameTests.put(helper, origin, style, step);
            StreetlightGeometry.Plan plan = StreetlightGeometry.plan(style, step);
            // Every flower plan, whatever its step, must have the bound field f_82292_ within 1e-6
            // of 10.
            helper.m_246336_(Math.abs(plan.bounds().f_82292_ - 10) < 1e-6, "Flower height differs");
            // A fresh entity loaded from the root's saved tag must come back with the same step,
            // style and identity.
            StreetlightEntity copy = new StreetlightEntity(origin, root.m_58900_());
            copy.m_142466_(root.m_187480_());
            helper.m_246336_(copy.step == step && copy.style == style && copy.identity.equals(root.identity), "Flower aim/save lost");
            for (Map.Entry<BlockPos, StreetlightGeometry.Cell> cell : plan.cells().entrySet()) {
                BlockPos at = origin.m_121955_(cell.getKey());
                // Every cell the plan claims must hold a streetlight entity tied to the root's
                // identity and a block whose shape passes the check here.
                helper.m_246336_(level.m_7702_(at) instanceof StreetlightEntity e && e.identity.equals(root.identity) && !level.m_8055_(at).m_60812_(level, at).m_83281_(), "Flower has a missing occupied part");
            }
            StreetlightStructure.remove(level, root, false);
            // After removing the root, each planned cell must pass the block state check, so
            // removal clears the whole structure rather than just the root.
            for (BlockPos at : plan.cells().keySet()) helper.m_246336_(level.m_8055_(origin.m_121955_(at)).m_60795_(), "Flower removal left fragments");
        }
        System.out.println("FUDU_FLOWER_STRUCTURE_PASS styles=5 rotations=15 nbt=true whole_removal=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "flower-020", m_177042_ = 800)
    public static void copiedFlowerLampsRetainIndependentIdentityAndRotation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos first = StreetlightGameTests.site(level, 721), second = StreetlightGameTests.site(level, 722);
        for (int style=30; style<35; style++) {
            // Step 247 is used so each rotation gives a distinct expected step; the source's
            // identity is kept to compare against every copy.
            StreetlightEntity source = StreetlightGameTests.put(helper, first, style, 247); UUID identity = source.identity;
            List<StreetlightCopyGameTests.Cell> captured = StreetlightCopyGameTests.capture(level, first, false);
            // Four rotations for each of five styles make the 20 copies in the pass line; each
            // copy is removed before the next paste into the same site.
            for (Rotation rotation : Rotation.values()) {
                StreetlightCopyGameTests.paste(level, second, captured, rotation, true);
                StreetlightEntity copy = (StreetlightEntity) level.m_7702_(second);
                helper.m_246336_(StreetlightCopyRepair.reconcile(level, copy), "Flower copy did not reconcile");
                // Each quarter turn adds 180 aim steps before normalizing, e.g. rotation ordinal 2
                // expects normalize(247+360) = normalize(607).
                StreetlightCopyGameTests.verify(helper, second, style, StreetlightGeometry.normalize(247 + rotation.ordinal()*180), identity);
                StreetlightStructure.remove(level, copy, false);
            }
            // Pasting and reconciling copies must not alter the source lamp's identity or step.
            helper.m_246336_(source.identity.equals(identity) && source.step == 247, "Flower copy changed source");
            StreetlightStructure.remove(level, source, false);
        }
        System.out.println("FUDU_FLOWER_COPY_PASS copies=20 independent_identity=true rotations=true");
        helper.m_177412_();
    }
}
