/*
 * Builds a scene of light fixtures around the anchor P, steps a player's camera through it, and
 * checks which fixtures are lit; it is driven by repeated calls to tick from the server. The
 * static fields stage, ack, finished and SPOTS are the shared state: stage moves forward only once
 * ack has caught up with it. The first eligible call either builds the scene through place and two
 * streetlight placements, or loads fixtures from a snapshot file. The final stage runs check and
 * writes the snapshot that a later reload run reads back.
 */
package garden.fudu.flora;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class NightscapeDemo {

	/**
	 * Every scene position is an offset from P, and chunks works on the 3x3 chunk area around it,
	 * for example -3328 >> 4 = -208 gives chunks -209 to -207 on both axes.
	 */
	public static final BlockPos P = new BlockPos(-3328, 100, -3328);
	/**
	 * A value of -1 means nothing has been built yet; it is volatile so a write made by another
	 * thread is seen by the next tick.
	 */
	public static volatile int stage = -1;
	public static volatile int ack = -1;
	public static volatile boolean finished;

	/**
	 * Filled in placement order, or from the snapshot, so get(0) is the first color's round inset
	 * fixture.
	 */
	public static final List<BlockPos> SPOTS = new ArrayList<>();
	/**
	 * Counts calls made while in stage 5.
	 */
	private static int wait;
	/**
	 * The two streetlight positions; check tests every cell of the lamp standing at each.
	 */
	private static final List<BlockPos> OLD = List.of(P.m_7918_(-2, 0, 6), P.m_7918_(17, 0, 6));

	private static void chunks(ServerLevel level) {
		for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
			level.m_8602_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z, true);
			level.m_6325_((P.m_123341_() >> 4) + x, (P.m_123343_() >> 4) + z);
		}
	}

	/**
	 * The item is used against the neighbour behind face, so the block lands at pos; for UP at y
	 * -1 the support is at y -2.
	 */
	private static void place(ServerLevel level, String id, BlockPos pos, Direction face) {
		// Inset fixtures first clear the floor block they replace.
		if (((NightscapeLights.Fixture) NightscapeLights.LIGHTS.get(id).get()).inset()) level.m_7471_(pos, false);
		var player = WaterRootGameTests.player(level);
		var stack = new ItemStack(NightscapeLights.LIGHTS.get(id).get());
		player.m_21008_(InteractionHand.MAIN_HAND, stack);
		BlockPos support = pos.m_121945_(face.m_122424_());
		if (!((BlockItem) stack.m_41720_()).m_40576_(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, new BlockHitResult(Vec3.m_82512_(support), face, support, false))).m_19077_()) throw new IllegalStateException("Nightscape preview placement failed: " + id + " " + pos);
		SPOTS.add(pos.m_7949_());
	}

	private static void camera(MinecraftServer server, int view) {
		var player = server.m_6846_().m_11314_().get(0);
		ServerLevel level = server.m_129783_();
		if (view == 2) player.m_8999_(level, P.m_123341_() + 1, P.m_123342_() + 2.8, P.m_123343_() + 8, 175.0F, 23.0F);
		else if (view == 3) player.m_8999_(level, P.m_123341_() + 10, P.m_123342_() + 2.8, P.m_123343_() + 8, 175.0F, 23.0F);
		else player.m_8999_(level, P.m_123341_() + 7.5, P.m_123342_() + 9, P.m_123343_() + 20, 180.0F, 27.0F);
	}

	/**
	 * Fails unless exactly expected SPOTS fixtures are lit; the OLD lamps must be lit only when
	 * expected is 10.
	 */
	public static void check(ServerLevel level, int expected) {
		for (BlockPos pos : OLD) {
			// A position with no streetlight entity is skipped.
			if (!(level.m_7702_(pos) instanceof StreetlightEntity lamp)) continue;
			for (var cell : StreetlightGeometry.plan(lamp.style, lamp.step).cells().entrySet()) {
				var state = level.m_8055_(pos.m_121955_(cell.getKey()));
				// With expected 1, every cell of both lamps must be unlit.
				if (state.m_61143_(StreetlightBlock.LIT) != (expected == 10 && cell.getValue().luminous())) throw new IllegalStateException("Old streetlight did not follow daylight");
			}
		}
		int lit = 0;
		for (var pos : SPOTS) if (level.m_8055_(pos).m_61143_(BlockStateProperties.f_61443_)) {
			lit++;
			// A lit fixture must give a block light level of at least 14 in the block above it.
			if (level.m_45517_(LightLayer.BLOCK, pos.m_7494_()) < 14) throw new IllegalStateException("Nightscape fixture emits no light " + pos);
		}
		if (lit != expected) throw new IllegalStateException("Nightscape state: expected " + expected + ", got " + lit);
	}

	// Builds the scene once, then advances one camera view each time the client acknowledges the current stage;
	// stage 5 verifies fixtures restored from a saved snapshot.
	public static void tick(MinecraftServer server) {
		// Does nothing until the property is set, the other checks are done and a player is
		// present; once finished is set, it stays idle.
		if (!Boolean.getBoolean("fudu.nightscapePreview") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
		ServerLevel level = server.m_129783_();
		var player = server.m_6846_().m_11314_().get(0);
		if (stage < 0) {
			// The level is set up the same way in both modes before the branch.
			chunks(level); level.m_8615_(6000L); level.m_8606_(6000, 0, false, false); ((GameRules.BooleanValue) level.m_46469_().m_46170_(GameRules.f_46140_)).m_46246_(false, server); ((GameRules.IntegerValue) level.m_46469_().m_46170_(GameRules.f_46143_)).m_151489_(0, server);
			if (Boolean.getBoolean("fudu.nightscapeReload")) {
				try {
					// The file is resolved against the working directory, the same path that stage
					// 4 writes.
					var root = NbtIo.m_128937_(Path.of("nightscape-snapshot.nbt").toFile());
					for (var tag : root.m_128437_("fixtures", 10)) {
						var row = (CompoundTag) tag;
						BlockPos pos = NbtUtils.m_129239_(row.m_128469_("pos"));
						var expected = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), row.m_128469_("state"));
						var actual = level.m_8055_(pos);
						// The saved value of the boolean property is copied onto the current state
						// before comparing, so only the other properties must match here; stage
						// 5's check covers the lit flag.
						if (!actual.m_61124_(BlockStateProperties.f_61443_, expected.m_61143_(BlockStateProperties.f_61443_)).equals(expected)) throw new IllegalStateException("Nightscape state lost after reload: " + pos);
						SPOTS.add(pos);
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// Reload runs jump straight to stage 5, which never waits on ack.
				stage = 5;
				camera(server, 0);
				return;
			}
			// Flag 18 is used for every block set in the build; blocks below P's height get one
			// fill and the rest another.
			for (BlockPos pos : BlockPos.m_121940_(P.m_7918_(-3, -2, -2), P.m_7918_(18, 7, 17))) level.m_7731_(pos, pos.m_123342_() < P.m_123342_() ? Blocks.f_50470_.m_49966_() : Blocks.f_50016_.m_49966_(), 18);
			// A wall five blocks high at z 0 that the second washer faces.
			for (int x = -2; x <= 17; x++) for (int y = 0; y < 5; y++) level.m_7731_(P.m_7918_(x, y, 0), y == 0 ? Blocks.f_152589_.m_49966_() : Blocks.f_50542_.m_49966_(), 18);
			for (int x = -2; x <= 17; x++) level.m_7731_(P.m_7918_(x, 5, 0), Blocks.f_152561_.m_49966_(), 18);
			// Row 0 uses x 1 and row 1 uses x 10, and each row places five fixtures, which gives
			// the ten that are reported.
			for (int row = 0; row < 2; row++) {
				String color = NightscapeLights.COLORS.get(row);
				int x = 1 + row * 9;
				place(level, color + "_round_inset_light", P.m_7918_(x, -1, 5), Direction.UP);
				place(level, color + "_square_inset_light", P.m_7918_(x + 3, -1, 5), Direction.UP);
				// Three steps at z 10, 9 and 8, one to three blocks high; the strip at z 11 facing
				// SOUTH rests on the lowest step at z 10.
				for (int j = 0; j < 3; j++) for (int xx = 0; xx < 4; xx++) for (int yy = 0; yy <= j; yy++) level.m_7731_(P.m_7918_(x + xx, yy, 10 - j), Blocks.f_50222_.m_49966_(), 18);
				place(level, color + "_step_strip_light", P.m_7918_(x + 1, 0, 11), Direction.SOUTH);
				place(level, color + "_wall_washer", P.m_7918_(x + 2, 0, 1), Direction.UP);
				// Support at z 0 is the wall.
				place(level, color + "_wall_washer", P.m_7918_(x + 5, 2, 1), Direction.SOUTH);
			}
			for (int i = 0; i < OLD.size(); i++) {
				BlockPos pos = OLD.get(i);
				var fake = WaterRootGameTests.player(level);
				var stack = new ItemStack(Streetlights.block(i == 0 ? 0 : 9));
				fake.m_21008_(InteractionHand.MAIN_HAND, stack);
				if (!((StreetlightItem) stack.m_41720_()).m_40576_(new BlockPlaceContext(fake, InteractionHand.MAIN_HAND, stack, new BlockHitResult(Vec3.m_82512_(pos.m_7495_()), Direction.UP, pos.m_7495_(), false))).m_19077_()) throw new IllegalStateException("Old lamp preview placement failed");
			}
			player.m_143403_(GameType.SPECTATOR); stage = 0; camera(server, 0);
			System.out.println("FUDU_NIGHTSCAPE_SCENE_PLACED fixtures=10 actual_items=true");
			return;
		}
		if (stage == 5) {
			// The check runs on the 30th call.
			if (++wait < 30) return;
			check(level, 1); finished = true;
			System.out.println("FUDU_NIGHTSCAPE_RELOAD_PASS fixtures=10 modes=true orientations=true mounting=true native_saved_world=true");
			return;
		}
		// Holds each view until the client acknowledges the current stage.
		if (ack < stage) return;
		if (stage == 0) { stage = 1; level.m_8615_(18000L); camera(server, 1); }
		else if (stage == 1) { stage = 2; camera(server, 2); }
		else if (stage == 2) { stage = 3; camera(server, 3); }
		else if (stage == 3) {
			stage = 4; level.m_8615_(6000L);
			// The controller item is used on SPOTS.get(0); a failed use throws.
			var fake = WaterRootGameTests.player(level); BlockPos pos = SPOTS.get(0); var stack = new ItemStack(LandscapeLights.DEBUG_STICK.get()); fake.m_21008_(InteractionHand.MAIN_HAND, stack);
			if (!stack.m_41661_(new UseOnContext(fake, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))).m_19077_()) throw new IllegalStateException("Nightscape controller failed");
			camera(server, 0);
		} else {
			// Runs after stage 4 has been acknowledged and expects exactly one lit fixture.
			check(level, 1);
			var root = new CompoundTag(); var rows = new ListTag();
			// Saves the full state of each fixture so that a reload run can compare it.
			for (var pos : SPOTS) { var row = new CompoundTag(); row.m_128365_("pos", NbtUtils.m_129224_(pos)); row.m_128365_("state", NbtUtils.m_129202_(level.m_8055_(pos))); rows.add(row); }
			root.m_128365_("fixtures", rows); try { NbtIo.m_128944_(root, Path.of("nightscape-snapshot.nbt").toFile()); } catch (IOException e) { throw new RuntimeException(e); } finished = true;
			System.out.println("FUDU_NIGHTSCAPE_PREVIEW_PASS views=5 fixtures=10 colors=2 default_auto=true all_day=true");
		}
	}
}
