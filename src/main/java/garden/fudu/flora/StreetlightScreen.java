/*
 * Lets the player set a streetlight's rotation as a step from 0 to 719 through a text box and a
 * slider that stay in step with each other, and previews the model at that rotation. Typing goes
 * through the box's responder, which parses the text and moves the slider. Dragging goes through
 * AngleSlider, which rewrites the text with syncing set so the responder ignores it. submit sends
 * a Rotate packet and keeps the screen pending until feedback is called with a result code, which
 * also becomes the message key.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/** Screen for choosing a streetlight's rotation by text or slider, with a live preview. */
public final class StreetlightScreen extends AbstractContainerScreen<StreetlightMenu> {
    private EditBox angle;
    private AngleSlider slider;
    private Button apply;
    /**
     * Current step, starting from the menu's saved value and updated by both controls; the preview
     * draws with it.
     */
    private int selected;
    /**
     * syncing is true while the slider writes the text box; pending is true from submit until
     * feedback, and it blocks another submit in the meantime.
     */
    private boolean syncing, pending;
    /**
     * Translation-key suffix of the message shown under the controls; when it is empty, no message
     * is shown.
     */
    private String error = "";

    public StreetlightScreen(StreetlightMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Fixed 344 by 228 panel; the click positions in the stage 4 preview check depend on these
        // sizes.
        f_97726_ = 344; f_97727_ = 228;
        selected = menu.initial;
    }

    private Component text(String key) {
        return Component.m_237115_("streetlight.fudu_flora." + key);
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        angle = new EditBox(f_96547_, f_97735_ + 16, f_97736_ + 57, 142, 20, text("angle"));
        // Text is capped at 12 characters.
        angle.m_94199_(12);
        angle.m_94144_(StreetlightGeometry.degrees(selected));
        // On each edit, unparseable text sets the invalid message and disables apply but keeps the
        // last good step; a valid value updates the step and the slider, and re-enables apply
        // unless a request is pending.
        angle.m_94151_(value -> {
            if (syncing) return;
            Integer step = StreetlightGeometry.parseAngle(value);
            error = step == null ? "invalid" : "";
            if (step != null) { selected = step; if (slider != null) slider.setStep(step); }
            if (apply != null) apply.f_93623_ = step != null && !pending;
        });
        m_142416_(angle);
        slider = m_142416_(new AngleSlider(f_97735_ + 16, f_97736_ + 90, 169, 20));
        // Apply and cancel share the bottom row at y+193.
        apply = m_142416_(Button.m_253074_(text("apply"), button -> submit())
                .m_252987_(f_97735_ + 16, f_97736_ + 193, 146, 20).m_253136_());
        m_142416_(Button.m_253074_(text("cancel"),
                button -> m_7379_()).m_252987_(f_97735_ + 181, f_97736_ + 193, 146, 20).m_253136_());
    }

    /** Sets the angle text as if typed; used by the preview harness. */
    public void setAngle(String value) {
        angle.m_94144_(value);
    }

    public int selectedStep() { return selected; }

    /**
     * Re-parses the current text rather than relying on selected, then disables apply and shows
     * the busy label until feedback arrives; the packet carries the menu's f_38840_ with the step.
     */
    public void submit() {
        if (!apply.f_93623_ || pending) return;
        Integer step = StreetlightGeometry.parseAngle(angle.m_94155_());
        if (step == null) return;
        pending = true; apply.f_93623_ = false; apply.m_93666_(text("busy"));
        StreetlightNetwork.CHANNEL.sendToServer(new StreetlightNetwork.Rotate(
                f_97732_.f_38840_, step));
    }

    /**
     * Ends a pending submit: shows code as the message key, and re-enables apply only if the text
     * still parses.
     */
    public void feedback(String code) {
        pending = false; error = code;
        apply.f_93623_ = StreetlightGeometry.parseAngle(angle.m_94155_()) != null;
        apply.m_93666_(text("apply"));
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Either Enter key submits unless a request is already pending, and returns true so the
        // key is not passed on.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !pending) {
            submit();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public boolean m_7979_(double x, double y, int button,
            double dx, double dy) {
        // Left-button drags while the slider is the focused element go straight to it, which is
        // what lets the stage 4 preview drag move the slider.
        if (m_7222_() == slider && button == GLFW.GLFW_MOUSE_BUTTON_LEFT)
            return slider.m_7979_(x, y, button, dx, dy);
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override protected void m_181908_() {
        super.m_181908_();
        angle.m_94120_();
    }

    @Override protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        graphics.m_280509_(f_97735_ - 2, f_97736_ - 2, f_97735_ + f_97726_ + 2, f_97736_ + f_97727_ + 2,
                0xFF161616);
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + 2, 0xFFFFFFFF);
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + 2, f_97736_ + f_97727_, 0xFFFFFFFF);
        graphics.m_280509_(f_97735_ + f_97726_ - 2, f_97736_ + 2,
                f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF555555);
        graphics.m_280509_(f_97735_ + 2, f_97736_ + f_97727_ - 2, f_97735_ + f_97726_,
                f_97736_ + f_97727_, 0xFF555555);
        // Preview panel spanning x+198 to x+328 and y+28 to y+181. The model's base is placed at
        // x+263, y+171 and scaled so the style's height fills 129 pixels; for example, a height of
        // 6 gives a scale of 21.5.
        graphics.m_280509_(f_97735_ + 198, f_97736_ + 28, f_97735_ + 328, f_97736_ + 181,
                0xFF777F77);
        graphics.m_280509_(f_97735_ + 199, f_97736_ + 29, f_97735_ + 327, f_97736_ + 180,
                0xFFDCE1D3);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        float height = (float) StreetlightGeometry.STYLES.get(f_97732_.style).height();
        float scale = 129f / height;
        pose.m_252880_(f_97735_ + 263f, f_97736_ + 171f, 160f); pose.m_85841_(scale, -scale, scale);
        pose.m_252781_(Axis.f_252529_.m_252977_(8f)); pose.m_85837_(-0.5, 0, -0.5);
        MultiBufferSource.BufferSource buffer =
                f_96541_.m_91269_().m_110104_();
        // Drawn with the live selection, not the saved rotation, so the preview follows the
        // controls before apply is pressed.
        StreetlightClient.draw(f_97732_.style, selected, pose, buffer, null, f_97732_.root);
        buffer.m_109911_(); pose.m_85849_();
    }

    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 16, 12, 0x303030, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("block.fudu_flora." +
                Streetlights.IDS[f_97732_.style]), 16, 29, 0x555555, false);
        graphics.m_280614_(f_96547_, text("angle"), 16, 44, 0x404040, false);
        graphics.m_280056_(f_96547_, "°", 164, 63, 0x404040, false);
        graphics.m_280554_(f_96547_, text("hint"), 16, 121, 170, 0x555555);
        graphics.m_280614_(f_96547_, text("preview"), 209, 165, 0x555E50, false);
        if (!error.isEmpty()) graphics.m_280554_(f_96547_, text(error), 16, 156, 170, 0xAA2424);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Maps a step to a slider value as step / 719, so 0 is the left end and 719 the right end;
     * rounding back keeps 247 as 247, for example.
     */
    private final class AngleSlider extends AbstractSliderButton {
        AngleSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), selected / 719d);
            m_5695_();
        }

        /**
         * Called by the text responder; it updates the value and label without going through
         * m_5697_, so the text is not rewritten.
         */
        void setStep(int step) { f_93577_ = step / 719d; m_5695_(); }

        @Override protected void m_5695_() {
            int step = (int) Math.round(f_93577_ * 719d);
            m_93666_(Component.m_237113_(StreetlightGeometry.degrees(step) + "°"));
        }

        /**
         * When the slider value changes, the text is rewritten with syncing set so the responder
         * does not parse it back; any error is then cleared and apply is enabled unless a request
         * is pending.
         */
        @Override protected void m_5697_() {
            selected = (int) Math.round(f_93577_ * 719d); syncing = true;
            angle.m_94144_(StreetlightGeometry.degrees(selected));
            syncing = false; error = ""; m_5695_();
            if (apply != null) apply.f_93623_ = !pending;
        }
    }
}
