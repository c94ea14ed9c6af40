// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.DhApi): the API entry point; Delayed holds what DH fills in once it runs.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.render.IDhApiCustomRenderObjectFactory;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;

public final class DhApi {
    public static final class Delayed {
        public static IDhApiCustomRenderObjectFactory customRenderObjectFactory;
        public static IDhApiWorldProxy worldProxy;
    }
}
