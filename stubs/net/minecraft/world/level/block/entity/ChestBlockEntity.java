// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.ChestBlockEntity): the 27 slots of a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 27-slot chest entity whose type lives on itself.
 */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.f_50087_).m_58966_(null);

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state, 27); }
}
