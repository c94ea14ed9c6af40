// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Block): a block type with its states, item and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;

    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** createBlockStateDefinition */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    /** registerDefaultState */
    protected final void m_49959_(BlockState state) { defaultState = state; }
    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }
    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    /** getStateForPlacement */
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    /** isRandomlyTicking */
    public boolean m_6724_(BlockState state) { return properties.isRandomlyTicking; }
    /** setPlacedBy */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /** playerWillDestroy */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    /** playerDestroy: drops the block's loot for the tool used */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Vanilla also counts the mined-block statistic and adds 0.005 food exhaustion to the
        // player before dropping, while this stub only drops.
        m_49881_(state, level, pos, blockEntity, player, tool);
    }
    /** getCloneItemStack */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }
    /** appendHoverText */
    public void m_5871_(ItemStack stack, BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}

    /** asItem */
    @Override
    public Item m_5456_() { return Item.BY_BLOCK.getOrDefault(this, Items.f_41852_); }

    /** getName */
    public MutableComponent m_49954_() { return Component.m_237115_(getDescriptionId()); }
    /** getDescriptionId */
    public String getDescriptionId() {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        // Vanilla computes this id once and caches it, while this stub looks the key up on every
        // call.
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** box: a shape in sixteenths of a block */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16D, y1 / 16D, z1 / 16D, x2 / 16D, y2 / 16D, z2 / 16D);
    }

    /** isShapeFullBlock */
    public static boolean m_49916_(VoxelShape shape) { return !Shapes.m_83157_(Shapes.m_83144_(), shape, BooleanOp.f_82687_); }

    /** withPropertiesOf: this block's default state with every property it shares with the given state */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final BlockState m_152465_(BlockState from) {
        BlockState state = m_49966_();
        for (Property property : from.m_61147_()) if (state.m_61138_(property)) state = state.m_61124_(property, from.m_61143_(property));
        return state;
    }

    /** updateFromNeighbourShapes */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            result = result.m_60728_(direction, level.m_8055_(neighbor), level, pos, neighbor);
        }
        return result;
    }

    /** updateOrDestroy */
    public static void updateOrDestroy(BlockState old, BlockState updated, LevelAccessor level, BlockPos pos, int flags) {
        if (updated == old) return;
        if (updated.m_60795_()) {
            if (!level.m_5776_()) level.m_46953_(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null);
        } else {
            level.m_7731_(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS);
        }
    }

    /** getDrops(state, level, pos, blockEntity) */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return m_49874_(state, level, pos, blockEntity, null, ItemStack.f_41583_);
    }

    /** getDrops(state, level, pos, blockEntity, entity, tool) */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.m_82512_(pos))
                .withParameter(LootContextParams.f_81463_, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.f_81462_, blockEntity)
                .withParameter(LootContextParams.BLOCK_STATE, state);
        return state.m_60734_().m_49635_(state, params);
    }

    /** dropResources(state, level, pos) */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // Vanilla then also calls spawnAfterBreak on the state, while this stub only drops the
        // loot items.
        if (level instanceof ServerLevel server) for (ItemStack stack : m_49869_(state, server, pos, null)) m_49840_(level, pos, stack);
    }

    /** dropResources(state, level, pos, blockEntity, entity, tool) */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // Here too vanilla then calls spawnAfterBreak, with the tool, which this stub leaves out.
        if (level instanceof ServerLevel server) for (ItemStack stack : m_49874_(state, server, pos, blockEntity, entity, tool)) m_49840_(level, pos, stack);
    }

    /** popResource: drops a stack as an item entity at the block */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_() || !level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46136_)) return;
        RandomSource random = level.f_46441_;
        // Offsets here come in hundredths from -0.25 to 0.24, since nextInt(50) gives 0 to 49.
        // Vanilla draws a continuous value in -0.25 to 0.25 and also lowers y by half the item
        // entity's height.
        double x = pos.m_123341_() + 0.5 + (random.m_188503_(50) - 25) / 100.0;
        double y = pos.m_123342_() + 0.5 + (random.m_188503_(50) - 25) / 100.0;
        double z = pos.m_123343_() + 0.5 + (random.m_188503_(50) - 25) / 100.0;
        ItemEntity item = new ItemEntity(level, x, y, z, stack.m_41777_());
        item.setDefaultPickUpDelay();
        level.m_7967_(item);
    }

    /** Every block of the game that has a given item form, for lookups by the stand-in. */
    public static List<Block> all() { return new ArrayList<>(ForgeRegistries.BLOCKS.getValues()); }

    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
