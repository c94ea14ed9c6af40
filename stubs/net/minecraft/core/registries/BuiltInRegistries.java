// Stand-in for Minecraft 1.20.1 (net.minecraft.core.registries.BuiltInRegistries): the registries filled from code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryManager;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = RegistryManager.create(Registries.f_256747_);
}
