// Stand-in for Xaero's World Map (xaero.map.MapWriter): a framed block shows on the map as the state it is given.
package xaero.map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class MapWriter {
    public BlockState unpackFramedBlocks(BlockState state, Level world, BlockPos position) { return state; }
}
