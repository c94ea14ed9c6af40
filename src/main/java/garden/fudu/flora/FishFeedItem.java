/*
 * Throws fish feed pellets when used, and feed decides whether a goldfish can be fed now, healing
 * it when it can.
 */
package garden.fudu.flora;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FishFeedItem extends Item {
    public FishFeedItem() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server spawns the pellet. It starts half a block ahead along the look x and z,
        // 0.15 below eye height, moving at a quarter of the look vector plus 0.05 upward.
        if (!level.f_46443_) {
            Vec3 look = player.m_20154_();
            FishFeedPellet food = new FishFeedPellet(level, player.m_20185_()
                    + look.f_82479_ * .5, player.m_20188_() - .15, player.m_20189_()
                    + look.f_82481_ * .5);
            food.m_20256_(look.m_82490_(.25).m_82520_(0, .05, 0));
            level.m_7967_(food);
            // Creative players keep the stack, and every player gets an 8-tick cooldown on the
            // item.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_36335_().m_41524_(this, 8);
        }
        // Reports success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    static boolean feed(GardenAnimals.Goldfish fish) {
        // Allows one feeding per 200 game ticks per fish, so a fish fed at tick 1000 returns true
        // again only from tick 1200. Each feeding heals 2 health, and on the server it shows 4
        // particles.
        if (fish.m_9236_().m_46467_() < fish.nextFeedTime) {
            return false;
        }
        fish.nextFeedTime = fish.m_9236_().m_46467_() + 200L;
        fish.m_5634_(2F);
        if (fish.m_9236_() instanceof ServerLevel l) {
            l.m_8767_(ParticleTypes.f_123748_, fish.m_20185_(), fish.m_20186_() + .15,
                    fish.m_20189_(), 4, .12, .08, .12, 0);
        }
        return true;
    }
}
