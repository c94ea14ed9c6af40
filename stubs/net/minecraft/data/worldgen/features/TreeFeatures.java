// Stand-in for Minecraft 1.20.1 (net.minecraft.data.worldgen.features.TreeFeatures): the vanilla tree configured features the stand-in knows, registered under their vanilla ids.
package net.minecraft.data.worldgen.features;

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
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraftforge.registries.RegistryManager;

public final class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = register("oak", tree(Blocks.f_49999_, new StraightTrunkPlacer(4, 2, 0), Blocks.f_50050_));

    private static TreeConfiguration tree(Block log, TrunkPlacer trunk, Block leaves) {
        return new TreeConfiguration.TreeConfigurationBuilder(BlockStateProvider.simple(log), trunk, BlockStateProvider.simple(leaves),
                new BlobFoliagePlacer(2, 0, 3), new TwoLayersFeatureSize(1, 0, 1)).ignoreVines().m_68251_();
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> register(String id, TreeConfiguration config) {
        ResourceKey<ConfiguredFeature<?, ?>> key = ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation(id));
        RegistryManager.create(Registries.f_256911_).register(key.m_135782_(), new ConfiguredFeature<>(Feature.f_65760_, config));
        return key;
    }
}
