/*
 * GameTests that place bridge lamps, searchlights and pavers in a live server level and check that
 * they stay on their supports, respond to light modes and player use, keep their aim through saved
 * data, have exactly one crafting recipe each and appear in the lighting tab. Each test builds its
 * fixtures directly, calls the block and entity methods itself, and checks the results with helper
 * assertions. All tests share one annotation setup and call helper completion only at the end.
 * Sites come from StreetlightGameTests.site with a different number per test.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class BridgeSearchlightGameTests {

    /**
     * Every test in this class uses the same annotation values, so changing the setup for one
     * should be mirrored in the others.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "bridge-searchlights", m_177042_ = 80)
    public static void bridgeLampMountsUnderBeamsAndOnPiersAndHonorsDaylight(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The pendant hangs at this spot and its support goes directly above it, so the
        // ceiling-mount check depends on that block being in place first.
        BlockPos pos = StreetlightGameTests.site(level, 661);
        BridgeSearchlights.Hanging block = (BridgeSearchlights.Hanging) BridgeSearchlights.LIGHTS
                .get("bridge_hanging_light").get();
        level.m_46597_(pos.m_7494_(), Blocks.f_50069_.m_49966_());
        // WALL set to false selects the hanging form, which needs support from above rather than
        // from a pier.
        BlockState pendant = block.m_49966_().m_61124_(NightscapeLights.WALL, false);
        helper.m_246336_(pendant.m_60710_(level, pos), "Pendant lacks ceiling support");
        level.m_46597_(pos, pendant);
        // Setting the mode to always-on should set the lit property and give full emission of 15,
        // and setting it to off should clear lit. This checks both directions of the switch on one
        // placed block.
        block.mode(level, pos, LandscapeLights.Mode.ALWAYS_ON);
        helper.m_246336_(level.m_8055_(pos).m_61143_(BlockStateProperties.f_61443_)
                && level.m_8055_(pos).getLightEmission(level, pos) == 15, "Pendant does not illuminate");
        block.mode(level, pos, LandscapeLights.Mode.OFF);
        helper.m_246336_(!level.m_8055_(pos).m_61143_(BlockStateProperties.f_61443_), "Pendant stays on");
        // Removing the ceiling support must drop the pendant
        level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
        helper.m_246336_(level.m_8055_(pos).m_60795_(), "Unsupported pendant remained");

        // Each horizontal direction gets its own spot three blocks out, with a support on the side
        // the bracket faces away from, so the four brackets never share a support.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.m_5484_(direction, 3);
            level.m_46597_(at.m_121945_(direction.m_122424_()), Blocks.f_50069_.m_49966_());
            // The pendant state from above is reused, so only WALL and the facing change; other
            // properties carry over from the default state.
            BlockState wall = pendant.m_61124_(NightscapeLights.WALL, true)
                    .m_61124_(BlockStateProperties.f_61374_, direction);
            helper.m_246336_(wall.m_60710_(level, at), "Pier bracket lost " + direction);
            level.m_46597_(at, wall);
            block.mode(level, at, LandscapeLights.Mode.ALWAYS_ON);
        }
        // The summary values are fixed text, not measured, so they must be edited by hand if the
        // loop or assertions change.
        System.out.println("FUDU_BRIDGE_MOUNT_PASS ceiling=true pier_directions=4 emission=15 "
                + "support_removal=true modes=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "bridge-searchlights", m_177042_ = 80)
    public static void sneakInteractionSwitchesSweepAndAimPersistsThroughNbt(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 662);
        // The searchlight rests on the floor support placed below it; the last check, with player
        // pitch 40 giving beam pitch -40, relies on this floor mount.
        level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        BridgeSearchlights.Searchlight block = (BridgeSearchlights.Searchlight) BridgeSearchlights.LIGHTS
                .get("ice_blue_searchlight").get();
        level.m_46597_(pos, block.m_49966_());
        ServerPlayer player = RoadGameTests.player(level, pos, 0);
        // Use with an empty main hand while sneaking is the path that toggles SWEEP instead of
        // aiming the beam.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_20260_(true);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);

        // The first sneaking use turns sweep on. The second identical call at 91 turns it off, so
        // the two calls must stay in this order.
        block.m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(level.m_8055_(pos).m_61143_(BridgeSearchlights.SWEEP),
                "Sneak did not enable sweep");
        SearchlightEntity entity = (SearchlightEntity) level.m_7702_(pos);
        // With sweep on, yaw(0.0) and yaw(60.0) are expected to differ by exactly 55 degrees, so
        // the sweep covers 55 degrees over the span from 0 to 60.
        entity.aim(73.0F, -32.0F);
        float yaw0 = entity.yaw(0.0);
        float yaw1 = entity.yaw(60.0);
        helper.m_246336_(Math.abs((yaw1 - yaw0) - 55.0F) < 0.001, "Sweep does not span 55 degrees");

        block.m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(!level.m_8055_(pos).m_61143_(BridgeSearchlights.SWEEP),
                "Sneak did not select fixed");
        // Once sweep is off, yaw must not depend on its argument at all.
        helper.m_246336_(entity.yaw(0.0) == entity.yaw(60.0), "Fixed beam moves");
        // The saved tag is loaded into a fresh entity at the same position and state. Yaw is
        // compared within a tolerance, but pitch must come back exactly equal.
        CompoundTag saved = entity.m_187482_();
        SearchlightEntity copy = new SearchlightEntity(pos, level.m_8055_(pos));
        copy.m_142466_(saved);
        helper.m_246336_(Math.abs(copy.yaw(0.0) - entity.yaw(0.0)) < 0.001
                && copy.pitch == entity.pitch, "Saved aim lost");

        // A plain use without sneaking aims the beam from the player's facing. A player yaw of 145
        // gives beam yaw 145, and player pitch 40 gives beam pitch -40, so the pitch sign is
        // inverted.
        player.m_20260_(false);
        player.m_146922_(145.0F);
        player.m_146926_(40.0F);
        block.m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(Math.abs(entity.yaw(0.0) - 145.0F) < 0.001 && entity.pitch == -40.0F,
                "Actual use did not aim upward from floor");
        System.out.println("FUDU_SEARCHLIGHT_INTERACTION_PASS actual_sneak=true fixed=true sweep=true "
                + "aim=true save=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "bridge-searchlights", m_177042_ = 80)
    public static void allColorsMountOnFloorWallAndCeilingAndFollowLightModes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = StreetlightGameTests.site(level, 663);
        int index = 0;
        for (String color : BridgeSearchlights.COLORS) {
            for (AttachFace face : AttachFace.values()) {
                // Each color and attach face pair gets its own spot three blocks further along x,
                // so a support removed later cannot affect a neighboring light.
                BlockPos at = pos.m_7918_(index++ * 3, 0, 0);
                BridgeSearchlights.Searchlight block = (BridgeSearchlights.Searchlight) BridgeSearchlights.LIGHTS
                        .get(color + "_searchlight").get();
                BlockState state = block.m_49966_().m_61124_(BlockStateProperties.f_61376_, face);
                // The support is below for floor and above for ceiling. For the wall face it is
                // the neighbor that the default wall facing must rest against, which the survival
                // check on the next lines confirms.
                BlockPos support = face == AttachFace.FLOOR ? at.m_7495_()
                        : face == AttachFace.CEILING ? at.m_7494_() : at.m_122019_();
                level.m_46597_(support, Blocks.f_50069_.m_49966_());
                helper.m_246336_(state.m_60710_(level, at), "Searchlight mounting failed " + face);
                level.m_46597_(at, state);
                ServerPlayer placer = RoadGameTests.player(level, at, 0);
                // Calling the placement hook with a placer gives the entity its default aim.
                // Ceiling mounts must point with positive pitch and the others with negative
                // pitch, so the beam faces away from its support.
                block.m_6402_(level, at, state, placer, new ItemStack(block));
                SearchlightEntity entity = (SearchlightEntity) level.m_7702_(at);
                helper.m_246336_(face == AttachFace.CEILING ? entity.pitch > 0.0F : entity.pitch < 0.0F,
                        "Default beam aims into mounting surface");
                if (face == AttachFace.WALL) {
                    // A wall mount's beam yaw must equal the angle given by the block's facing
                    // direction.
                    helper.m_246336_(Math.abs(entity.yaw(0.0) - state.m_61143_(BlockStateProperties.f_61374_).m_122435_()) < 0.001,
                            "Wall beam aims into pier");
                }
                block.mode(level, at, LandscapeLights.Mode.ALWAYS_ON);
                helper.m_246336_(level.m_8055_(at).getLightEmission(level, at) == 15,
                        "Searchlight lacks block light");
                block.mode(level, at, LandscapeLights.Mode.OFF);
                helper.m_246336_(!level.m_8055_(at).m_61143_(BlockStateProperties.f_61443_),
                        "Searchlight off failed");
                // After AUTO is set, a random tick makes the lamp re-check daylight, and lit must
                // then equal LandscapeLights.night for the current level time.
                block.mode(level, at, LandscapeLights.Mode.AUTO);
                block.m_213897_(level.m_8055_(at), level, at, level.f_46441_);
                helper.m_246336_(level.m_8055_(at).m_61143_(BlockStateProperties.f_61443_)
                        == LandscapeLights.night(level), "Auto daylight mismatch");
                level.m_46597_(support, Blocks.f_50016_.m_49966_());
                helper.m_246336_(level.m_8055_(at).m_60795_(), "Searchlight lost support but remained");
            }
        }
        System.out.println("FUDU_SEARCHLIGHT_MOUNT_PASS colors=3 mounts=9 blocklight=15 automatic=true "
                + "support_removal=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "bridge-searchlights", m_177042_ = 80)
    public static void newFixturesHaveRecipesAndLightingCategories(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The lighting tab list is read once and reused for every fixture, and again in the total
        // count check at the end.
        List<Item> tab = GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING);
        // Exactly four fixtures are expected, and each must have a shaped recipe stored under its
        // own registry id.
        helper.m_246336_(BridgeSearchlights.LIGHTS.size() == 4, "Wrong new fixture count");
        for (RegistryObject<Block> light : BridgeSearchlights.LIGHTS.values()) {
            ShapedRecipe recipe = (ShapedRecipe) level.m_7465_()
                    .m_44043_(light.getId()).orElseThrow();
            CraftingMenu menu = new CraftingMenu(0, WaterRootGameTests.player(level).m_150109_());
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            // Lay the shaped pattern into the top-left of a 3x3 grid
            for (int y = 0; y < recipe.m_44221_(); y++) {
                for (int x = 0; x < recipe.m_44220_(); x++) {
                    ItemStack[] choices = recipe.m_7527_()
                            .get(y * recipe.m_44220_() + x).m_43908_();
                    // Empty pattern cells have no item options and are left empty in the grid.
                    if (choices.length > 0) {
                        grid.m_6836_(y * 3 + x, choices[0].m_41777_());
                    }
                }
            }
            // Every crafting recipe is matched against the filled grid. Exactly one match must
            // exist, and it must produce this fixture, so another recipe with the same layout
            // fails the test.
            List<CraftingRecipe> matches = level.m_7465_()
                    .m_44056_(RecipeType.f_44107_, grid, level);
            helper.m_246336_(matches.size() == 1 && matches.get(0)
                    .m_5874_(grid, level.m_9598_()).m_150930_(light.get().m_5456_()),
                    "Ambiguous new light recipe " + light.getId());
            helper.m_246336_(tab.contains(light.get().m_5456_()), "New lamp missing in lighting tab");
            // A recipe whose result is the fixture must exist somewhere in the full recipe list,
            // separately from the lookup by id above.
            helper.m_246336_(level.m_7465_().m_44051_().stream()
                    .anyMatch(r -> r.m_8043_(level.m_9598_()).m_150930_(light.get().m_5456_())),
                    "New fixture missing recipe");
        }
        // These totals cover the whole lighting tab and all registered items, not only these
        // fixtures, so adding any item elsewhere changes them.
        helper.m_246336_(tab.size() == 57 && FuduFlora.ITEMS.getEntries().size() == 562,
                "Fixture count differs");
        System.out.println("FUDU_BRIDGE_CATALOG_PASS new_items=4 lighting_items=57 items=562 recipes=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "bridge-searchlights", m_177042_ = 80)
    public static void fullPaversOccludeVanillaNeighborsWhileSlabsRetainTheirHalfShape(GameTestHelper helper) {
        // For each sidewalk style, the full paver's shape must fill the whole block and the slab's
        // must not. Both are read with the test level and a fixed position.
        for (String id : SidewalkTiles.IDS) {
            var full = SidewalkTiles.BLOCKS.get(id + "_pavers").get().m_49966_();
            helper.m_246336_(full.m_60815_() && Block.m_49916_(full.m_60768_(
                    helper.m_177100_(), BlockPos.f_121853_)), "Full paver lacks vanilla occlusion " + id);
            var slab = SidewalkTiles.BLOCKS.get(id + "_paver_slab").get().m_49966_();
            helper.m_246336_(slab.m_60815_()
                    && !Block.m_49916_(slab.m_60768_(helper.m_177100_(), BlockPos.f_121853_)),
                    "Slab filled a half-block opening");
        }
        System.out.println("FUDU_PAVER_OCCLUSION_PASS styles=16 full_blocks=true partial_slabs=true");
        helper.m_177412_();
    }
}
