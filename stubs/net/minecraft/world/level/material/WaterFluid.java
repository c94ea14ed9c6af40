// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.WaterFluid): water.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class WaterFluid extends Fluid {
    @Override public Fluid m_5615_() { return Fluids.f_76193_; }
    @Override public Fluid m_5613_() { return Fluids.f_76192_; }
    @Override public boolean m_6212_(Fluid other) { return other == Fluids.f_76193_ || other == Fluids.f_76192_; }
    @Override public BlockState m_5804_(FluidState state) { return Blocks.f_49990_.m_49966_(); }
    /** getSource: the still water state (the stand-in keeps no falling flag) */
    public FluidState m_76068_(boolean falling) { return m_5615_().m_76145_(); }
    /** getTickDelay */
    public int m_6718_(net.minecraft.world.level.LevelReader level) { return 5; }
    @Override public net.minecraftforge.fluids.FluidType getFluidType() { return net.minecraftforge.fluids.FluidType.WATER; }

    public static class Source extends WaterFluid {}
    public static class Flowing extends WaterFluid {}
}
