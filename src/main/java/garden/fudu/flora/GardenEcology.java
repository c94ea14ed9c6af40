/*
 * Hooks into random ticks and block changes to add growth and soil-depletion rules tied to the
 * leaf-litter dirt and farmland blocks. shouldTick widens which states get random ticks.
 * afterRandomTick then sends leaves to FallenLeaves and other plants to extraGrowth, which makes
 * one more m_213898_ call for plants standing on the custom soils. onBlockChanged uses matureCrop
 * to spot a harvested crop or a removed stem fruit, and consume turns the custom farmland under it
 * into another block.
 */
package garden.fudu.flora;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.common.IPlantable;

/** Random-tick membership and crop/growth consequences. */
public final class GardenEcology {
	public static boolean shouldTick(BlockBehaviour.BlockStateBase state, boolean vanilla) {
		// Ticking is added on top of the vanilla answer for GardenWoodBlocks.Leaves and for
		// LeavesBlock classes declared directly in the net.minecraft.world.level.block package;
		// leaves subclasses from other packages keep their vanilla answer.
		return vanilla || state.m_60734_() instanceof GardenWoodBlocks.Leaves
			|| state.m_60734_() instanceof LeavesBlock && state.m_60734_().getClass().getName()
				.startsWith("net.minecraft.world.level.block.");
	}

	public static void afterRandomTick(BlockBehaviour.BlockStateBase base, ServerLevel level,
		BlockPos pos, RandomSource random) {
		// Re-reads the world because the tick that just ran may have replaced the block; if the
		// block changed, nothing further runs.
		var state = level.m_8055_(pos);
		if (state.m_60734_() != base.m_60734_()) return;
		if (state.m_60734_() instanceof LeavesBlock) {
			FallenLeaves.tick(state, level, pos, random);
			return;
		}
		extraGrowth(state, level, pos, random);
	}

	static void extraGrowth(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		var plant = state.m_60734_();
		// Leaf litter is excluded first; any other block must be a bush, IPlantable, bamboo or
		// RuozhuBlock to continue.
		if (plant instanceof LeafLitterBlock) return;
		if (!(plant instanceof BushBlock) && !(plant instanceof IPlantable)
			&& !(plant instanceof BambooStalkBlock) && !(plant instanceof BambooSaplingBlock)
			&& !(plant instanceof RuozhuBlock)) return;
		var ground = pos.m_7495_();
		// Column plants are walked down, at most 32 blocks and only through loaded positions, to
		// reach the soil under the bottom segment. For a three-tall cane ticked at its top, the
		// walk goes from pos-1 to pos-3 and reads the soil there.
		if (plant instanceof SugarCaneBlock || plant instanceof CactusBlock
			|| plant instanceof BambooStalkBlock) {
			for (int y = 0; y < 32 && level.m_46805_(ground)
				&& level.m_8055_(ground).m_60713_(plant); y++, ground = ground.m_7495_()) {}
		}
		var soil = level.m_8055_(ground);
		if (!soil.m_60713_(LeafLitterContent.DIRT.get())
			&& !soil.m_60713_(LeafLitterContent.FARMLAND.get())) return;
		// plant.m_213898_ gets a further call with the same arguments only if state.m_60823_()
		// holds, so soil other than the two custom blocks never triggers it.
		if (state.m_60823_()) plant.m_213898_(state, level, pos, random);
	}

	/**
	 * Anything not recognised counts as not mature. A block with the tag counts as mature when its
	 * integer property named age sits at its largest value, for example age 3 when the values run
	 * from 0 to 3.
	 */
	static boolean matureCrop(BlockState state) {
		if (state.m_60713_(Blocks.f_271329_)) return true;
		if (state.m_60734_() instanceof CropBlock crop) return crop.m_52307_(state);
		if (state.m_60734_() instanceof StemBlock || state.m_60734_() instanceof AttachedStemBlock) {
			return false;
		}
		if (state.m_60734_() instanceof PitcherCropBlock) {
			return state.m_61143_(PitcherCropBlock.f_276478_) == 4;
		}
		if (!state.m_204336_(BlockTags.f_13073_)) return false;
		for (var property : state.m_61147_()) {
			if (property instanceof IntegerProperty age && age.m_61708_().equals("age")) {
				return state.m_61143_(age).equals(Collections.max(age.m_6908_()));
			}
		}
		return false;
	}

	public static void onBlockChanged(Level level, BlockPos pos, BlockState before, BlockState after) {
		// Skips when level.f_46443_ is set, when nothing changed, or when the world no longer
		// holds after, so a stale notification cannot deplete soil.
		if (level.f_46443_ || before == after || !level.m_8055_(pos).equals(after)) return;
		// Fires when a mature crop becomes another block or falls back to an immature state of the
		// same block.
		if (matureCrop(before) && (!after.m_60713_(before.m_60734_()) || !matureCrop(after))) {
			consume(level, pos.m_7495_());
		}
		if ((before.m_60713_(Blocks.f_50186_) || before.m_60713_(Blocks.f_50133_))
			&& !after.m_60713_(before.m_60734_())) {
			for (var direction : Direction.Plane.HORIZONTAL) {
				var stem = pos.m_121945_(direction);
				var state = level.m_8055_(stem);
				// && binds tighter than ||, so a stem matches either as an attached stem whose
				// facing property points back at pos, or as a plain stem of this fruit whose
				// property is 7; either way the soil under the stem is consumed.
				if (state.m_60734_() instanceof AttachedStemBlock
					&& state.m_61143_(AttachedStemBlock.f_48830_) == direction.m_122424_()
					|| state.m_60734_() instanceof StemBlock grown && grown.m_57056_() == before.m_60734_()
					&& state.m_61143_(StemBlock.f_57013_) == 7) consume(level, stem.m_7495_());
			}
		}
	}

	private static void consume(Level level, BlockPos soil) {
		// Only the custom farmland is affected. It becomes Blocks.f_50093_ with property f_53243_
		// set to 7, written with flag 3 so neighbours and clients are updated.
		if (level.m_8055_(soil).m_60713_(LeafLitterContent.FARMLAND.get())) {
			level.m_7731_(soil, Blocks.f_50093_.m_49966_()
				.m_61124_(FarmBlock.f_53243_, 7), 3);
		}
	}
}
