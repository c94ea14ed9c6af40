/*
 * Places a whole streetlight structure when the item is used: the client returns at once, while
 * the server turns the player's yaw into a rotation step and hands placement to
 * StreetlightStructure. Only after a successful placement does it fire the placement trigger, play
 * a sound, emit a game event, record a use stat and, unless the player's abilities flag is set,
 * use up one item.
 */
package garden.fudu.flora;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.gameevent.GameEvent;

public final class StreetlightItem extends BlockItem {
    public StreetlightItem(StreetlightBlock block) { super(block, new Item.Properties()); }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext c) {
        // The client side stops here; the server does every check and change.
        if (c.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        BlockPos p = c.m_8083_(); ServerLevel l = (ServerLevel) c.m_43725_();
        Player player = c.m_43723_();
        // Without a player, the step defaults to 0.
        int step = player == null ? 0 : StreetlightGeometry.placementStep(player.m_146908_());
        // A rejected placement returns FAIL before any effect, stat or item use.
        if (!StreetlightStructure.place(l,p,((StreetlightBlock)m_40614_()).style,step,player,c.m_43722_(),c.m_43719_()))
            return InteractionResult.FAIL;
        if (player instanceof ServerPlayer sp) CriteriaTriggers.f_10591_.m_285767_(sp, p, c.m_43722_());
        l.m_5594_(null,p,SoundEvents.f_12065_,SoundSource.BLOCKS,1,1); l.m_142346_(player, GameEvent.f_157797_, p);
        if (player != null) player.m_36246_(Stats.f_12982_.m_12902_(this));
        // With no player, an item is always used up.
        if (player == null || !player.m_150110_().f_35937_) c.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
