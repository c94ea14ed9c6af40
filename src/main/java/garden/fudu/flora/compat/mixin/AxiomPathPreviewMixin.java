/*
 * Brackets each renderBlock call of the tessellated block cache with StreetlightAxiomPreview.begin
 * and end. When begin accepts the hit and position, the cache's two shadowed offset maps are
 * emptied before the block renders, so entries left from earlier blocks are not applied to it.
 */
package garden.fudu.flora.compat.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import garden.fudu.flora.StreetlightAxiomPreview;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.render.cache.TessellatedBlockCache", remap = false)
public abstract class AxiomPathPreviewMixin {
    /**
     * Shadowed final maps of the target cache; they are only cleared here, never replaced.
     */
    @Shadow @Final private Int2LongOpenHashMap offsets;
    @Shadow @Final private Int2LongOpenHashMap mod16Delta;

    @Inject(method = "renderBlock", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$begin(BufferBuilder buffer, @Coerce Object hit, BlockPos pos, CallbackInfo callback) {
        // begin's result decides the clearing; on false the cached offsets are left as they were.
        if (StreetlightAxiomPreview.begin(hit, pos)) {
            this.offsets.clear();
            this.mod16Delta.clear();
        }
    }

    /**
     * end runs on every normal return, pairing with the begin call made at the head.
     */
    @Inject(method = "renderBlock", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$end(CallbackInfo callback) {
        StreetlightAxiomPreview.end();
    }
}
