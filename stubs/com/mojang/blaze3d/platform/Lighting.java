// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.platform.Lighting): light set-ups for drawing items; nothing is drawn.
package com.mojang.blaze3d.platform;

public class Lighting {
    /** setupFor3DItems */
    public static void m_84931_() {}
    public static void setupForFlatItems() {}
}
