package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.BambooPandaCompat;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The breed goal's only block check is its bamboo search; "*" reaches it without naming that
 * private method.
 */
@Mixin(targets = "net.minecraft.world.entity.animal.Panda$PandaBreedGoal", remap = false)
public abstract class PandaBreedMixin {
    @Redirect(method = "*", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_60713_(Lnet/minecraft/world/level/block/Block;)Z"), remap = false)
    private boolean fudu$bamboo(BlockState state, Block block) {
        return BambooPandaCompat.matchesBlock(state, block);
    }
}
