// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Mirror): flips of a structure.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    // LEFT_RIGHT swaps north and south (flips z); FRONT_BACK swaps west and east (flips x).
    private Direction.Axis flipped() {
        return this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
    }

    // getRotation: the turn that maps a facing to its mirror image.
    public Rotation m_54846_(Direction d) {
        return d.m_122434_() == flipped() ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    // mirror: the mirrored direction.
    public Direction m_54848_(Direction d) {
        return d.m_122434_() == flipped() ? d.m_122424_() : d;
    }
}
