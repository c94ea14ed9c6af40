// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.render.IDhApiCustomRenderObjectFactory): makes box groups.
package com.seibel.distanthorizons.api.interfaces.render;

import java.util.List;

import com.seibel.distanthorizons.api.objects.math.DhApiVec3d;
import com.seibel.distanthorizons.api.objects.render.DhApiRenderableBox;

public interface IDhApiCustomRenderObjectFactory {
    /**
     * Gathers the given boxes under one origin position and a resource-location string, and
     * returns them as a single group that is handled as one unit.
     */
    IDhApiRenderableBoxGroup createRelativePositionedGroup(String resourceLocation, DhApiVec3d originBlockPos, List<DhApiRenderableBox> boxes);
}
