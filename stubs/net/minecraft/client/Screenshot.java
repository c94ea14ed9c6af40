// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Screenshot): screenshots of the frame; the stand-in draws nothing, so no picture is written.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** grab: tells the caller that no screenshot was taken */
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> message) {
        message.accept(Component.m_237113_("No screenshot: nothing is drawn (" + name + ")"));
    }

    /** takeScreenshot: an empty image of the target's size */
    public static NativeImage m_92279_(RenderTarget target) { return new NativeImage(target.width, target.height, false); }
}
