// Stand-in for Forge 47 (net.minecraftforge.event.ForgeEventFactory): posts the game's events on the Forge bus.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public final class ForgeEventFactory {
    /** Returns true when a listener cancelled the placement. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction) {
        BlockState against = snapshot.getLevel().m_8055_(snapshot.getPos().m_121945_(direction.m_122424_()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, entity));
    }

    /** Returns true when a listener cancelled the placement. */
    public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> snapshots, Direction direction) {
        BlockSnapshot first = snapshots.get(0);
        BlockState against = first.getLevel().m_8055_(first.getPos().m_121945_(direction.m_122424_()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(snapshots, against, entity));
    }

    /** -1: stop, the event was cancelled; 1: the event handled the bone meal; 0: go on as usual. */
    public static int onApplyBonemeal(Player player, Level level, BlockPos pos, BlockState state, ItemStack stack) {
        BonemealEvent event = new BonemealEvent(player, level, pos, state, stack);
        if (MinecraftForge.EVENT_BUS.post(event)) return -1;
        if (event.getResult() == Event.Result.ALLOW) {
            if (!level.f_46443_) stack.m_41774_(1);
            return 1;
        }
        return 0;
    }
}
