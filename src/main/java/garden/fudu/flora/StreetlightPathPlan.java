package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns sampled lamp anchors into complete, rigidly anchored lamp constructions.
 * Each cluster of neighbouring samples of the same lamp is collapsed to one
 * anchor, and every lamp's geometry is emitted whole or not at all.
 */
public final class StreetlightPathPlan {
	/**
	 * One sample of a lamp at a path position. Angle is the lamp rotation in
	 * half-degree steps to build at the target.
	 */
	public record Sample(BlockPos source, BlockPos target, BlockState state,
			CompoundTag tag, int angle) {
		/** Derives the angle from the tag's saved angle and facing and the state's facing. */
		public Sample(BlockPos source, BlockPos target, BlockState state,
				CompoundTag tag) {
			// floorMod keeps the quarter-turn count in 0..3 when the facing moved backwards. For
			// example, saved 3 and now 0 gives 1, which adds 180.
			this(source, target, state, tag, StreetlightGeometry.normalize(
					tag.m_128451_("Angle") + Math.floorMod(
							frame(state.m_61143_(StreetlightBlock.FACING))
							- tag.m_128451_("SavedFacing"), 4) * 180));
		}
	}

	/** Block state and block entity tag for one position. */
	public record Cell(BlockState state, CompoundTag tag) {}

	/** Unmodifiable cells, number of lamps built and number of samples collapsed away. */
	public record Result(Map<BlockPos, Cell> cells, int lamps,
			int collapsedSamples) {}

	/** Quarter-turn index of a horizontal facing, north and non-horizontal being zero. */
	public static int frame(Direction direction) {
		return switch (direction) {
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> 0;
		};
	}

	/**
	 * Adds the facing difference and a continuous rotation to the source angle,
	 * rounded to half-degree steps.
	 */
	public static int pathAngle(int sourceAngle, int sourceFacing, int savedFacing,
			double radiansClockwise) {
		// NaN would round to 0, and infinities to an extreme long that the int cast wraps.
		// Non-finite input is therefore rejected rather than turned into a heading.
		if (!Double.isFinite(radiansClockwise)) {
			throw new IllegalArgumentException("Non-finite path rotation");
		}
		// The 1e-9 nudge lifts values a hair below a half step after the radian round trip, so
		// 12.5° still yields 25 steps.
		return StreetlightGeometry.normalize(sourceAngle
				+ Math.floorMod(sourceFacing - savedFacing, 4) * 180
				+ (int) Math.round(Math.toDegrees(radiansClockwise) * 2 + 1.0e-9));
	}

	/**
	 * Collapses each cluster of samples to the one nearest its centre, then
	 * builds each lamp whose geometry does not overlap an already built lamp.
	 * All cells of a lamp share one new identity.
	 */
	public static Result build(Collection<Sample> samples) {
		ArrayList<Sample> pending = new ArrayList<>(samples);
		// Sorting by packed position makes clustering and tie-breaking independent of input order.
		pending.sort(Comparator.comparingLong(s -> s.target().m_121878_()));
		ArrayList<Sample> unique = new ArrayList<>();
		while (!pending.isEmpty()) {
			Sample first = pending.remove(0);
			ArrayList<Sample> group = new ArrayList<>();
			group.add(first);
			// The group grows while it is scanned, so a chain of touching samples joins one
			// cluster even when its ends are far apart.
			for (int i = 0; i < group.size(); i++) {
				Sample around = group.get(i);
				for (Iterator<Sample> it = pending.iterator(); it.hasNext();) {
					Sample s = it.next();
					// Same source and block, same height, and horizontally
					// adjacent (diagonals included) to a group member.
					if (s.source.equals(first.source)
							&& s.state.m_60734_() == first.state.m_60734_()
							&& s.target.m_123342_() == around.target.m_123342_()
							&& Math.abs(s.target.m_123341_() - around.target.m_123341_()) <= 1
							&& Math.abs(s.target.m_123343_() - around.target.m_123343_()) <= 1) {
						group.add(s);
						it.remove();
					}
				}
			}
			double x = group.stream().mapToInt(s -> s.target.m_123341_()).average().orElseThrow();
			double z = group.stream().mapToInt(s -> s.target.m_123343_()).average().orElseThrow();
			// Stream.min keeps the first of equal distances. Two samples equally near the centre
			// therefore resolve to the earlier one in sort order.
			unique.add(group.stream().min(Comparator.comparingDouble(s ->
					Math.pow(s.target.m_123341_() - x, 2) + Math.pow(s.target.m_123343_() - z, 2)))
					.orElseThrow());
		}
		Map<BlockPos, Cell> out = new LinkedHashMap<>();
		int lamps = 0;
		// Lamps are placed in sorted order. A lamp that would cover any cell already emitted is
		// dropped whole, and it counts neither as a lamp nor as a collapsed sample.
		for (Sample sample : unique) {
			// Samples that are not styled streetlights produce nothing.
			if (!(sample.state.m_60734_() instanceof StreetlightBlock block)
					|| block.style < 0) continue;
			Direction facing = sample.state.m_61143_(StreetlightBlock.FACING);
			int angle = StreetlightGeometry.normalize(sample.angle);
			StreetlightGeometry.Plan plan = StreetlightGeometry.plan(block.style, angle);
			if (plan.cells().keySet().stream().map(sample.target::m_121955_)
					.anyMatch(out::containsKey)) continue;
			UUID identity = UUID.randomUUID();
			for (Map.Entry<BlockPos, StreetlightGeometry.Cell> entry
					: plan.cells().entrySet()) {
				BlockPos pos = sample.target.m_121955_(entry.getKey());
				// Only the zero offset gets the styled block; every other cell is a part block.
				BlockState state = (entry.getKey().equals(BlockPos.f_121853_)
						? Streetlights.block(block.style)
						: Streetlights.PART.get()).m_49966_()
						.m_61124_(LandscapeLights.MODE,
								sample.state.m_61143_(LandscapeLights.MODE))
						.m_61124_(StreetlightBlock.FACING, facing)
						.m_61124_(StreetlightBlock.LIT, entry.getValue().luminous());
				// Each cell gets its own copy, so neither the sample's tag nor other cells change.
				CompoundTag tag = sample.tag.m_6426_();
				tag.m_128359_("id", "fudu_flora:streetlight");
				tag.m_128405_("x", pos.m_123341_());
				tag.m_128405_("y", pos.m_123342_());
				tag.m_128405_("z", pos.m_123343_());
				// The sampled target is the lamp's root.
				tag.m_128356_("Root", sample.target.m_121878_());
				tag.m_128356_("OwnerOffset", sample.target.m_121996_(pos).m_121878_());
				tag.m_128356_("SavedAt", pos.m_121878_());
				tag.m_128405_("SavedFacing", frame(facing));
				tag.m_128405_("Style", block.style);
				tag.m_128405_("Angle", angle);
				tag.m_128362_("Identity", identity);
				tag.m_128405_("Revision", 0);
				out.put(pos, new Cell(state, tag));
			}
			lamps++;
		}
		// An empty input gives an empty map and zero counts.
		return new Result(Collections.unmodifiableMap(out), lamps,
				samples.size() - unique.size());
	}
}
