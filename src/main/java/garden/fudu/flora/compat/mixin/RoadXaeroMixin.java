/*
 * Changes which block state the map writer reports for framed blocks at road ramps. For a state of
 * the RoadRamps block whose block entity is a RoadEntity, the result is the road cell's dominant
 * state and the original unpacking is skipped; any other state falls through unchanged.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.RoadEntity;
import garden.fudu.flora.RoadRamps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.map.MapWriter", remap = false)
public abstract class RoadXaeroMixin {
    @Inject(method = "unpackFramedBlocks", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void fudu$roadMaterial(BlockState state, Level world, BlockPos position, CallbackInfoReturnable<BlockState> callback) {
        // Setting the return value cancels the method at its head; both checks must pass, so a
        // ramp without a RoadEntity is unpacked by the original code.
        if (state.m_60713_((Block) RoadRamps.BLOCK.get()) && world.m_7702_(position) instanceof RoadEntity road) callback.setReturnValue(road.cell.dominant());
    }
}
