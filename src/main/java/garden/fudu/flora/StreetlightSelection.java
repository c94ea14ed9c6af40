/*
 * Given candidate streetlight roots and a selection box from min to max inclusive, finds the extra
 * block positions needed so that every fully built streetlight overlapping the box with at least
 * one selected cell becomes wholly selected. Results collect in an insertion-ordered set, so a
 * cell shared by several roots appears only once.
 */
package garden.fudu.flora;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Extends a block selection so that it covers every streetlight it touches in full. */
public final class StreetlightSelection {
    /** Adds unselected cells for complete roots that intersect an existing selection. */
    public static Set<BlockPos> additions(Collection<StreetlightEntity> roots,
            BlockPos min, BlockPos max, Predicate<BlockPos> selected) {
        Set<BlockPos> out = new LinkedHashSet<>();
        for (StreetlightEntity root : roots) {
            // Skips entities for which m_58901_ returns true, non-root parts, and entities with no
            // level.
            if (root.m_58901_() || !root.isRoot() || root.m_58904_() == null)
                continue;
            Level level = root.m_58904_();
            AABB bounds = StreetlightGeometry.bounds(root.style, root.step);
            BlockPos base = root.root;
            // Box overlap test with the model bounds offset by the root: the selection covers min
            // to max+1 on each axis, so a light whose bounds end at x = 11 is skipped for a
            // selection starting at min.x = 11.
            if (base.m_123341_() + bounds.f_82291_ <= min.m_123341_()
                    || base.m_123341_() + bounds.f_82288_ >= max.m_123341_() + 1D
                    || base.m_123342_() + bounds.f_82292_ <= min.m_123342_()
                    || base.m_123342_() + bounds.f_82289_ >= max.m_123342_() + 1D
                    || base.m_123343_() + bounds.f_82293_ <= min.m_123343_()
                    || base.m_123343_() + bounds.f_82290_ >= max.m_123343_() + 1D)
                continue;
            // Cells come from the plan for this style and step, offset by the root position.
            List<BlockPos> cells = StreetlightGeometry.plan(root.style, root.step)
                    .cells().keySet().stream().map(base::m_121955_).toList();
            if (cells.stream().noneMatch(selected)) continue;
            boolean complete = true;
            // A streetlight counts only if every cell passes m_46805_ and holds a part with the
            // same root, identity, style and step; a partial or mismatched streetlight adds
            // nothing.
            for (BlockPos pos : cells) {
                if (!level.m_46805_(pos) ||
                        !(level.m_7702_(pos) instanceof StreetlightEntity other)
                        || !other.root.equals(base)
                        || !other.identity.equals(root.identity)
                        || other.style != root.style || other.step != root.step) {
                    complete = false;
                    break;
                }
            }
            if (!complete) continue;
            for (BlockPos pos : cells) if (!selected.test(pos)) out.add(pos);
        }
        return out;
    }
}
