// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.WoodType): a wood family.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name, BlockSetType setType) {
    /** OAK */
    public static final WoodType f_61830_ = new WoodType("oak", BlockSetType.f_271198_);
    /** BAMBOO (plain: the mod never names it) */
    public static final WoodType BAMBOO = new WoodType("bamboo", BlockSetType.f_271088_);
}
