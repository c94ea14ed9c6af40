// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorItem): a piece of armour of one material for one slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    protected final Type type;
    protected final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.durability(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** getMaterial */
    public ArmorMaterial m_40401_() { return material; }
    /** getType */
    public Type getType() { return type; }
    /** getEquipmentSlot */
    public EquipmentSlot getEquipmentSlot() { return type.m_266308_(); }
    /** getDefense */
    public int m_40404_() { return material.m_7366_(type); }
    /** Forge: the texture of the worn armour, or null for the material's own */
    public String getArmorTexture(net.minecraft.world.item.ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }
        /** getSlot */
        public EquipmentSlot m_266308_() { return slot; }
        /** getName */
        public String m_266355_() { return name; }
    }
}
