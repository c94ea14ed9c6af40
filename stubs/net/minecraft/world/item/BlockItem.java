// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BlockItem): the item form of a block, which places it.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() { return block; }
    /** registerBlocks */
    public void registerBlocks(Map<Block, Item> map, Item item) { map.put(m_40614_(), item); }
    /** appendHoverText: the block's own tooltip lines */
    @Override
    public void m_7373_(ItemStack stack, Level level, java.util.List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        m_40614_().m_5871_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }

    /** place */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext placing = updatePlacementContext(context);
        if (placing == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(placing);
        if (state == null) return InteractionResult.FAIL;
        if (!placeBlock(placing, state)) return InteractionResult.FAIL;
        BlockPos pos = placing.m_8083_();
        Level level = placing.m_43725_();
        Player player = placing.m_43723_();
        ItemStack stack = placing.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            placed = updateBlockStateFromTag(pos, level, stack, placed);
            updateCustomBlockEntityTag(pos, level, player, stack, placed);
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        // Minecraft also plays the place sound and sends a game event before this, but this stub
        // does neither.
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** updatePlacementContext */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) { return context; }

    /** getPlacementState */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = m_40614_().m_5573_(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    /** canPlace */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        // This stub makes only the state's own check, while Minecraft also refuses a spot that an
        // entity's box blocks.
        return state.m_60710_(context.m_43725_(), context.m_8083_());
    }

    /** placeBlock */
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.m_43725_().m_7731_(context.m_8083_(), state, 11);
    }

    /** Applies the stack's BlockStateTag properties to the placed state. */
    private BlockState updateBlockStateFromTag(BlockPos pos, Level level, ItemStack stack, BlockState state) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("BlockStateTag", 10)) return state;
        CompoundTag values = tag.m_128469_("BlockStateTag");
        StateDefinition<Block, BlockState> definition = state.m_60734_().m_49965_();
        BlockState updated = state;
        for (String name : values.getAllKeys()) {
            Property<?> property = definition.m_61081_(name);
            if (property != null) updated = with(updated, property, values.m_128461_(name));
        }
        if (updated != state) level.m_7731_(pos, updated, 2);
        return updated;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    /** updateCustomBlockEntityTag */
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) {
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        // Minecraft also refuses a tag for a block entity that only operators may set when the
        // player isn't one, but this stub has no such check.
        if (tag == null || level.m_7654_() == null) return false;
        BlockEntity entity = level.m_7702_(pos);
        if (entity == null) return false;
        CompoundTag merged = entity.m_187482_();
        CompoundTag before = merged.m_6426_();
        // Each top-level key is replaced whole here, while Minecraft merges nested compounds key
        // by key.
        for (String key : tag.getAllKeys()) merged.m_128365_(key, tag.get(key).m_6426_());
        if (merged.equals(before)) return false;
        entity.m_142466_(merged);
        entity.m_6596_();
        return true;
    }

    @Override public String m_5524_() { return m_40614_().getDescriptionId(); }
}
