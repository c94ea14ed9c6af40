/*
 * Registers a door block, a trapdoor block and a matching item for each wood in
 * GardenWoodSets.ALL, and records the blocks in DOORS and TRAPDOORS keyed by wood name. The
 * private register helper picks the item type and fuel time from the id suffix. The two nested
 * block classes fix their base properties and fire behaviour.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.registries.RegistryObject;

/** 木材门/活板门；门是双格方块。 */
public final class GardenDoors {
	public static final List<String> WOODS = GardenWoodSets.ALL;
	/**
	 * Keyed by the bare wood name, not the block id, so DOORS.get(w) is the block registered as
	 * w_door.
	 */
	public static final Map<String, RegistryObject<Block>> DOORS = new LinkedHashMap<>();
	public static final Map<String, RegistryObject<Block>> TRAPDOORS = new LinkedHashMap<>();

	public static void register() {
		for (var wood : WOODS) {
			register(wood + "_door", DOORS, wood, WoodDoor::new);
			register(wood + "_trapdoor", TRAPDOORS, wood, WoodTrapdoor::new);
		}
	}

	private static void register(
		String id,
		Map<String, RegistryObject<Block>> map,
		String wood,
		Supplier<Block> supplier
	) {
		// The item supplier calls block.get() lazily, so the block must be resolved before the
		// item is constructed.
		var block = FuduFlora.BLOCKS.register(id, supplier);
		map.put(wood, block);
		// The suffix picks the item: trapdoors get a plain BlockItem burning 300 ticks, and doors
		// get a DoubleHighBlockItem burning 200 ticks, which suits their two-cell placement.
		FuduFlora.ITEMS.register(id, () -> id.endsWith("_trapdoor")
			? new BlockItem(block.get(), new Item.Properties()) {
				@Override public int getBurnTime(ItemStack stack, RecipeType<?> recipe) {
					return 300;
				}
			}
			: new DoubleHighBlockItem(block.get(), new Item.Properties()) {
				@Override public int getBurnTime(ItemStack stack, RecipeType<?> recipe) {
					return 200;
				}
			});
	}

	public static final class WoodDoor extends DoorBlock {
		public WoodDoor() {
			// Base properties are copied from Blocks.f_50154_, and flammability 20 and spread
			// speed 5 apply in every state.
			super(BlockBehaviour.Properties.m_60926_(Blocks.f_50154_), BlockSetType.f_271198_);
		}

		@Override public int getFlammability(BlockState state, BlockGetter level,
				BlockPos pos, Direction dir) {
			return 20;
		}

		@Override public int getFireSpreadSpeed(BlockState state, BlockGetter level,
				BlockPos pos, Direction dir) {
			return 5;
		}
	}

	public static final class WoodTrapdoor extends TrapDoorBlock {
		public WoodTrapdoor() {
			super(BlockBehaviour.Properties.m_60926_(Blocks.f_50216_), BlockSetType.f_271198_);
		}

		@Override public int getFlammability(BlockState state, BlockGetter level,
				BlockPos pos, Direction dir) {
			// While the boolean property f_57517_ is true the trapdoor neither catches nor spreads
			// fire; otherwise it uses the door's values, 20 and 5.
			return state.m_61143_(f_57517_) ? 0 : 20;
		}

		@Override public int getFireSpreadSpeed(BlockState state, BlockGetter level,
				BlockPos pos, Direction dir) {
			return state.m_61143_(f_57517_) ? 0 : 5;
		}
	}
}
