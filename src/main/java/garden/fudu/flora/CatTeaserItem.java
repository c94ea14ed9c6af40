/*
 * Implements a cat teaser item that keeps a selected action number from 0 to 8 under the stack tag
 * key "Action" and passes that action to a CountryCat, where PlayGoal plays it out. Using the
 * item, whether in the air or on a block, advances the selection. Using it on a cat that passes
 * m_21830_ for the player writes requestedToyAction, toyOwner and toyDeadline onto the cat.
 * PlayGoal reads those fields: it starts only while a request is pending and the owner is close
 * enough and holding a teaser, consumes the request when it starts, and keeps toyOwner when it
 * stops only if a newer request is already waiting.
 */
package garden.fudu.flora;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class CatTeaserItem extends Item {
    /**
     * Filled by register(); PlayGoal.available calls TEASER.get(), so register() has to run before
     * any cat evaluates its goal.
     */
    public static RegistryObject<Item> TEASER;

    public static void register() {
        TEASER = FuduFlora.ITEMS.register("cat_teaser", CatTeaserItem::new);
    }

    private CatTeaserItem() {
        super(new Item.Properties().m_41487_(1));
    }

    static int selection(ItemStack stack) {
        // floorMod keeps any stored value inside 0..8, including negative or oversized ones: a
        // stored -1 reads as 8 and a stored 13 reads as 4.
        return Math.floorMod(stack.m_41784_().m_128451_("Action"), 9);
    }

    static Component actionName(int action) {
        return Component.m_237115_("action.fudu_flora.cat." + action);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // Advances the selection and wraps around, so 8 becomes 0. This only happens when
            // f_46443_ is false, so the stored value changes in one place only.
            int action = (selection(stack) + 1) % 9;
            stack.m_41784_().m_128405_("Action", action);
            player.m_5661_(Component.m_237110_("message.fudu_flora.teaser_select", actionName(action)), true);
            player.m_36335_().m_41524_(this, 5);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Using the item on a block takes the same path as using it in the air and also advances
        // the selection. Without a player in the context it returns PASS.
        return context.m_43723_() == null
                ? InteractionResult.PASS
                : m_7203_(context.m_43725_(), context.m_43723_(), context.m_43724_()).m_19089_();
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity,
            InteractionHand hand) {
        if (!(entity instanceof GardenAnimals.CountryCat cat)) return InteractionResult.PASS;
        // A cat that fails m_21830_ for this player rejects the teaser, and the message is sent
        // only from the side where f_46443_ is false.
        if (!cat.m_21830_(player)) {
            if (!player.m_9236_().f_46443_)
                player.m_5661_(Component.m_237115_("message.fudu_flora.pet_owner"), true);
            return InteractionResult.FAIL;
        }
        // When f_46443_ is true the method returns SUCCESS before any checks, so every step below
        // runs only on the other side.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Uses the same 36.0 limit as PlayGoal.available, so a request accepted here is not
        // dropped by the goal on distance alone.
        if (!safe(cat) || cat.m_20280_(player) > 36.0D) {
            player.m_5661_(Component.m_237115_("message.fudu_flora.teaser_wait"), true);
            return InteractionResult.FAIL;
        }
        int action = selection(stack);
        // A selection of 0 does not get stored as a request. The cat's chooseIdleAction result is
        // used instead, which keeps requestedToyAction nonzero so that PlayGoal sees it.
        if (action == 0) action = cat.chooseIdleAction();
        cat.m_21839_(false);
        cat.m_21837_(false);
        cat.m_21573_().m_26573_();
        cat.m_20334_(0.0D, cat.m_20184_().f_82480_, 0.0D);
        cat.requestedToyAction = action;
        cat.toyOwner = player.m_20148_();
        // The request stays valid for 20 game ticks. If PlayGoal.m_8036_ still finds the cat
        // unavailable at or after that time, it discards the request.
        cat.toyDeadline = cat.m_9236_().m_46467_() + 20L;
        player.m_5661_(Component.m_237110_("message.fudu_flora.teaser_play", actionName(action)), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Conditions shared by the request check above and by PlayGoal.available. Any one of them
     * failing blocks play or ends it.
     */
    private static boolean safe(GardenAnimals.CountryCat cat) {
        return cat.m_6084_()
                && cat.m_20096_()
                && !cat.m_20072_()
                && !cat.m_20077_()
                && !cat.m_27593_()
                && !cat.m_28164_()
                && cat.m_5448_() == null
                && cat.f_20916_ == 0
                && !cat.m_21523_();
    }

    static final class PlayGoal extends Goal {
        private final GardenAnimals.CountryCat cat;

        PlayGoal(GardenAnimals.CountryCat cat) {
            this.cat = cat;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private Player owner() {
            // Returns null both when no owner is recorded and when the lookup by UUID finds no
            // player in this level.
            return cat.toyOwner == null ? null : cat.m_9236_().m_46003_(cat.toyOwner);
        }

        /**
         * On top of safe(), this also requires m_21827_ to be false and the owner to be within the
         * 36.0 limit with a teaser in either hand.
         */
        private boolean available() {
            Player player = owner();
            return safe(cat)
                    && !cat.m_21827_()
                    && player != null
                    && cat.m_20280_(player) <= 36.0D
                    && (player.m_21205_().m_150930_(TEASER.get())
                    || player.m_21206_().m_150930_(TEASER.get()));
        }

        @Override
        public boolean m_8036_() {
            if (cat.requestedToyAction == 0) return false;
            if (!available()) {
                if (Boolean.getBoolean("fudu.worldTest")) {
                    var owner = owner();
                    System.out.println("FUDU_TEASER_WAIT ground=" + cat.m_20096_() + " sitting=" + cat.m_21827_()
                            + " lying=" + cat.m_28164_() + " hurt=" + cat.f_20916_ + " water=" + cat.m_20072_()
                            + " owner=" + (owner != null) + " main=" + (owner == null ? "none" : owner.m_21205_()));
                }
                // A pending request survives unavailable ticks until toyDeadline passes and is
                // only then cleared, which gives the cat time to become available.
                if (cat.m_9236_().m_46467_() >= cat.toyDeadline) cat.requestedToyAction = 0;
                return false;
            }
            return true;
        }

        @Override
        public void m_8056_() {
            cat.toyPlaying = true;
            cat.m_21573_().m_26573_();
            // Action 4 runs with a length of 65 and every other action with 100. Clearing the
            // request right after marks it as consumed, which m_8045_ depends on.
            cat.setAction(cat.requestedToyAction, cat.requestedToyAction == 4 ? 65 : 100);
            cat.requestedToyAction = 0;
        }

        @Override
        public boolean m_8045_() {
            // A new request arriving mid-play makes requestedToyAction nonzero, which ends this
            // run so that m_8036_ can start the new one.
            return cat.toyPlaying && cat.action() != 0 && cat.actionTime() > 0
                    && cat.requestedToyAction == 0 && available();
        }

        @Override
        public void m_8037_() {
            cat.m_21573_().m_26573_();
        }

        @Override
        public void m_8041_() {
            if (Boolean.getBoolean("fudu.worldTest")) {
                System.out.println("FUDU_TEASER_STOP action=" + cat.action() + " ground=" + cat.m_20096_()
                        + " idle=" + cat.canIdleAction() + " available=" + available());
            }
            cat.toyPlaying = false;
            cat.setAction(0, 0);
            // toyOwner is kept when a newer request is waiting, because owner() needs it to
            // validate that request.
            if (cat.requestedToyAction == 0) cat.toyOwner = null;
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first line shows the current selection, read through the same floorMod
        // normalisation.
        tooltip.add(Component.m_237110_("tooltip.fudu_flora.teaser_action", actionName(selection(stack))));
        tooltip.add(Component.m_237115_("tooltip.fudu_flora.teaser"));
    }
}
