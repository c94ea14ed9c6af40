// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.CactusBlock): cactus, a column plant.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/**
 * Unlike the real cactus, this stub never grows or breaks.
 */
public class CactusBlock extends Block implements IPlantable {
    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public BlockState getPlant(BlockGetter level, BlockPos pos) { return m_49966_(); }
}
