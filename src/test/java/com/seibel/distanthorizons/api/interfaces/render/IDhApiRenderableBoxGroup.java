// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderableBoxGroup): boxes DH draws together at one origin.
package com.seibel.distanthorizons.api.interfaces.render;

import java.util.function.Consumer;

public interface IDhApiRenderableBoxGroup {
    long getId();
    void setActive(boolean active);
    void setBlockLight(int light);
    void setSkyLight(int light);
    void setSsaoEnabled(boolean enabled);
    void setPostRenderFunc(Consumer<Object> function);
}
