// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration): what a tree is made of and how its parts are placed.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.featuresize.FeatureSize;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

public class TreeConfiguration implements FeatureConfiguration {
    public static final Codec<TreeConfiguration> CODEC = new Codec<>() {};

    /** trunkProvider */
    public final BlockStateProvider f_68185_;
    /** trunkPlacer */
    public final TrunkPlacer f_68190_;
    /** foliageProvider */
    public final BlockStateProvider f_161213_;
    /** foliagePlacer */
    public final FoliagePlacer f_68189_;
    /** rootPlacer */
    public final Optional<RootPlacer> f_225455_;
    /** dirtProvider */
    public final BlockStateProvider f_161212_;
    /** minimumSize */
    public final FeatureSize f_68191_;
    /** decorators */
    public final List<TreeDecorator> f_68187_;
    public final boolean ignoreVines;
    /** forceDirt */
    public final boolean f_161215_;

    protected TreeConfiguration(TreeConfigurationBuilder builder) {
        f_68185_ = builder.trunkProvider;
        f_68190_ = builder.trunkPlacer;
        f_161213_ = builder.foliageProvider;
        f_68189_ = builder.foliagePlacer;
        f_225455_ = builder.rootPlacer;
        f_161212_ = builder.dirtProvider;
        f_68191_ = builder.minimumSize;
        f_68187_ = builder.decorators;
        // The stub's tree feature never reads this flag or the minimum size, unlike the game's,
        // where the minimum size can shorten the trunk to fit the free space and the flag decides
        // whether vines count as part of that space.
        ignoreVines = builder.ignoreVines;
        f_161215_ = builder.forceDirt;
    }

    public static class TreeConfigurationBuilder {
        private final BlockStateProvider trunkProvider, foliageProvider;
        private final TrunkPlacer trunkPlacer;
        private final FoliagePlacer foliagePlacer;
        private final Optional<RootPlacer> rootPlacer;
        private final FeatureSize minimumSize;
        private BlockStateProvider dirtProvider = BlockStateProvider.simple(Blocks.f_50493_);
        private List<TreeDecorator> decorators = List.of();
        private boolean ignoreVines, forceDirt;

        public TreeConfigurationBuilder(BlockStateProvider trunkProvider, TrunkPlacer trunkPlacer, BlockStateProvider foliageProvider, FoliagePlacer foliagePlacer, Optional<RootPlacer> rootPlacer, FeatureSize minimumSize) {
            this.trunkProvider = trunkProvider;
            this.trunkPlacer = trunkPlacer;
            this.foliageProvider = foliageProvider;
            this.foliagePlacer = foliagePlacer;
            this.rootPlacer = rootPlacer;
            this.minimumSize = minimumSize;
        }

        public TreeConfigurationBuilder(BlockStateProvider trunkProvider, TrunkPlacer trunkPlacer, BlockStateProvider foliageProvider, FoliagePlacer foliagePlacer, FeatureSize minimumSize) {
            this(trunkProvider, trunkPlacer, foliageProvider, foliagePlacer, Optional.empty(), minimumSize);
        }

        public TreeConfigurationBuilder dirt(BlockStateProvider provider) { dirtProvider = provider; return this; }
        public TreeConfigurationBuilder decorators(List<TreeDecorator> list) { decorators = List.copyOf(list); return this; }
        public TreeConfigurationBuilder ignoreVines() { ignoreVines = true; return this; }
        public TreeConfigurationBuilder forceDirt() { forceDirt = true; return this; }

        /** build */
        public TreeConfiguration m_68251_() { return new TreeConfiguration(this); }
    }
}
