/*
 * Registers a bridge hanging light and three colored searchlights as blocks with items, plus one
 * block entity type shared by the searchlights. register() fills LIGHTS, and the entity type's
 * supplier reads the searchlight blocks back out of LIGHTS when the registry resolves it.
 * Searchlights keep their lit state in step with their LandscapeLights mode through sync, which
 * placement, mode changes and scheduled ticks call. Use with an empty hand or the wrench either
 * toggles SWEEP or re-aims the SearchlightEntity. Both shape methods build north-facing boxes and
 * turn them with rotated.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BridgeSearchlights {
	/**
	 * Block entries keyed by id in insertion order: the hanging light first, then one searchlight
	 * per COLORS entry.
	 */
	public static final Map<String, RegistryObject<Block>> LIGHTS = new LinkedHashMap<>();
	public static final List<String> COLORS = List.of("warm_white", "golden_yellow", "ice_blue");
	/**
	 * Toggled by sneak-use on a searchlight; false in the default state.
	 */
	public static final BooleanProperty SWEEP = BooleanProperty.m_61465_("sweeping");
	public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "fudu_flora");
	public static RegistryObject<BlockEntityType<SearchlightEntity>> ENTITY;
	/**
	 * Each color yields an id such as golden_yellow_searchlight. The entity type is registered
	 * after these adds because its list of valid blocks is read from LIGHTS.
	 */
	public static void register() { add("bridge_hanging_light", Hanging::new); for (String color : COLORS) add(color + "_searchlight", () -> new Searchlight(color));
		ENTITY = ENTITIES.register("searchlight", () -> BlockEntityType.Builder.m_155273_(SearchlightEntity::new, COLORS.stream().map(c -> LIGHTS.get(c + "_searchlight").get()).toArray(Block[]::new)).m_58966_(null)); }
	/**
	 * Records the block in LIGHTS and registers a BlockItem under the same id. Its tooltip key is
	 * tooltip.fudu_flora.bridge_hanging_light for the hanging light and
	 * tooltip.fudu_flora.searchlight for every other id.
	 */
	private static void add(String id, Supplier<Block> factory) { RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, factory); LIGHTS.put(id, block);
		FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()) { @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237115_("tooltip.fudu_flora." + (id.equals("bridge_hanging_light") ? "bridge_hanging_light" : "searchlight"))); } }); }

	public static final class Hanging extends NightscapeLights.Fixture {
		Hanging() { super("warm_white", "bridge_hanging_light"); }
		/**
		 * Returns null for a click on a block's top face, so the light never stands on a floor. A
		 * side click mounts it on that wall, facing the clicked face. A click on a block's
		 * underside hangs it, facing opposite the player's horizontal direction. It is waterlogged
		 * only in water and lit when LandscapeLights reports night; returns null if the state
		 * could not survive.
		 */
		@Override public BlockState m_5573_(BlockPlaceContext context) { Direction f = context.m_43719_(); if (f == Direction.UP) return null; BlockState s = m_49966_().m_61124_(f_54117_, f.m_122434_().m_122479_() ? f : context.m_8125_().m_122424_()).m_61124_(NightscapeLights.WALL, f != Direction.DOWN).m_61124_(BlockStateProperties.f_61362_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_).m_61124_(BlockStateProperties.f_61443_, LandscapeLights.night(context.m_43725_())); return s.m_60710_(context.m_43725_(), context.m_8083_()) ? s : null; }
		/**
		 * A wall mount needs a sturdy face on the block behind it; facing north, it checks the
		 * south neighbour's north face. A hanging mount needs the bottom face of the block above.
		 */
		@Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { Direction d = state.m_61143_(NightscapeLights.WALL) ? state.m_61143_(f_54117_).m_122424_() : Direction.UP; BlockPos p = pos.m_121945_(d); return level.m_8055_(p).m_60783_(level, p, d.m_122424_()); }

		/**
		 * Boxes are in sixteenths for a north facing. The hanging form is a lamp body, a rod and a
		 * top cap. The wall form runs its rod to z 16 and puts a plate on the south edge, which is
		 * the support side checked above.
		 */
		@Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { VoxelShape s = Shapes.m_83124_(Block.m_49796_(2, 3.7, 3, 14, 7, 13), Block.m_49796_(7, 7, 7, 9, 16, 9), Block.m_49796_(5, 15, 5, 11, 16, 11)); if (state.m_61143_(NightscapeLights.WALL)) s = Shapes.m_83124_(Block.m_49796_(2, 3.7, 2, 14, 7, 12), Block.m_49796_(7, 7, 6, 9, 13, 16), Block.m_49796_(5, 10, 15, 11, 16, 16)); return rotated(s, state.m_61143_(f_54117_)); }
	}

	public static final class Searchlight extends BaseEntityBlock implements LandscapeLights.Managed {
		public final String color;
		/**
		 * Light level is 15 while LIT is true and 0 otherwise. Defaults to a floor mount facing
		 * north, not sweeping, AUTO mode and unlit.
		 */
		Searchlight(String color) { super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_).m_60913_(2F, 6F).m_60918_(SoundType.f_56743_).m_60955_().m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 15 : 0)); this.color = color; m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH).m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR).m_61124_(SWEEP, false).m_61124_(LandscapeLights.MODE, LandscapeLights.Mode.AUTO).m_61124_(BlockStateProperties.f_61443_, false)); }
		@Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.f_61374_, BlockStateProperties.f_61376_, SWEEP, LandscapeLights.MODE, BlockStateProperties.f_61443_); }
		/**
		 * BaseEntityBlock renders nothing by default, so the block model is requested here.
		 */
		@Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
		@Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SearchlightEntity(pos, state); }

		/**
		 * A click on a block's underside gives CEILING, on its top FLOOR, on a side WALL facing
		 * that side. Floor and ceiling mounts take the player's horizontal direction. Returns null
		 * when unsupported.
		 */
		@Override public BlockState m_5573_(BlockPlaceContext context) { Direction f = context.m_43719_(); BlockState s = m_49966_().m_61124_(BlockStateProperties.f_61376_, f == Direction.DOWN ? AttachFace.CEILING : f == Direction.UP ? AttachFace.FLOOR : AttachFace.WALL).m_61124_(BlockStateProperties.f_61374_, f.m_122434_().m_122479_() ? f : context.m_8125_()).m_61124_(BlockStateProperties.f_61443_, LandscapeLights.night(context.m_43725_())); return s.m_60710_(context.m_43725_(), context.m_8083_()) ? s : null; }
		/**
		 * Support is below for FLOOR, above for CEILING and opposite the facing for WALL, and it
		 * must show a sturdy face toward the light.
		 */
		@Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { Direction d = state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.FLOOR ? Direction.DOWN : state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.CEILING ? Direction.UP : state.m_61143_(BlockStateProperties.f_61374_).m_122424_(); BlockPos p = pos.m_121945_(d); return level.m_8055_(p).m_60783_(level, p, d.m_122424_()); }
		/**
		 * Sets the starting aim. Wall lights point along their facing and others along the
		 * placer's yaw; pitch is 25 for ceiling mounts and -25 otherwise. Skipped without a
		 * placer.
		 */
		@Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity owner, ItemStack tool) { super.m_6402_(level, pos, state, owner, tool); if (owner != null && level.m_7702_(pos) instanceof SearchlightEntity light) light.aim(state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.WALL ? state.m_61143_(BlockStateProperties.f_61374_).m_122435_() : owner.m_146908_(), state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.CEILING ? 25F : -25F); }
		/**
		 * Turns to air as soon as a neighbour change leaves the light unsupported.
		 */
		@Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state.m_60710_(level, pos) ? super.m_7417_(state, direction, neighbor, level, pos, neighborPos) : Blocks.f_50016_.m_49966_(); }

		/**
		 * Each case is a plate against the support plus the lamp body; the WALL plate spans z 14
		 * to 16, the south side, before rotation.
		 */
		@Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { VoxelShape s = switch (state.m_61143_(BlockStateProperties.f_61376_)) { case FLOOR -> Shapes.m_83110_(Block.m_49796_(3, 0, 3, 13, 2, 13), Block.m_49796_(4, 2, 4, 12, 12, 12)); case CEILING -> Shapes.m_83110_(Block.m_49796_(3, 14, 3, 13, 16, 13), Block.m_49796_(4, 4, 4, 12, 14, 12)); case WALL -> Shapes.m_83110_(Block.m_49796_(3, 3, 14, 13, 13, 16), Block.m_49796_(4, 4, 4, 12, 12, 14)); }; return rotated(s, state.m_61143_(BlockStateProperties.f_61374_)); }

		/**
		 * Writes LIT only when it differs, so an unchanged light causes no block update. In AUTO
		 * it keeps a 20-tick check scheduled; other modes let the ticking lapse.
		 */
		private void sync(ServerLevel level, BlockPos pos) { BlockState s = level.m_8055_(pos); if (!s.m_60713_(this)) return; boolean lit = LandscapeLights.enabled(level, s.m_61143_(LandscapeLights.MODE)); if (lit != s.m_61143_(BlockStateProperties.f_61443_)) level.m_7731_(pos, s.m_61124_(BlockStateProperties.f_61443_, lit), 3); if (s.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO && !level.m_183326_().m_183582_(pos, this)) level.m_186460_(pos, this, 20); }
		/**
		 * Applies the mode and its lit value in one write; sync then schedules the recurring tick
		 * when the mode is AUTO.
		 */
		@Override public void mode(ServerLevel level, BlockPos pos, LandscapeLights.Mode mode) { BlockState s = level.m_8055_(pos); if (s.m_60713_(this)) { level.m_7731_(pos, s.m_61124_(LandscapeLights.MODE, mode).m_61124_(BlockStateProperties.f_61443_, LandscapeLights.enabled(level, mode)), 3); sync(level, pos); } }
		/**
		 * Runs only on a fresh placement, because the setBlock calls in sync and mode replace a
		 * state of this same block and must not re-enter here.
		 */
		@Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) { super.m_6807_(state, level, pos, old, moved); if (level instanceof ServerLevel s && !old.m_60713_(this)) sync(s, pos); }
		@Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { sync(level, pos); }
		/**
		 * Fails if the player may not build or interact here, and passes for the off hand or any
		 * held item but the wrench. On the server, sneaking toggles SWEEP. Otherwise the light
		 * aims at the player's yaw, plus 180 on walls, with the player's pitch size made positive
		 * on ceilings and negative elsewhere; a pitch of -30 gives 30 on a ceiling.
		 */
		@Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { if (!player.m_36326_() || !level.m_7966_(player, pos)) return InteractionResult.FAIL; if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS; if (!player.m_21205_().m_41619_() && !player.m_21205_().m_150930_(Streetlights.WRENCH.get())) return InteractionResult.PASS; if (!level.f_46443_) { if (player.m_6144_()) { boolean sweep = !state.m_61143_(SWEEP); level.m_7731_(pos, state.m_61124_(SWEEP, sweep), 3); player.m_5661_(Component.m_237115_("message.fudu_flora.searchlight." + (sweep ? "sweep" : "fixed")), true); } else if (level.m_7702_(pos) instanceof SearchlightEntity light) { light.aim(player.m_146908_() + (state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.WALL ? 180 : 0), state.m_61143_(BlockStateProperties.f_61376_) == AttachFace.CEILING ? Math.abs(player.m_146909_()) : -Math.abs(player.m_146909_())); player.m_5661_(Component.m_237115_("message.fudu_flora.searchlight.aim"), true); } } return InteractionResult.m_19078_(level.f_46443_); }
		@Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(BlockStateProperties.f_61374_, rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61374_))); }
		/**
		 * The mirror is turned into a rotation of the facing.
		 */
		@Override public BlockState m_6943_(BlockState state, Mirror mirror) { return m_6843_(state, mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_))); }
	}

	// Turns a north-facing shape around the vertical axis to the given facing.
	static VoxelShape rotated(VoxelShape shape, Direction facing) { VoxelShape result = Shapes.m_83040_(); for (AABB b : shape.m_83299_()) result = Shapes.m_83110_(result, switch (facing) { case SOUTH -> Shapes.m_83048_(1 - b.f_82291_, b.f_82289_, 1 - b.f_82293_, 1 - b.f_82288_, b.f_82292_, 1 - b.f_82290_); case WEST -> Shapes.m_83048_(b.f_82290_, b.f_82289_, 1 - b.f_82291_, b.f_82293_, b.f_82292_, 1 - b.f_82288_); case EAST -> Shapes.m_83048_(1 - b.f_82293_, b.f_82289_, b.f_82288_, 1 - b.f_82290_, b.f_82292_, b.f_82291_); default -> Shapes.m_83064_(b); }); return result; }
}
