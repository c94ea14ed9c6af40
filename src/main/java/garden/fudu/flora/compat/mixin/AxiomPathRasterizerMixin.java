/*
 * Lets StreetlightAxiomPath follow and reshape one custom path rasterization. beginRaster receives
 * the target region at entry and endRaster runs on return, so every call in between belongs to
 * that pass. Inside the per-sample lambda body, pathBasis gets the from/to vectors first. Source
 * block reads then go through source, and every add or remove on the result region is still
 * carried out and then reported to record. The angle given to rotationFromRadians is swapped for
 * pathRotation's value, changing the rotation chosen for sampled blocks.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.StreetlightAxiomPath;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.tools.path.PathRasterizer$Custom", remap = false)
public abstract class AxiomPathRasterizerMixin {
    /**
     * Only the region argument is used; the rest are listed so the injector matches the method's
     * signature.
     */
    @Inject(method = "rasterize", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$begin(@Coerce Object region, @Coerce Object mask, @Coerce Object context, Vector3d from, Vector3d to, int height,
                            float width, float hollowThickness, CallbackInfo callback) {
        StreetlightAxiomPath.beginRaster(region);
    }

    @Inject(method = "rasterize", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$end(CallbackInfo callback) {
        StreetlightAxiomPath.endRaster();
    }

    /**
     * index = 0 is the radians argument; whatever pathRotation returns is what rotationFromRadians
     * receives.
     */
    @ModifyArg(method = "rasterize",
            at = @At(value = "INVOKE",
                    target = "Lcom/moulberry/axiom/utils/BlockHelper;rotationFromRadians(D)Lnet/minecraft/world/level/block/Rotation;"),
            index = 0, remap = false, require = 0)
    private double fudu$continuousRotation(double radians) {
        return StreetlightAxiomPath.pathRotation(radians);
    }

    /**
     * lambda$rasterize$0 is the compiled body of the lambda inside rasterize, so this head
     * injection runs once per lambda invocation, before any of the redirected calls below.
     */
    @Inject(method = "lambda$rasterize$0", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$basis(Vector3d from, Vector3d to, int sourceCenter, @Coerce Object tool, @Coerce Object region, BlockPos origin,
                             int pasteCenter, int height, @Coerce Object constrainedRegion, Rotation rotation, int sourceX, int sourceY, int sourceZ,
                             float segment, CallbackInfo callback) {
        StreetlightAxiomPath.pathBasis(from, to);
    }

    /**
     * The redirect replaces the getBlockStateOrNull call, so the state the lambda works with is
     * whatever source returns rather than a direct read.
     */
    @Redirect(method = "lambda$rasterize$0", at = @At(value = "INVOKE",
            target = "Lcom/moulberry/axiom/render/regions/ChunkedBlockRegion;getBlockStateOrNull(III)Lnet/minecraft/world/level/block/state/BlockState;"), remap = false, require = 0)
    private BlockState fudu$source(@Coerce Object source, int x, int y, int z) {
        return StreetlightAxiomPath.source(source, x, y, z);
    }

    /**
     * A redirect removes the original call, so the add has to be made here through the invoker;
     * without that line the sampled block would never reach the result region. record is told
     * about it afterwards.
     */
    @Redirect(method = "lambda$rasterize$0", at = @At(value = "INVOKE",
            target = "Lcom/moulberry/axiom/render/regions/ChunkedBlockRegion;addBlockWithoutDirty(IIILnet/minecraft/world/level/block/state/BlockState;)V"), remap = false, require = 0)
    private void fudu$sample(@Coerce Object result, int x, int y, int z, BlockState state) {
        ((AxiomRegionAccess) result).fudu$add(x, y, z, state);
        StreetlightAxiomPath.record(result, x, y, z, state);
    }

    /**
     * As with adds, the removal is redone through the invoker, and record gets null as the state
     * to mark that the position was cleared.
     */
    @Redirect(method = "lambda$rasterize$0", at = @At(value = "INVOKE",
            target = "Lcom/moulberry/axiom/render/regions/ChunkedBlockRegion;unsafeRemoveBlockWithoutDirty(III)V"), remap = false, require = 0)
    private void fudu$removed(@Coerce Object result, int x, int y, int z) {
        ((AxiomRegionAccess) result).fudu$remove(x, y, z);
        StreetlightAxiomPath.record(result, x, y, z, null);
    }
}
