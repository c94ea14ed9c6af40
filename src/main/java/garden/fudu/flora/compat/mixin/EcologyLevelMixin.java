/*
 * Forwards each completed block change in a level, with its states before and after, to
 * GardenEcology.onBlockChanged.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.GardenEcology;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Level.class, remap = false)
public abstract class EcologyLevelMixin {
    /** Forge's markAndNotifyBlock follows every block change of setBlock, on both sides. */
    @Inject(method = "markAndNotifyBlock", at = @At("TAIL"), remap = false)
    private void fudu$changed(BlockPos pos, LevelChunk chunk, BlockState before, BlockState after, int flags, int recursionLeft, CallbackInfo callback) {
        // Injected at TAIL, so the change and its notifications are already done when
        // GardenEcology sees it; the cast holds because the mixin is applied to Level.
        GardenEcology.onBlockChanged((Level) (Object) this, pos, before, after);
    }
}
