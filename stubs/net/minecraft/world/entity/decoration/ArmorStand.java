// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.decoration.ArmorStand): an armour stand, which blocks building where it stands.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(EntityType.ARMOR_STAND, level);
        m_6034_(x, y, z);
    }
}
