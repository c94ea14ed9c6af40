/*
 * Builds a grid of lamps for a performance run, but only when the fudu.streetlightPerfTest system
 * property is set. tick returns early until PackagedWorldCheck.testsFinished() is true and at
 * least one player is online. It then sets the time and weather, clears dropped items and earlier
 * lamps, and lays a floor. It then places the lamps and moves the first player into spectator mode
 * above them. ready makes every later tick return immediately.
 */
package garden.fudu.flora;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds a fixed grid of lamps for performance measurement when enabled by
 * system property.
 */
public final class StreetlightPerfDemo {
	/**
	 * tick rejects any count outside 1 to 144.
	 */
	public static final int COUNT =
			Integer.getInteger("fudu.streetlightPerfCount", 64);
	/**
	 * Position of the first lamp; the floor extends 7 blocks before it on both horizontal axes.
	 */
	public static final BlockPos ORIGIN = new BlockPos(60008, 180, 60008);
	public static final int STYLE =
			Integer.getInteger("fudu.streetlightPerfStyle", 0);
	/**
	 * Set only after a full build succeeds, so a build that throws is tried again on the next
	 * tick.
	 */
	public static volatile boolean ready;

	public static void tick(MinecraftServer server) {
		if (!Boolean.getBoolean("fudu.streetlightPerfTest") || ready
				|| !PackagedWorldCheck.testsFinished()
				|| server.m_6846_().m_11314_().isEmpty()) return;
		ServerLevel level = server.m_129783_();
		level.m_8615_(18000);
		level.m_8606_(6000, 0, false, false);
		((GameRules.IntegerValue) level.m_46469_().m_46170_(GameRules.f_46143_))
				.m_151489_(0, server);
		// Item entities are collected first and removed afterwards, rather than during iteration
		// over the level's entities.
		ArrayList<Entity> drops = new ArrayList<>();
		for (Entity entity : level.getAllEntities()) {
			if (entity instanceof ItemEntity) drops.add(entity);
		}
		drops.forEach(Entity::m_146870_);
		// 144 is the 12 by 12 grid of slots that the clearing loop below covers.
		if (COUNT < 1 || COUNT > 144) throw new IllegalArgumentException(
				"Invalid private benchmark size");
		// Side of the smallest square that holds COUNT lamps: 64 gives 8 and 65 gives 9.
		int side = (int) Math.ceil(Math.sqrt(COUNT));
		for (int x = 0; x < 12; x++) for (int z = 0; z < 12; z++) {
				BlockPos p = ORIGIN.m_7918_(x * 8, 0, z * 8);
				if (level.m_7702_(p) instanceof StreetlightEntity old
						&& old.isRoot()) {
					StreetlightStructure.remove(level, old, false);
				}
			}
		// The floor runs from 7 blocks before the first lamp to 7 blocks past the last one, and
		// each column's chunk is loaded before the block under lamp height is set.
		for (int x = -7; x < side * 8; x++) {
			for (int z = -7; z < side * 8; z++) {
				BlockPos p = ORIGIN.m_7918_(x, 0, z);
				level.m_8602_(p.m_123341_() >> 4, p.m_123343_() >> 4, true);
				level.m_7731_(p.m_7495_(), Blocks.f_50470_.m_49966_(), 2);
			}
		}
		for (int i = 0; i < COUNT; i++) {
			// Lamps fill rows of length side, 8 blocks apart, so with side 8 lamp 10 sits 16 east
			// and 8 south of ORIGIN.
			BlockPos p = ORIGIN.m_7918_((i % side) * 8, 0, (i / side) * 8);
			// Stress mode gives each lamp a different angle, 5 steps apart; otherwise the angles
			// cycle through eight values 90 steps apart.
			int base = Boolean.getBoolean("fudu.streetlightRebuildStress")
					? i * 5 : (i % 8) * 90;
			if (!StreetlightStructure.place(level, p, STYLE, base, null,
					new ItemStack(Streetlights.block(STYLE)), Direction.UP)) {
				throw new IllegalStateException("Performance fixture blocked");
			}
		}
		ServerPlayer target = server.m_6846_().m_11314_().get(0);
		target.m_143403_(GameType.SPECTATOR);
		// Centres the player over the grid on x, 12 blocks above it and 20 blocks north of ORIGIN.
		target.m_8999_(level, ORIGIN.m_123341_() + (side - 1) * 4, ORIGIN.m_123342_() + 12,
				ORIGIN.m_123343_() - 20, 0, 12);
		ready = true;
		System.out.println("FUDU_STREETLIGHT_PERF_READY lamps=" + COUNT
				+ " style=" + Streetlights.IDS[STYLE]);
	}
}
