// Stand-in for Axiom (com.moulberry.axiom.collections.PositionSet): a set of block positions.
package com.moulberry.axiom.collections;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class PositionSet {
    public final Set<BlockPos> cells = new HashSet<>();

    public boolean add(int x, int y, int z) { return cells.add(new BlockPos(x, y, z)); }
}
