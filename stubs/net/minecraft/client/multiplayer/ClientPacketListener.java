// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientPacketListener): the client's connection to its server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    /** enabledFeatures */
    public FeatureFlagSet m_247016_() { return FeatureFlagSet.EMPTY; }
}
