/*
 * Game tests for snapping lamp placement to the nearest cardinal direction and for rebuilding
 * lamps along a path. The first test checks StreetlightGeometry.placementStep across yaws near
 * every cardinal, then places a real lamp item from a fake player. The other two tests pass
 * samples to StreetlightPathPlan.build or pathAngle and compare the returned cells, tags and lit
 * flags with StreetlightGeometry.plan. Each test removes any lamp it placed in the world and
 * prints a marker line with its counts before finishing.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** True placement precision, anchor, metadata, and 30×4 rotation coverage. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightPathGameTests {
	/**
	 * Angles are counted in half-degree steps, so a yaw that snaps to a cardinal lands on a
	 * multiple of 180 steps before normalizing.
	 */
	@GameTest(m_177046_ = "empty", m_177042_ = 200)
	public static void cardinalPlacementSnapUsesStrictTwoDegreeThresholdBeforeHalfDegreeRounding(
			GameTestHelper helper
	) {
		for (int quadrant = -8; quadrant <= 8; quadrant++) {
			// The deltas fall on both sides of the 2 degree boundary, so a delta of exactly ±2
			// must stay unsnapped while ±1.99 must snap.
			for (double delta : new double[] { -2.01, -2 , -1.99, -1.75, -0.1, 0, 0.1, 1.75, 1.99, 2, 2.01 }) {
				double yaw = quadrant * 90 + delta;
				// Only a delta strictly below 2 degrees snaps; otherwise the raw yaw is doubled
				// and rounded, so yaw 92 gives 184 steps and yaw 91.99 gives 180.
				double cardinal = Math.abs(delta) < 2 ? quadrant * 90D : yaw;
				int expected = StreetlightGeometry.normalize((int) Math.round(cardinal * 2));
				helper.m_246336_(
						StreetlightGeometry.placementStep(yaw) == expected,
						"Wrong strict placement snap at " + yaw);
			}
		}
		ServerLevel level = helper.m_177100_();
		BlockPos site = StreetlightGameTests.site(level, 187);
		FakePlayer player = WaterRootGameTests.player(level);
		// 88.01 is 1.99 degrees short of 90, so the placed lamp must snap to exactly 180 steps.
		player.m_146922_(88.01F);
		ItemStack lamp = new ItemStack(Streetlights.block(8));
		player.m_21008_(InteractionHand.MAIN_HAND, lamp);
		// The lamp item is used through a click aimed at the block below the site, so the real
		// item placement path is tested rather than the geometry helper alone.
		helper.m_246336_(lamp.m_41661_(AquariumPetGameTests.click(
						player, site.m_7495_())).m_19077_(),
				"Actual snapped lamp item failed");
		StreetlightEntity entity =
				(StreetlightEntity) level.m_7702_(site);
		helper.m_246336_(entity != null && entity.step == 180,
				"Actual lamp item bypassed the snap");
		// Removes the whole lamp so the site is left empty.
		StreetlightStructure.remove(level, entity, false);
		System.out.println("FUDU_CARDINAL_SNAP_PASS quadrants=17 "
				+ "boundary_degrees=2 strict=true unrounded_yaw=true actual_item=true");
		helper.m_177412_();
	}

	/**
	 * Covers all 30 styles under all four rotations, which gives 120 cases.
	 */
	@GameTest(m_177046_ = "empty", m_177042_ = 300)
	public static void sampledRoadLampsRebuildRigidWholeGeometryWithIndependentMetadata(
			GameTestHelper helper
	) {
		ServerLevel level = helper.m_177100_();
		BlockPos source = StreetlightGameTests.site(level, 188);
		BlockPos target = StreetlightGameTests.site(level, 189);
		int cases = 0;
		for (int style = 0; style < 30; style++) {
			for (Rotation rotation : Rotation.values()) {
				// Each case places a fresh lamp at angle 247 on the source site, so the source
				// lamp's identity and angle are known.
				StreetlightEntity old = StreetlightGameTests.put(helper, source, style, 247);
				// Only the facing turns; the Sample constructor turns the facing difference from
				// SavedFacing into extra angle.
				BlockState state = old.m_58900_().m_60717_(rotation);
				CompoundTag tag = old.m_187482_();
				// A second sample of the same lamp one block beside the first.
				BlockPos duplicate = target.m_122029_();
				StreetlightPathPlan.Result result = StreetlightPathPlan.build(List.of(
						new StreetlightPathPlan.Sample(source, target, state, tag),
						new StreetlightPathPlan.Sample(source, duplicate, state, tag)));
				// The two samples share a source and a block and are horizontally adjacent, so
				// build must keep one lamp and count one sample as collapsed.
				helper.m_246336_(result.lamps() == 1 && result.collapsedSamples() == 1,
						"Path duplicated a sampled lamp anchor");
				// The root is the only cell whose block is a styled lamp block; every other cell
				// holds the part block.
				BlockPos at = result.cells().entrySet().stream()
						.filter(e -> e.getValue().state().m_60734_() instanceof StreetlightBlock b
								&& b.style >= 0).findFirst().orElseThrow().getKey();
				// Each rotation ordinal adds one quarter turn of 180 steps, so CLOCKWISE_90 takes
				// 247 to 427 before normalizing.
				int expected = StreetlightGeometry.normalize(
						247 + rotation.ordinal() * 180);
				StreetlightGeometry.Plan plan =
						StreetlightGeometry.plan(style, expected);
				// A matching cell count shows that no part of the planned geometry was dropped.
				helper.m_246336_(result.cells().size() == plan.cells().size(),
						"Path truncated lamp geometry");
				UUID id = null;
				for (Map.Entry<BlockPos, StreetlightPathPlan.Cell> cell
						: result.cells().entrySet()) {
					CompoundTag t = cell.getValue().tag();
					// The first cell's identity becomes the reference that every other cell must
					// share, and it must differ from the source lamp's identity.
					if (id == null) id = t.m_128342_("Identity");
					// OwnerOffset must equal the root minus the cell position, so the root cell
					// itself stores a zero offset.
					helper.m_246336_(t.m_128342_("Identity").equals(id)
									&& !id.equals(old.identity)
									&& t.m_128451_("Angle") == expected
									&& BlockPos.m_122022_(t.m_128454_("Root")).equals(at)
									&& BlockPos.m_122022_(t.m_128454_("OwnerOffset"))
											.equals(at.m_121996_(cell.getKey())),
							"Road lamp metadata was not reanchored");
					// Lit flags are looked up by each cell's offset from the root, which is the
					// key the geometry plan uses.
					helper.m_246336_(
							cell.getValue().state().m_61143_(StreetlightBlock.LIT)
									== plan.cells().get(cell.getKey().m_121996_(at)).luminous(),
							"Road light flags were lost");
				}
				StreetlightStructure.remove(level, old, false);
				cases++;
			}
		}
		System.out.println("FUDU_PATH_RIGID_PASS styles=30"
				+ " rotations=4 cases=" + cases
				+ " whole_geometry=true independent_identity=true offsets=true "
				+ "light_flags=true duplicate_anchors_collapsed=true");
		helper.m_177412_();
	}

	/**
	 * Covers 30 styles and nine turns, which gives 270 cases, and builds plans only, without
	 * placing anything in the world.
	 */
	@GameTest(m_177046_ = "empty", m_177042_ = 300)
	public static void curvedRoadRotationsPreserveContinuousTurnsAndOppositeSourceHeadings(
			GameTestHelper helper
	) {
		BlockPos p = StreetlightGameTests.site(helper.m_177100_(), 190);
		CompoundTag tag = new CompoundTag();
		tag.m_128405_("SavedFacing", 0);
		tag.m_128405_("Angle", 151);
		int cases = 0;
		for (int style = 0; style < 30; style++) {
			for (double degrees : new double[] {
					-179.75, -91, -45.25, -12.5, 0, 12.5, 45.25, 89, 179.75 }) {
				// The facings match, so only the turn is added: 12.5 degrees is 25 steps, which
				// turns 151 into 176.
				int angle = StreetlightPathPlan.pathAngle(
						151, 0, 0, Math.toRadians(degrees));
				int expected = StreetlightGeometry.normalize(
						151 + (int) Math.round(degrees * 2));
				helper.m_246336_(angle == expected,
						"Continuous turn was rounded to a cardinal direction");
				BlockState state = Streetlights.block(style).m_49966_();
				// The constructor that takes an explicit angle skips deriving the angle from the
				// tag.
				StreetlightPathPlan.Result result = StreetlightPathPlan.build(List.of(
						new StreetlightPathPlan.Sample(BlockPos.f_121853_, p, state, tag, angle)));
				helper.m_246336_(result.lamps() == 1, "Rotated lamp missing");
				for (StreetlightPathPlan.Cell cell : result.cells().values()) {
					helper.m_246336_(cell.tag().m_128451_("Angle") == expected,
							"A lamp part used a different curve heading");
				}
				// 511 is 151 plus 360 steps, a half turn, so a lamp on the opposite side of the
				// road must stay exactly that far apart after any turn.
				helper.m_246336_(StreetlightPathPlan.pathAngle(511, 0, 0,
								Math.toRadians(degrees))
								== StreetlightGeometry.normalize(expected + 360),
						"Opposite road sides lost relative heading");
				cases++;
			}
		}
		// A facing one quarter turn clockwise of the saved facing adds 180 steps exactly once: 151
		// + 180 + 25 = 356.
		helper.m_246336_(
				StreetlightPathPlan.pathAngle(151, 1, 0, Math.toRadians(12.5)) == 356,
				"Source clipboard rotation was lost or applied twice");
		System.out.println("FUDU_CONTINUOUS_PATH_PASS styles=30"
				+ " cases=" + cases + " half_degree=true opposite_headings=true source_frame=true");
		helper.m_177412_();
	}
}
