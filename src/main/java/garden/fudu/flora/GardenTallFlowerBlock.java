/*
 * Two-block flower that runs GardenPlantPhysics on its scheduled check and gives marigolds and
 * daylilies a shorter upper-half outline. It routes bone meal either to the inherited tall-flower
 * behaviour or to GardenBloom.change, depending on flowering.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Tall flower with a shorter upper outline for marigolds and daylilies; bone meal changes non-flowering variants. */
public final class GardenTallFlowerBlock extends TallFlowerBlock {
    private final String species;
    private final boolean flowering;

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        GardenPlantPhysics.check(state, level, pos);
    }

    public GardenTallFlowerBlock(String species, boolean flowering) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50357_));
        this.species = species;
        this.flowering = flowering;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only species ending in "_marigold" and daylily get the custom shape, and only on their
        // upper half; lower halves and other species keep the inherited outline.
        if (!(species.endsWith("_marigold") || species.equals("daylily")) || state.m_61143_(DoublePlantBlock.f_52858_) != DoubleBlockHalf.UPPER)
            return super.m_5940_(state, level, pos, context);
        Vec3 offset = state.m_60824_(level, pos);
        // The box from (2,0,2) to (14,8,14) is moved by the offset the state reports for this
        // position, so outline and offset line up.
        return Block.m_49796_(2, 0, 2, 14, 8, 14).m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Flowering variants keep the inherited result; others pass their species to
        // GardenBloom.change with true.
        if (flowering) super.m_214148_(level, random, pos, state);
        else GardenBloom.change(level, pos, species, true);
    }
}
