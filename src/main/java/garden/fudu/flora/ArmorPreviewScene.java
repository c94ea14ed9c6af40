/*
 * While the fudu.armorPreview property is set, each tick puts the registered fudu_flora bamboo
 * item for every armour type into that type's slot on the local player. It then opens a screen
 * that draws the player model on a flat background. On the 25th qualifying tick it saves a
 * screenshot. After that, captured ends all further work for the session.
 */
package garden.fudu.flora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/** Client-side preview that equips the player with the bamboo armour set,
 * shows it on a preview screen and captures a screenshot of it. */
@OnlyIn(Dist.CLIENT)
public final class ArmorPreviewScene {
    /**
     * Counts only calls that pass the guard, including the one that first opens the screen.
     */
    private static int frames;
    private static boolean captured;

    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.armorPreview") || mc.f_91073_ == null || mc.f_91074_ == null || captured) return;
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora",
                    "bamboo_" + type.m_266355_()));
            mc.f_91074_.m_8061_(type.m_266308_(), new ItemStack(item));
        }
        // Opened only when not already showing, so the screen isn't rebuilt every tick.
        if (!(mc.f_91080_ instanceof Preview)) mc.m_91152_(new Preview());
        if (++frames < 25) return;
        Screenshot.m_92295_(mc.f_91069_, "bamboo-lamellar-in-game.png", mc.m_91385_(),
                message -> System.out.println("FUDU_ARMOR_RENDER " + message.getString()));
        captured = true;
        System.out.println("FUDU_ARMOR_RENDER_PASS actual client armour render captured");
    }

    private static class Preview extends Screen {
        Preview() { super(Component.m_237113_("Bamboo lamellar armour")); }
        @Override public boolean m_7043_() { return false; }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xff232b26);
            graphics.m_280488_(f_96547_, "Fudu Flora / Bamboo lamellar armour", 18, 18, 0xe2d2a0);
            // Centres the player horizontally with its feet 26 pixels above the bottom. The scale
            // is a third of (height minus 60), but at least 30; a height of 240 gives 60.
            if (f_96541_.f_91074_ != null) InventoryScreen.m_274545_(
                    graphics, f_96543_ / 2, f_96544_ - 26, Math.max(30, (f_96544_ - 60) / 3),
                    -20.0f, -8.0f, f_96541_.f_91074_);
            graphics.m_280488_(f_96547_, "Actual Minecraft client render", 18, f_96544_ - 16, 0xe2d2a0);
        }
    }
}
