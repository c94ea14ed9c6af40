// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.Node): one block of a path.
package net.minecraft.world.level.pathfinder;

public class Node {
    /** x */
    public final int f_77271_;
    public final int y;
    /** z */
    public final int f_77273_;

    public Node(int x, int y, int z) { f_77271_ = x; this.y = y; f_77273_ = z; }
}
