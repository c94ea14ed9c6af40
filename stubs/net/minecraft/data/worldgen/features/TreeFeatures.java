// Stand-in for Minecraft 1.20.1 (net.minecraft.data.worldgen.features.TreeFeatures): the vanilla tree configured features, registered under their vanilla ids.
package net.minecraft.data.worldgen.features;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.featuresize.TwoLayersFeatureSize;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.rootplacers.MangroveRootPlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.WeightedStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.BeehiveDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.LeaveVineDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TrunkVineDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.DarkOakTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.GiantTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraftforge.registries.RegistryManager;

/**
 * Unlike the game, which registers these configured features from data at bootstrap, this stub
 * registers each tree through RegistryManager as the class loads, under its vanilla id.
 */
public final class TreeFeatures {
    private static final List<TreeDecorator> VINES = List.of(new TrunkVineDecorator(), new LeaveVineDecorator(0.25F));

    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = register("oak", oak(new StraightTrunkPlacer(4, 2, 0), 2, 3));
    /**
     * The game's fancy oaks use fancy trunk and foliage placers; this one and the fancy oak bee
     * variants get a straight trunk and blob crown instead.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = register("fancy_oak", oak(new StraightTrunkPlacer(3, 11, 0), 2, 4));
    public static final ResourceKey<ConfiguredFeature<?, ?>> SWAMP_OAK = register("swamp_oak", oak(new StraightTrunkPlacer(5, 3, 0), 3, 3).decorators(List.of(new LeaveVineDecorator(0.25F))));
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH = register("birch", birch(new StraightTrunkPlacer(5, 2, 0)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> SUPER_BIRCH_BEES_0002 = register("super_birch_bees_0002", birch(new StraightTrunkPlacer(5, 2, 6)).decorators(bees(0.002F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> SUPER_BIRCH_BEES = register("super_birch_bees", birch(new StraightTrunkPlacer(5, 2, 6)).decorators(bees(1F)));
    /**
     * The game gives spruce and pine their own foliage placers, not blob crowns.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = register("spruce", tree(Blocks.f_50000_, new StraightTrunkPlacer(5, 2, 1), Blocks.SPRUCE_LEAVES, 2, 4));
    public static final ResourceKey<ConfiguredFeature<?, ?>> PINE = register("pine", tree(Blocks.f_50000_, new StraightTrunkPlacer(6, 4, 0), Blocks.SPRUCE_LEAVES, 1, 3));
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_SPRUCE = register("mega_spruce", tree(Blocks.f_50000_, new GiantTrunkPlacer(13, 2, 14), Blocks.SPRUCE_LEAVES, 3, 5));
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_PINE = register("mega_pine", tree(Blocks.f_50000_, new GiantTrunkPlacer(13, 2, 14), Blocks.SPRUCE_LEAVES, 2, 4));
    /**
     * The game's jungle tree also has a cocoa decorator, which this stub omits.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> JUNGLE_TREE = register("jungle_tree", jungle(new StraightTrunkPlacer(4, 8, 0)).decorators(VINES));
    public static final ResourceKey<ConfiguredFeature<?, ?>> JUNGLE_TREE_NO_VINE = register("jungle_tree_no_vine", jungle(new StraightTrunkPlacer(4, 8, 0)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_JUNGLE_TREE = register("mega_jungle_tree", jungle(new GiantTrunkPlacer(10, 2, 19)).decorators(VINES));
    public static final ResourceKey<ConfiguredFeature<?, ?>> JUNGLE_BUSH = register("jungle_bush", tree(Blocks.f_50002_, new StraightTrunkPlacer(1, 0, 0), Blocks.f_50050_, 2, 2));
    /**
     * The game's acacia has a forking trunk and acacia foliage, not this straight trunk and blob
     * crown.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> ACACIA = register("acacia", tree(Blocks.f_50003_, new StraightTrunkPlacer(5, 2, 2), Blocks.ACACIA_LEAVES, 2, 3));
    /**
     * The game pairs this trunk with dark oak foliage and a three-layer size, not a blob crown and
     * two layers.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> DARK_OAK = register("dark_oak", tree(Blocks.f_50004_, new DarkOakTrunkPlacer(6, 2, 1), Blocks.DARK_OAK_LEAVES, 2, 3));
    /**
     * The game's cherry uses cherry trunk and foliage placers, not a straight trunk with a blob
     * crown.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> CHERRY = register("cherry", cherry());
    public static final ResourceKey<ConfiguredFeature<?, ?>> CHERRY_BEES_005 = register("cherry_bees_005", cherry().decorators(bees(0.05F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> MANGROVE = register("mangrove", mangrove(new StraightTrunkPlacer(2, 1, 4)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> TALL_MANGROVE = register("tall_mangrove", mangrove(new StraightTrunkPlacer(4, 1, 9)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> AZALEA_TREE = register("azalea_tree", new TreeConfiguration.TreeConfigurationBuilder(BlockStateProvider.simple(Blocks.f_49999_),
            new StraightTrunkPlacer(4, 2, 0), new WeightedStateProvider().add(Blocks.AZALEA_LEAVES.m_49966_(), 3).add(Blocks.f_152471_.m_49966_(), 1),
            new BlobFoliagePlacer(2, 0, 2), new TwoLayersFeatureSize(1, 0, 1)).dirt(BlockStateProvider.simple(Blocks.f_152549_)).forceDirt());
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK_BEES_0002 = register("oak_bees_0002", oak(new StraightTrunkPlacer(4, 2, 0), 2, 3).decorators(bees(0.002F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK_BEES_002 = register("oak_bees_002", oak(new StraightTrunkPlacer(4, 2, 0), 2, 3).decorators(bees(0.02F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK_BEES_005 = register("oak_bees_005", oak(new StraightTrunkPlacer(4, 2, 0), 2, 3).decorators(bees(0.05F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH_BEES_0002 = register("birch_bees_0002", birch(new StraightTrunkPlacer(5, 2, 0)).decorators(bees(0.002F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH_BEES_002 = register("birch_bees_002", birch(new StraightTrunkPlacer(5, 2, 0)).decorators(bees(0.02F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH_BEES_005 = register("birch_bees_005", birch(new StraightTrunkPlacer(5, 2, 0)).decorators(bees(0.05F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK_BEES_0002 = register("fancy_oak_bees_0002", oak(new StraightTrunkPlacer(3, 11, 0), 2, 4).decorators(bees(0.002F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK_BEES_002 = register("fancy_oak_bees_002", oak(new StraightTrunkPlacer(3, 11, 0), 2, 4).decorators(bees(0.02F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK_BEES_005 = register("fancy_oak_bees_005", oak(new StraightTrunkPlacer(3, 11, 0), 2, 4).decorators(bees(0.05F)));
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK_BEES = register("fancy_oak_bees", oak(new StraightTrunkPlacer(3, 11, 0), 2, 4).decorators(bees(1F)));

    /** The key of the vanilla configured feature with the id (null for null). */
    public static ResourceKey<ConfiguredFeature<?, ?>> key(String id) {
        return id == null ? null : ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation(id));
    }

    private static TreeConfiguration.TreeConfigurationBuilder tree(Block log, TrunkPlacer trunk, Block leaves, int radius, int crownHeight) {
        return new TreeConfiguration.TreeConfigurationBuilder(BlockStateProvider.simple(log), trunk, BlockStateProvider.simple(leaves),
                new BlobFoliagePlacer(radius, 0, crownHeight), new TwoLayersFeatureSize(1, 0, 1)).ignoreVines();
    }

    private static TreeConfiguration.TreeConfigurationBuilder oak(TrunkPlacer trunk, int radius, int crownHeight) { return tree(Blocks.f_49999_, trunk, Blocks.f_50050_, radius, crownHeight); }
    private static TreeConfiguration.TreeConfigurationBuilder birch(TrunkPlacer trunk) { return tree(Blocks.f_50001_, trunk, Blocks.f_50052_, 2, 3); }
    private static TreeConfiguration.TreeConfigurationBuilder jungle(TrunkPlacer trunk) { return tree(Blocks.f_50002_, trunk, Blocks.JUNGLE_LEAVES, 2, 3); }
    private static TreeConfiguration.TreeConfigurationBuilder cherry() { return tree(Blocks.f_271170_, new StraightTrunkPlacer(7, 1, 0), Blocks.CHERRY_LEAVES, 3, 4); }

    /** A mangrove stands on its roots. */
    private static TreeConfiguration.TreeConfigurationBuilder mangrove(TrunkPlacer trunk) {
        // The game's mangrove has an upward-branching trunk, random-spread foliage and decorators
        // that this stub lacks.
        return new TreeConfiguration.TreeConfigurationBuilder(BlockStateProvider.simple(Blocks.f_220832_), trunk, BlockStateProvider.simple(Blocks.MANGROVE_LEAVES),
                new BlobFoliagePlacer(3, 0, 3), Optional.of(new MangroveRootPlacer(1, 3, 8)), new TwoLayersFeatureSize(2, 0, 2)).ignoreVines();
    }

    private static List<TreeDecorator> bees(float probability) { return List.of(new BeehiveDecorator(probability)); }

    private static ResourceKey<ConfiguredFeature<?, ?>> register(String id, TreeConfiguration.TreeConfigurationBuilder builder) {
        ResourceKey<ConfiguredFeature<?, ?>> key = key(id);
        RegistryManager.create(Registries.f_256911_).register(key.m_135782_(), new ConfiguredFeature<>(Feature.f_65760_, builder.m_68251_()));
        return key;
    }
}
