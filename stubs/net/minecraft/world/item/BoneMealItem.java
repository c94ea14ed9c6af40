// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BoneMealItem): bone meal, which grows what it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Minecraft also shows growth particles here and, failing that, grows seagrass or coral in
        // water beside the face clicked, but this stub does neither.
        if (applyBonemeal(context.m_43722_(), level, pos, context.m_43723_())) return InteractionResult.m_19078_(level.f_46443_);
        return InteractionResult.PASS;
    }

    /** Forge's applyBonemeal: fires the bone meal event, then grows the block if it takes bone meal. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BlockState state = level.m_8055_(pos);
        int hook = net.minecraftforge.event.ForgeEventFactory.onApplyBonemeal(player, level, pos, state, stack);
        if (hook != 0) return hook > 0;
        if (state.m_60734_() instanceof BonemealableBlock growable && growable.m_7370_(level, pos, state, level.f_46443_)) {
            if (level instanceof ServerLevel server) {
                if (growable.m_214167_(level, level.f_46441_, pos, state)) growable.m_214148_(server, level.f_46441_, pos, state);
                stack.m_41774_(1);
            }
            return true;
        }
        return false;
    }
}
