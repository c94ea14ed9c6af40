// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.BlockModelShaper): names the model of each block state.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    /** stateToModelLocation: the block id with its properties as "name=value", sorted by name */
    public static ModelResourceLocation m_110889_(ResourceLocation block, BlockState state) {
        Map<String, String> values = new TreeMap<>();
        state.m_61148_().forEach((property, value) -> values.put(property.m_61708_(), name(property, value)));
        return new ModelResourceLocation(block, values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",")));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) { return property.getName((T) value); }
}
