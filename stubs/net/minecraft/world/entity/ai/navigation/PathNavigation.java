// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.PathNavigation): a mob's navigation; a path is the straight line of blocks to the target (there is no search), and the mob is steered along it to its end.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Path path;
    private Vec3 end;
    private double speed;
    private int ticksSinceStuckCheck;
    private Vec3 stuckCheckPos;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    /** createPath: a node for each block on the straight line from the mob's block to the target; a block the mob cannot pass is stepped over when the one above it is free, else the path is given up (null) */
    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos start = mob.m_20183_();
        int dx = target.m_123341_() - start.m_123341_(), dy = target.m_123342_() - start.m_123342_(), dz = target.m_123343_() - start.m_123343_();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = steps == 0 ? 0 : 1; i <= steps; i++) {
            BlockPos cell = steps == 0 ? start : start.m_7918_(Math.round((float) dx * i / steps), Math.round((float) dy * i / steps), Math.round((float) dz * i / steps));
            if (!passable(cell) && !passable(cell = cell.m_7494_())) return null;
            nodes.add(new Node(cell.m_123341_(), cell.m_123342_(), cell.m_123343_()));
        }
        return new Path(nodes, target, true);
    }

    /** A block without a collision shape, or one that lets the mob's kind of travel (by water when it is in water, else by land) through. */
    private boolean passable(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() || state.m_60734_().m_7357_(state, level, pos, mob.m_20069_() ? PathComputationType.WATER : PathComputationType.LAND);
    }

    /** moveTo(path, speed): to the bottom centre of the path's target */
    public boolean m_26536_(Path path, double speed) { return follow(path, path == null ? null : Vec3.m_82539_(path.getTarget()), speed); }
    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) { return follow(m_7864_(BlockPos.m_274561_(x, y, z), 1), new Vec3(x, y, z), speed); }
    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) { return follow(m_7864_(entity.m_20183_(), 1), entity.m_20182_(), speed); }

    private boolean follow(Path path, Vec3 end, double speed) {
        ticksSinceStuckCheck = 0;
        stuckCheckPos = mob.m_20182_();
        this.path = path;
        this.end = end;
        this.speed = speed;
        return path != null;
    }

    /** tick: the move control is given the path's end; within 0.1 of it sideways and less than the mob's height above or below it, the mob has arrived (a walking mob's last step stops it there, a swimming one stops on the next tick) and the path is done; a mob that has moved less than a block in the first or any later 100 ticks of a path is stuck, and the path is given up */
    public void tick() {
        if (path == null) return;
        if (++ticksSinceStuckCheck >= 100) {
            if (mob.m_20182_().m_82557_(stuckCheckPos) < 1.0) { path = null; return; }
            ticksSinceStuckCheck = 0;
            stuckCheckPos = mob.m_20182_();
        }
        mob.getMoveControl().setWantedPosition(end.f_82479_, end.f_82480_, end.f_82481_, speed);
        Vec3 to = end.m_82546_(mob.m_20182_());
        if (to.m_165925_() < 0.01 && Math.abs(to.f_82480_) < mob.m_20206_()) path = null;
    }

    /** isDone */
    public boolean m_26571_() { return path == null; }
    /** stop */
    public void m_26573_() { path = null; }
    /** getTargetPos */
    public BlockPos m_26567_() { return path == null ? null : path.getTarget(); }
}
