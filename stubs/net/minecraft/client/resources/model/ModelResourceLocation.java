// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model.ModelResourceLocation): a model id with its variant ("north=true,...").
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        // The variant is kept as given, where Minecraft lowercases it.
        this.variant = variant;
    }

    public String getVariant() { return variant; }

    @Override public boolean equals(Object o) { return o instanceof ModelResourceLocation other && super.equals(o) && variant.equals(other.variant); }
    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }
    @Override public String toString() { return super.toString() + "#" + variant; }
}
