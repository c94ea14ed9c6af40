/*
 * Routes the block state id map given to setBlockStateIds through LandscapeShaderSupport.extend,
 * so the shader settings receive whatever map extend returns.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.LandscapeShaderSupport;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", remap = false)
public abstract class LandscapeShaderMixin {
    /**
     * HEAD with argsOnly swaps the ids parameter before the method body reads it, so the original
     * map is never seen by the rest of the method.
     */
    @ModifyVariable(method = "setBlockStateIds", at = @At("HEAD"), argsOnly = true, remap = false, require = 0)
    private Object2IntMap<BlockState> fudu$landscape(Object2IntMap<BlockState> ids) {
        return LandscapeShaderSupport.extend(ids);
    }
}
