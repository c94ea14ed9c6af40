// Stand-in for Forge 47 (net.minecraftforge.fluids.FluidType): Forge's description of a fluid.
package net.minecraftforge.fluids;

public class FluidType {
    public static final FluidType EMPTY = new FluidType(Properties.create());
    public static final FluidType WATER = new FluidType(Properties.create());

    public FluidType(Properties properties) {}

    public static final class Properties {
        public static Properties create() { return new Properties(); }
    }
}
