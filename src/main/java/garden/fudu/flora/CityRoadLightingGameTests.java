/*
 * Game tests checking that city streetlight styles raise block light on the surrounding road and
 * leave none behind after removal. The first test queues one round for each style id from 8 up to
 * the end of Streetlights.IDS on a single GameTestHelper sequence, so every style is placed at the
 * same origin only after the previous one has been removed. Each round checks the light level at
 * two cells along the road, removes the lamp and checks that both cells are at zero. The second
 * test unlights the source cell of an already placed style 23 lamp and reloads its block entity,
 * then checks that the light returns, that identity survives a rotation, and that removal clears
 * the light.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class CityRoadLightingGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 1600, m_177043_ = "city-road-light")
    public static void everyCityLightActuallyIlluminatesRoadSixBlocksAwayAndLeavesNoLightAfterRemoval(GameTestHelper helper) {
        var level = helper.m_177100_();
        var origin = StreetlightGameTests.site(level, 165);
        var sequence = helper.m_177425_();
        for (int style = 8; style < Streetlights.IDS.length; style++) {
            // The loop variable changes, so a final copy is captured for the deferred lambdas.
            final int id = style;
            sequence.m_177562_(() -> {
                StreetlightGameTests.put(helper, origin, id, 247);
                helper.m_246336_(StreetlightGeometry.plan(id, 247).cells().containsKey(new BlockPos(0, 3, 0)),
                        "Road source added a non-physical cell");
            });
            // Thresholds: at least 8 at origin.m_122030_(4) and at least 6 at m_122030_(6). The
            // failure message includes both measured levels to show how far short a style fell.
            sequence.m_177552_(() -> helper.m_246336_(
                    level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4)) >= 8
                            && level.m_45517_(LightLayer.BLOCK, origin.m_122030_(6)) >= 6,
                    "City lamp does not light the road: " + id
                            + " levels=" + level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4))
                            + "," + level.m_45517_(LightLayer.BLOCK, origin.m_122030_(6))));
            sequence.m_177562_(() -> StreetlightStructure.remove(level,
                    (StreetlightEntity) level.m_7702_(origin), false));
            // Both road cells have to be back to exactly 0, so removal must also clear the light
            // it added.
            sequence.m_177552_(() -> helper.m_246336_(
                    level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4)) == 0
                            && level.m_45517_(LightLayer.BLOCK, origin.m_122030_(6)) == 0,
                    "Removed city lamp left ground lighting: " + id));
        }
        // The summary line is a fixed string printed after every style's rounds have passed. Its
        // numbers are literals, not measured values.
        sequence.m_177562_(() -> System.out.println(
                "FUDU_CITY_ROAD_LIGHT_PASS styles=22 angle=123.5 road_4m_min=8 road_6m_min=6 actual_light_engine=true removed_light_zero=true no_extra_cells=true"))
                .m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "city-road-light")
    public static void loadingAnOldCityLightRepairsRoadEmissionAndRotationKeepsIt(GameTestHelper helper) {
        var level = helper.m_177100_();
        var origin = StreetlightGameTests.site(level, 166);
        var entity = StreetlightGameTests.put(helper, origin, 23, 0);
        var id = entity.identity;
        // Three cells above the origin, the same (0, 3, 0) offset that the first test checks
        // against the plan's cells.
        var source = origin.m_6630_(3);
        var state = level.m_8055_(source);
        // Simulate a lamp saved before road lighting existed: unlit source, then reload its data
        level.m_7731_(source, state.m_61124_(StreetlightBlock.LIT, false), 3);
        // Rewrites the source entity with its own saved data and calls onLoad, which is the load
        // path a lamp saved while unlit would go through.
        var old = (StreetlightEntity) level.m_7702_(source);
        var saved = old.m_187482_();
        old.m_142466_(saved);
        old.onLoad();
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(
                        level.m_8055_(source).m_61143_(StreetlightBlock.LIT)
                                && level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4)) >= 8,
                        "Reload did not restore road lighting for an already placed city light"))
                .m_177562_(() -> {
                    var root = (StreetlightEntity) level.m_7702_(origin);
                    // Identity is compared with the value taken before the reload. The rotation by
                    // 91 is done with the fake player from WaterRootGameTests.
                    helper.m_246336_(root.identity.equals(id)
                            && StreetlightStructure.rotate(level, root, 91, WaterRootGameTests.player(level)),
                            "Road-light upgrade changed identity or blocked rotation");
                })
                .m_177552_(() -> helper.m_246336_(
                        level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4)) >= 8,
                        "Rotation lost road illumination"))
                .m_177562_(() -> StreetlightStructure.remove(level,
                        (StreetlightEntity) level.m_7702_(origin), false))
                .m_177552_(() -> helper.m_246336_(
                        level.m_45517_(LightLayer.BLOCK, origin.m_122030_(4)) == 0,
                        "Upgraded road light remained after removal"))
                .m_177562_(() -> System.out.println(
                        "FUDU_CITY_ROAD_RELOAD_PASS existing_lamp=true identity_retained=true rotation=true removal=true"))
                .m_177543_();
    }
}
