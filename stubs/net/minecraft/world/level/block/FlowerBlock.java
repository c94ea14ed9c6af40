// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.FlowerBlock): a one-block flower.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FlowerBlock extends BushBlock {
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 10, 11);
    private final MobEffect effect;
    private final int effectDuration;

    public FlowerBlock(MobEffect effect, int seconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.effect = effect;
        // Minecraft keeps the number unscaled for an instant effect; this stub always multiplies
        // by twenty ticks.
        this.effectDuration = seconds * 20;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Vec3 offset = state.m_60824_(level, pos);
        return SHAPE.m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }
}
