// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.ItemRenderer): finds an item's model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemRenderer {
    /** getModel: the model baked for the item, if any */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return Minecraft.m_91087_().m_91304_().getModel(new ModelResourceLocation(ForgeRegistries.ITEMS.getKey(stack.m_41720_()), "inventory"));
    }
}
