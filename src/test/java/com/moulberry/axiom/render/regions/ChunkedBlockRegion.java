// Stand-in for Axiom (com.moulberry.axiom.render.regions.ChunkedBlockRegion): a region of blocks, with the members the compat invokers reach.
package com.moulberry.axiom.render.regions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkedBlockRegion {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public BlockState getBlockStateOrNull(int x, int y, int z) { return blocks.get(new BlockPos(x, y, z)); }
    public void addBlockWithoutDirty(int x, int y, int z, BlockState state) { blocks.put(new BlockPos(x, y, z), state); }
    public void unsafeRemoveBlockWithoutDirty(int x, int y, int z) { blocks.remove(new BlockPos(x, y, z)); }
    public void dirtyAll() {}
}
