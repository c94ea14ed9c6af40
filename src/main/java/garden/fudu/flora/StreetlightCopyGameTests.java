/*
 * Game tests that clone a multi-block streetlight to a second site and check that the clone
 * becomes an independent lamp. Each cell is cloned as its block state plus its block-entity NBT.
 * capture records each cell of the root's geometry plan, and paste replays the cells at a new
 * anchor with a chosen rotation and order. verify then checks that every planned cell shares the
 * root's position, identity and revision, and that the catalog lists the root. Some tests call
 * StreetlightCopyRepair.reconcile directly, while one waits for the deferred repair instead.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightCopyGameTests {
	record Cell(BlockPos offset, BlockState state, CompoundTag tag) {}

	@GameTest(m_177046_ = "empty", m_177042_ = 400)
	public static void copiedNbtReanchorsEveryStyleAndQuarterTurnWithoutChangingTheSource(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos source = StreetlightGameTests.site(level, 20);
		BlockPos target = StreetlightGameTests.site(level, 21);
		int cases = 0;
		// 8 styles by the 4 Rotation values make 32 cases. Since cases equals style*4 plus the
		// rotation ordinal, the reversed pastes (the even cases) are exactly NONE and
		// CLOCKWISE_180.
		for(int style = 0; style < 8; style++) for(Rotation rotation : Rotation.values()) {
			StreetlightEntity original = StreetlightGameTests.put(helper, source, style, 247);
			UUID oldIdentity = original.identity;
			List<Cell> cells = capture(level, source, false);
			paste(level, target, cells, rotation, cases % 2 == 0);
			StreetlightEntity copy = (StreetlightEntity)level.m_7702_(target);
			helper.m_246336_(StreetlightCopyRepair.reconcile(level, copy), "Copied NBT could not be rebound");
			// Each ordinal adds 180 steps, so CLOCKWISE_90 expects 427 and CLOCKWISE_180 expects
			// 607, while COUNTERCLOCKWISE_90 (ordinal 3) adds 540, three clockwise quarters,
			// before normalize.
			int expectedYaw = StreetlightGeometry.normalize(247 + rotation.ordinal() * 180);
			verify(helper, target, style, expectedYaw, oldIdentity);
			helper.m_246336_(((StreetlightEntity)level.m_7702_(source)).identity.equals(oldIdentity) && original.step == 247, "Copy modified the source");
			StreetlightStructure.remove(level, copy, false);
			// A fresh random UUID as goneIdentity lets the identity check pass, so this only
			// confirms that the source stayed whole after the copy was removed.
			verify(helper, source, style, 247, java.util.UUID.randomUUID());
			StreetlightStructure.remove(level, original, false);
			cases++;
		}
		System.out.println("FUDU_STREETLIGHT_COPY_PASS copies=" + cases + " styles=8 quarter_turns=4 exact_half_degree=true source_unchanged=true");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 240)
	public static void deferredLoadRepairHandlesEditorPlacementOrderAndIndependentWrenchEdits(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos source = StreetlightGameTests.site(level, 22);
		BlockPos target = StreetlightGameTests.site(level, 23);
		StreetlightEntity original = StreetlightGameTests.put(helper, source, 1, 45);
		UUID id = original.identity;
		// The paste is reversed and no reconcile call follows, so the copy must be rebound by the
		// deferred repair alone.
		paste(level, target, capture(level, source, false), Rotation.NONE, true);
		// Wait for the deferred repair to rebind the copy, then edit it independently of the source.
		helper.m_177425_().m_177552_(() -> verify(helper, target, 1, 45, id)).m_177562_(() -> {
			StreetlightEntity copy = (StreetlightEntity)level.m_7702_(target);
			FakePlayer player = WaterRootGameTests.player(level);
			player.m_6034_(target.m_123341_() + 5, target.m_123342_(), target.m_123343_() + 5);
			// The rotated copy must keep its identity, and removing the source afterwards must
			// leave the copy's block entity standing.
			helper.m_246336_(StreetlightStructure.rotate(level, copy, 367, player), "Copied lamp cannot be adjusted");
			verify(helper, target, 1, 367, id);
			StreetlightStructure.remove(level, original, false);
			helper.m_246336_(level.m_7702_(target) instanceof StreetlightEntity, "Deleting source removed copy");
			StreetlightStructure.remove(level, (StreetlightEntity)level.m_7702_(target), false);
		}).m_177543_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 240)
	public static void oldAbsoluteBlueprintsUpgradeAndPartialFragmentsCannotEraseTheOriginal(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos source = StreetlightGameTests.site(level, 24);
		BlockPos target = StreetlightGameTests.site(level, 25);
		StreetlightEntity original = StreetlightGameTests.put(helper, source, 3, 91);
		UUID id = original.identity;
		// Without OwnerOffset, SavedAt and SavedFacing, reconcile must still anchor the copy and
		// give it a new identity, which verify checks against id.
		List<Cell> old = capture(level, source, true);
		paste(level, target, old, Rotation.NONE, false);
		StreetlightEntity copy = (StreetlightEntity)level.m_7702_(target);
		helper.m_246336_(StreetlightCopyRepair.reconcile(level, copy), "Old absolute blueprint could not be upgraded");
		verify(helper, target, 3, 91, id);
		StreetlightStructure.remove(level, copy, false);
		// The first non-root cell is pasted alone and then destroyed without drops, and this must
		// not take the source down with it.
		Cell fragment = old.stream().filter(cell -> !cell.offset.equals(BlockPos.f_121853_)).findFirst().orElseThrow();
		paste(level, target, List.of(fragment), Rotation.NONE, false);
		level.m_46961_(target.m_121955_(fragment.offset), false);
		verify(helper, source, 3, 91, UUID.randomUUID());
		// Half the cells, and at least two, are pasted, and reconcile must return false for this
		// partial selection. Every pasted lamp block is then cleared with flag 2.
		paste(level, target, old.subList(0, Math.max(2, old.size() / 2)), Rotation.NONE, false);
		StreetlightEntity partial = (StreetlightEntity)level.m_7702_(target);
		helper.m_246336_(!StreetlightCopyRepair.reconcile(level, partial), "Partial selection was expanded into a whole lamp");
		for(Cell cell : old) if(level.m_8055_(target.m_121955_(cell.offset)).m_60734_() instanceof StreetlightBlock) {
			level.m_7731_(target.m_121955_(cell.offset), Blocks.f_50016_.m_49966_(), 2);
		}
		verify(helper, source, 3, 91, UUID.randomUUID());
		StreetlightStructure.remove(level, original, false);
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 200)
	public static void samePositionSaveReloadKeepsExistingIdentityAndRelativeOffsets(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos pos = StreetlightGameTests.site(level, 26);
		StreetlightEntity original = StreetlightGameTests.put(helper, pos, 2, 719);
		UUID id = original.identity;
		List<Cell> cells = capture(level, pos, false);
		// Each cell reloads its own captured tag where it stands, as a same-position save and
		// reload would. reconcile must accept this and keep the live identity.
		for(Cell cell : cells) {
			BlockPos target = pos.m_121955_(cell.offset);
			((StreetlightEntity)level.m_7702_(target)).m_142466_(cell.tag.m_6426_());
		}
		helper.m_246336_(StreetlightCopyRepair.reconcile(level, (StreetlightEntity)level.m_7702_(pos)), "Normal save reload rejected");
		helper.m_246336_(((StreetlightEntity)level.m_7702_(pos)).identity.equals(id), "Normal reload reassigned a live lamp identity");
		verify(helper, pos, 2, 719, UUID.randomUUID());
		StreetlightStructure.remove(level, (StreetlightEntity)level.m_7702_(pos), false);
		helper.m_177412_();
	}

	static List<Cell> capture(ServerLevel level, BlockPos root, boolean old) {
		StreetlightEntity entity = (StreetlightEntity)level.m_7702_(root);
		List<Cell> cells = new ArrayList<>();
		for(BlockPos offset : StreetlightGeometry.plan(entity.style, entity.step).cells().keySet()) {
			BlockPos pos = root.m_121955_(offset);
			// The update tag is copied, so later changes to the world leave the capture as it was.
			CompoundTag tag = level.m_7702_(pos).m_5995_().m_6426_();
			if(old) {
				// Strip the relative-anchor fields to imitate an old absolute blueprint.
				tag.m_128473_("OwnerOffset");
				tag.m_128473_("SavedAt");
				tag.m_128473_("SavedFacing");
			}
			cells.add(new Cell(offset, level.m_8055_(pos), tag));
		}
		return cells;
	}

	/**
	 * Reversal works on a copy, so the caller's list keeps its order. Each cell lands at its
	 * rotated offset with a rotated state set with flag 2, then loads its own copy of the tag so
	 * that one capture can serve many pastes, and a block update goes out.
	 */
	static void paste(ServerLevel level, BlockPos anchor, List<Cell> cells, Rotation rotation, boolean reverse) {
		List<Cell> ordered = new ArrayList<>(cells);
		if(reverse) Collections.reverse(ordered);
		for(Cell cell : ordered) {
			BlockPos target = anchor.m_121955_(cell.offset.m_7954_(rotation));
			level.m_7731_(target, cell.state.m_60717_(rotation), 2);
			StreetlightEntity entity = (StreetlightEntity)level.m_7702_(target);
			entity.m_142466_(cell.tag.m_6426_());
			level.m_7260_(target, entity.m_58900_(), entity.m_58900_(), 3);
		}
	}

	/**
	 * Fails if the root is not a root of this style and step, or still has goneIdentity. It also
	 * fails if any planned cell names another root, identity, revision or owner, or if the catalog
	 * id at the root differs.
	 */
	static void verify(GameTestHelper helper, BlockPos root, int style, int step, UUID goneIdentity) {
		ServerLevel level = helper.m_177100_();
		StreetlightEntity entity = (StreetlightEntity)level.m_7702_(root);
		helper.m_246336_(entity.isRoot() && entity.style == style && entity.step == step && !entity.identity.equals(goneIdentity), "Copy lost its anchor, angle, style or independent identity");
		for(BlockPos offset : StreetlightGeometry.plan(style, step).cells().keySet()) {
			BlockPos pos = root.m_121955_(offset);
			StreetlightEntity part = (StreetlightEntity)level.m_7702_(pos);
			helper.m_246336_(part != null && part.root.equals(root) && part.identity.equals(entity.identity) && part.revision == entity.revision && StreetlightStructure.owner(level, pos) == entity, "A copied segment still belongs to another lamp");
		}
		helper.m_246336_(StreetlightCatalog.get(level).entries.get(root).id().equals(entity.identity), "Copied lamp missing from distant catalog");
	}
}
