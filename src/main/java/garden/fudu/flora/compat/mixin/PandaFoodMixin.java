/*
 * Lets BambooPandaCompat decide what a panda counts as food and what its tempt goal follows. It
 * does this by redirecting the item check in isFood and the ingredient built in registerGoals.
 */
package garden.fudu.flora.compat.mixin;

import garden.fudu.flora.BambooPandaCompat;

import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = Panda.class, remap = false)
public abstract class PandaFoodMixin {
    /** isFood: the stack's item check. */
    @Redirect(method = "m_6898_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;m_150930_(Lnet/minecraft/world/item/Item;)Z"), remap = false)
    private boolean fudu$food(ItemStack stack, Item item) {
        // Receives both the stack and the item vanilla compared against, so matchesItem can still
        // test that item.
        return BambooPandaCompat.matchesItem(stack, item);
    }

    /** registerGoals: the ingredient the tempt goal follows. */
    @Redirect(method = "m_8099_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/crafting/Ingredient;m_43929_([Lnet/minecraft/world/level/ItemLike;)Lnet/minecraft/world/item/crafting/Ingredient;"), remap = false)
    private Ingredient fudu$tempt(ItemLike[] items) {
        // Vanilla's item array is handed over whole, and whatever ingredient food builds from it
        // replaces vanilla's.
        return BambooPandaCompat.food(items);
    }
}
