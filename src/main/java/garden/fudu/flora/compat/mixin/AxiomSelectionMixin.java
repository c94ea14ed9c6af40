/*
 * After a clipboard selection's buffer is set, passes the selection to
 * StreetlightAxiomSelection.expand.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.StreetlightAxiomSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.clipboard.Selection", remap = false)
public abstract class AxiomSelectionMixin {
    /**
     * setBuffer is static, so the selection comes in as the first argument; TAIL means expand runs
     * only after the buffer has been set.
     */
    @Inject(method = "setBuffer", at = @At("TAIL"), remap = false, require = 0)
    private static void fudu$completeStreetlights(@Coerce Object selection, CallbackInfo callback) {
        StreetlightAxiomSelection.expand(selection);
    }
}
