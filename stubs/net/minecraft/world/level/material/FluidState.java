// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.FluidState): the fluid in a block, with its amount.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    FluidState(Fluid fluid, int amount, boolean source) { this.fluid = fluid; this.amount = amount; this.source = source; }

    /** getType */
    public Fluid m_76152_() { return fluid; }
    /** isEmpty */
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    /** isSource: a flowing fluid is never a source */
    public boolean m_76170_() { return source && !m_76178_() && fluid.m_5615_() == fluid; }
    /** getAmount */
    public int getAmount() { return m_76178_() ? 0 : amount; }
    /** getHeight: how high the fluid stands in its block */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return 0;
        return level.m_6425_(pos.m_7494_()).m_76152_().m_6212_(fluid) ? 1.0F : getAmount() / 9.0F;
    }
    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) { return net.minecraftforge.registries.RegistryManager.create(net.minecraft.core.registries.Registries.FLUID).isIn(tag, fluid); }
    /** is(fluid) */
    public boolean isFluid(Fluid other) { return fluid == other; }
    /** createLegacyBlock */
    public BlockState m_76188_() { return fluid.m_5804_(this); }
    /** tick */
    public void tick(Level level, BlockPos pos) { fluid.m_6292_(level, pos, this); }
    @Override public String toString() { return "FluidState{" + fluid.getClass().getSimpleName() + "}"; }
}
