// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.AbstractSchoolingFish): a fish that swims in schools.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSchoolingFish extends AbstractFish {
    protected AbstractSchoolingFish(EntityType<? extends AbstractSchoolingFish> type, Level level) { super(type, level); }

    /** getMaxSchoolSize */
    public int m_6031_() { return 4; }
}
