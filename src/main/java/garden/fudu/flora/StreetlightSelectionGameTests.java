/*
 * Game tests that place real lamps and check what StreetlightSelection.additions adds to a
 * selection. Each test places lamps with StreetlightGameTests.put, builds a starting set of
 * selected positions, merges in the additions and compares the result with the lamp cells from
 * StreetlightGeometry.plan, each offset from its floor. Lamps are removed afterwards with drops
 * turned off. Each test uses its own site numbers, so the tests do not share lamp positions.
 */
package garden.fudu.flora;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Live selection queries against authoritative lamp structures, including air-only selections. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightSelectionGameTests {
    /**
     * Loops over styles 0 to 7 with three clicked positions per style, so a full run counts 24
     * cases. For each case the clicked position plus its additions must equal the lamp's cells
     * exactly.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void partialBaseStemAndHeadSelectExactlyTheWholeLampForEveryStyle(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos floor = StreetlightGameTests.site(level, 27);
        int checked = 0;
        for (int style = 0; style < 8; style++) {
            var root = StreetlightGameTests.put(helper, floor, style, 247);
            var cells = StreetlightGeometry.plan(style, 247).cells();
            // These are absolute positions: each relative key of the plan's cell map is offset
            // from the floor.
            var absolute = cells.keySet().stream().map(floor::m_121955_).toList();
            BlockPos head = absolute.stream().max(Comparator.comparingInt(Vec3i::m_123342_)).orElseThrow();
            // stem is the cell whose m_123342_ value is closest to the floor's value plus two.
            // When several cells tie, min keeps the first one the stream meets.
            BlockPos stem = absolute.stream()
                    .min(Comparator.comparingDouble(pos -> Math.abs(pos.m_123342_() - floor.m_123342_() - 2)))
                    .orElseThrow();
            for (BlockPos clicked : List.of(floor, stem, head)) {
                Set<BlockPos> selected = new HashSet<>();
                selected.add(clicked);
                // The clicked position is added by hand, so the check passes whether or not
                // additions returns it. Both corners of the box are the clicked cell, and the
                // predicate reports only that cell as already selected.
                selected.addAll(StreetlightSelection.additions(List.of(root), clicked, clicked, clicked::equals));
                // Set equality fails in both directions: a cell the selection missed, or any extra
                // position such as nearby air.
                if (!selected.equals(new HashSet<>(absolute))) {
                    helper.m_246336_(false, "Partial selection missed cells or included surrounding air");
                }
                checked++;
            }
            // false means no lamp item is dropped, so the next style starts without loose items
            // left from this one.
            StreetlightStructure.remove(level, root, false);
        }
        System.out.println("FUDU_STREETLIGHT_SELECTION_PASS cases=" + checked
                + " styles=8 exact_cells=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void multipleTouchedLampsExpandIndependentlyWhileOrdinaryBlocksStaySelected(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos leftFloor = StreetlightGameTests.site(level, 28);
        BlockPos rightFloor = StreetlightGameTests.site(level, 29);
        BlockPos farFloor = StreetlightGameTests.site(level, 30);
        var left = StreetlightGameTests.put(helper, leftFloor, 1, 91);
        var right = StreetlightGameTests.put(helper, rightFloor, 3, 541);
        var far = StreetlightGameTests.put(helper, farFloor, 6, 0);
        Set<BlockPos> initial = Set.of(
                leftFloor.m_6630_(2), rightFloor.m_6630_(2), leftFloor.m_122025_(5).m_7495_());
        Set<BlockPos> selected = new HashSet<>(initial);
        selected.addAll(StreetlightSelection.additions(List.of(left, right, far),
                leftFloor.m_7918_(-5, -1, -5), farFloor.m_7918_(5, 8, 5), initial::contains));
        // Only the left and right lamps' full cell sets are added to the expected set. The far
        // lamp (style 6, step 0) contributes nothing.
        Set<BlockPos> expected = new HashSet<>(initial);
        for (BlockPos cell : StreetlightGeometry.plan(1, 91).cells().keySet()) expected.add(leftFloor.m_121955_(cell));
        for (BlockPos cell : StreetlightGeometry.plan(3, 541).cells().keySet()) expected.add(rightFloor.m_121955_(cell));
        if (!selected.equals(expected)) {
            helper.m_246336_(false, "Selection swallowed an untouched lamp, empty space or ordinary blocks");
        }
        // A single position at leftFloor.m_7495_(), which the message treats as ground, is used as
        // both corners and as the only selected position. It must produce no additions.
        if (!StreetlightSelection.additions(List.of(left, right, far), leftFloor.m_7495_(), leftFloor.m_7495_(),
                leftFloor.m_7495_()::equals).isEmpty()) {
            helper.m_246336_(false, "A ground-only selection expanded a lamp");
        }
        for (var root : List.of(left, right, far)) StreetlightStructure.remove(level, root, false);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void emptyAndAirOnlySelectionsAndIncompleteImportedLampsAreNotExpanded(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos floor = StreetlightGameTests.site(level, 31);
        BlockPos importFloor = StreetlightGameTests.site(level, 32);
        var root = StreetlightGameTests.put(helper, floor, 3, 247);
        if (!StreetlightSelection.additions(List.of(root), floor.m_7918_(-5, 0, -5), floor.m_7918_(5, 8, 5),
                ignored -> false).isEmpty()) helper.m_246336_(false, "Empty selection expanded");
        var cells = StreetlightGeometry.plan(3, 247).cells();
        // Scans a box from floor offset (-2,0,-2) to (2,5,2) and keeps the first position whose
        // offset from the floor is not a key in the plan's cell map.
        Iterator<BlockPos> gap = BlockPos.m_121940_(floor.m_7918_(-2, 0, -2), floor.m_7918_(2, 5, 2)).iterator();
        BlockPos air = null;
        while (gap.hasNext()) {
            BlockPos candidate = gap.next().m_7949_();
            if (!cells.containsKey(candidate.m_121996_(floor))) {
                air = candidate;
                break;
            }
        }
        helper.m_246336_(air != null, "No air sample");
        // air is reassigned inside the loop, so it is not effectively final. The copy lets the
        // method reference sample::equals capture it.
        BlockPos sample = air;
        if (!StreetlightSelection.additions(List.of(root), sample, sample, sample::equals).isEmpty()) {
            helper.m_246336_(false, "An air-only selection selected a nearby lamp");
        }

        var captured = StreetlightCopyGameTests.capture(level, floor, false);
        // The captured cell with the largest m_123342_ of its offset is the one left out of the
        // paste, so the lamp at importFloor is incomplete.
        var missingTop = captured.stream().max(Comparator.comparingInt(cell -> cell.offset().m_123342_())).orElseThrow();
        StreetlightCopyGameTests.paste(level, importFloor, captured.stream().filter(cell -> cell != missingTop).toList(),
                Rotation.NONE, true);
        var incomplete = (StreetlightEntity) level.m_7702_(importFloor);
        if (!StreetlightSelection.additions(List.of(incomplete), importFloor, importFloor, importFloor::equals).isEmpty()) {
            helper.m_246336_(false, "Incomplete lamp was invented from its saved shape");
        }
        StreetlightStructure.remove(level, root, false);
        StreetlightStructure.remove(level, incomplete, false);
        helper.m_177412_();
    }
}
