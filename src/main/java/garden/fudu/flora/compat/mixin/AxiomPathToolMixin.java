/*
 * Ties the path tool to StreetlightAxiomPath. Each recalculate call opens with beginPath and
 * closes with completePath on return, both given the tool instance, so rasterization triggered
 * during recalculation falls between them. When the path is pasted, the metadata map sent with the
 * region change is replaced by the one metadata returns.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.StreetlightAxiomPath;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.tools.path.PathTool", remap = false)
public abstract class AxiomPathToolMixin {
    /**
     * Passing this identifies which tool instance the recalculation belongs to.
     */
    @Inject(method = "recalculate", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$begin(CallbackInfo callback) {
        StreetlightAxiomPath.beginPath(this);
    }

    @Inject(method = "recalculate", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$complete(CallbackInfo callback) {
        StreetlightAxiomPath.completePath(this);
    }

    /**
     * index = 1 picks the Long2ObjectMap argument of pushBlockRegionChange, so the map returned by
     * metadata is what gets pushed with the change; the original map is handed in so it can be
     * returned or extended.
     */
    @ModifyArg(method = "pastePath",
            at = @At(value = "INVOKE",
                    target = "Lcom/moulberry/axiom/utils/RegionHelper;pushBlockRegionChange(Lcom/moulberry/axiom/render/regions/ChunkedBlockRegion;Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;Ljava/lang/String;ILcom/moulberry/axiom/world_modification/undo/AdditionalUndoOperation;)V"),
            index = 1, remap = false, require = 0)
    private Long2ObjectMap<?> fudu$metadata(Long2ObjectMap<?> metadata) {
        return StreetlightAxiomPath.metadata(this, metadata);
    }
}
