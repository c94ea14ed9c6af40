// Stand-in for Forge 47 (net.minecraftforge.common.ForgeHooks): Forge's furnace fuel lookup.
package net.minecraftforge.common;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class ForgeHooks {
    /** The item's own burn time, or else the vanilla fuel time of the wood tags the stand-in knows. */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        int own = stack.m_41720_().getBurnTime(stack, recipeType);
        if (own >= 0) return own;
        if (stack.m_204117_(ItemTags.f_13173_)) return 200;
        return stack.m_204117_(ItemTags.f_13168_) || stack.m_204117_(ItemTags.f_13178_) ? 300 : 0;
    }
}
