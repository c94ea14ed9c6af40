// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Panda): the panda: bamboo is its food and tempts it, and it breeds only near bamboo.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) { super(type, level); }

    /**
     * Only two goals here; Minecraft's panda also panics, sits, rolls and strolls.
     */
    @Override protected void m_8099_() {
        f_21345_.m_25352_(2, new PandaBreedGoal(this, 1.0));
        f_21345_.m_25352_(4, new TemptGoal(this, 1.0, Ingredient.m_43929_(Items.f_41911_), false));
    }

    @Override public boolean m_6898_(ItemStack stack) { return stack.m_150930_(Items.f_41911_); }

    /**
     * Minecraft's cub inherits genes from both parents; this one gets none.
     */
    @Override public Panda m_142606_(ServerLevel level, AgeableMob partner) { return (Panda) m_6095_().m_20615_(level); }

    /** Breeding that also needs at least eight bamboo blocks near the panda. */
    static class PandaBreedGoal extends BreedGoal {
        private final Panda panda;

        PandaBreedGoal(Panda panda, double speed) {
            super(panda, speed);
            this.panda = panda;
        }

        @Override public boolean m_8036_() { return super.m_8036_() && canFindBamboo(); }

        private boolean canFindBamboo() {
            int found = 0;
            BlockPos at = panda.m_20183_();
            for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-8, -2, -8), at.m_7918_(8, 2, 8)))
                if (panda.m_9236_().m_8055_(pos).m_60713_(Blocks.f_50571_) && ++found >= 8) return true;
            return false;
        }
    }
}
