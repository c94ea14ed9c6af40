/*
 * Provides a single-stack wand item that records a rectangular home area in its own tag and
 * assigns that area to Waterfowl and CountryCat entities. Two block clicks in one dimension store
 * Corner and then Area, laid out as min x, min z, max x, max z. Interacting with an animal copies
 * Area into its homeArea, but only after the dimension matches and the animal already stands
 * inside. contain pulls an animal that has drifted out back onto the boundary, and AreaGoal walks
 * a cat to random targets whose whole path stays inside.
 */
package garden.fudu.flora;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.registries.RegistryObject;

public final class PetControl extends Item {
    /**
     * Stays null until register() is called.
     */
    public static RegistryObject<Item> STICK;

    public static void register() {
        STICK = FuduFlora.ITEMS.register("pet_control_wand", PetControl::new);
    }

    private PetControl() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43723_() == null) {
            return InteractionResult.PASS;
        }
        // Returns before any tag edit when f_46443_ is set; the ServerLevel cast further down
        // relies on only the other branch reaching it.
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        CompoundTag tag = context.m_43722_().m_41784_();
        BlockPos target = context.m_8083_();
        // The dimension key is stored with the corner, so a corner picked in another dimension
        // starts a new selection instead of forming an area.
        String dimension = context.m_43725_().m_46472_().m_135782_().toString();
        // A stored corner in the same dimension completes the area; otherwise this click starts a new one.
        if (!context.m_43723_().m_6144_() && tag.m_128441_("Corner") && dimension.equals(tag.m_128461_("Dimension"))) {
            BlockPos corner = BlockPos.m_122022_(tag.m_128454_("Corner"));
            // Example: corner (10, 5) and target (3, 20) give {3, 5, 10, 20}, so the order of the
            // two clicks does not matter.
            int[] area = {
                    Math.min(corner.m_123341_(), target.m_123341_()),
                    Math.min(corner.m_123343_(), target.m_123343_()),
                    Math.max(corner.m_123341_(), target.m_123341_()),
                    Math.max(corner.m_123343_(), target.m_123343_())
            };
            // The subtraction is done in long so extreme coordinates cannot overflow; a span of
            // 127 means 128 blocks, so 0..127 passes and 0..128 is rejected.
            if ((long) area[2] - area[0] > 127 || (long) area[3] - area[1] > 127) {
                context.m_43723_().m_5661_(Component.m_237115_("message.fudu_flora.pet_too_large"),
                        true);
                return InteractionResult.FAIL;
            }
            // Corner is kept after completion, so each later click reuses it with the new target
            // and replaces Area.
            tag.m_128385_("Area", area);
            outline((ServerLevel) context.m_43725_(), area, target.m_123342_() + 1.1D);
            // The size is reported inclusive: {3, 5, 10, 20} is shown as 8 by 16.
            context.m_43723_().m_5661_(Component.m_237110_("message.fudu_flora.pet_area",
                    area[2] - area[0] + 1, area[3] - area[1] + 1), true);
        } else {
            // Starting a corner removes any old Area, so a stale area cannot be applied while a
            // new selection is half made.
            tag.m_128356_("Corner", target.m_121878_());
            tag.m_128359_("Dimension", dimension);
            tag.m_128473_("Area");
            context.m_43723_().m_5661_(Component.m_237110_("message.fudu_flora.pet_corner",
                    target.m_123341_(), target.m_123343_()), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity,
                                     InteractionHand hand) {
        if (entity instanceof GardenAnimals.Waterfowl bird) {
            return waterfowl(stack, player, bird);
        }
        if (entity instanceof GardenAnimals.CountryCat cat) {
            // Animals that fail the m_21830_ check get the pet_owner message. The result is FAIL
            // on both sides, but the message is sent only when f_46443_ is not set.
            if (!cat.m_21830_(player)) {
                if (!player.m_9236_().f_46443_) {
                    player.m_5661_(Component.m_237115_("message.fudu_flora.pet_owner"), true);
                }
                return InteractionResult.FAIL;
            }
            if (player.m_9236_().f_46443_) {
                return InteractionResult.SUCCESS;
            }
            // Clearing homeArea makes AreaGoal.m_8036_ false, so the area goal stops; the other
            // resets leave the cat with no action running.
            if (player.m_6144_()) {
                cat.homeArea = null;
                cat.m_21573_().m_26573_();
                cat.setAction(0, 0);
                cat.m_21839_(false);
                cat.m_21837_(false);
                player.m_5661_(Component.m_237115_("message.fudu_flora.pet_follow"), true);
                return InteractionResult.CONSUME;
            }
            CompoundTag tag = stack.m_41783_();
            // A missing tag gives an empty array, which fails the length test, so the
            // short-circuit keeps the tag from being read below.
            int[] area = tag == null ? new int[0] : tag.m_128465_("Area");
            if (area.length != 4 || !player.m_9236_().m_46472_().m_135782_().toString()
                    .equals(tag.m_128461_("Dimension"))) {
                player.m_5661_(Component.m_237115_("message.fudu_flora.pet_select_first"), true);
                return InteractionResult.FAIL;
            }
            // Requiring the cat to be inside already means contain() never has to snap it across a
            // distance onto the boundary.
            if (!inside(area, cat.m_20185_(), cat.m_20189_())) {
                player.m_5661_(Component.m_237115_("message.fudu_flora.pet_bring_inside"), true);
                return InteractionResult.FAIL;
            }
            // The cat keeps its own array, separate from the one read from the stack's tag.
            cat.homeArea = area.clone();
            cat.m_21573_().m_26573_();
            cat.setAction(0, 0);
            cat.m_21839_(false);
            cat.m_21837_(false);
            outline((ServerLevel) player.m_9236_(), area, cat.m_20186_() + 0.1D);
            player.m_5661_(Component.m_237115_("message.fudu_flora.pet_roam"), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Waterfowl skip the owner check; the m_36326_ result gates them instead, and the sneak branch
     * frees the bird.
     */
    private static InteractionResult waterfowl(ItemStack stack, Player player, GardenAnimals.Waterfowl bird) {
        if (!player.m_36326_()) {
            return InteractionResult.FAIL;
        }
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player.m_6144_()) {
            bird.homeArea = null;
            bird.m_21573_().m_26573_();
            player.m_5661_(Component.m_237115_("message.fudu_flora.bird_free"), true);
            return InteractionResult.CONSUME;
        }
        CompoundTag tag = stack.m_41783_();
        int[] area = tag == null ? new int[0] : tag.m_128465_("Area");
        // valid() also rejects reversed bounds and spans above 127, not just arrays of the wrong
        // length.
        if (!valid(area) || !player.m_9236_().m_46472_().m_135782_().toString()
                .equals(tag.m_128461_("Dimension"))) {
            player.m_5661_(Component.m_237115_("message.fudu_flora.pet_select_first"), true);
            return InteractionResult.FAIL;
        }
        if (!inside(area, bird.m_20185_(), bird.m_20189_())) {
            player.m_5661_(Component.m_237115_("message.fudu_flora.pet_bring_inside"), true);
            return InteractionResult.FAIL;
        }
        bird.homeArea = area.clone();
        bird.m_21573_().m_26573_();
        outline((ServerLevel) player.m_9236_(), area, bird.m_20186_() + 0.1D);
        player.m_5661_(Component.m_237115_("message.fudu_flora.bird_roam"), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Example: {3, 5, 10, 20} is valid, while {10, 5, 3, 20} fails because max x is below min x.
     */
    static boolean valid(int[] area) {
        return area != null && area.length == 4 && area[2] >= area[0] && area[3] >= area[1]
                && (long) area[2] - area[0] <= 127 && (long) area[3] - area[1] <= 127;
    }

    static void contain(GardenAnimals.Waterfowl bird) {
        if (bird.homeArea == null) {
            return;
        }
        int[] a = bird.homeArea;
        // The margin is half the body width plus 0.01. For a width of 0.6 it is 0.31, so x is kept
        // between a[0]+0.31 and a[2]+0.69, the same bounds used by inside().
        double block = bird.m_20205_() * 0.5D + 0.01D;
        double x = Mth.m_14008_(bird.m_20185_(), a[0] + block, a[2] + 1 - block);
        double z = Mth.m_14008_(bird.m_20189_(), a[1] + block, a[3] + 1 - block);
        // Acts only when the clamp moved the bird. It sets the position, passes zero for x and z
        // motion while keeping the current f_82480_, and stops the current path.
        if (x != bird.m_20185_() || z != bird.m_20189_()) {
            bird.m_6034_(x, bird.m_20186_(), z);
            bird.m_20334_(0.0D, bird.m_20184_().f_82480_, 0.0D);
            bird.m_21573_().m_26573_();
        }
    }

    /**
     * The 0.31/0.69 margins admit every block centre of the area. For {0, 0, 3, 3}, x runs from
     * 0.31 to 3.69, so the centres 0.5 through 3.5 all pass.
     */
    static boolean inside(int[] area, double x, double z) {
        return area != null && area.length == 4 && x >= area[0] + 0.31D && x <= area[2] + 0.69D
                && z >= area[1] + 0.31D && z <= area[3] + 0.69D;
    }

    private static void outline(ServerLevel level, int[] area, double y) {
        // Draws 17 evenly spaced particles along each of the four edges. The far edges sit at
        // max+1, so the outline covers whole blocks: {0, 0, 9, 9} steps x by 0.625 from 0 to 10.
        for (int i = 0; i <= 16; i++) {
            double x = area[0] + (area[2] + 1 - area[0]) * i / 16.0D;
            double z = area[1] + (area[3] + 1 - area[1]) * i / 16.0D;
            for (double side : new double[] {area[1], area[3] + 1}) {
                level.m_8767_(ParticleTypes.f_123810_, x, y, side, 1, 0, 0, 0, 0);
            }
            for (double side : new double[] {area[0], area[2] + 1}) {
                level.m_8767_(ParticleTypes.f_123810_, side, y, z, 1, 0, 0, 0, 0);
            }
        }
    }

    static void contain(GardenAnimals.CountryCat cat) {
        if (cat.homeArea == null) {
            return;
        }
        int[] a = cat.homeArea;
        // Uses fixed margins that match a 0.6-wide body, unlike the width-based margin in the
        // waterfowl version.
        double x = Mth.m_14008_(cat.m_20185_(), a[0] + 0.31D, a[2] + 0.69D);
        double z = Mth.m_14008_(cat.m_20189_(), a[1] + 0.31D, a[3] + 0.69D);
        if (x != cat.m_20185_() || z != cat.m_20189_()) {
            cat.m_6034_(x, cat.m_20186_(), z);
            cat.m_20334_(0.0D, cat.m_20184_().f_82480_, 0.0D);
            cat.m_21573_().m_26573_();
        }
    }

    /**
     * Claims the MOVE flag so that other goals needing movement cannot run at the same time as
     * this one.
     */
    static final class AreaGoal extends Goal {
        private final GardenAnimals.CountryCat cat;
        private long nextMove;
        private boolean wandered;

        AreaGoal(GardenAnimals.CountryCat cat) {
            this.cat = cat;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        public boolean m_8036_() {
            // Runs only while a home area is set and no player encounter is pending. The toy state
            // and requested toy action must both be clear, and m_21827_ and m_27593_ must be
            // false.
            return cat.homeArea != null && (cat.playerEncounters == null || !cat.playerEncounters.pending()) && !cat.m_21827_()
                    && !cat.m_27593_() && !cat.toyPlaying && cat.requestedToyAction == 0;
        }

        public boolean m_8045_() {
            // Continues under exactly the start conditions, so clearing homeArea or starting toy
            // play ends the goal at the next check.
            return m_8036_();
        }

        public void m_8056_() {
            cat.m_21573_().m_26573_();
            // The first move waits 40 units of m_46467_ after the goal starts.
            nextMove = cat.m_9236_().m_46467_() + 40L;
            wandered = false;
        }

        public void m_8041_() {
            cat.m_21573_().m_26573_();
        }

        public void m_8037_() {
            // Waits until no action is playing, m_26571_ reports the current path done, and
            // nextMove has been reached.
            if (cat.action() != 0 || !cat.m_21573_().m_26571_()
                    || cat.m_9236_().m_46467_() < nextMove) {
                return;
            }
            // Schedules the next attempt 60 to 139 units later, from 60 plus a random 0 to 79.
            nextMove = cat.m_9236_().m_46467_() + 60L + cat.m_217043_().m_188503_(80);
            // After at least one walk, one attempt in three plays an idle action lasting 90 to 124
            // instead of moving.
            if (wandered && cat.canIdleAction() && cat.m_217043_().m_188503_(3) == 0) {
                cat.setAction(cat.chooseIdleAction(), 90 + cat.m_217043_().m_188503_(35));
                return;
            }
            int[] area = cat.homeArea;
            // Only accept a nearby target whose whole path stays inside the home area.
            for (int attempt = 0; attempt < 8; attempt++) {
                // Picks an offset of -6 to +6 and clamps it to the area. For a cat at x=100 in an
                // area spanning x 95..98, the candidate always lands in 95..98.
                int x = Mth.m_14045_(cat.m_20183_().m_123341_() + cat.m_217043_().m_188503_(13) - 6, area[0], area[2]);
                int z = Mth.m_14045_(cat.m_20183_().m_123343_() + cat.m_217043_().m_188503_(13) - 6, area[1], area[3]);
                BlockPos target = new BlockPos(x, cat.m_20183_().m_123342_(), z);
                // Skips the cat's own block and any target that fails m_46805_.
                if (target.equals(cat.m_20183_()) || !cat.m_9236_().m_46805_(target)) {
                    continue;
                }
                Path path = cat.m_21573_().m_7864_(target, 0);
                if (path == null) {
                    continue;
                }
                boolean inside = true;
                // Checks each node at its block centre; one node outside rejects the path. If all
                // 8 attempts fail, nothing moves until nextMove.
                for (int i = 0; i < path.m_77398_(); i++) {
                    Node node = path.m_77375_(i);
                    if (!PetControl.inside(area, node.f_77271_ + 0.5D, node.f_77273_ + 0.5D)) {
                        inside = false;
                        break;
                    }
                }
                if (inside) {
                    // Follows the accepted path at speed 0.8, and marks wandered so idle actions
                    // become possible.
                    cat.m_21573_().m_26536_(path, 0.8D);
                    wandered = true;
                    return;
                }
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.fudu_flora.pet_control"));
    }
}
