/*
 * Places a whole WideSteppingStoneBlock group from one item use. Every position is checked and
 * recorded in a plan first; any failure returns FAIL before the world changes. On the server all
 * pieces are written, and a Forge multi-block event may cancel, which restores snapshots in
 * reverse. Otherwise it sends updates, sound, game event, trigger and stat, and uses one item
 * unless the player's f_35937_ flag is set.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

public final class WideSteppingStoneItem extends BlockItem {
    public WideSteppingStoneItem(WideSteppingStoneBlock block) {
        super(block, new Item.Properties());
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        WideSteppingStoneBlock block = (WideSteppingStoneBlock) m_40614_();
        // Part 0 lands on the clicked placement position, and the other parts are laid out by
        // offset around it.
        BlockPos anchor = context.m_8083_();
        Direction facing = context.m_8125_();
        // Insertion order keeps index order, so snapshots, writes and the reverse restore all
        // follow part order.
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        for (int i = 0; i < block.count(); i++) {
            BlockPos pos = WideSteppingStoneBlock.offset(anchor, i, facing);
            if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos) || !level.m_46805_(pos)) return InteractionResult.FAIL;
            BlockState before = level.m_8055_(pos);
            // Only air or a WaterGarden source may be replaced, and a source makes the piece
            // WATERLOGGED.
            if (!before.m_60795_() && !WaterGarden.source(before)) return InteractionResult.FAIL;
            BlockState state = block.m_49966_().m_61124_(WideSteppingStoneBlock.PART, i)
                    .m_61124_(WideSteppingStoneBlock.FACING, facing)
                    .m_61124_(WideSteppingStoneBlock.MOSS, SteppingStoneMoss.fromItem(context.m_43722_()))
                    .m_61124_(WideSteppingStoneBlock.WATERLOGGED, WaterGarden.source(before));
            // Each piece must survive, the player (when present) must be allowed to build there,
            // and no entity may block the piece's shape.
            if (!state.m_60710_(level, pos) || (player != null && (!level.m_7966_(player, pos)
                    || !player.m_36204_(pos, Direction.UP, context.m_43722_())))
                    || !level.m_45752_(state, pos, player == null ? CollisionContext.m_82749_()
                    : CollisionContext.m_82750_(player))) return InteractionResult.FAIL;
            plan.put(pos, state);
        }
        // The client stops after the checks; all world changes happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ArrayList<BlockSnapshot> snapshots = new ArrayList<>();
        for (BlockPos pos : plan.keySet()) snapshots.add(BlockSnapshot.create(level.m_46472_(), level, pos));
        // All pieces are written before the event so it sees the finished group; flag 2 holds back
        // neighbour updates until the event has passed.
        plan.forEach((planPos, planState) -> level.m_7731_(planPos, planState, 2));
        if (ForgeEventFactory.onMultiBlockPlace(player, snapshots, context.m_43719_())) {
            // The previous flag value is restored in finally, so an outer restore in progress is
            // not cut short.
            boolean restoring = level.restoringBlockSnapshots;
            level.restoringBlockSnapshots = true;
            try {
                for (int i = snapshots.size() - 1; i >= 0; i--) snapshots.get(i).restore(true, false);
            } finally {
                level.restoringBlockSnapshots = restoring;
            }
            return InteractionResult.FAIL;
        }
        // Neighbour updates and water ticks follow only once placement is accepted.
        for (BlockPos pos : plan.keySet()) {
            level.m_46672_(pos, block);
            if (plan.get(pos).m_61143_(WideSteppingStoneBlock.WATERLOGGED))
                level.m_186469_(pos, Fluids.f_76193_, 5);
        }
        level.m_5594_(null, anchor, SoundEvents.f_12447_, SoundSource.BLOCKS, 1, 1);
        level.m_142346_(player, GameEvent.f_157797_, anchor);
        if (player instanceof ServerPlayer sp) CriteriaTriggers.f_10591_.m_285767_(sp, anchor, context.m_43722_());
        if (player != null) player.m_36246_(Stats.f_12982_.m_12902_(this));
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
