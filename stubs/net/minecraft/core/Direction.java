// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Direction): the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", -1, 0, -1, 0),
    UP("up", -1, 0, 1, 0),
    NORTH("north", 2, 0, 0, -1),
    SOUTH("south", 0, 0, 0, 1),
    WEST("west", 1, -1, 0, 0),
    EAST("east", 3, 1, 0, 0);

    // Horizontal directions by 2D data value: SOUTH, WEST, NORTH, EAST.
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final int data2d, stepX, stepY, stepZ;

    Direction(String name, int data2d, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    // from2DDataValue
    public static Direction m_122407_(int value) {
        return BY_2D[Math.abs(value % 4)];
    }

    // getNearest: the direction closest to the vector (NORTH for a zero vector).
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = 0;
        for (Direction d : values()) {
            float dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** fromYRot: the horizontal direction a yaw faces (plain name: the mod never calls it) */
    public static Direction fromYRot(double yRot) { return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3]; }

    /** orderedByNearest: the six directions from the one the entity looks toward most to the least (plain name). */
    public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity entity) {
        net.minecraft.world.phys.Vec3 look = entity == null ? new net.minecraft.world.phys.Vec3(0, 0, 1) : entity.m_20154_();
        Direction[] all = values().clone();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(d -> -(look.f_82479_ * d.stepX + look.f_82480_ * d.stepY + look.f_82481_ * d.stepZ)));
        return all;
    }

    // get2DDataValue: SOUTH 0, WEST 1, NORTH 2, EAST 3; -1 for UP and DOWN.
    public int m_122416_() { return data2d; }

    // toYRot: yaw in degrees of the 2D value (SOUTH 0, WEST 90, NORTH 180, EAST 270).
    public float m_122435_() { return (data2d & 3) * 90; }

    public Axis m_122434_() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection m_122421_() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    // getClockWise about the Y axis (seen from above).
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    // getCounterClockWise about the Y axis.
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public String getName() { return m_7912_(); }
    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }

    @Override public String m_7912_() { return name; }

    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        // isHorizontal
        public boolean m_122479_() { return this != Y; }

        @Override public String m_7912_() { return name; }

        @Override public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        // Horizontal order is NORTH, EAST, SOUTH, WEST (clockwise from north).
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
