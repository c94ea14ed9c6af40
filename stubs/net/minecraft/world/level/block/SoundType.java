// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.SoundType): the sounds of a block; the stand-in plays none.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56743_ = new SoundType("metal");
    public static final SoundType f_271215_ = new SoundType("bamboo_wood");

    private final String name;
    public SoundType(String name) { this.name = name; }
    @Override public String toString() { return "SoundType{" + name + "}"; }
}
