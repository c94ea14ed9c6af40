// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.ClipContext): a ray through the level, and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE }
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY;
        public boolean stopsAt(FluidState state) { return this == ANY ? !state.m_76178_() : this == SOURCE_ONLY && state.m_76170_(); }
    }

    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; }

    public Vec3 from() { return from; }
    public Vec3 to() { return to; }
    public Fluid fluid() { return fluid; }
    /** getBlockShape */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // The entity is ignored, and shapes use the empty collision context, where the game builds
        // one from the entity.
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos, CollisionContext.m_82749_()) : state.getShape(level, pos, CollisionContext.m_82749_());
    }
}
