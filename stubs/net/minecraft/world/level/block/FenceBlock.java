// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.FenceBlock): a fence that joins fences, gates and solid faces beside it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52309_, false).m_61124_(f_52310_, false).m_61124_(f_52311_, false)
                .m_61124_(f_52312_, false).m_61124_(f_52313_, false));
    }

    /** getCollisionShape: the post and arms reach 1.5 blocks up, so a fence cannot be jumped */
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        net.minecraft.world.phys.shapes.VoxelShape shape = Block.m_49796_(6, 0, 6, 10, 24, 10);
        if (state.m_61143_(f_52309_)) shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, Block.m_49796_(6, 0, 0, 10, 24, 6));
        if (state.m_61143_(f_52311_)) shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, Block.m_49796_(6, 0, 10, 10, 24, 16));
        if (state.m_61143_(f_52312_)) shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, Block.m_49796_(0, 0, 6, 6, 24, 10));
        if (state.m_61143_(f_52310_)) shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, Block.m_49796_(10, 0, 6, 16, 24, 10));
        return shape;
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52309_, f_52310_, f_52312_, f_52311_, f_52313_); }

    /** connectsTo */
    public boolean m_53329_(BlockState state, boolean sturdy, Direction direction) {
        boolean fence = state.m_204336_(BlockTags.f_13039_) && state.m_204336_(BlockTags.WOODEN_FENCES) == m_49966_().m_204336_(BlockTags.WOODEN_FENCES);
        boolean gate = state.m_60734_() instanceof FenceGateBlock && state.m_61143_(FenceGateBlock.f_54117_).m_122434_() != direction.m_122434_();
        // Minecraft ignores a sturdy face on blocks that fences never join, such as leaves; this
        // stub joins any sturdy face.
        return fence || gate || sturdy;
    }

    private BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.m_121945_(direction);
            BlockState neighbor = level.m_8055_(side);
            state = state.m_61124_(property(direction), m_53329_(neighbor, neighbor.m_60783_(level, side, direction.m_122424_()), direction.m_122424_()));
        }
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return connect(m_49966_(), context.m_43725_(), context.m_8083_())
                .m_61124_(f_52313_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Unlike Minecraft, this stub does not schedule a water tick for a waterlogged fence when
        // a neighbour changes.
        if (!direction.m_122434_().m_122479_()) return state;
        return state.m_61124_(property(direction), m_53329_(neighbor, neighbor.m_60783_(level, neighborPos, direction.m_122424_()), direction.m_122424_()));
    }
}
