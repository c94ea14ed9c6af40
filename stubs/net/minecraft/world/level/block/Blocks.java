// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Blocks): the vanilla blocks the mod names, registered under their vanilla ids.

package net.minecraft.world.level.block;

import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.grower.AbstractMegaTreeGrower;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().air()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(net.minecraft.world.level.material.MapColor.f_283947_).m_60913_(1.5F, 6F)));
    public static final Block f_50440_ = register("grass_block", new GrassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F).m_60977_()));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50599_ = register("podzol", new SnowyDirtBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    /**
     * A plain Block here, while vanilla's RootedDirtBlock also grows hanging roots below when
     * bone-mealed.
     */
    public static final Block f_152549_ = register("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    /**
     * Vanilla's MossBlock spreads moss and plants under bone meal, and this plain Block does not.
     */
    public static final Block f_152544_ = register("moss_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F)));
    /**
     * Vanilla's MudBlock collides only 14 sixteenths high, which this plain Block does not set.
     */
    public static final Block f_220864_ = register("mud", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_60910_().replaceable()));
    /** SEAGRASS (the mod names it by its plain name) */
    public static final Block SEAGRASS = register("seagrass", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().replaceable()));
    /**
     * Sand and gravel are plain Blocks here, so they do not fall as vanilla's SandBlock and
     * GravelBlock do.
     */
    public static final Block f_49992_ = register("sand", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50129_ = register("clay", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_50001_ = register("birch_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_50002_ = register("jungle_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_50003_ = register("acacia_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_220832_ = register("mangrove_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    public static final Block f_271170_ = register("cherry_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F)));
    /**
     * Vanilla's MangroveRootsBlock can be waterlogged, and this plain Block has no such state.
     */
    public static final Block f_220833_ = register("mangrove_roots", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.7F).m_60955_()));
    public static final Block f_220834_ = register("muddy_mangrove_roots", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.7F)));
    public static final Block f_50050_ = register("oak_leaves", leaves());
    public static final Block f_50052_ = register("birch_leaves", leaves());
    public static final Block f_152471_ = register("flowering_azalea_leaves", leaves());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", leaves());
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", leaves());
    public static final Block ACACIA_LEAVES = register("acacia_leaves", leaves());
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", leaves());
    /**
     * Vanilla's mangrove leaves are a MangroveLeavesBlock that grows a hanging propagule under
     * bone meal, while here they are plain leaves.
     */
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", leaves());
    public static final Block CHERRY_LEAVES = register("cherry_leaves", leaves());
    public static final Block AZALEA_LEAVES = register("azalea_leaves", leaves());
    public static final Block f_50705_ = register("oak_planks", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 3F)));
    public static final Block f_50086_ = register("oak_stairs", new StairBlock(() -> f_50705_.m_49966_(), BlockBehaviour.Properties.m_60926_(f_50705_)));
    public static final Block f_50398_ = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 3F)));
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 3F)));
    public static final Block f_50192_ = register("oak_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 3F), WoodType.f_61830_));
    public static final Block f_50154_ = register("oak_door", new DoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50216_ = register("oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_244641_ = register("bamboo_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 3F).m_60918_(SoundType.f_271215_)));
    public static final Block f_244648_ = register("bamboo_door", new DoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3F).m_60955_().m_60918_(SoundType.f_271215_), BlockSetType.f_271088_));
    public static final Block f_50746_ = register("oak_sapling", sapling("oak", null));
    public static final Block f_50747_ = register("spruce_sapling", sapling("spruce", "mega_spruce"));
    public static final Block f_50748_ = register("birch_sapling", sapling("birch", null));
    public static final Block f_50749_ = register("jungle_sapling", sapling("jungle_tree_no_vine", "mega_jungle_tree"));
    public static final Block f_50750_ = register("acacia_sapling", sapling("acacia", null));
    public static final Block f_50751_ = register("dark_oak_sapling", sapling(null, "dark_oak"));
    public static final Block f_271334_ = register("cherry_sapling", sapling("cherry", null));
    /**
     * Vanilla uses MangrovePropaguleBlock, which can also hang under leaves and be waterlogged,
     * while here it is a plain sapling.
     */
    public static final Block f_220831_ = register("mangrove_propagule", sapling("mangrove", null));
    public static final Block f_152541_ = register("azalea", new AzaleaBlock(BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    public static final Block f_152542_ = register("flowering_azalea", new AzaleaBlock(BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    public static final Block f_50111_ = register("dandelion", flower());
    public static final Block f_50112_ = register("poppy", flower());
    public static final Block f_271329_ = register("torchflower", flower());
    public static final Block f_50357_ = register("rose_bush", new TallFlowerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_222979_(BlockBehaviour.OffsetType.XZ)));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().replaceable().m_222979_(BlockBehaviour.OffsetType.XZ)));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().replaceable().m_222979_(BlockBehaviour.OffsetType.XZ)));
    /**
     * Vanilla's grass and fern are TallGrassBlocks that bone meal turns into their two-high forms,
     * and these BushBlocks are not.
     */
    public static final Block f_50034_ = register("grass", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().replaceable().m_222979_(BlockBehaviour.OffsetType.XYZ)));
    public static final Block f_50035_ = register("fern", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().replaceable().m_222979_(BlockBehaviour.OffsetType.XYZ)));
    /**
     * Vanilla's VineBlock spreads and its weeping vines grow longer, and these plain Blocks do
     * neither.
     */
    public static final Block f_50191_ = register("vine", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.2F).m_60977_().replaceable()));
    public static final Block f_50702_ = register("weeping_vines", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_60977_()));
    public static final Block f_271445_ = register("pink_petals", new PinkPetalsBlock(BlockBehaviour.Properties.m_284310_().m_60910_()));
    public static final Block f_50092_ = register("wheat", crop());
    public static final Block f_50249_ = register("carrots", crop());
    public static final Block f_50250_ = register("potatoes", crop());
    /**
     * Vanilla's BeetrootBlock ages only from 0 to 3, while here beetroots are a plain CropBlock
     * like wheat.
     */
    public static final Block f_50444_ = register("beetroots", crop());
    public static final Block f_271410_ = register("torchflower_crop", crop());
    public static final Block f_276665_ = register("pitcher_crop", new PitcherCropBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_60977_()));
    public static final Block f_50093_ = register("farmland", new FarmBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F).m_60977_()));
    public static final Block f_50133_ = register("pumpkin", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1F)));
    public static final Block f_50186_ = register("melon", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1F)));
    public static final Block f_50187_ = register("attached_pumpkin_stem", new AttachedStemBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak()));
    public static final Block f_50188_ = register("attached_melon_stem", new AttachedStemBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak()));
    public static final Block f_50189_ = register("pumpkin_stem", new StemBlock(f_50133_, BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_60977_()));
    public static final Block f_50190_ = register("melon_stem", new StemBlock(f_50186_, BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_60977_()));
    /**
     * A plain Block with no layer count, unlike vanilla's SnowLayerBlock.
     */
    public static final Block f_50125_ = register("snow", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F).replaceable()));
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F)));
    public static final Block f_50130_ = register("sugar_cane", new SugarCaneBlock(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_60977_()));
    public static final Block f_50276_ = register("flower_pot", new FlowerPotBlock(null, () -> f_50016_, BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    /** POTTED_OAK_SAPLING (the mod names it by its plain name) */
    public static final Block POTTED_OAK_SAPLING = register("potted_oak_sapling", new FlowerPotBlock(() -> (FlowerPotBlock) f_50276_, () -> f_50746_, BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    /** POTTED_BIRCH_SAPLING (the mod names it by its plain name) */
    public static final Block POTTED_BIRCH_SAPLING = register("potted_birch_sapling", new FlowerPotBlock(() -> (FlowerPotBlock) f_50276_, () -> f_50748_, BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    public static final Block f_50715_ = register("composter", new ComposterBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50717_ = register("bee_nest", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F)));
    public static final Block f_50058_ = register("glass", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_()));
    public static final Block f_50141_ = register("glowstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50456_ = register("shulker_box", new ShulkerBoxBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F).m_60955_()));
    public static final Block f_50074_ = register("gold_block", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3F, 6F)));
    public static final Block f_50076_ = register("bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    /**
     * A plain Block, so unlike vanilla's ButtonBlock it cannot be pressed or give power.
     */
    public static final Block f_50124_ = register("stone_button", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5F)));
    public static final Block f_50196_ = register("lily_pad", new Block(BlockBehaviour.Properties.m_284310_().instabreak().m_60955_()));
    public static final Block f_50222_ = register("stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6F)));
    /** STONE_BRICK_STAIRS (the mod names it by its plain name) */
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(() -> f_50222_.m_49966_(), BlockBehaviour.Properties.m_60926_(f_50222_)));
    /** STONE_SLAB (the mod names it by its plain name) */
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50302_ = register("cobblestone_wall", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50330_ = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.m_284310_().m_60913_(5F, 6F)));
    public static final Block f_50333_ = register("quartz_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.8F)));
    public static final Block f_50387_ = register("sea_lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    public static final Block f_50404_ = register("smooth_stone_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50470_ = register("smooth_stone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50494_ = register("terracotta", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.25F, 4.2F)));
    public static final Block f_50497_ = register("smooth_sandstone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2F, 6F)));
    public static final Block f_50504_ = register("black_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.8F)));
    public static final Block f_50505_ = register("gray_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(net.minecraft.world.level.material.MapColor.f_283818_).m_60978_(1.8F)));
    public static final Block f_50542_ = register("white_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.8F)));
    public static final Block f_50570_ = register("bamboo_sapling", new BambooSaplingBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1F).m_60977_()));
    public static final Block f_50571_ = register("bamboo", new BambooStalkBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1F).m_60955_().m_60977_()));
    public static final Block f_50576_ = register("kelp_plant", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().instabreak()) {
        /** kelp grows under water and stands in it */
        @Override public net.minecraft.world.level.material.FluidState m_5888_(net.minecraft.world.level.block.state.BlockState state) { return Fluids.f_76193_.m_76145_(); }
    });
    public static final Block f_50752_ = register("lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).m_60953_(s -> 15).m_60955_()));
    public static final Block f_152476_ = register("water_cauldron", new LayeredCauldronBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2F).m_60955_()));
    /**
     * Always light 15 here, while vanilla's LightBlock takes its light from a level property from
     * 0 to 15.
     */
    public static final Block f_152480_ = register("light", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60953_(s -> 15).replaceable()));
    public static final Block f_152561_ = register("tuff", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6F)));
    public static final Block f_152589_ = register("deepslate_tiles", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 6F)));

    /** The ids of vanilla blocks that have no item form. */
    public static final java.util.Set<String> WITHOUT_ITEM = java.util.Set.of("attached_melon_stem", "attached_pumpkin_stem", "bamboo_sapling", "beetroots", "carrots", "kelp_plant", "melon_stem", "pitcher_crop", "potatoes", "potted_birch_sapling", "potted_oak_sapling", "pumpkin_stem", "torchflower_crop", "water", "water_cauldron", "wheat");

    /** The fire table: how readily fire spreads from (first) and burns (second) each flammable vanilla block. */
    public static final java.util.Map<Block, int[]> FIRE = java.util.Map.of(f_50705_, new int[] {5, 20}, f_50086_, new int[] {5, 20},
            f_50398_, new int[] {5, 20}, f_50132_, new int[] {5, 20}, f_50192_, new int[] {5, 20}, f_49999_, new int[] {5, 5}, f_50050_, new int[] {30, 60});

    static {
        // The vanilla block entity types, under their ids, so saved block entities load by id.
        var types = (net.minecraftforge.registries.ForgeRegistry<net.minecraft.world.level.block.entity.BlockEntityType<?>>) ForgeRegistries.BLOCK_ENTITY_TYPES;
        // Vanilla registers every block entity type inside BlockEntityType itself, while this stub
        // registers only these two, and does it here.
        types.register(new ResourceLocation("chest"), net.minecraft.world.level.block.entity.ChestBlockEntity.TYPE);
        types.register(new ResourceLocation("shulker_box"), net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity.TYPE);
    }

    private static <T extends Block> T register(String id, T block) {
        ((net.minecraftforge.registries.ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), block);
        return block;
    }

    private static Block leaves() { return new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60977_().m_60955_()); }
    /** A sapling whose tree grower names the vanilla tree it grows into, and the giant tree four of them grow into (none where null). */
    private static Block sapling(String tree, String giant) {
        // The random and flowers arguments go unused here. Vanilla's oak grower sometimes picks a
        // fancy oak, its spruce grower sometimes a mega pine for the giant, and its oak, birch and
        // cherry growers pick bee-nest trees near flowers.
        return new SaplingBlock(giant == null ? new AbstractTreeGrower() {
            @Override protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) { return TreeFeatures.key(tree); }
        } : new AbstractMegaTreeGrower() {
            @Override protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) { return TreeFeatures.key(tree); }
            @Override protected ResourceKey<ConfiguredFeature<?, ?>> megaFeature(RandomSource random) { return TreeFeatures.key(giant); }
        }, BlockBehaviour.Properties.m_284310_().m_60910_().m_60977_().instabreak());
    }
    /**
     * Every flower gets the same stew effect and duration here, while vanilla gives the dandelion
     * a different effect and duration from the poppy and torchflower.
     */
    private static Block flower() { return new FlowerBlock(net.minecraft.world.effect.MobEffects.f_19618_, 5, BlockBehaviour.Properties.m_284310_().m_60910_().instabreak().m_222979_(BlockBehaviour.OffsetType.XZ)); }
    private static Block crop() { return new CropBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60977_().instabreak()); }
}
