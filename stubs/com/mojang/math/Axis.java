// Stand-in for Minecraft 1.20.1 (com.mojang.math.Axis): rotations about the positive X, Y and Z axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees)); // XP
    Axis f_252436_ = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees)); // YP
    Axis f_252403_ = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees)); // ZP

    // rotationDegrees
    Quaternionf m_252977_(float degrees);
}
