/*
 * Gives VanillaTrees the first chance to place a tree, before any vanilla placement code runs.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.VanillaTrees;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TreeFeature.class, remap = false)
public abstract class VanillaTreeMixin {
    /** place: a tree VanillaTrees handles (0 or 1) replaces the vanilla placement; -1 leaves it to vanilla. */
    @Inject(method = "m_142674_", at = @At("HEAD"), cancellable = true, remap = false)
    private void fudu$gardenShape(FeaturePlaceContext<TreeConfiguration> context, CallbackInfoReturnable<Boolean> callback) {
        int placed = VanillaTrees.place(context);
        // Setting a return value cancels vanilla: 1 reports a placed tree and 0 a failed one; any
        // negative result, such as -1, lets vanilla place it as usual.
        if (placed >= 0) callback.setReturnValue(placed == 1);
    }
}
