// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.Panda): the vanilla panda, which eats bamboo.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) { super(type, level); }

    /** isFood */
    @Override public boolean m_6898_(ItemStack stack) { return stack.m_150930_(Blocks.f_50571_.m_5456_()); }
    /** getBreedOffspring */
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20507_.m_20615_(level); }
}
