/*
 * Game tests that check streetlight render bounds and model data against the geometry planner. The
 * first test configures one lamp block entity per style at a set of angle steps and compares its
 * cached render box, box identity and model data with StreetlightGeometry.plan. The second sweeps
 * every style at all 720 steps through StreetlightGeometry.bounds and uses the collisionBuilds
 * counter to show that no collision shape was built meanwhile.
 */
package garden.fudu.flora;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Test templates are looked up without a class-name prefix, so the plain empty structure is used.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightBoundsGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void cachedRenderBoundsMatchEveryStylesActualGeometryAndFollowAngleUpdates(GameTestHelper helper) {
        BlockPos origin = new BlockPos(-123, 70, 241);
        int samples = 0;
        for (int style = 0; style < Streetlights.IDS.length; style += 1) {
            StreetlightEntity lamp = new StreetlightEntity(origin, Streetlights.block(style).m_49966_());
            // Drawing turns half a degree per step, so these steps cover 0 to 359.5 degrees: 541
            // is 270.5 degrees and 719 is 359.5, mixing axis-aligned and off-axis angles in each
            // quadrant.
            for (int step : new int[]{0, 1, 45, 91, 247, 359, 541, 719}) {
                lamp.configure(origin, style, step, UUID.randomUUID(), 0);
                AABB rendered = lamp.getRenderBoundingBox();
                // Planned bounds are relative to the lamp's block, so they are shifted by the
                // origin before each of the six coordinates is compared within 0.000001.
                AABB expected = StreetlightGeometry.plan(style, step).bounds().m_82338_(origin);
                helper.m_246336_(Math.abs(rendered.f_82288_ - expected.f_82288_) < 0.000001
                        && Math.abs(rendered.f_82291_ - expected.f_82291_) < 0.000001
                        && Math.abs(rendered.f_82289_ - expected.f_82289_) < 0.000001
                        && Math.abs(rendered.f_82292_ - expected.f_82292_) < 0.000001
                        && Math.abs(rendered.f_82290_ - expected.f_82290_) < 0.000001
                        && Math.abs(rendered.f_82293_ - expected.f_82293_) < 0.000001,
                        "Cached bounds clipped a rotated lamp");
                // A second call must return the same object, which shows the box is cached per
                // entity, while the comparison above shows configure refreshed it for the new
                // angle.
                helper.m_246336_(rendered == lamp.getRenderBoundingBox(), "Render bounding box was reallocated on every query");
                samples += 1;
                StreetlightModelData.Part modelData = lamp.getModelData().get(StreetlightModelData.PART);
                helper.m_246336_(modelData != null
                                && modelData.style() == style
                                && modelData.step() == step
                                && modelData.offset().equals(BlockPos.f_121853_)
                                && modelData.position().equals(origin)
                                && modelData.identity().equals(lamp.identity),
                        "Native chunk model data did not follow the lamp");
            }
        }
        System.out.println("FUDU_STREETLIGHT_BOUNDS_PASS exact_rotated_samples=" + samples
                + " cached_per_entity=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void everyRenderAngleCanBeCulledWithoutBuildingOrEvictingCollisionShapes(GameTestHelper helper) {
        // The counter is read before the sweep; any increase afterwards means bounds() built a
        // collision shape.
        long builds = StreetlightGeometry.collisionBuilds();
        for (int style = 0; style < Streetlights.IDS.length; style += 1) {
            for (int step = 0; step < 720; step += 1) {
                AABB bounds = StreetlightGeometry.bounds(style, step);
                // Rotation is only about the vertical axis, so the box's Y extent must equal the
                // style's height at every angle.
                helper.m_246336_(bounds.m_82376_() == StreetlightGeometry.STYLES.get(style).height(),
                        "Invalid render extent");
            }
        }
        helper.m_246336_(builds == StreetlightGeometry.collisionBuilds(),
                "Rendering still constructs collision-shape unions");
        System.out.println("FUDU_STREETLIGHT_BOUNDS_NO_COLLISION_PASS angles="
                + Streetlights.IDS.length * 720);
        helper.m_177412_();
    }
}
