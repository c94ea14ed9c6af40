/*
 * A flower block parameterised by a species name and a flowering flag. Its bonemeal checks always
 * pass, and its scheduled tick defers to GardenPlantPhysics.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Bonemeal drops a copy while flowering; otherwise it hands over to GardenBloom. */
public class GardenFlowerBlock extends FlowerBlock implements BonemealableBlock {
	/**
	 * Passed unchanged to GardenBloom.change when a non-flowering instance is bonemealed.
	 */
	private final String species;
	/**
	 * Fixed per block instance, so flowering and non-flowering variants must be separate blocks.
	 */
	private final boolean flowering;

	/**
	 * Each scheduled tick only runs GardenPlantPhysics.check.
	 */
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		GardenPlantPhysics.check(state, level, pos);
	}

	public GardenFlowerBlock(String species, boolean flowering) {
		// Properties are copied from Blocks.f_50112_; the effect and the 5 go to the FlowerBlock
		// constructor as given.
		super(MobEffects.f_19618_, 5,
			BlockBehaviour.Properties.m_60926_(Blocks.f_50112_));
		this.species = species;
		this.flowering = flowering;
	}

	/**
	 * Both checks return true in every case, so every bonemeal use on this block reaches m_214148_
	 * on the server level.
	 */
	@Override public boolean m_7370_(LevelReader level, BlockPos pos,
			BlockState state, boolean client) {
		return true;
	}

	@Override public boolean m_214167_(Level level, RandomSource random,
			BlockPos pos, BlockState state) {
		return true;
	}

	@Override public void m_214148_(ServerLevel level, RandomSource random,
			BlockPos pos, BlockState state) {
		if (flowering) {
			m_49840_(level, pos, new ItemStack(this));
		} else {
			GardenBloom.change(level, pos, species, true);
		}
	}
}
