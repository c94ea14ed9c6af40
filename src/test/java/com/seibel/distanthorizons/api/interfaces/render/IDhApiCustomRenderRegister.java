// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.render.IDhApiCustomRenderRegister): the box groups a level draws.
package com.seibel.distanthorizons.api.interfaces.render;

public interface IDhApiCustomRenderRegister {
    void add(IDhApiRenderableBoxGroup group);
    void remove(long id);
}
