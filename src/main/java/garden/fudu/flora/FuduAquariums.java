/*
 * Registers four styles of a twelve-part vat block with their items, a feed item, and a custom
 * fluid with its fluid type. register() must run before TANKS or FEED hold anything. Every part
 * stores its index in PART, and offset() and origin() convert between a part and the position of
 * part 0. Bucket clicks call fill() to set or clear the f_61362_ flag on the lower eight parts,
 * and they only act when complete() finds all twelve parts in place. Collision shapes are read
 * lazily from a JSON asset and cached, and breaking any part removes the rest under the REMOVING
 * guard.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Glazed fish vats.
 * <p>
 * Every vat is a 2x2x3 multiblock of twelve parts.  The vat is filled and
 * drained as a whole with buckets, and only the lower two layers hold water.
 */
public final class FuduAquariums {
	/**
	 * Keyed by block id in registration order; stays empty until register() runs.
	 */
	public static final Map<String, RegistryObject<Block>> TANKS = new java.util.LinkedHashMap<>();
	
	/** The water held inside a filled vat; it never flows and leaves no block behind. */
	public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister
		.create(ForgeRegistries.FLUIDS, "fudu_flora");
	public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister
		.create(ForgeRegistries.Keys.FLUID_TYPES, "fudu_flora");
	/**
	 * The fluid type allows swimming and drowning but not hydration, and its client extension uses
	 * one texture for both the still and the flowing look.
	 */
	public static final RegistryObject<FluidType> WATER_TYPE = FLUID_TYPES.register("aquarium_water",
		() -> new FluidType(FluidType.Properties.create().canSwim(true).canDrown(true).canHydrate(false)) {
			@Override public void initializeClient(java.util.function.Consumer<IClientFluidTypeExtensions> client) {
				client.accept(new IClientFluidTypeExtensions() {
					@Override public ResourceLocation getStillTexture() { return new ResourceLocation("fudu_flora", "block/aquarium_hidden_water"); }
					@Override public ResourceLocation getFlowingTexture() { return getStillTexture(); }
				});
			}
		});
	/**
	 * The lambda reads WATER only when the registry calls it, after the field is assigned, so both
	 * m_5613_ and m_5615_ return this same fluid.
	 */
	public static final RegistryObject<Fluid> WATER = FLUIDS.register("aquarium_water",
		() -> new WaterFluid.Source() {
			@Override public Fluid m_5613_() { return WATER.get(); }
			@Override public Fluid m_5615_() { return WATER.get(); }
			@Override public FluidType getFluidType() { return WATER_TYPE.get(); }
			@Override public BlockState m_5804_(FluidState state) { return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(); }
			// True for this fluid and the two Fluids constants f_76193_ and f_76192_, and false
			// for anything else.
			@Override public boolean m_6212_(Fluid fluid) {
				return fluid == WATER.get() || fluid == net.minecraft.world.level.material.Fluids.f_76193_
					|| fluid == net.minecraft.world.level.material.Fluids.f_76192_;
			}
			// An empty body, so this fluid does nothing here.
			@Override public void m_6292_(Level level, BlockPos pos, FluidState state) {}
		});
	/**
	 * Null until register() assigns it.
	 */
	public static RegistryObject<Item> FEED;
	
	public static void register() {
		// The array index becomes the style, 0 to 3, and selects the row in SHAPES and the
		// matching array in the geometry asset, so this order must match the asset.
		String[] ids = { "brown_glaze_fish_vat", "blue_white_fish_vat", "grey_pottery_fish_vat", "lotus_landscape_fish_vat" };
		for (int i = 0; i < ids.length; i++) {
			// A final copy of the loop index is needed for the lambda to capture it.
			final int style = i;
			RegistryObject<Block> block = FuduFlora.BLOCKS.register(ids[i], () -> new Tank(style));
			TANKS.put(ids[i], block);
			// block.get() is called lazily inside the supplier, so the block must be registered
			// before the item is built.
			FuduFlora.ITEMS.register(ids[i], () -> new BlockItem(block.get(), new Item.Properties()));
		}
		FEED = FuduFlora.ITEMS.register("fish_feed", FishFeedItem::new);
	}
	
	/**
	 * Two by two by three cells.
	 */
	public static final int PARTS = 12;
	/** Bit 0 is the x offset, bit 1 the z offset and part / 4 the layer. */
	public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, PARTS - 1);
	/**
	 * Maps a part index to its cell relative to part 0. For example, part 6 (binary 110) gives x
	 * 0, y 1, z 1, and part 11 gives x 1, y 2, z 1.
	 */
	public static BlockPos offset(int part) {
		return new BlockPos(part & 1, part >> 2, (part >> 1) & 1);
	}
	/**
	 * Subtracts the stored part's offset. For example, part 6 at (10, 65, 20) yields a root of
	 * (10, 64, 19).
	 */
	public static BlockPos origin(BlockPos pos, BlockState state) {
		return pos.m_121996_(offset(state.m_61143_(PART)));
	}
	
	// ---- The liquid. ----
	
	/** Whether the entity stands in a vat part that holds water. */
	static boolean inFilledVat(Entity fish) {
		BlockPos pos = fish.m_20183_();
		BlockState state = fish.m_9236_().m_8055_(pos);
		// Only parts below 8 ever get the flag from fill(), so this is false in the top layer of a
		// vat filled that way.
		return state.m_60734_() instanceof Tank && state.m_61143_(BlockStateProperties.f_61362_);
	}
	
	/** Caps upward movement so a fish in a filled vat stays below the water surface. */
	static Vec3 swimmingMovement(Entity fish, Vec3 movement) {
		// Movement that is zero or downward passes unchanged. Only rising is capped.
		if (movement.f_82480_ <= 0) return movement;
		BlockPos pos = fish.m_20183_();
		BlockState state = fish.m_9236_().m_8055_(pos);
		if (!(state.m_60734_() instanceof Tank) || !state.m_61143_(BlockStateProperties.f_61362_)) return movement;
		// The ceiling is one sixteenth below the top of the second layer (root y + 1.9375), less
		// m_20206_ and a 0.02 margin. With root y 64 and m_20206_ 0.5, that is 65.4175, so at
		// m_20186_ 65.4 an upward 0.1 shrinks to 0.0175.
		double ceiling = origin(pos, state).m_123342_() + 0.9375 + 1 - fish.m_20206_() - 0.02;
		// The max(0, …) means an entity already above the ceiling is held still, not pushed down.
		return new Vec3(movement.f_82479_,
			Math.min(movement.f_82480_, Math.max(0, ceiling - fish.m_20186_())), movement.f_82481_);
	}
	
	/** Set while the other parts of a broken vat are being removed, so they do not recurse. */
	private static final ThreadLocal<Boolean> REMOVING = ThreadLocal.withInitial(() -> false);
	
	/** Collision shapes per style and part, built once from the geometry asset. */
	private static final net.minecraft.world.phys.shapes.VoxelShape[][] SHAPES = new net.minecraft.world.phys.shapes.VoxelShape[4][PARTS];
	/**
	 * Synchronized so the first caller parses the asset and fills all 48 entries at once. Every
	 * later call returns the cached shape.
	 */
	private static synchronized net.minecraft.world.phys.shapes.VoxelShape shape(int style, int part) {
		if (SHAPES[style][part] != null) return SHAPES[style][part];
		try (java.io.InputStream in = FuduAquariums.class
			.getResourceAsStream("/assets/fudu_flora/aquarium_geometry.json")) {
			// The asset is an outer array with one array per style. Each holds boxes of six
			// numbers in sixteenths, measured from part 0's cell across the whole vat.
			JsonArray all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
			for (int s = 0; s < 4; s++) for (int n = 0; n < PARTS; n++) {
				BlockPos off = offset(n);
				List<AABB> boxes = new ArrayList<>();
				// Clip each box of the whole vat to this part's cell and move it into the cell's space.
				for (JsonElement el : all.get(s).getAsJsonArray()) {
					JsonArray b = el.getAsJsonArray();
					// Example: the box [0, 0, 0, 32, 20, 32] for part 4 (layer 1) clips y to
					// 1..1.25 and becomes y 0..0.25 in the cell's own space.
					double x0 = Math.max(off.m_123341_(), b.get(0).getAsDouble() / 16);
					double y0 = Math.max(off.m_123342_(), b.get(1).getAsDouble() / 16);
					double z0 = Math.max(off.m_123343_(), b.get(2).getAsDouble() / 16);
					double x1 = Math.min(off.m_123341_() + 1, b.get(3).getAsDouble() / 16);
					double y1 = Math.min(off.m_123342_() + 1, b.get(4).getAsDouble() / 16);
					double z1 = Math.min(off.m_123343_() + 1, b.get(5).getAsDouble() / 16);
					// Boxes that do not overlap this cell are dropped, so a cell with no geometry
					// passes an empty list to union.
					if (x1 > x0 && y1 > y0 && z1 > z0) boxes.add(new AABB(
						x0 - off.m_123341_(), y0 - off.m_123342_(), z0 - off.m_123343_(),
						x1 - off.m_123341_(), y1 - off.m_123342_(), z1 - off.m_123343_()));
				}
				SHAPES[s][n] = StreetlightCollisionShape.union(boxes);
			}
			return SHAPES[style][part];
		} catch (IOException e) {
			// A failed read is rethrown unchecked, and nothing is cached for that call.
			throw new IllegalStateException(e);
		}
	}
	
	// ---- The blocks. ----
	
	public static final class Tank extends Block implements BucketPickup, LiquidBlockContainer {
		/**
		 * Chooses the row of SHAPES used for this block's collision.
		 */
		public final int style;
		Tank(int style) {
			super(BlockBehaviour.Properties.m_284310_().m_60978_(2.5f)
				.m_60918_(net.minecraft.world.level.block.SoundType.f_271215_).m_60955_());
			this.style = style;
			// The default state is part 0 with the flag cleared, which is what placement returns.
			m_49959_(((BlockState) ((BlockState) this.f_49792_.m_61090_()).m_61124_(PART, 0))
				.m_61124_(BlockStateProperties.f_61362_, false));
		}

		@Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
			builder.m_61104_(PART, BlockStateProperties.f_61362_);
		}
		@Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
			return shape(style, state.m_61143_(PART));
		}
		@Override public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
			return Shapes.m_83040_();
		}
		/**
		 * Pathfinding can pass only for the WATER type and only while this part holds water.
		 */
		@Override public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
			return type == PathComputationType.WATER && state.m_61143_(BlockStateProperties.f_61362_);
		}
		/**
		 * A wet part reports a source state of WATER, and any other part reports Fluids.f_76191_.
		 */
		@Override public FluidState m_5888_(BlockState state) {
			return state.m_61143_(BlockStateProperties.f_61362_) ? WATER.get().m_76145_() : net.minecraft.world.level.material.Fluids.f_76191_.m_76145_();
		}

		/**
		 * Treats the clicked position as part 0 and tests all twelve cells. Each cell must pass
		 * the level, world border and m_60629_ checks, plus the player's m_36204_ check when a
		 * player is present. The four bottom cells also need the block below to pass m_60783_ on
		 * its upward face. Any failure returns null, which cancels placement.
		 */
		@Override public BlockState m_5573_(BlockPlaceContext context) {
			BlockPos pos = context.m_8083_();
			Level level = context.m_43725_();
			for (int n = 0; n < PARTS; n++) {
				BlockPos q = pos.m_121955_(offset(n));
				if (!level.m_46739_(q) || !level.m_6857_().m_61937_(q) || !level.m_8055_(q).m_60629_(context)
					|| context.m_43723_() != null && !context.m_43723_().m_36204_(q, context.m_43719_(), context.m_43722_())) return null;
				if (n < 4 && !level.m_8055_(q.m_7495_()).m_60783_(level, q.m_7495_(), net.minecraft.core.Direction.UP)) return null;
			}
			return m_49966_();
		}
		/**
		 * Sets parts 1 to 11 from the placed state, so they copy its flag along with the new part
		 * index.
		 */
		@Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
			for (int n = 1; n < PARTS; n++) {
				level.m_7731_(pos.m_121955_(offset(n)), state.m_61124_(PART, n), 3);
			}
		}
		
		/**
		 * A part from another style is a different Tank instance, so a mixed or partly broken vat
		 * is never complete.
		 */
		public boolean complete(net.minecraft.world.level.LevelAccessor level, BlockPos root) {
			for (int n = 0; n < PARTS; n++) {
				BlockState state = level.m_8055_(root.m_121955_(offset(n)));
				if (!state.m_60713_(this) || state.m_61143_(PART) != n) return false;
			}
			return true;
		}
		/**
		 * Layers 0 and 1 (parts 0 to 7) take the wet value, and layer 2 is always set dry. Cells
		 * that no longer hold this block are skipped.
		 */
		public void fill(net.minecraft.world.level.LevelAccessor level, BlockPos root, boolean wet) {
			for (int n = 0; n < PARTS; n++) {
				BlockPos q = root.m_121955_(offset(n));
				BlockState state = level.m_8055_(q);
				if (state.m_60713_(this)) level.m_7731_(q, state.m_61124_(BlockStateProperties.f_61362_, wet && n < 8), 3);
			}
		}
		
		/**
		 * Offers to take only the f_76193_ fluid, and only while this part is dry.
		 */
		@Override public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
			return fluid == net.minecraft.world.level.material.Fluids.f_76193_ && !state.m_61143_(BlockStateProperties.f_61362_);
		}
		/**
		 * Takes the fluid for the whole vat when it is complete. On a client level it returns true
		 * without changing any blocks.
		 */
		@Override public boolean m_7361_(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
			if (fluid.m_76152_() != net.minecraft.world.level.material.Fluids.f_76193_ || !complete(level, origin(pos, state))) return false;
			if (!level.m_5776_()) fill(level, origin(pos, state), true);
			return true;
		}
		@Override public ItemStack m_142598_(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
			// A dry part or a broken vat yields the empty stack f_41583_ and changes nothing.
			if (!state.m_61143_(BlockStateProperties.f_61362_) || !complete(level, origin(pos, state))) return ItemStack.f_41583_;
			// Clears the whole vat, not just this part, and returns one f_42447_ item.
			fill(level, origin(pos, state), false);
			return new ItemStack(Items.f_42447_);
		}
		@Override public Optional<SoundEvent> m_142298_() {
			return Optional.of(SoundEvents.f_11781_);
		}

		/**
		 * An f_42447_ item or a goldfish bucket fills the vat. An f_42446_ item drains a wet vat,
		 * feed drops a pellet into a wet vat, and anything else passes.
		 */
		@Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			ItemStack stack = player.m_21120_(hand);
			BlockPos root = origin(pos, state);
			boolean fish = stack.m_150930_(GardenAnimals.ITEMS.get("goldfish_bucket").get());
			if (!fish && !stack.m_150930_(Items.f_42447_)) {
				if (stack.m_150930_(Items.f_42446_) && state.m_61143_(BlockStateProperties.f_61362_)) {
					// State changes happen only on the server. The result passed to m_19078_
					// depends on which side is running.
					if (!level.f_46443_) {
						ItemStack bucket = m_142598_(level, pos, state);
						// The held stack is swapped through ItemUtils.m_41813_ only when draining
						// returned something.
						if (!bucket.m_41619_()) player.m_21008_(hand, ItemUtils.m_41813_(stack, player, bucket));
					}
					return InteractionResult.m_19078_(level.f_46443_);
				}
				if (stack.m_150930_(FEED.get()) && state.m_61143_(BlockStateProperties.f_61362_)) {
					if (!level.f_46443_) {
						// root + 1 on x and z is the shared corner of the two by two footprint, so
						// the pellet appears above the vat's centre.
						FishFeedPellet pellet = new FishFeedPellet(level, root.m_123341_() + 0.5 + 0.5,
							root.m_123342_() + 1.7, root.m_123343_() + 0.5 + 0.5);
						pellet.m_32010_(20);
						level.m_7967_(pellet);
						// One item is used up unless the player's m_150110_().f_35937_ is set.
						if (!player.m_150110_().f_35937_) stack.m_41774_(1);
					}
					return InteractionResult.m_19078_(level.f_46443_);
				}
				return InteractionResult.PASS;
			}
			// Filling or releasing a fish needs all twelve parts, and FAIL is returned on both
			// sides.
			if (!complete(level, root)) return InteractionResult.FAIL;
			if (!level.f_46443_) {
				fill(level, root, true);
				if (fish) {
					// The fish copies the bucket's tag and custom name when present, and it starts
					// at root y + 1.15, inside the wet lower layers.
					GardenAnimals.Goldfish entity = GardenAnimals.GOLDFISH.get().m_20615_(level);
					if (stack.m_41782_()) entity.m_142278_(stack.m_41783_());
					if (stack.m_41788_()) entity.m_6593_(stack.m_41786_());
					entity.m_27497_(true);
					entity.m_7678_(root.m_123341_() + 0.5 + 0.5, root.m_123342_() + 1.15,
						root.m_123343_() + 0.5 + 0.5, 0, 0);
					level.m_7967_(entity);
				}
				// The held stack is exchanged for one f_42446_ item.
				player.m_21008_(hand, ItemUtils.m_41813_(stack, player, new ItemStack(Items.f_42446_)));
				level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1, 1);
			}
			return InteractionResult.m_19078_(level.f_46443_);
		}

		@Override public void m_6810_(BlockState old, Level level, BlockPos pos, BlockState next, boolean moving) {
			// Runs only on the server and only when the block changes to a different block, so
			// state changes such as fill() do not trigger it.
			if (!old.m_60713_(next.m_60734_()) && !level.f_46443_ && !REMOVING.get()) {
				REMOVING.set(true);
				try {
					BlockPos root = origin(pos, old);
					for (int n = 0; n < PARTS; n++) {
						BlockPos q = root.m_121955_(offset(n));
						BlockState state = level.m_8055_(q);
						// A cell is removed only if it holds this block with the part index its
						// position implies, so parts of a neighbouring vat stay untouched.
						if (!q.equals(pos) && state.m_60713_(this) && state.m_61143_(PART) == n) {
							// Removing a sibling calls this method again for that sibling, and
							// REMOVING stops that nested call from repeating the sweep.
							level.m_7731_(q, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 1 | 2 | 32);
						}
					}
				} finally {
					// Reset in finally so an exception cannot leave later removals on this thread
					// skipped.
					REMOVING.set(false);
				}
			}
			// The superclass call runs in every case, including nested removals.
			super.m_6810_(old, level, pos, next, moving);
		}
	}
}
