// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration): what a tree is built from.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.featuresize.FeatureSize;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.rootplacers.RootPlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

public class TreeConfiguration implements FeatureConfiguration {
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
    /** forceDirt */
    public final boolean f_161215_;

    TreeConfiguration(TreeConfigurationBuilder b) {
        f_68185_ = b.trunk; f_68190_ = b.trunkPlacer; f_161213_ = b.foliage; f_68189_ = b.foliagePlacer;
        f_225455_ = b.rootPlacer; f_161212_ = b.dirt; f_68191_ = b.size; f_68187_ = b.decorators; f_161215_ = b.forceDirt;
    }

    public static class TreeConfigurationBuilder {
        final BlockStateProvider trunk, foliage;
        final TrunkPlacer trunkPlacer;
        final FoliagePlacer foliagePlacer;
        final FeatureSize size;
        Optional<RootPlacer> rootPlacer = Optional.empty();
        BlockStateProvider dirt = BlockStateProvider.simple(Blocks.f_50493_);
        List<TreeDecorator> decorators = List.of();
        boolean forceDirt;

        public TreeConfigurationBuilder(BlockStateProvider trunk, TrunkPlacer trunkPlacer, BlockStateProvider foliage, FoliagePlacer foliagePlacer, FeatureSize size) {
            this.trunk = trunk; this.trunkPlacer = trunkPlacer; this.foliage = foliage; this.foliagePlacer = foliagePlacer; this.size = size;
        }

        /** build */
        public TreeConfiguration m_68251_() { return new TreeConfiguration(this); }
    }
}
