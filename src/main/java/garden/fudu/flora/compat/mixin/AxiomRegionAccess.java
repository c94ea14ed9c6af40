/*
 * Accessor interface applied to ChunkedBlockRegion, exposing four of its methods through invokers
 * so code holding the region as a coerced Object can cast it and call them, as the rasterizer
 * redirects do for add and remove.
 */
package garden.fudu.flora.compat.mixin;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "com.moulberry.axiom.render.regions.ChunkedBlockRegion", remap = false)
public interface AxiomRegionAccess {
    @Invoker(value = "getBlockStateOrNull", remap = false)
    BlockState fudu$get(int x, int y, int z);

    @Invoker(value = "addBlockWithoutDirty", remap = false)
    void fudu$add(int x, int y, int z, BlockState state);

    /**
     * The fudu$ prefix keeps these names apart from the target class's own methods once the
     * interface is merged.
     */
    @Invoker(value = "unsafeRemoveBlockWithoutDirty", remap = false)
    void fudu$remove(int x, int y, int z);

    @Invoker(value = "dirtyAll", remap = false)
    void fudu$dirty();
}
