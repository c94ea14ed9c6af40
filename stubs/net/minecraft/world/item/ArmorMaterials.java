// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ArmorMaterials): the vanilla armour materials the mod names.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * Only IRON is defined in this stub; Minecraft's enum also has leather, chainmail, gold,
     * diamond, turtle and netherite materials.
     */
    IRON("iron", 15, new int[]{13, 15, 16, 11}, new int[]{2, 5, 6, 2}, 9, 0F, 0F);

    private final String name;
    private final int durabilityMultiplier;
    private final int[] baseDurability;
    private final int[] defense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int multiplier, int[] baseDurability, int[] defense, int enchantment, float toughness, float knockback) {
        this.name = name;
        this.durabilityMultiplier = multiplier;
        this.baseDurability = baseDurability;
        this.defense = defense;
        this.enchantmentValue = enchantment;
        this.toughness = toughness;
        this.knockbackResistance = knockback;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) { case BOOTS -> 0; case LEGGINGS -> 1; case CHESTPLATE -> 2; case HELMET -> 3; };
    }

    @Override public int m_266425_(ArmorItem.Type type) { return baseDurability[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[index(type)]; }
    @Override public int m_6646_() { return enchantmentValue; }
    @Override public SoundEvent m_7344_() { return net.minecraft.sounds.SoundEvents.f_11678_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42416_); }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
