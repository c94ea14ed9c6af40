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
	 * Checks 17 quadrants from -720° to 720°. Only deltas strictly under 2° snap to the cardinal;
	 * ±2 and beyond round the raw yaw to half-degree steps.
	 */
	@GameTest(template = "empty", timeoutTicks = 200)
	public static void cardinalPlacementSnapUsesStrictTwoDegreeThresholdBeforeHalfDegreeRounding(
			GameTestHelper helper
	) {
		for (int quadrant = -8; quadrant <= 8; quadrant++) {
			for (double delta : new double[] { -2.01, -2 , -1.99, -1.75, -0.1, 0, 0.1, 1.75, 1.99, 2, 2.01 }) {
				double yaw = quadrant * 90 + delta;
				// Exactly 2° is not snapped, so a yaw of 92 gives 184 steps, not 180.
				double cardinal = Math.abs(delta) < 2 ? quadrant * 90D : yaw;
				int expected = StreetlightGeometry.normalize((int) Math.round(cardinal * 2));
				helper.assertTrue(
						StreetlightGeometry.placementStep(yaw) == expected,
						"Wrong strict placement snap at " + yaw);
			}
		}
		ServerLevel level = helper.getLevel();
		BlockPos site = StreetlightGameTests.site(level, 187);
		FakePlayer player = WaterRootGameTests.player(level);
		// 88.01° is 1.99° short of 90°, so the real item must place at step 180, which is 90° in
		// half-degree steps.
		player.setYRot(88.01F);
		ItemStack lamp = new ItemStack(Streetlights.block(8));
		player.setItemInHand(InteractionHand.MAIN_HAND, lamp);
		helper.assertTrue(lamp.useOn(AquariumPetGameTests.click(
						player, site.below())).consumesAction(),
				"Actual snapped lamp item failed");
		StreetlightEntity entity =
				(StreetlightEntity) level.getBlockEntity(site);
		helper.assertTrue(entity != null && entity.step == 180,
				"Actual lamp item bypassed the snap");
		StreetlightStructure.remove(level, entity, false);
		System.out.println("FUDU_CARDINAL_SNAP_PASS quadrants=17 "
				+ "boundary_degrees=2 strict=true unrounded_yaw=true actual_item=true");
		helper.succeed();
	}

	/**
	 * Covers every style under every rotation. A rotated copy must rebuild all geometry cells with
	 * one fresh shared identity, anchored at the root, with per-cell light flags.
	 */
	@GameTest(template = "empty", timeoutTicks = 300)
	public static void sampledRoadLampsRebuildRigidWholeGeometryWithIndependentMetadata(
			GameTestHelper helper
	) {
		ServerLevel level = helper.getLevel();
		BlockPos source = StreetlightGameTests.site(level, 188);
		BlockPos target = StreetlightGameTests.site(level, 189);
		int cases = 0;
		for (int style = 0; style < 30; style++) {
			for (Rotation rotation : Rotation.values()) {
				StreetlightEntity old = StreetlightGameTests.put(helper, source, style, 247);
				// The Sample constructor turns the rotated facing into 180 steps per quarter turn.
				// For example, CLOCKWISE_180 (ordinal 2) gives 247 + 360 = 607 before normalizing.
				BlockState state = old.getBlockState().rotate(rotation);
				CompoundTag tag = old.saveWithoutMetadata();
				// A second sample of the same lamp one block beside the first.
				BlockPos duplicate = target.east();
				StreetlightPathPlan.Result result = StreetlightPathPlan.build(List.of(
						new StreetlightPathPlan.Sample(source, target, state, tag),
						new StreetlightPathPlan.Sample(source, duplicate, state, tag)));
				// Both samples share source and block and touch each other, so they form one
				// cluster and only one lamp is built.
				helper.assertTrue(result.lamps() == 1 && result.collapsedSamples() == 1,
						"Path duplicated a sampled lamp anchor");
				// The root is the only cell whose block is a StreetlightBlock with a non-negative
				// style.
				BlockPos at = result.cells().entrySet().stream()
						.filter(e -> e.getValue().state().getBlock() instanceof StreetlightBlock b
								&& b.style >= 0).findFirst().orElseThrow().getKey();
				int expected = StreetlightGeometry.normalize(
						247 + rotation.ordinal() * 180);
				StreetlightGeometry.Plan plan =
						StreetlightGeometry.plan(style, expected);
				helper.assertTrue(result.cells().size() == plan.cells().size(),
						"Path truncated lamp geometry");
				UUID id = null;
				for (Map.Entry<BlockPos, StreetlightPathPlan.Cell> cell
						: result.cells().entrySet()) {
					CompoundTag t = cell.getValue().tag();
					if (id == null) id = t.getUUID("Identity");
					// OwnerOffset points from each cell back to the root, the inverse of the plan
					// offset.
					helper.assertTrue(t.getUUID("Identity").equals(id)
									&& !id.equals(old.identity)
									&& t.getInt("Angle") == expected
									&& BlockPos.of(t.getLong("Root")).equals(at)
									&& BlockPos.of(t.getLong("OwnerOffset"))
											.equals(at.subtract(cell.getKey())),
							"Road lamp metadata was not reanchored");
					// Plan cells are keyed by offset from the root, hence the subtraction.
					helper.assertTrue(
							cell.getValue().state().getValue(StreetlightBlock.LIT)
									== plan.cells().get(cell.getKey().subtract(at)).luminous(),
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
		helper.succeed();
	}

	/**
	 * Free rotations must keep half-degree precision instead of snapping. For example, -45.25°
	 * adds -90, because Math.round rounds -90.5 up.
	 */
	@GameTest(template = "empty", timeoutTicks = 300)
	public static void curvedRoadRotationsPreserveContinuousTurnsAndOppositeSourceHeadings(
			GameTestHelper helper
	) {
		BlockPos p = StreetlightGameTests.site(helper.getLevel(), 190);
		CompoundTag tag = new CompoundTag();
		tag.putInt("SavedFacing", 0);
		tag.putInt("Angle", 151);
		int cases = 0;
		for (int style = 0; style < 30; style++) {
			for (double degrees : new double[] {
					-179.75, -91, -45.25, -12.5, 0, 12.5, 45.25, 89, 179.75 }) {
				int angle = StreetlightPathPlan.pathAngle(
						151, 0, 0, Math.toRadians(degrees));
				int expected = StreetlightGeometry.normalize(
						151 + (int) Math.round(degrees * 2));
				helper.assertTrue(angle == expected,
						"Continuous turn was rounded to a cardinal direction");
				BlockState state = Streetlights.block(style).defaultBlockState();
				StreetlightPathPlan.Result result = StreetlightPathPlan.build(List.of(
						new StreetlightPathPlan.Sample(BlockPos.ZERO, p, state, tag, angle)));
				helper.assertTrue(result.lamps() == 1, "Rotated lamp missing");
				for (StreetlightPathPlan.Cell cell : result.cells().values()) {
					helper.assertTrue(cell.tag().getInt("Angle") == expected,
							"A lamp part used a different curve heading");
				}
				// 511 is 151 plus a half turn, and the same rotation must keep both lamps 360
				// steps apart.
				helper.assertTrue(StreetlightPathPlan.pathAngle(511, 0, 0,
								Math.toRadians(degrees))
								== StreetlightGeometry.normalize(expected + 360),
						"Opposite road sides lost relative heading");
				cases++;
			}
		}
		// A source facing one quarter turn past the saved facing adds 180 exactly once: 151 + 180
		// + 25 = 356.
		helper.assertTrue(
				StreetlightPathPlan.pathAngle(151, 1, 0, Math.toRadians(12.5)) == 356,
				"Source clipboard rotation was lost or applied twice");
		System.out.println("FUDU_CONTINUOUS_PATH_PASS styles=30"
				+ " cases=" + cases + " half_degree=true opposite_headings=true source_frame=true");
		helper.succeed();
	}
}
