// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.LiquidBlock): the block form of a fluid source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    /** LEVEL: 0 for a source, more for water flowing away from it */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty f_54688_ = net.minecraft.world.level.block.state.properties.IntegerProperty.m_61631_("level", 0, 15);
    private final net.minecraft.world.level.material.Fluid fluid;

    public LiquidBlock(net.minecraft.world.level.material.Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        m_49959_(f_49792_.m_61090_().m_61124_(f_54688_, 0));
    }

    @Override protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54688_); }
    /**
     * Minecraft gives each level its own flowing amount, with levels 8 and up falling; here any
     * non-zero level gets one default flowing state.
     */
    @Override public FluidState m_5888_(BlockState state) { return (state.m_61143_(f_54688_) == 0 ? fluid.m_5615_() : fluid.m_5613_()).m_76145_(); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
