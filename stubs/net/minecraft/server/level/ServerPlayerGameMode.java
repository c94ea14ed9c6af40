// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode): a server player's mode and how it breaks blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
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

    /** useItemOn: the player right-clicks a block with the stack in the hand, as the game runs it (Forge's event first) */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Spectators get PASS for every block here, whereas the game opens a block's menu for a
        // spectator when the block has one and returns SUCCESS.
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        boolean hasItems = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean bypass = player.isSecondaryUseActive() && hasItems;
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            InteractionResult result = state.m_60664_(level, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (event.getUseItem() == Event.Result.ALLOW || !stack.m_41619_() && event.getUseItem() != Event.Result.DENY) {
            if (isCreative()) {
                int count = stack.m_41613_();
                InteractionResult result = stack.m_41661_(context);
                stack.setCount(count);
                return result;
            }
            return stack.m_41661_(context);
        }
        return InteractionResult.PASS;
    }

    /** useItem: the player right-clicks with the stack in the air, as the game runs it */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (mode == GameType.SPECTATOR || player.m_36335_().isOnCooldown(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack after = result.getObject();
        if (after != stack || after.m_41613_() != count) {
            if (isCreative() && after != stack) after.setCount(count);
            player.m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        return result.m_19089_();
    }

    /** The player starts digging the block: the block is hit, its mining progress is asked, and an instant break happens. */
    public boolean startDestroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        state.m_60734_().attack(state, level, pos, player);
        float progress = isCreative() ? 1.0F : state.m_60734_().m_5880_(state, player, level, pos);
        // Only a block broken by one hit ever breaks here; the game also tracks slower digging
        // across ticks until the block is done.
        return progress >= 1.0F && m_9280_(pos);
    }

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
        // Any damageable tool loses one point here, whereas the game lets the item's own mining
        // rule set the wear.
        if (tool.isDamageableItem()) tool.m_41622_(1, player, p -> {});
        boolean removed = removeBlock(level, pos, state, canHarvest);
        if (removed && canHarvest) block.m_6240_(level, player, pos, state, blockEntity, used);
        return true;
    }

    private boolean removeBlock(ServerLevel level, BlockPos pos, BlockState state, boolean canHarvest) {
        state.m_60734_().m_5707_(level, pos, state, player);
        // The game's path also runs the block's destroy step after a successful removal; that step
        // is skipped here.
        return level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 3);
    }
}
