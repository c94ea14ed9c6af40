// Stand-in for MishangUC (pers.solid.mishang.uc.block.RoadMarkBlock): a road marking laid on a road block.
package pers.solid.mishang.uc.block;

import net.minecraft.world.level.block.Block;

public class RoadMarkBlock extends Block {
    public RoadMarkBlock(Properties properties) { super(properties); }
}
