/*
 * Hooks the chunk mesh builder's push so AquariumShaderMaterial sees each vertex group and its
 * material before it is written. When beforeVertices returns true the push is cancelled at its
 * head, so the builder writes none of those vertices. On a normal return, afterQuad runs so the
 * material can restore whatever it changed for that quad.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.AquariumShaderMaterial;

import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.chunk.vertex.builder.ChunkMeshBufferBuilder", remap = false)
public abstract class AquariumVertexMixin {
    @Inject(method = "push", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void fudu$water(ChunkVertexEncoder.Vertex[] vertices, @Coerce Object material, CallbackInfo ci) {
        if (AquariumShaderMaterial.beforeVertices(vertices, material)) ci.cancel();
    }

    @Inject(method = "push", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$restore(CallbackInfo ci) {
        AquariumShaderMaterial.afterQuad();
    }
}
