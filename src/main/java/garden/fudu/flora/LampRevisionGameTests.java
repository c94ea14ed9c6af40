/*
 * Game tests for the landscape lights and for the streetlight seam geometry, each run on an empty
 * template. Two helpers are shared by the tests: place drops every registered landscape light into
 * a row at a numbered site, and wand uses a freshly made debug stick on a block. Each test uses
 * its own site number (510 to 513). The lamp tests switch the level between day (6000) and night
 * (18000) and chain their checks through the helper's sequence. They put the saved time back in
 * their last step and print a pass line once every check holds.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class LampRevisionGameTests {
    /**
     * Reads the boolean BlockStateProperties.f_61443_, which these tests treat as the lit flag,
     * from whatever state is at p.
     */
    private static boolean lit(ServerLevel level, BlockPos p) { return level.m_8055_(p).m_61143_(BlockStateProperties.f_61443_); }

    /**
     * Places each entry of LIGHTS, in iteration order, one block apart along x, starting three
     * blocks toward -x from the site base. Eight lights land at x offsets -3 to 4. The positions
     * are returned in that same order.
     */
    private static List<BlockPos> place(GameTestHelper helper, int site) {
        ServerLevel level = helper.m_177100_();
        BlockPos base = StreetlightGameTests.site(level, site);
        ArrayList<BlockPos> out = new ArrayList<>();
        int i = 0;
        for (RegistryObject<Block> b : LandscapeLights.LIGHTS.values()) {
            BlockPos p = base.m_7918_(-3 + i++, 0, 0);
            level.m_7731_(p, b.get().m_49966_(), 3);
            out.add(p);
        }
        return out;
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "landscape-cycle", m_177042_ = 300)
    public static void allEightSwitchFromDayToNightAndDawnWithRealLight(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long old = level.m_46468_();
        // The GameRules.f_46143_ value is saved so the last step can restore it, and it is held at
        // 0 while the lamps are watched.
        int randomSpeed = level.m_46469_().m_46215_(GameRules.f_46143_);
        level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, level.m_7654_());
        level.m_8615_(6000L);
        List<BlockPos> ps = place(helper, 510);
        // Lamps freshly placed in daytime must start unlit and in AUTO mode.
        for (BlockPos p : ps) helper.m_246336_(!lit(level, p) && level.m_8055_(p).m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO,
                "New daytime lamp is lit or not automatic");
        // First night, then day. At night each lamp must be lit and give block light of at least
        // 14 on the block above. Back at 6000, each must be dark with zero block light above,
        // which shows the light source is gone and not just the property.
        helper.m_177425_().m_177562_(() -> level.m_8615_(18000L)).m_177552_(() -> {
            for (BlockPos p : ps) helper.m_246336_(lit(level, p) && level.m_45517_(LightLayer.BLOCK, p.m_7494_()) >= 14,
                    "Night did not enable real illumination");
        }).m_177562_(() -> level.m_8615_(6000L)).m_177552_(() -> {
            for (BlockPos p : ps) helper.m_246336_(!lit(level, p) && level.m_45517_(LightLayer.BLOCK, p.m_7494_()) == 0,
                    "Daylight left a lamp or residual light on");
        }).m_177562_(() -> {
            // The saved time and rule value are restored only in this final step, after every
            // earlier check has passed.
            level.m_8615_(old);
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(randomSpeed, level.m_7654_());
            System.out.println("FUDU_LAMP_CYCLE_PASS lamps=8 default_auto=true day=off night=on dawn=off real_light=true");
        }).m_177543_();
    }

    /**
     * Puts a new debug stick in the player's main hand and uses it on the top face of p, aimed at
     * the block centre. Callers read the returned result.
     */
    private static InteractionResult wand(ServerLevel level, BlockPos p, ServerPlayer player) {
        ItemStack stack = new ItemStack(LandscapeLights.DEBUG_STICK.get());
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false)));
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "landscape-tool", m_177042_ = 150)
    public static void actualDebugStickEnablesAllDayAndRestoresAutomaticMode(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long old = level.m_46468_();
        level.m_8615_(6000L);
        List<BlockPos> ps = place(helper, 511);
        var player = WaterRootGameTests.player(level);
        // In daytime, each click must switch a lamp from AUTO to ALWAYS_ON and light it.
        for (BlockPos p : ps) {
            helper.m_246336_(wand(level, p, player).m_19077_(), "Debug stick did not act");
            helper.m_246336_(lit(level, p) && level.m_8055_(p).m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.ALWAYS_ON,
                    "Daytime override failed");
        }
        level.m_8615_(18000L);
        // Runs through a night and back to day. An ALWAYS_ON lamp must stay lit through both, and
        // a second click must return it to AUTO and, since it is day, turn it off.
        helper.m_177425_().m_177544_(25).m_177562_(() -> level.m_8615_(6000L)).m_177544_(25).m_177562_(() -> {
            for (BlockPos p : ps) {
                helper.m_246336_(lit(level, p), "All-day mode was lost after a time change");
                helper.m_246336_(wand(level, p, player).m_19077_() && !lit(level, p)
                                && level.m_8055_(p).m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO,
                        "Wand could not restore automatic daytime-off mode");
            }
            level.m_8615_(old);
            System.out.println("FUDU_LAMP_WAND_PASS lamps=8 actual_item=true all_day=true return_auto=true");
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "landscape-load", m_177042_ = 250)
    public static void legacyBlocksAndSavedModesRestoreTheirTimers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long old = level.m_46468_();
        level.m_8615_(6000L);
        List<BlockPos> ps = place(helper, 512);
        for (BlockPos p : ps) {
            // Builds a legacy state by round-tripping through NBT with light_mode removed and lit
            // forced to true, so the lamp looks switched on during the day.
            CompoundTag saved = NbtUtils.m_129202_(level.m_8055_(p));
            saved.m_128469_("Properties").m_128473_("light_mode");
            saved.m_128469_("Properties").m_128359_("lit", "true");
            BlockState legacy = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), saved);
            // A state read without light_mode must fall back to AUTO.
            helper.m_246336_(legacy.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO, "Legacy lamp did not default to automatic");
            level.m_7731_(p, legacy, 3);
            // Drop any scheduled tick so the lamp looks like one loaded from an old save
            level.m_183326_().m_193234_(new BoundingBox(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_(), p.m_123342_(), p.m_123343_()));
        }
        // The set keeps one load event per chunk even when several lamps share a chunk.
        HashSet<LevelChunk> chunks = new HashSet<>();
        for (BlockPos p : ps) chunks.add(level.m_46745_(p));
        for (LevelChunk chunk : chunks) {
            // Simulate the chunks being loaded so the lamps restore their timers
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        }
        // After the load events, the lamps that were lit during the day must have switched
        // themselves off.
        helper.m_177425_().m_177552_(() -> {
            for (BlockPos p : ps) helper.m_246336_(!lit(level, p), "Legacy light did not correct its daylight state");
        }).m_177562_(() -> {
            for (BlockPos p : ps) {
                var fixture = (LandscapeLights.Fixture) level.m_8055_(p).m_60734_();
                // ALWAYS_ON must survive an NBT round trip with both the mode and lit set.
                fixture.mode(level, p, LandscapeLights.Mode.ALWAYS_ON);
                CompoundTag saved = NbtUtils.m_129202_(level.m_8055_(p));
                BlockState restored = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), saved);
                helper.m_246336_(restored.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.ALWAYS_ON &&
                                restored.m_61143_(BlockStateProperties.f_61443_), "All-day mode was not serialized");
                // Then comes OFF, restoreTimers and a switch to night. An OFF lamp must stay dark,
                // so restoring timers must not bring back automatic switching for a manual mode.
                fixture.mode(level, p, LandscapeLights.Mode.OFF);
                LandscapeLights.restoreTimers(level, level.m_46745_(p));
            }
            level.m_8615_(18000L);
        }).m_177544_(25).m_177562_(() -> {
            for (BlockPos p : ps) helper.m_246336_(!lit(level, p) && level.m_8055_(p).m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.OFF,
                    "Manual-off mode did not survive timer restoration");
            level.m_8615_(old);
            System.out.println("FUDU_LAMP_LOAD_PASS legacy_auto=true old_blocks_rescheduled=true persistent_modes=true manual_off=true");
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "landscape-items", m_177042_ = 100)
    public static void controllerHasRecipeAndRespectsPermissionsAndTimeBoundaries(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Item item = LandscapeLights.DEBUG_STICK.get();
        helper.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING).contains(item), "Controller missing from Lighting");
        // At least one loaded recipe must produce the controller item.
        helper.m_246336_(level.m_7465_().m_44051_().stream().anyMatch(r -> r.m_8043_(level.m_9598_()).m_150930_(item)),
                "Controller recipe missing");
        long old = level.m_46468_();
        // The finally block puts the time back even when an assertion throws.
        try {
            // Night runs from 13000 up to, but not including, 23000 within each 24000-tick day. So
            // 12999 and 23000 are day, 13000 and 22999 are night, and 37000 wraps to 13000 and
            // counts as night.
            for (long time : new long[]{0, 12999, 13000, 22999, 23000, 23999, 37000}) {
                level.m_8615_(time);
                long t = time % 24000L;
                helper.m_246336_(LandscapeLights.night(level) == (t >= 13000 && t < 23000), "Wrong night boundary");
            }
        } finally { level.m_8615_(old); }
        BlockPos p = StreetlightGameTests.site(level, 513);
        level.m_7731_(p, LandscapeLights.LIGHTS.values().iterator().next().get().m_49966_(), 3);
        var player = WaterRootGameTests.player(level);
        BlockState before = level.m_8055_(p);
        // A spectator must neither get a result that acts nor change the fixture. The finally
        // block sets survival mode afterwards in every case.
        player.m_143403_(GameType.SPECTATOR);
        try { helper.m_246336_(!wand(level, p, player).m_19077_() && level.m_8055_(p).equals(before), "Spectator changed a fixture"); }
        finally { player.m_143403_(GameType.SURVIVAL); }
        // The block under the lamp is not a managed fixture, so the stick must answer PASS and not
        // act.
        helper.m_246336_(wand(level, p.m_7495_(), player) == InteractionResult.PASS, "Controller intercepted another block");
        System.out.println("FUDU_LAMP_ITEM_PASS recipe=true lighting_tab=true permissions=true boundaries=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "streetlight-seams", m_177042_ = 100)
    public static void splitFacesKeepOnlyOneMaterialAtEveryCoplanarPatch(GameTestHelper helper) {
        // A unit housing box with a glowing strip on top. The strip covers 0.2 × 0.6 = 0.12 of the
        // housing's top face, and its own top is coplanar with it at y = 1.
        var body = new StreetlightGeometry.Box(0, 0, 0, 1, 1, 1, "white");
        var strip = new StreetlightGeometry.Box(.4D, .9D, .2D, .6D, 1, .8D, "glow_white");
        // Both list orders are checked, so ownership of the shared top face cannot depend on box
        // order.
        for (var boxes : List.of(List.of(body, strip), List.of(strip, body))) {
            var exterior = StreetlightFaceOcclusion.exposed(body, Direction.UP, boxes);
            helper.m_246336_(exterior.size() > 1, "Seam fixture did not split the housing face");
            // The exposed housing area must be 1 - 0.12 = 0.88 within 1e-7, meaning the strip's
            // patch was cut out of the housing face.
            double area = exterior.stream().mapToDouble(r -> (r.u1() - r.u0()) * (r.v1() - r.v0())).sum();
            helper.m_246336_(Math.abs(area - .88D) < 1.0E-7D, "Housing still overlaps the luminous insert");
            // The strip must keep its full 0.12 of top face, so the emissive material owns the
            // coplanar patch.
            double glow = StreetlightFaceOcclusion.exposed(strip, Direction.UP, boxes).stream()
                    .mapToDouble(r -> (r.u1() - r.u0()) * (r.v1() - r.v0())).sum();
            helper.m_246336_(Math.abs(glow - .12D) < 1.0E-7D, "Luminous strip was erased or changed");
        }
        System.out.println("FUDU_LAMP_SEAM_OWNERSHIP_PASS split_faces=true emissive_priority=true order_independent=true silhouette_area=1");
        helper.m_177412_();
    }
}
