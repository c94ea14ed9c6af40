/*
 * After a block buffer packet has been applied on the server, passes the packet and level to
 * AxiomLightTimers.pasted.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.AxiomLightTimers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.packets.AxiomServerboundSetBuffer", remap = false)
public abstract class AxiomLightTimersMixin {
    /**
     * TAIL places the call after applyBlockBufferServer has done its work, so pasted runs once the
     * buffer is in the level; the header and player arguments are matched only to fit the
     * signature.
     */
    @Inject(method = "applyBlockBufferServer", at = @At("TAIL"), remap = false, require = 0)
    private static void fudu$restoreLightTimers(@Coerce Object packet, ServerLevel level, @Coerce Object header, ServerPlayer player, CallbackInfo ci) {
        AxiomLightTimers.pasted(packet, level);
    }
}
