package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.AquariumShaderMaterial;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets Sodium's model render of one block with the block context and the section's build
 * buffers, so the pushes AquariumVertexMixin sees in between belong to that block.
 */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer", remap = false)
public abstract class AquariumBlockMixin {
    @Inject(method = "renderModel", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$bind(@Coerce Object context, @Coerce Object buffers, CallbackInfo ci) {
        AquariumShaderMaterial.begin(context, buffers);
    }

    @Inject(method = "renderModel", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$unbind(CallbackInfo ci) {
        AquariumShaderMaterial.end();
    }
}
