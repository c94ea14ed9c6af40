// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity): the 27 slots of a shulker box.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 27-slot shulker box entity, with no dye colour.
 */
public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public static final BlockEntityType<ShulkerBoxBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(ShulkerBoxBlockEntity::new, net.minecraft.world.level.block.Blocks.f_50456_).m_58966_(null);

    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state, 27); }
}
