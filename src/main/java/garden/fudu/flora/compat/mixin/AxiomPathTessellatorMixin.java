/*
 * Brackets each tessellateBlockAndLiquidOffsetMod16 call with StreetlightAxiomPreview.begin and
 * end, handing begin the tint getter and position so preview state applies only while that single
 * block is tessellated.
 */
package garden.fudu.flora.compat.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import garden.fudu.flora.StreetlightAxiomPreview;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.render.BlockTessellator", remap = false)
public abstract class AxiomPathTessellatorMixin {
    @Inject(method = "tessellateBlockAndLiquidOffsetMod16", at = @At("HEAD"), remap = false, require = 0)
    private void fudu$begin(BufferBuilder buffer, BlockPos pos, BlockAndTintGetter context, BlockState state, CallbackInfo callback) {
        // begin's boolean result is ignored here; only the cache mixin acts on it.
        StreetlightAxiomPreview.begin(context, pos);
    }

    @Inject(method = "tessellateBlockAndLiquidOffsetMod16", at = @At("RETURN"), remap = false, require = 0)
    private void fudu$end(CallbackInfo callback) {
        // Runs on each normal return so the state set by begin does not carry over to the next
        // block.
        StreetlightAxiomPreview.end();
    }
}
