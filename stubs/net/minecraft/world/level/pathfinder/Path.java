// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.Path): a walkable list of nodes to a target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached; }

    /** canReach */
    public boolean m_77403_() { return reached; }
    /** getNodeCount */
    public int m_77398_() { return nodes.size(); }
    /** getNode */
    public Node m_77375_(int index) { return nodes.get(index); }
    public BlockPos getTarget() { return target; }
}
