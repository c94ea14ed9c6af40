/*
 * An item that switches a managed light fixture between ALWAYS_ON and AUTO when used on a block.
 * For a streetlight part, it first finds the root entity and reads the mode from the root's state.
 * It then checks the player and permissions. Only on a server level does it change the mode
 * through the fixture and show the player the new mode's message.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class LandscapeLightDebugStick extends Item {
    public LandscapeLightDebugStick() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        // Blocks that are not LandscapeLights.Managed are left untouched with PASS. The game test
        // relies on this for the block under a lamp.
        if (!(state.m_60734_() instanceof LandscapeLights.Managed fixture)) return InteractionResult.PASS;
        // A clicked streetlight part can be any block of the structure, so the mode is read from
        // the root's state. If no owner is found, the result is PASS.
        if (state.m_60734_() instanceof StreetlightBlock) {
            StreetlightEntity root = StreetlightStructure.owner(level, pos);
            if (root == null) return InteractionResult.PASS;
            state = root.m_58900_();
        }
        Player player = context.m_43723_();
        // A missing player or any failed permission check gives FAIL, which the spectator test
        // relies on.
        if (player == null || !player.m_36326_() || !level.m_7966_(player, pos)
                || !player.m_36204_(pos, context.m_43719_(), context.m_43722_())) {
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel server) {
            // ALWAYS_ON goes to AUTO, and any other mode, AUTO or OFF, goes to ALWAYS_ON. The
            // clicked position, not the root's, is passed to the fixture.
            var mode = state.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.ALWAYS_ON ? LandscapeLights.Mode.AUTO : LandscapeLights.Mode.ALWAYS_ON;
            fixture.mode(server, pos, mode);
            // The message key ends with the new mode's serialized name.
            player.m_5661_(Component.m_237115_("message.fudu_flora.light_mode." + mode.m_7912_()), true);
        }
        // The result depends on the level's f_46443_ flag. The game tests, which run on the
        // server, expect it to count as acting.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Adds one gray translated line to the tooltip.
        tooltip.add(Component.m_237115_("item.fudu_flora.landscape_light_debug_stick.tooltip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
