/*
 * An item that, used on a lamp block, opens the rotation menu for the whole lamp the clicked part
 * belongs to. On the server it resolves the owner, reconciles imported lamps through
 * StreetlightCopyRepair, checks the player, and sends the lamp's root, clicked position, style,
 * step, identity and revision to the client.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class StreetlightWrench extends Item {
    public StreetlightWrench() { super(new Properties().m_41487_(1)); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return open(context.m_43725_(), context.m_8083_(), context.m_43723_());
    }

    public static InteractionResult open(Level level, BlockPos clicked, Player player) {
        // Non-lamp blocks or a missing player pass, so other handlers can act.
        if (player == null || !(level.m_8055_(clicked).m_60734_() instanceof StreetlightBlock)) {
            return InteractionResult.PASS;
        }
        // When level.f_46443_ is set, it returns SUCCESS without owner lookup or menu work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        var part = StreetlightStructure.owner(level, clicked);
        // An imported lamp that fails to reconcile blocks the menu and returns FAIL.
        if (part != null && part.imported && !StreetlightCopyRepair.reconcile((ServerLevel) level, part)) {
            return InteractionResult.FAIL;
        }
        if (part != null && level.m_7966_(player, part.root) && !player.m_5833_()) {
            NetworkHooks.openScreen((ServerPlayer) player,
                    new SimpleMenuProvider((id, inv, pl) -> new StreetlightMenu(id, inv, part.root, clicked,
                            part.style, part.step, part.identity, part.revision),
                            Component.m_237115_("streetlight.fudu_flora.title")),
                    buffer -> {
                        // The write order here must match what StreetlightMenu::client reads,
                        // since MENU is created from that factory.
                        buffer.m_130064_(part.root);
                        buffer.m_130064_(clicked);
                        buffer.m_130130_(part.style);
                        buffer.m_130130_(part.step);
                        buffer.m_130077_(part.identity);
                        buffer.m_130130_(part.revision);
                    }
            );
            return InteractionResult.CONSUME;
        }
        // Also reached for an unowned or stale part, whose owner lookup returned null.
        return InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("streetlight.fudu_flora.tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
