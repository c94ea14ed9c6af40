// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.monster.Zombie): the vanilla zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Has no goals, unlike Minecraft's zombie.
 */
public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }
}
