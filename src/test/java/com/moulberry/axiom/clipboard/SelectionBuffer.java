// Stand-in for Axiom (com.moulberry.axiom.clipboard.SelectionBuffer): the selected block positions.
package com.moulberry.axiom.clipboard;

import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;

import com.moulberry.axiom.collections.PositionSet;

import net.minecraft.core.BlockPos;

public final class SelectionBuffer {
    public final Set<BlockPos> cells;

    /**
     * The positions are copied into an immutable set, so later edits to the caller's set don't
     * reach this buffer, and a null position throws here.
     */
    public SelectionBuffer(Set<BlockPos> cells) { this.cells = Set.copyOf(cells); }

    public boolean contains(int x, int y, int z) { return cells.contains(new BlockPos(x, y, z)); }
    public BlockPos min() { return corner(-1); }
    public BlockPos max() { return corner(1); }

    /** A new buffer with the set added (or taken away). */
    public SelectionBuffer addSet(PositionSet set, boolean subtract) {
        Set<BlockPos> next = new HashSet<>(cells);
        // Removing positions that are not in the buffer changes nothing; either way the result is
        // a new buffer and this one is untouched.
        if (subtract) next.removeAll(set.cells); else next.addAll(set.cells);
        return new SelectionBuffer(next);
    }

    private BlockPos corner(int sign) {
        // An empty selection has no corners, so min and max both return null.
        if (cells.isEmpty()) return null;
        return new BlockPos(extreme(BlockPos::m_123341_, sign), extreme(BlockPos::m_123342_, sign), extreme(BlockPos::m_123343_, sign));
    }

    /**
     * Negating before and after max turns it into a min for sign -1: for x values 2 and 5, the max
     * of -2 and -5 is -2, which gives 2.
     */
    private int extreme(ToIntFunction<BlockPos> axis, int sign) { return sign * cells.stream().mapToInt(p -> sign * axis.applyAsInt(p)).max().getAsInt(); }
}
