// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher): the block entity renderer made for each type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Makes the renderers from the providers registered in EntityRenderersEvent.RegisterRenderers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void build(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, ((BlockEntityRendererProvider) provider).create(new BlockEntityRendererProvider.Context())));
        renderers = made;
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E entity) { return (BlockEntityRenderer<E>) renderers.get(entity.getType()); }
}
