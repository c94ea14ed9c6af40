// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.ComponentContents): what a text component shows.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The shown text, translated and formatted. */
    String resolve();
}
