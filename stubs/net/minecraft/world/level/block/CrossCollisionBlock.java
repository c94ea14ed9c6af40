// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.CrossCollisionBlock): a post that connects to its four sides.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block {
    /** NORTH */
    public static final BooleanProperty f_52309_ = BlockStateProperties.f_61368_;
    /** EAST */
    public static final BooleanProperty f_52310_ = BlockStateProperties.f_61369_;
    /** SOUTH */
    public static final BooleanProperty f_52311_ = BlockStateProperties.f_61370_;
    /** WEST */
    public static final BooleanProperty f_52312_ = BlockStateProperties.f_61371_;
    /** WATERLOGGED */
    public static final BooleanProperty f_52313_ = BlockStateProperties.f_61362_;

    protected CrossCollisionBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static BooleanProperty property(Direction direction) {
        return switch (direction) { case NORTH -> f_52309_; case EAST -> f_52310_; case SOUTH -> f_52311_; case WEST -> f_52312_; default -> null; };
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Unlike Minecraft, where each subclass gives its own post and arm sizes and the outline
        // shape is set too, this stub builds one fixed shape for all subclasses.
        VoxelShape shape = Block.m_49796_(6, 0, 6, 10, 16, 10);
        if (state.m_61143_(f_52309_)) shape = Shapes.m_83110_(shape, Block.m_49796_(7, 0, 0, 9, 16, 6));
        if (state.m_61143_(f_52311_)) shape = Shapes.m_83110_(shape, Block.m_49796_(7, 0, 10, 9, 16, 16));
        if (state.m_61143_(f_52312_)) shape = Shapes.m_83110_(shape, Block.m_49796_(0, 0, 7, 6, 16, 9));
        if (state.m_61143_(f_52310_)) shape = Shapes.m_83110_(shape, Block.m_49796_(10, 0, 7, 16, 16, 9));
        return shape;
    }

    @Override public FluidState m_5888_(BlockState state) { return state.m_61143_(f_52313_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state); }
}
