// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.objects.render.DhApiRenderableBox): one coloured box of a group.
package com.seibel.distanthorizons.api.objects.render;

import java.awt.Color;

import com.seibel.distanthorizons.api.enums.rendering.EDhApiBlockMaterial;
import com.seibel.distanthorizons.api.objects.math.DhApiVec3d;

public class DhApiRenderableBox {
    /**
     * The corners are stored as given, neither copied nor ordered, so changing a DhApiVec3d
     * afterwards changes this box too.
     */
    public DhApiVec3d minPos, maxPos;
    public Color color;
    /**
     * Chooses how the box is shaded: UNKNOWN, METAL or ILLUMINATED.
     */
    public EDhApiBlockMaterial material;

    public DhApiRenderableBox(DhApiVec3d minPos, DhApiVec3d maxPos, Color color, EDhApiBlockMaterial material) {
        this.minPos = minPos; this.maxPos = maxPos; this.color = color; this.material = material;
    }
}
