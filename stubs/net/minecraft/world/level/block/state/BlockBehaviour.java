// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockBehaviour): the block callbacks the game calls, with plain default behaviour, and the block properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives blocks their properties and the default callbacks the game invokes. A BlockStateBase
 * answers either by calling its owning block's callbacks with itself as the state or by reading
 * that block's Properties directly. Properties is a mutable builder whose chained setters change
 * fields in place, so one Properties object given to two blocks changes both.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    // Callbacks the game calls; subclasses override them.

    /** tick: a scheduled tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    /** randomTick: runs the scheduled tick code by default */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /** updateShape */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    /** neighborChanged */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {}
    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    /** onRemove: drops the block entity when the block changes */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(replacement.m_60734_())) level.m_46747_(pos);
    }
    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    /** attack */
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {}
    /** getShape */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }
    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos, context) : Shapes.m_83040_();
    }
    /** getOcclusionShape */
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60808_(level, pos); }
    /** getInteractionShape */
    public VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.m_83040_(); }
    /** getDrops: rolls the loot table data/<namespace>/loot_tables/blocks/<id>.json; a block of the game itself, whose tables the stand-in does not ship, drops what dropsWithoutTable gives, any other block without a table nothing */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        if (properties.noLoot) return List.of();
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey((Block) this);
        if (id == null || id.m_135827_().equals("minecraft")) return dropsWithoutTable(state, params);
        net.minecraft.world.level.storage.loot.LootTable table = net.minecraft.world.level.storage.loot.LootTable.get(new net.minecraft.resources.ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
        return table == null ? List.of() : table.roll(params);
    }
    /** The stand-in's plain drops for a block of the game without a shipped table: its own item, unless it has none */
    public List<ItemStack> dropsWithoutTable(BlockState state, LootParams.Builder params) {
        if (state.m_60795_() || ((Block) this).m_5456_() == net.minecraft.world.item.Items.f_41852_) return List.of();
        // These plain drops ignore the tool, enchantments and explosion in params, so unlike the
        // game's own tables, stone drops stone rather than cobblestone, and glass drops itself
        // without silk touch.
        return List.of(new ItemStack(((Block) this).m_5456_()));
    }
    /** getDestroyProgress */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = properties.destroyTime;
        if (hardness < 0) return 0;
        if (hardness == 0) return 1;
        // The divisor is fixed at 30, unlike the game, which divides by 100 when the block needs a
        // tool the player cannot harvest it with; e.g. hardness 1.5 and speed 1 give 1 / 1.5 / 30
        // ≈ 0.022 per tick, about 45 ticks, even bare-handed.
        return player.getDestroySpeed(state) / hardness / 30F;
    }
    /** canBeReplaced */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(((Block) this).m_5456_()));
    }
    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /** skipRendering: whether the face toward the adjacent state is hidden */
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) { return false; }
    /** rotate */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    /** mirror */
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /** getFluidState */
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    /** isPathfindable */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Water and air path types always give false here, unlike the game, which for water checks
        // for water at the position and for air treats the block as it does for land.
        return type == PathComputationType.LAND && !state.m_60838_(level, pos);
    }
    /** entityInside */
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    /** the redstone signal this block sends to the side (plain name: the mod never calls it) */
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public boolean isSignalSource(BlockState state) { return false; }
    /** Forge: how fast fire spreads from this block (the fire table's first number) */
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return net.minecraft.world.level.block.Blocks.FIRE.getOrDefault(this, new int[2])[0]; }
    /** Forge: how readily this block catches fire (the fire table's second number) */
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return net.minecraft.world.level.block.Blocks.FIRE.getOrDefault(this, new int[2])[1]; }
    /** Forge: the state a tool turns this one into, or null; a hoe tills grass and dirt into farmland */
    public BlockState getToolModifiedState(BlockState state, net.minecraft.world.item.context.UseOnContext context, net.minecraftforge.common.ToolAction action, boolean simulate) {
        if (action == net.minecraftforge.common.ToolActions.HOE_TILL && context.m_43719_() != Direction.DOWN
                && context.m_43725_().m_8055_(context.m_8083_().m_7494_()).m_60795_()
                && (state.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_) || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50493_)))
            return net.minecraft.world.level.block.Blocks.f_50093_.m_49966_();
        // Any other action or block gives null here, unlike Forge's default, which also handles
        // axe stripping and shovel flattening, and lets a hoe work dirt paths, coarse dirt and
        // rooted dirt.
        return null;
    }
    /** Forge: whether this soil keeps the plant above alive */
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing, net.minecraftforge.common.IPlantable plantable) {
        return plantable instanceof net.minecraft.world.level.block.BushBlock bush && bush.canGrowOn(state, level, pos);
    }
    /** Forge: the map colour */
    public MapColor getMapColor(BlockState state, BlockGetter level, BlockPos pos, MapColor defaultColor) { return defaultColor; }
    /** Forge: how pistons treat this block */
    public PushReaction getPistonPushReaction(BlockState state) { return properties.pushReaction; }
    /** Forge: light emitted by this state here */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) { return properties.lightEmission.applyAsInt(state); }

    public static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) { super(owner, values); }

        private BlockState asState() { return (BlockState) this; }

        /** getBlock */
        public Block m_60734_() { return owner; }
        /** is(block) */
        public boolean m_60713_(Block block) { return owner == block; }
        /** is(tag) */
        public boolean m_204336_(TagKey<Block> tag) { return net.minecraftforge.registries.RegistryManager.create(net.minecraft.core.registries.Registries.f_256747_).isIn(tag, owner); }
        /** isAir */
        public boolean m_60795_() { return owner.properties.isAir; }
        /** hasBlockEntity */
        public boolean m_155947_() { return owner instanceof EntityBlock; }
        /** isRandomlyTicking */
        public boolean m_60823_() { return owner.m_6724_(asState()); }
        /** canOcclude */
        public boolean m_60815_() { return owner.properties.canOcclude; }
        /** requiresCorrectToolForDrops */
        public boolean m_60834_() { return owner.properties.requiresTool; }
        /** getFluidState */
        public FluidState m_60819_() { return owner.m_5888_(asState()); }
        /** getLightEmission (Forge: with level and position) */
        public int getLightEmission(BlockGetter level, BlockPos pos) { return owner.getLightEmission(asState(), level, pos); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        /** getLightBlock: 15 for full opaque blocks, else 0 */
        public int m_60739_(BlockGetter level, BlockPos pos) { return m_60815_() && Block.m_49916_(m_60768_(level, pos)) ? 15 : 0; }
        /** getShape */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_(asState(), level, pos, context); }
        /** getCollisionShape */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_(asState(), level, pos, context); }
        /** getOcclusionShape */
        public VoxelShape m_60768_(BlockGetter level, BlockPos pos) { return owner.m_7952_(asState(), level, pos); }
        /** isCollisionShapeFullBlock */
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return Block.m_49916_(m_60812_(level, pos)); }
        /** isRedstoneConductor */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return owner.properties.isRedstoneConductor.test(asState(), level, pos); }
        /** isSuffocating */
        public boolean isSuffocating(BlockGetter level, BlockPos pos) { return owner.properties.isSuffocating.test(asState(), level, pos); }
        /** isFaceSturdy: the face is covered by the block's collision shape */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            double e = 1.0E-3;
            double x0 = face == Direction.EAST ? 1 - e : 0, x1 = face == Direction.WEST ? e : 1;
            double y0 = face == Direction.UP ? 1 - e : 0, y1 = face == Direction.DOWN ? e : 1;
            double z0 = face == Direction.SOUTH ? 1 - e : 0, z1 = face == Direction.NORTH ? e : 1;
            // The face is sturdy when nothing of the thin slab along it lies outside the collision shape.
            return !Shapes.m_83157_(Shapes.m_83048_(x0, y0, z0, x1, y1, z1), m_60812_(level, pos), net.minecraft.world.phys.shapes.BooleanOp.f_82685_);
        }
        /** getOffset */
        public Vec3 m_60824_(BlockGetter level, BlockPos pos) {
            if (owner.properties.offsetType == OffsetType.NONE) return Vec3.f_82478_;
            // The x product is taken as a long here, whereas the game's position seed multiplies x
            // as an int, so offsets match the game only while |x| × 3129871 fits in an int, that
            // is for |x| up to 686.
            long seed = pos.m_123341_() * 3129871L ^ pos.m_123343_() * 116129781L;
            seed = seed * seed * 42317861L + seed * 11L;
            double x = (((seed >> 16) & 15L) / 15.0 - 0.5) * 0.5;
            double z = (((seed >> 24) & 15L) / 15.0 - 0.5) * 0.5;
            double y = owner.properties.offsetType == OffsetType.XYZ ? (((seed >> 20) & 15L) / 15.0 - 1.0) * 0.2 : 0;
            return new Vec3(x, y, z);
        }
        /** canSurvive */
        public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(asState(), level, pos); }
        /** canBeReplaced */
        public boolean m_60629_(BlockPlaceContext context) { return owner.m_6864_(asState(), context); }
        /** canBeReplaced by any fluid or placement (replaceable material) */
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        /** use */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(asState(), level, hit.m_82425_(), player, hand, hit);
        }
        /** rotate */
        public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(asState(), rotation); }
        /** mirror */
        public BlockState m_60715_(Mirror mirror) { return owner.m_6943_(asState(), mirror); }
        /** updateShape */
        public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.m_7417_(asState(), direction, neighbor, level, pos, neighborPos);
        }
        /** randomTick */
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(asState(), level, pos, random); }
        /** tick */
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_(asState(), level, pos, random); }
        /** getMapColor */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.getMapColor(asState(), level, pos, owner.properties.mapColor.apply(asState())); }
        /** getDestroySpeed */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }
        /** getSoundType */
        public SoundType getSoundType() { return owner.properties.soundType; }
        /** getPistonPushReaction */
        public PushReaction getPistonPushReaction() { return owner.getPistonPushReaction(asState()); }
        /** the redstone signal sent toward the given side */
        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(asState(), level, pos, direction); }
        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(asState(), level, pos, old, moving); }
        public void onRemove(Level level, BlockPos pos, BlockState replacement, boolean moving) { owner.m_6810_(asState(), level, pos, replacement, moving); }
        public void neighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { owner.m_6861_(asState(), level, pos, from, fromPos, moving); }
        public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(asState(), level, pos, entity); }
        /** Forge: whether this soil keeps the plant above alive */
        public boolean canSustainPlant(BlockGetter level, BlockPos pos, Direction facing, net.minecraftforge.common.IPlantable plant) {
            return owner.canSustainPlant(asState(), level, pos, facing, plant);
        }
        /** Forge: whether a tool turns this state into another */
        public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context, net.minecraftforge.common.ToolAction action, boolean simulate) {
            return owner.getToolModifiedState(asState(), context, action, simulate);
        }
    }

    public enum OffsetType { NONE, XZ, XYZ }

    @FunctionalInterface
    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }

    public static class Properties {
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isRandomlyTicking;
        public boolean isAir;
        public boolean replaceable;
        public boolean requiresTool;
        public boolean noLoot;
        public boolean dynamicShape;
        public float destroyTime;
        public float explosionResistance;
        public ToIntFunction<BlockState> lightEmission = state -> 0;
        public Function<BlockState, MapColor> mapColor = state -> MapColor.NONE;
        public SoundType soundType = SoundType.f_56742_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public OffsetType offsetType = OffsetType.NONE;
        public StatePredicate isRedstoneConductor = (state, level, pos) -> state.m_60838_(level, pos);
        public StatePredicate isSuffocating = (state, level, pos) -> state.m_60838_(level, pos);
        public StatePredicate isViewBlocking = (state, level, pos) -> state.m_60838_(level, pos);

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** copy */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties, copy = new Properties();
            copy.hasCollision = from.hasCollision;
            copy.canOcclude = from.canOcclude;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.requiresTool = from.requiresTool;
            copy.noLoot = from.noLoot;
            copy.dynamicShape = from.dynamicShape;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.lightEmission = from.lightEmission;
            copy.mapColor = from.mapColor;
            copy.soundType = from.soundType;
            copy.pushReaction = from.pushReaction;
            copy.offsetType = from.offsetType;
            copy.isRedstoneConductor = from.isRedstoneConductor;
            copy.isSuffocating = from.isSuffocating;
            copy.isViewBlocking = from.isViewBlocking;
            return copy;
        }

        /** noCollission */
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        /** noOcclusion */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** randomTicks */
        public Properties m_60977_() { isRandomlyTicking = true; return this; }
        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        /** strength(destroy, resistance) */
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        /** strength */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        /** instabreak */
        public Properties instabreak() { return m_60978_(0); }
        /** sound */
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        /** mapColor */
        public Properties m_284180_(MapColor color) { mapColor = state -> color; return this; }
        /** mapColor(DyeColor): maps are not drawn here, so the colour is not kept */
        public Properties mapColor(net.minecraft.world.item.DyeColor color) { return this; }
        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        /** requiresCorrectToolForDrops */
        public Properties m_60999_() { requiresTool = true; return this; }
        /** dynamicShape */
        public Properties m_60988_() { dynamicShape = true; return this; }
        /** isRedstoneConductor */
        public Properties m_60924_(StatePredicate predicate) { isRedstoneConductor = predicate; return this; }
        /** isSuffocating */
        public Properties m_60960_(StatePredicate predicate) { isSuffocating = predicate; return this; }
        /** isViewBlocking */
        public Properties m_60971_(StatePredicate predicate) { isViewBlocking = predicate; return this; }
        /** offsetType */
        public Properties m_222979_(OffsetType type) { offsetType = type; return this; }
        /** noParticlesOnBreak: the stand-in draws no particles */
        public Properties noParticlesOnBreak() { return this; }
        /** noLootTable */
        public Properties noLootTable() { noLoot = true; return this; }
        /** replaceable */
        public Properties replaceable() { replaceable = true; return this; }
        /** air (plain: the mod never calls it) */
        public Properties air() { isAir = true; replaceable = true; return this; }
    }
}
