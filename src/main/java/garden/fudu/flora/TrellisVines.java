/*
 * Holds the shared growth logic for trellis pieces: planting a species into a frame, spreading it
 * upward, sideways and down onto hanging vines, toggling bloom, and dropping hanging wisteria. A
 * plant lives as the PLANT, BLOOM and REACH properties of a TrellisBlock state, with REACH
 * counting steps from where it was planted, capped at 12. TrellisBlock forwards random ticks and
 * bone meal to randomTick and bonemeal, which drive grow and flowers. enterFrom and moveOntoFrame
 * carry a ClimbingGardenBlock vine onto a neighbouring frame.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class TrellisVines {
    /**
     * The key is the value stored in the block state and the string compared against species names
     * throughout this class.
     */
    public enum Plant implements StringRepresentable {
        NONE("none"),
        WISTERIA("wisteria"),
        ROSE("climbing_rose"),
        TRUMPET("trumpet_vine");

        public final String key;

        Plant(final String key) {
            this.key = key;
        }

        @Override
        public String m_7912_() {
            return this.key;
        }

        /**
         * A linear lookup by key; an unknown key, or null, gives NONE rather than an error.
         */
        public static Plant of(final String key) {
            for (final Plant plant : values()) {
                if (plant.key.equals(key)) {
                    return plant;
                }
            }
            return NONE;
        }
    }

    public static final EnumProperty<Plant> PLANT = EnumProperty.m_61587_("climber", Plant.class);
    public static final BooleanProperty BLOOM = ClimbingGardenBlock.BLOOM;
    public static final IntegerProperty REACH = ClimbingGardenBlock.REACH;

    public static boolean planted(final BlockState state) {
        // The block type is checked first, so PLANT is only read from states that have it.
        return state.m_60734_() instanceof TrellisBlock && state.m_61143_(PLANT) != Plant.NONE;
    }

    public static boolean matches(final BlockState state, final String species) {
        // For example, a planted ROSE state matches "climbing_rose", not "rose".
        return planted(state) && state.m_61143_(PLANT).key.equals(species);
    }

    /**
     * Plants without bloom.
     */
    public static boolean attach(final Level level, final BlockPos pos, final String species, final int reach) {
        return attach(level, pos, species, reach, false);
    }

    public static boolean attach(final Level level, final BlockPos pos, final String species, final int reach,
            final boolean bloom) {
        // Refuses unloaded positions, positions outside the height limits, and any reach past 12,
        // so every chain of +1 steps stops at 12.
        if (!level.m_46805_(pos) || level.m_151570_(pos) || reach > 12) {
            return false;
        }
        final BlockState state = level.m_8055_(pos);
        // Only an empty trellis can take a plant; an occupied one returns false, even if it holds
        // the same species.
        if (!(state.m_60734_() instanceof TrellisBlock) || state.m_61143_(PLANT) != Plant.NONE) {
            return false;
        }
        level.m_7731_(
                pos,
                state.m_61124_(PLANT, Plant.of(species)).m_61124_(BLOOM, bloom).m_61124_(REACH, reach),
                3
        );
        return true;
    }

    /**
     * Gives a three-way answer. It returns null when the vine has no frame to enter: a ceiling
     * vine, or no trellis in the directions checked. Otherwise it returns whether the move or
     * planting happened.
     */
    public static Boolean enterFrom(final ServerLevel level, final BlockPos vine, final BlockState state) {
        final AttachFace face = state.m_61143_(ClimbingGardenBlock.FACE);
        if (face == AttachFace.CEILING) {
            return null;
        }
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            // A wall vine looks only in the direction it faces; a floor vine tests every
            // horizontal side.
            if (face == AttachFace.WALL && direction != state.m_61143_(ClimbingGardenBlock.FACING)) {
                continue;
            }
            final BlockPos frame = vine.m_121945_(direction);
            if (!(level.m_8055_(frame).m_60734_() instanceof TrellisBlock)) {
                continue;
            }
            // Wall vines are moved onto the frame and removed. A floor vine stays where it is and
            // plants a copy one step further, at its reach plus one.
            if (face == AttachFace.WALL) {
                return moveOntoFrame(level, vine, frame, state);
            }
            // Returns at the first trellis found, so a failed attach there ends the search without
            // trying the other sides.
            return attach(
                    level,
                    frame,
                    ((ClimbingGardenBlock) state.m_60734_()).species,
                    state.m_61143_(REACH) + 1,
                    state.m_61143_(BLOOM)
            );
        }
        return null;
    }

    /**
     * Moves a wall vine's plant onto the frame, keeping its reach unchanged, then removes the vine
     * block.
     */
    private static boolean moveOntoFrame(final ServerLevel level, final BlockPos vine, final BlockPos frame,
            final BlockState state) {
        final String species = ((ClimbingGardenBlock) state.m_60734_()).species;
        // A frame that already holds the same species is reused as it is. Otherwise it must accept
        // a fresh attach, which fails if it holds a different species.
        if (!matches(level.m_8055_(frame), species)
                && !attach(level, frame, species, state.m_61143_(REACH))) {
            return false;
        }
        // Read again because attach may have just changed the frame.
        final BlockState frameState = level.m_8055_(frame);
        // Bloom is ORed, so a blooming vine makes the frame bloom but never clears a bloom already
        // there.
        level.m_7731_(
                frame,
                frameState.m_61124_(BLOOM, frameState.m_61143_(BLOOM) || state.m_61143_(BLOOM)),
                3
        );
        // The vine is removed only after the frame holds the plant, so a failed move leaves the
        // vine in place.
        level.m_7471_(vine, false);
        // Lets a blooming wisteria that landed on a roof drop a hanging block at once.
        flowers(level, frame, level.m_8055_(frame));
        return true;
    }

    /**
     * Tries one growth step and reports whether anything changed. The attempts run in order: a
     * roof moves its plant down, then the plant climbs up, then it hangs from a neighbouring roof,
     * then it spreads sideways.
     */
    public static boolean grow(final ServerLevel level, final BlockPos pos, final BlockState state,
            final RandomSource r) {
        if (!planted(state)) {
            return false;
        }
        final TrellisBlock trellis = (TrellisBlock) state.m_60734_();
        final String species = state.m_61143_(PLANT).key;
        // Each new frame or vine gets one more than the current reach. A roof's plant that moves to
        // a vine hung below it keeps the current reach instead.
        final int reach = state.m_61143_(REACH) + 1;
        final ClimbingGardenBlock garden = (ClimbingGardenBlock) GardenExpansion.VINES.get(species).get();
        // A roof only hands its plant down. Once the vine below is hung, the roof is cleared back
        // to empty.
        if (trellis.part.equals("roof")) {
            if (!garden.hang(level, pos.m_7495_(), state.m_61143_(REACH), state.m_61143_(BLOOM))) {
                return false;
            }
            level.m_7731_(pos, state.m_61124_(PLANT, Plant.NONE).m_61124_(BLOOM, false).m_61124_(REACH, 0), 3);
            return true;
        }
        // Non-roof parts stop at 12, since reach + 1 would then pass attach's cap.
        if (state.m_61143_(REACH) >= 12) {
            return false;
        }
        final BlockState above = level.m_8055_(pos.m_7494_());
        // Climbs straight up onto any piece that is not a roof; if that piece is already planted,
        // attach fails and the other options are tried.
        if (above.m_60734_() instanceof TrellisBlock target
                && !target.part.equals("roof")
                && attach(level, pos.m_7494_(), species, reach, state.m_61143_(BLOOM))) {
            return true;
        }
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            final BlockPos side = pos.m_121945_(direction);
            // For each side whose upper neighbour is a roof, hangs a vine in that side cell, just
            // under the roof.
            if (level.m_8055_(side.m_7494_()).m_60734_() instanceof TrellisBlock roof
                    && roof.part.equals("roof")
                    && garden.hang(level, side, reach, state.m_61143_(BLOOM))) {
                return true;
            }
        }
        final List<Direction> choices = new ArrayList<>();
        if (trellis.part.equals("roof")) {
            for (final Direction direction : Direction.Plane.HORIZONTAL) {
                choices.add(direction);
            }
        } else if (trellis.part.equals("beam")) {
            final Direction.Axis axis = state.m_61143_(RotatedPillarBlock.f_55923_);
            choices.add(axis == Direction.Axis.X ? Direction.EAST : Direction.NORTH);
            choices.add(choices.get(0).m_122424_());
        } else {
            // A post spreads only onto a neighbouring beam lying along the direction of travel, so
            // it reaches a beam's end but not its side.
            for (final Direction direction : Direction.Plane.HORIZONTAL) {
                final BlockState side = level.m_8055_(pos.m_121945_(direction));
                if (side.m_60734_() instanceof TrellisBlock beam
                        && beam.part.equals("beam")
                        && side.m_61143_(RotatedPillarBlock.f_55923_) == direction.m_122434_()) {
                    choices.add(direction);
                }
            }
        }
        if (!choices.isEmpty()) {
            // Rotating by a random amount picks which choice is tried first while keeping the
            // cyclic order; [east, west] rotated by 1 becomes [west, east].
            Collections.rotate(choices, r.m_188503_(choices.size()));
        }
        for (final Direction direction : choices) {
            final BlockPos target = pos.m_121945_(direction);
            final BlockState targetState = level.m_8055_(target);
            if (trellis.part.equals("roof")
                    && (!(targetState.m_60734_() instanceof TrellisBlock roof) || !roof.part.equals("roof"))) {
                continue;
            }
            // Only beams and posts take a sideways step, and the first one that accepts ends the
            // call.
            if (targetState.m_60734_() instanceof TrellisBlock
                    && !((TrellisBlock) targetState.m_60734_()).part.equals("roof")
                    && attach(level, target, species, reach, state.m_61143_(BLOOM))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for blooming wisteria on a roof, the one case that drops hanging blocks.
     */
    public static boolean hangingSource(final BlockState state) {
        return matches(state, "wisteria")
                && ((TrellisBlock) state.m_60734_()).part.equals("roof")
                && state.m_61143_(BLOOM);
    }

    public static boolean flowers(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // Places only into air, so repeated calls never overwrite what is already below.
        if (!hangingSource(state) || !level.m_8055_(pos.m_7495_()).m_60795_()) {
            return false;
        }
        level.m_7731_(pos.m_7495_(), GardenExpansion.WISTERIA_HANGING.get().m_49966_(), 3);
        return true;
    }

    public static void randomTick(final ServerLevel level, final BlockPos pos, BlockState state, final RandomSource r) {
        // Nothing happens unless the brightness at the position is at least 7.
        if (!planted(state) || level.m_46803_(pos) < 7) {
            return;
        }
        // Bloom flips with a 1-in-20 chance when not blooming and a 1-in-64 chance when blooming.
        if (r.m_188503_(state.m_61143_(BLOOM) ? 64 : 20) == 0) {
            state = state.m_61124_(BLOOM, !state.m_61143_(BLOOM));
            level.m_7731_(pos, state, 3);
        }
        // Uses the updated state, so a roof that has just started blooming can drop wisteria on
        // the same tick.
        flowers(level, pos, state);
        // Growth is tried on one tick in six, after bloom has been settled.
        if (r.m_188503_(6) == 0) {
            grow(level, pos, state, r);
        }
    }

    public static void bonemeal(final ServerLevel level, final BlockPos pos, BlockState state, final RandomSource r) {
        // The first bone meal only starts blooming; once the plant is blooming, later uses go to
        // the species' vine block to feed its tips.
        if (!state.m_61143_(BLOOM)) {
            state = state.m_61124_(BLOOM, true);
            level.m_7731_(pos, state, 3);
            flowers(level, pos, state);
        } else {
            ((ClimbingGardenBlock) GardenExpansion.VINES.get(state.m_61143_(PLANT).key).get()).feedTips(level, pos, r);
        }
    }
}
