// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.IDhApiUnsafeWrapper): a DH wrapper of a game object.
package com.seibel.distanthorizons.api.interfaces;

public interface IDhApiUnsafeWrapper {
    Object getWrappedMcObject();
}
