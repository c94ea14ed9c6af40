// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BucketItem): an empty or filled bucket; a filled one is emptied where the player looks.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> content;
    public BucketItem(Fluid content, Item.Properties properties) { this(() -> content, properties); }
    /** Forge: a bucket whose fluid is registered later */
    public BucketItem(Supplier<? extends Fluid> content, Item.Properties properties) { super(properties); this.content = content; }
    /** Forge: the fluid inside */
    public Fluid getFluid() { return content.get(); }

    /** use: a filled bucket pours into the block looked at when that block takes the fluid, else into the cell in front of the face hit, and lets out what else it holds; the player keeps an empty bucket (a creative player the full one) */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
        if (getFluid() == Fluids.f_76191_ || hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof LiquidBlockContainer container && container.m_6044_(level, pos, state, getFluid()))) pos = pos.m_121945_(hit.getDirection());
        if (!emptyContents(level, pos)) return InteractionResultHolder.fail(stack);
        m_142131_(player, level, stack, pos);
        return InteractionResultHolder.m_19092_(player.m_150110_().f_35937_ ? stack : new ItemStack(Items.f_42446_), level.f_46443_);
    }

    /** emptyContents: into a block that takes the fluid, or in place of a replaceable block */
    public boolean emptyContents(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof LiquidBlockContainer container && container.m_6044_(level, pos, state, getFluid())) {
            return container.m_7361_(level, pos, state, getFluid().m_76145_());
        }
        return state.canBeReplaced() && (level.f_46443_ || level.m_7731_(pos, getFluid().m_76145_().m_76188_(), 11) || state == getFluid().m_76145_().m_76188_());
    }

    /** checkExtraContent: what a bucket lets out besides its fluid (nothing for a plain bucket) */
    public void m_142131_(Player player, Level level, ItemStack bucket, BlockPos pos) {}
}
