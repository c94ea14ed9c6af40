// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.Fluids): the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid() {
        // Only empty, flowing water and water exist in this stub; vanilla Fluids also has lava and
        // flowing lava.
        @Override public BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
    });
    /** FLOWING_WATER */
    public static final WaterFluid f_76192_ = register("flowing_water", new WaterFluid.Flowing());
    /** WATER */
    public static final WaterFluid f_76193_ = register("water", new WaterFluid.Source());

    private static <T extends Fluid> T register(String name, T fluid) {
        ((net.minecraftforge.registries.ForgeRegistry<Fluid>) ForgeRegistries.FLUIDS).register(new ResourceLocation(name), fluid);
        return fluid;
    }
}
