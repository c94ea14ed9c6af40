// Stand-in for Forge 47 (net.minecraftforge.fluids.FluidType): Forge's description of a fluid.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    public static final FluidType EMPTY = new FluidType(Properties.create());
    public static final FluidType WATER = new FluidType(Properties.create().canSwim(true).canDrown(true).canHydrate(true));

    private final Properties properties;

    public FluidType(Properties properties) { this.properties = properties; }

    public boolean canSwim() { return properties.canSwim; }
    public boolean canDrown() { return properties.canDrown; }
    public boolean canHydrate() { return properties.canHydrate; }
    /** The client's rendering properties of this fluid. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {}

    public static final class Properties {
        /**
         * Every flag starts false here, but canSwim starts true in Forge's Properties, so types
         * that never call canSwim(true) differ.
         */
        private boolean canSwim, canDrown, canHydrate;
        public static Properties create() { return new Properties(); }
        public Properties canSwim(boolean value) { canSwim = value; return this; }
        public Properties canDrown(boolean value) { canDrown = value; return this; }
        public Properties canHydrate(boolean value) { canHydrate = value; return this; }
    }
}
