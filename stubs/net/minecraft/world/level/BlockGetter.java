// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.BlockGetter): read access to blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    /** getBlockEntity */
    BlockEntity m_7702_(BlockPos pos);
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
    /** getFluidState */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** getMinBuildHeight */
    default int m_141937_() { return -64; }
    /** getHeight */
    default int getHeight() { return 384; }
    /** getMaxBuildHeight */
    default int m_151558_() { return m_141937_() + getHeight(); }
    /** isOutsideBuildHeight */
    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    /** getMaxLightLevel */
    default int m_7469_() { return 15; }
    /** clip: walks the ray in small steps and stops in the first block shape or fluid it enters */
    default net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.from(), ray = context.to().m_82546_(from), prev = from;
        // The ray is sampled every 0.01 blocks rather than traced exactly as in the game, so a
        // shape thinner than a step can be missed.
        int steps = Math.max(1, (int) Math.ceil(from.m_82554_(context.to()) / 0.01));
        for (int i = 1; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.m_82549_(ray.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            BlockState state = m_8055_(pos);
            java.util.List<net.minecraft.world.phys.AABB> boxes = new java.util.ArrayList<>(context.m_45694_(state, this, pos).m_83299_());
            // A fluid that stops the ray counts as a full cube here, not as its own shape as in
            // the game.
            if (context.fluid().stopsAt(m_6425_(pos))) boxes.add(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
            double x = at.f_82479_ - pos.m_123341_(), y = at.f_82480_ - pos.m_123342_(), z = at.f_82481_ - pos.m_123343_();
            double px = prev.f_82479_ - pos.m_123341_(), py = prev.f_82480_ - pos.m_123342_(), pz = prev.f_82481_ - pos.m_123343_();
            for (net.minecraft.world.phys.AABB b : boxes) {
                if (!b.contains(x, y, z)) continue;
                // The face crossed on the way in, and the point where the step crossed it.
                double[] p0 = {px, py, pz}, p1 = {x, y, z}, lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
                double enter = 0;
                int axis = 1;
                for (int a = 0; a < 3; a++) {
                    double d = p1[a] - p0[a], t = d == 0 ? 0 : ((d > 0 ? lo[a] : hi[a]) - p0[a]) / d;
                    if (t > enter) { enter = t; axis = a; }
                }
                boolean forward = p1[axis] > p0[axis];
                net.minecraft.core.Direction face = axis == 0 ? (forward ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST)
                        : axis == 1 ? (forward ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP)
                        : forward ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
                return new net.minecraft.world.phys.BlockHitResult(prev.m_82549_(at.m_82546_(prev).m_82490_(enter)), face, pos, false);
            }
            prev = at;
        }
        net.minecraft.world.phys.Vec3 end = context.to();
        // A miss always faces UP here, while the game uses the direction nearest the reversed ray.
        return net.minecraft.world.phys.BlockHitResult.miss(end, net.minecraft.core.Direction.UP, BlockPos.m_274446_(end));
    }
}
