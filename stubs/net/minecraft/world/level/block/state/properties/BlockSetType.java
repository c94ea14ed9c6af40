// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockSetType): what a door or trapdoor set allows.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    /** OAK */
    public static final BlockSetType f_271198_ = new BlockSetType("oak", true);
    /** BAMBOO */
    public static final BlockSetType f_271088_ = new BlockSetType("bamboo", true);
    /** IRON (plain: the mod never names it) */
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}
