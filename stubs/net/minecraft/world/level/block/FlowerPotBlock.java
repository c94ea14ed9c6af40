// Stand-in for Minecraft 1.20.1 with Forge (net.minecraft.world.level.block.FlowerPotBlock): a pot; the empty pot keeps the map of plants it takes.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class FlowerPotBlock extends Block {
    private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 6, 11);
    private final Map<ResourceLocation, Supplier<? extends Block>> fullPots;
    private final Supplier<FlowerPotBlock> emptyPot;
    private final Supplier<? extends Block> plant;

    /** Forge's constructor: the empty pot, the plant, the properties. */
    public FlowerPotBlock(Supplier<FlowerPotBlock> emptyPot, Supplier<? extends Block> plant, BlockBehaviour.Properties properties) {
        super(properties);
        this.plant = plant;
        this.fullPots = emptyPot == null ? new HashMap<>() : Map.of();
        this.emptyPot = emptyPot;
    }

    /** Forge: lets the empty pot take a plant, keyed by the plant's id. */
    public void addPlant(ResourceLocation plantId, Supplier<? extends Block> fullPot) {
        if (getEmptyPot() != this) throw new IllegalArgumentException("Cannot add plant to non-empty pot: " + this);
        fullPots.put(plantId, fullPot);
    }

    public FlowerPotBlock getEmptyPot() { return emptyPot == null ? this : emptyPot.get(); }
    public Map<ResourceLocation, Supplier<? extends Block>> getFullPotsView() { return java.util.Collections.unmodifiableMap(fullPots); }

    /** getContent */
    public Block m_53560_() { return plant == null ? Blocks.f_50016_ : plant.get(); }

    private boolean isEmpty() { return m_53560_() == Blocks.f_50016_; }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        Item item = stack.m_41720_();
        BlockState potted = (item instanceof BlockItem blockItem
                ? getEmptyPot().fullPots.getOrDefault(ForgeRegistries.BLOCKS.getKey(blockItem.m_40614_()), () -> Blocks.f_50016_)
                : (Supplier<? extends Block>) () -> Blocks.f_50016_).get().m_49966_();
        boolean holdsPlant = potted.m_60713_(Blocks.f_50016_);
        if (holdsPlant != isEmpty()) {
            if (isEmpty()) {
                // Minecraft also awards the potted-flower statistic to the player here; this stub
                // does not.
                level.m_7731_(pos, potted, 3);
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            } else {
                ItemStack content = new ItemStack(m_53560_());
                if (stack.m_41619_()) player.m_21008_(hand, content);
                else if (!player.addItem(content)) player.drop(content, false);
                level.m_7731_(pos, getEmptyPot().m_49966_(), 3);
            }
            // Minecraft sends a block-change game event in both branches before returning; this
            // stub sends none.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return isEmpty() ? super.m_7397_(level, pos, state) : new ItemStack(m_53560_());
    }

    @Override
    public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction, BlockState neighbor, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == net.minecraft.core.Direction.DOWN && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public java.util.List<ItemStack> dropsWithoutTable(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        java.util.List<ItemStack> drops = new java.util.ArrayList<>();
        // Minecraft drops the pot and its plant through loot tables; this stub builds the list in
        // code.
        drops.add(new ItemStack(getEmptyPot()));
        if (!isEmpty()) drops.add(new ItemStack(m_53560_()));
        return drops;
    }
}
