// Stand-in for Forge 47 (net.minecraftforge.fml.ModContainer): a loaded mod.
package net.minecraftforge.fml;

public class ModContainer {
    private final String modId;
    private final Object mod;

    public ModContainer(String modId, Object mod) { this.modId = modId; this.mod = mod; }
    public String getModId() { return modId; }
    public Object getMod() { return mod; }
}
