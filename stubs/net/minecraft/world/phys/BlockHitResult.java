// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.BlockHitResult): a ray hit on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;
    private boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** A ray that hit nothing, ending at location. */
    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        BlockHitResult result = new BlockHitResult(location, direction, pos, false);
        result.miss = true;
        return result;
    }

    // getBlockPos
    public BlockPos m_82425_() { return blockPos; }

    // The mod names no SRG getter for these; other stand-in types read them here.
    public Direction getDirection() { return direction; }

    public boolean isInside() { return inside; }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
