// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.TemptGoal): a mob follows the nearest player within 10 blocks who holds its food.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Ingredient;

public class TemptGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private final Ingredient items;
    private Player player;

    public TemptGoal(Mob mob, double speed, Ingredient items, boolean canScare) {
        this.mob = mob;
        this.speed = speed;
        this.items = items;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        player = null;
        for (Player near : mob.m_9236_().m_6907_())
            if (near.m_20280_(mob) < 100 && (items.test(near.m_21205_()) || items.test(near.m_21206_()))
                    && (player == null || near.m_20280_(mob) < player.m_20280_(mob))) player = near;
        return player != null;
    }

    @Override public void m_8037_() {
        mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
        if (mob.m_20280_(player) < 6.25) mob.m_21573_().m_26573_(); else mob.m_21573_().m_5624_(player, speed);
    }

    @Override public void m_8041_() {
        player = null;
        mob.m_21573_().m_26573_();
    }
}
