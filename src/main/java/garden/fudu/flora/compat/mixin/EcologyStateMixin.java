/*
 * Hooks two block-state methods for GardenEcology. One lets it widen which states take random
 * ticks, and the other runs its own step after each random tick. The two work together, since the
 * second only fires for states the first reports as ticking.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.GardenEcology;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockBehaviour.BlockStateBase.class, remap = false)
public abstract class EcologyStateMixin {
    /** isRandomlyTicking: the vanilla answer is handed to shouldTick, which may add leaves. */
    @Inject(method = "m_60823_", at = @At("RETURN"), cancellable = true, remap = false)
    private void fudu$ticks(CallbackInfoReturnable<Boolean> callback) {
        // The value is replaced at RETURN, so shouldTick gets vanilla's answer and its result is
        // final; a false here stops the block's own random ticks as well.
        callback.setReturnValue(GardenEcology.shouldTick((BlockBehaviour.BlockStateBase) (Object) this, callback.getReturnValueZ()));
    }

    /** randomTick: runs after the block's own random tick. */
    @Inject(method = "m_222972_", at = @At("TAIL"), remap = false)
    private void fudu$afterTick(ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo callback) {
        // Passes this state, the one the tick started with, not whatever the block's own tick has
        // left in the level.
        GardenEcology.afterRandomTick((BlockBehaviour.BlockStateBase) (Object) this, level, pos, random);
    }
}
