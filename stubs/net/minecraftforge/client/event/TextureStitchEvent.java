// Stand-in for Forge 47 (net.minecraftforge.client.event.TextureStitchEvent): fired on the mod bus when a texture atlas is stitched.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class TextureStitchEvent extends Event implements IModBusEvent {
    private final TextureAtlas atlas;

    protected TextureStitchEvent(TextureAtlas atlas) { this.atlas = atlas; }

    public TextureAtlas getAtlas() { return atlas; }

    public static class Post extends TextureStitchEvent {
        public Post(TextureAtlas atlas) { super(atlas); }
    }
}
