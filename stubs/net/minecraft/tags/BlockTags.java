// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.BlockTags): the block tags the mod names, with the vanilla members the stand-in has; tag files on the class path add more.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryManager;

/**
 * Each tag here holds a small share of the game's members: PLANKS has only oak planks, and FENCES
 * reaches only wooden fences, while the game's also holds the nether brick fence.
 */
public final class BlockTags {
    /** SAND */
    public static final TagKey<Block> f_13029_ = tag("sand", "minecraft:sand");
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = tag("leaves", "minecraft:oak_leaves", "minecraft:spruce_leaves", "minecraft:birch_leaves", "minecraft:jungle_leaves",
            "minecraft:acacia_leaves", "minecraft:dark_oak_leaves", "minecraft:mangrove_leaves", "minecraft:cherry_leaves", "minecraft:azalea_leaves", "minecraft:flowering_azalea_leaves");
    /** MINEABLE_WITH_SHOVEL and MINEABLE_WITH_HOE (plain: the mod never names them) */
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel", "#minecraft:dirt", "#minecraft:sand");
    public static final TagKey<Block> MINEABLE_WITH_HOE = tag("mineable/hoe", "#minecraft:leaves");
    /** WOODEN_FENCES (plain: the mod never names it) */
    public static final TagKey<Block> WOODEN_FENCES = tag("wooden_fences", "minecraft:oak_fence", "minecraft:bamboo_fence");
    /** FENCES */
    public static final TagKey<Block> f_13039_ = tag("fences", "#minecraft:wooden_fences");
    /** WALLS */
    public static final TagKey<Block> f_13061_ = tag("walls", "minecraft:cobblestone_wall");
    /** BAMBOO_PLANTABLE_ON */
    public static final TagKey<Block> f_13065_ = tag("bamboo_plantable_on", "#minecraft:sand", "#minecraft:dirt", "minecraft:bamboo", "minecraft:bamboo_sapling", "minecraft:gravel");
    /** CROPS */
    public static final TagKey<Block> f_13073_ = tag("crops", "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes", "minecraft:beetroots",
            "minecraft:melon_stem", "minecraft:pumpkin_stem", "minecraft:torchflower_crop", "minecraft:pitcher_crop");
    /** PLANKS */
    public static final TagKey<Block> f_13090_ = tag("planks", "minecraft:oak_planks");
    /** WOODEN_DOORS */
    public static final TagKey<Block> f_13095_ = tag("wooden_doors", "minecraft:oak_door", "minecraft:bamboo_door");
    /** WOODEN_TRAPDOORS */
    public static final TagKey<Block> f_13102_ = tag("wooden_trapdoors", "minecraft:oak_trapdoor");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = tag("logs", "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log", "minecraft:jungle_log",
            "minecraft:acacia_log", "minecraft:dark_oak_log", "minecraft:mangrove_log", "minecraft:cherry_log");
    /** DIRT */
    public static final TagKey<Block> f_144274_ = tag("dirt", "minecraft:dirt", "minecraft:grass_block", "minecraft:podzol", "minecraft:coarse_dirt",
            "minecraft:rooted_dirt", "minecraft:moss_block", "minecraft:mud", "minecraft:muddy_mangrove_roots");
    /** MINEABLE_WITH_AXE */
    public static final TagKey<Block> f_144280_ = tag("mineable/axe", "#minecraft:logs", "#minecraft:planks", "#minecraft:wooden_fences", "#minecraft:wooden_doors",
            "#minecraft:wooden_trapdoors", "minecraft:oak_stairs", "minecraft:oak_slab", "minecraft:oak_fence_gate", "minecraft:chest", "minecraft:composter");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = tag("mineable/pickaxe", "minecraft:stone", "minecraft:stone_bricks", "minecraft:bricks",
            "minecraft:mossy_cobblestone", "minecraft:smooth_stone", "minecraft:smooth_stone_slab", "minecraft:cobblestone_wall", "minecraft:gold_block");
    /** REPLACEABLE_BY_TREES */
    public static final TagKey<Block> f_215830_ = tag("replaceable_by_trees", "#minecraft:leaves", "minecraft:grass", "minecraft:fern", "minecraft:tall_grass",
            "minecraft:large_fern", "minecraft:vine", "minecraft:dandelion", "minecraft:poppy", "minecraft:snow");

    /**
     * Members are registered once at class load, while the game fills tag contents from data packs
     * on each reload.
     */
    private static TagKey<Block> tag(String name, String... members) {
        TagKey<Block> key = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
        RegistryManager.create(Registries.f_256747_).defineTag(key, members);
        return key;
    }
}
