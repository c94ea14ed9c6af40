// Stand-in for Minecraft 1.20.1 (net.minecraft.client.particle.ItemPickupParticle): an item flying into the entity that picked it up; it draws nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

public class ItemPickupParticle {
    private final Entity item, target;
    private int life;

    public ItemPickupParticle(EntityRenderDispatcher dispatcher, RenderBuffers buffers, ClientLevel level, Entity item, Entity target) {
        this.item = item;
        this.target = target;
    }

    /** render */
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {}
    /** tick */
    public void m_5989_() { life++; }
}
