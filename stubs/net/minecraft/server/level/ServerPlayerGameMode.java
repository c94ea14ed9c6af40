// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode): a server player's mode and how it breaks blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType mode = GameType.SURVIVAL;
    boolean initialised;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** getGameModeForPlayer */
    public GameType getGameModeForPlayer() { return mode; }
    /** isCreative */
    public boolean isCreative() { return mode.isCreative(); }
    void setMode(GameType mode) { this.mode = mode; initialised = true; }

    /** destroyBlock: the player breaks the block, as the game runs it */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        Block block = state.m_60734_();
        if (mode.isBlockPlacingRestricted() || !player.m_36326_() && mode != GameType.SURVIVAL) return false;
        if (isCreative()) {
            removeBlock(level, pos, state, false);
            return true;
        }
        ItemStack tool = player.m_21205_();
        ItemStack used = tool.m_41777_();
        boolean canHarvest = player.hasCorrectToolForDrops(state);
        if (tool.isDamageableItem()) tool.m_41622_(1, player, p -> {});
        boolean removed = removeBlock(level, pos, state, canHarvest);
        if (removed && canHarvest) block.m_6240_(level, player, pos, state, blockEntity, used);
        return true;
    }

    private boolean removeBlock(ServerLevel level, BlockPos pos, BlockState state, boolean canHarvest) {
        state.m_60734_().m_5707_(level, pos, state, player);
        return level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 3);
    }
}
