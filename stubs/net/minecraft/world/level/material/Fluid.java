// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.Fluid): a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 8, true);

    /** defaultFluidState */
    public FluidState m_76145_() { return defaultState; }
    /** getSource */
    public Fluid m_5615_() { return this; }
    /** getFlowing */
    public Fluid m_5613_() { return this; }
    /** isSame */
    public boolean m_6212_(Fluid other) { return other == this; }
    /** createLegacyBlock */
    public abstract BlockState m_5804_(FluidState state);
    /** Forge: the fluid type */
    public net.minecraftforge.fluids.FluidType getFluidType() { return net.minecraftforge.fluids.FluidType.EMPTY; }
    /** tick: the stand-in lets fluids rest where they are */
    public void m_6292_(Level level, BlockPos pos, FluidState state) {}
}
