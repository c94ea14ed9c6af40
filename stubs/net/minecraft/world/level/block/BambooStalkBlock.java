// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.BambooStalkBlock): a bamboo stalk, a column plant.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BambooStalkBlock extends Block {
    public BambooStalkBlock(BlockBehaviour.Properties properties) { super(properties); }
}
