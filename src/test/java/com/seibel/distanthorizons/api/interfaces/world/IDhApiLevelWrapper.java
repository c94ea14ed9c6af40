// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper): a level as DH sees it, with its render register.
package com.seibel.distanthorizons.api.interfaces.world;

import com.seibel.distanthorizons.api.interfaces.IDhApiUnsafeWrapper;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiCustomRenderRegister;

public interface IDhApiLevelWrapper extends IDhApiUnsafeWrapper {
    String getDimensionName();
    IDhApiCustomRenderRegister getRenderRegister();
}
