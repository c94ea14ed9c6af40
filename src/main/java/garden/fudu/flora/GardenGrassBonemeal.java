/*
 * Adds a chance to plant biome-dependent short flowers around a grass block when bonemeal is used
 * on it. use filters the event and calls scatter, which returns how many flowers
 * NaturalGardenPlants actually placed.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Bonemeal on grass may scatter a few biome flowers nearby. */
@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class GardenGrassBonemeal {
	public static int scatter(ServerLevel level, BlockPos grass, RandomSource random) {
		// Returns 0 at once unless the block is still f_50440_, the block above passes m_60795_,
		// and random.m_188503_(3) returns 0.
		if (!level.m_8055_(grass).m_60713_(Blocks.f_50440_)
			|| !level.m_8055_(grass.m_7494_()).m_60795_() || random.m_188503_(3) != 0) return 0;
		// A missing biome key gives an empty path, which is still passed to shortFlower.
		var biome = level.m_204166_(grass).m_203543_()
			.map(key -> key.m_135782_().m_135815_()).orElse("");
		int count = 0;
		// Makes at most 16 tries and stops after 2 placements. The column straight above the
		// centre is skipped, and each spot needs a loaded position, the same grass below and a
		// passing m_60795_.
		for (int i = 0; i < 16 && count < 2; i++) {
			int x = random.m_188503_(7) - 3, z = random.m_188503_(7) - 3;
			if (x == 0 && z == 0) continue;
			var place = grass.m_7918_(x, 1, z);
			if (!level.m_46805_(place) || !level.m_8055_(place.m_7495_()).m_60713_(Blocks.f_50440_)
				|| !level.m_8055_(place).m_60795_()) continue;
			var plant = new GardenPlantHabitats.Entry(GardenPlantHabitats.shortFlower(biome, random),
				GardenPlantHabitats.Kind.FLOWER, 1);
			if (NaturalGardenPlants.plant(level, place, plant, random)) count++;
		}
		return count;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void use(BonemealEvent event) {
		if (event.getResult() != Event.Result.DEFAULT
			|| !(event.getLevel() instanceof ServerLevel level)
			|| !event.getBlock().m_60713_(Blocks.f_50440_)) return;
		scatter(level, event.getPos(), level.f_46441_);
	}
}
