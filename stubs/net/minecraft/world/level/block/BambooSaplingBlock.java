// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.BambooSaplingBlock): a bamboo shoot that grows into a stalk.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BambooSaplingBlock extends Block {
    public BambooSaplingBlock(BlockBehaviour.Properties properties) { super(properties); }
}
