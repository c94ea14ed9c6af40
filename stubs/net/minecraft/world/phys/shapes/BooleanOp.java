// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.BooleanOp): how two shapes combine, cell by cell.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    BooleanOp f_82685_ = (a, b) -> a && !b; // ONLY_FIRST
    BooleanOp f_82687_ = (a, b) -> a != b; // NOT_SAME
    BooleanOp f_82689_ = (a, b) -> a && b; // AND
    BooleanOp f_82695_ = (a, b) -> a || b; // OR

    boolean apply(boolean inFirst, boolean inSecond);
}
