/*
 * Game tests that place every streetlight style in automatic mode and check that each part's lit
 * state follows the level's time of day. Both tests use `put` to build one lamp per style and
 * `check` to compare every part's block state with what is expected. The first test switches
 * between day and night and also measures real block light on the ground. The second rewrites
 * every part as an old state with no light mode, reloads the lamps, then rotates them. Each test
 * saves the time it changes and puts it back before printing a pass marker.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightDaylightGameTests {
    /**
     * Builds one lamp per entry in `Streetlights.IDS`, each at the site for `origin + style`, all
     * with step 247 and facing up, and returns the root block entities in style order. A failed
     * placement stops the test. Each root entity carries the style, step, root and identity that
     * `check` and the tests read later.
     */
    private static List<StreetlightEntity> put(GameTestHelper helper, int origin) {
        ServerLevel level = helper.m_177100_();
        var lamps = new ArrayList<StreetlightEntity>();
        for (int style = 0; style < Streetlights.IDS.length; style++) {
            BlockPos root = StreetlightGameTests.site(level, origin + style);
            helper.m_246336_(StreetlightStructure.place(
                level, root, style, 247, null, new ItemStack(Streetlights.block(style)), Direction.UP
            ), "Automatic lamp placement failed");
            lamps.add((StreetlightEntity)level.m_7702_(root));
        }
        return lamps;
    }

    /**
     * Walks every cell in each lamp's plan, offset from its root. Every part must still be in AUTO
     * mode. A part must be lit only when `expected` is true and the cell is luminous, so
     * non-luminous parts must stay dark at night. For example, with expected=true and
     * luminous()=false, LIT must be false.
     */
    private static void check(GameTestHelper helper, List<StreetlightEntity> lamps, boolean expected) {
        ServerLevel level = helper.m_177100_();
        for (StreetlightEntity lamp : lamps) {
            for (var entry : StreetlightGeometry.plan(lamp.style, lamp.step).cells().entrySet()) {
                BlockPos position = lamp.root.m_121955_(entry.getKey());
                BlockState state = level.m_8055_(position);
                helper.m_246336_(state.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO,
                    "Automatic mode lost");
                helper.m_246336_(
                    state.m_61143_(StreetlightBlock.LIT) == (expected && entry.getValue().luminous()),
                    "Wrong daylight state: style " + lamp.style + " / " + position
                );
            }
        }
    }

    @GameTest(
        m_177046_ = "empty",
        m_177043_ = "nightscape-streetlights-cycle",
        m_177042_ = 450
    )
    public static void allThirtyOldStylesSwitchAtNightAndDawnWithRealGroundLight(
        GameTestHelper helper
    ) {
        ServerLevel level = helper.m_177100_();
        long originalTime = level.m_46468_();
        int originalTickSpeed = level.m_46469_().m_46215_(GameRules.f_46143_);
        // The time is set to 6000, the daytime value at which the lamps must be off. The game rule
        // is set to 0, which the pass marker reports as random_tick_speed=0, so random block ticks
        // can't be what switches the lamps. Both old values were saved above so that the last step
        // can put them back.
        level.m_8615_(6_000L);
        ((GameRules.IntegerValue)level.m_46469_()
            .m_46170_(GameRules.f_46143_)).m_151489_(0, level.m_7654_());
        List<StreetlightEntity> lamps = put(helper, 560);
        // Lamps placed in daylight must start dark even though they are in automatic mode.
        check(helper, lamps, false);
        // The sequence runs a time change as an action and then a separate check step, which gives
        // the lamps game ticks to react before their parts and the ground light are checked.
        helper.m_177425_().m_177562_(() -> level.m_8615_(18_000L))
            .m_177552_(() -> {
                check(helper, lamps, true);
                for (StreetlightEntity lamp : lamps) {
                    // Checks block light on the ground two blocks from the root, not the lamp's
                    // own state. At night it must be at least 6, and after dawn it must be exactly
                    // 0, which shows no light is left behind.
                    BlockPos ground = lamp.root.m_122030_(2);
                    helper.m_246336_(
                        level.m_45517_(LightLayer.BLOCK, ground) >= 6,
                        "Automatic streetlight does not light ground: " + lamp.style
                    );
                }
            })
            .m_177562_(() -> level.m_8615_(6_000L))
            .m_177552_(() -> {
                check(helper, lamps, false);
                for (StreetlightEntity lamp : lamps) {
                    BlockPos ground = lamp.root.m_122030_(2);
                    helper.m_246336_(
                        level.m_45517_(LightLayer.BLOCK, ground) == 0,
                        "Streetlight leaves daytime ghost light"
                    );
                }
            })
            .m_177562_(() -> {
                // Puts back the saved time and game rule value so that later tests run in the
                // level as it was.
                level.m_8615_(originalTime);
                ((GameRules.IntegerValue)level.m_46469_()
                    .m_46170_(GameRules.f_46143_)).m_151489_(originalTickSpeed, level.m_7654_());
                System.out.println(
                    "FUDU_STREETLIGHT_AUTO_PASS styles=30 default_auto=true day=off night=on "
                        + "real_ground_light=true random_tick_speed=0"
                );
            })
            .m_177543_();
    }

    /**
     * Checks old block states that have no light mode. Once the lamp is reloaded, they must become
     * automatic and turn off in daylight, even though each was written lit. The lamps must then
     * keep their identity, and keep automatic mode through a rotation.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-streetlights-load", m_177042_ = 400)
    public static void legacyStatesRescheduleAndRotationKeepsModeAndIdentity(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long originalTime = level.m_46468_();
        level.m_8615_(6_000L);
        List<StreetlightEntity> lamps = put(helper, 600);
        List<UUID> identities = lamps.stream().map(lamp -> lamp.identity).toList();
        for (StreetlightEntity lamp : lamps) {
            // Rewrite every part as an old state without a light mode, then reload the lamp.
            for (var entry : StreetlightGeometry.plan(lamp.style, lamp.step).cells().entrySet()) {
                BlockPos position = lamp.root.m_121955_(entry.getKey());
                var legacy = net.minecraft.nbt.NbtUtils.m_129202_(level.m_8055_(position));
                legacy.m_128469_("Properties").m_128473_("light_mode");
                // Each part is written lit when its cell is luminous, so the first day check can
                // pass only if reloading actually switches the lamps off.
                legacy.m_128469_("Properties").m_128359_("lit", String.valueOf(entry.getValue().luminous()));
                BlockState legacyState = net.minecraft.nbt.NbtUtils.m_247651_(
                    level.m_246945_(Registries.f_256747_), legacy
                );
                level.m_7731_(position, legacyState, 3);
            }
            // Clears the scheduled ticks in the root's box, so any switching that follows must
            // come from what the reload schedules, not from ticks left over from placement.
            level.m_183326_().m_193234_(
                new net.minecraft.world.level.levelgen.structure.BoundingBox(lamp.root)
            );
            // The lamp reloads its own saved data and then runs `onLoad`, as it would on a chunk
            // load.
            lamp.m_142466_(lamp.m_5995_());
            lamp.onLoad();
        }
        helper.m_177425_().m_177552_(() -> check(helper, lamps, false))
            .m_177562_(() -> {
                // Identity is compared with the list taken before migration, in the same order,
                // before each rotation.
                for (int i = 0; i < lamps.size(); i++) {
                    StreetlightEntity lamp = lamps.get(i);
                    helper.m_246336_(lamp.identity.equals(identities.get(i)),
                        "Legacy migration changed ownership");
                    // Rotates to step 311 with the shared fake player, and a refused rotation
                    // fails the test.
                    helper.m_246336_(StreetlightStructure.rotate(
                        level, lamp, 311, WaterRootGameTests.player(level)
                    ), "Auto lamp cannot rotate");
                    // The root block entity is fetched again after rotating, so the night check
                    // reads whatever entity is now at the root rather than the one held before.
                    lamps.set(i, (StreetlightEntity)level.m_7702_(lamp.root));
                }
                // Night is set only after every lamp has been rotated, so the next check also
                // covers mode kept through rotation.
                level.m_8615_(18_000L);
            })
            .m_177552_(() -> check(helper, lamps, true))
            .m_177562_(() -> {
                level.m_8615_(originalTime);
                System.out.println(
                    "FUDU_STREETLIGHT_LEGACY_AUTO_PASS styles=30 old_states=true "
                        + "load_rescheduled=true rotation_preserves_mode=true owners_preserved=true"
                );
            })
            .m_177543_();
    }
}
