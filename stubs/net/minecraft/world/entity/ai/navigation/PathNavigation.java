// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.PathNavigation): a mob's navigation; there is no pathfinding here, so no path is ever found and the mob never walks one.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    protected final Mob mob;
    private Path path;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; }

    /** createPath */
    public Path m_7864_(BlockPos target, int accuracy) { return null; }
    /** moveTo(path, speed) */
    public boolean m_26536_(Path path, double speed) { this.path = path; return path != null; }
    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed); }
    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) { return m_26536_(m_7864_(entity.m_20183_(), 1), speed); }
    /** isDone */
    public boolean m_26571_() { return path == null; }
    /** stop */
    public void m_26573_() { path = null; }
    /** getTargetPos */
    public BlockPos m_26567_() { return path == null ? null : path.getTarget(); }
}
