// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy): the levels DH has loaded.
package com.seibel.distanthorizons.api.interfaces.world;

public interface IDhApiWorldProxy {
    Iterable<IDhApiLevelWrapper> getAllLoadedLevelWrappers();
}
