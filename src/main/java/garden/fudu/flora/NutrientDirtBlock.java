/*
 * A dirt block that slowly regrows into another block. While the space above is open, lit and not
 * leaf litter, random ticks may advance a regrowth counter from 0 to 7. The next success after 7
 * replaces it with another block's default state, with that block's snowy flag set from what lies
 * above. Tilling it with a hoe gives the mod's nutrient farmland.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public final class NutrientDirtBlock extends Block {
    /**
     * Each eligible tick succeeds only when nextInt(4) is 0. Seven increments plus the final
     * conversion need eight successes, about 32 eligible ticks on average.
     */
    public static final IntegerProperty REGROWTH = IntegerProperty.m_61631_("regrowth", 0, 7); static final int REGROWTH_CHANCE = 4;
    public NutrientDirtBlock() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50493_).m_60977_()); m_49959_(m_49966_().m_61124_(REGROWTH, 0)); }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(REGROWTH); }
    /**
     * The tick does nothing when leaf litter sits above, when the block above holds any fluid,
     * when the light reading above is under 9, or when the computed light blocking reaches the
     * level's maximum. Only after those checks is the one-in-four roll made.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { BlockPos abovePos = pos.m_7494_(); BlockState above = level.m_8055_(abovePos); if (above.m_60734_() instanceof LeafLitterBlock || !above.m_60819_().m_76178_() || level.m_46803_(abovePos) < 9
        || LightEngine.m_284282_(level, state, pos, above, abovePos, Direction.UP, above.m_60739_(level, abovePos)) >= level.m_7469_() || random.m_188503_(REGROWTH_CHANCE) != 0) return;
        // Below 7 the counter rises by one with update flag 2; at 7 the block is replaced with
        // flag 3.
        if (state.m_61143_(REGROWTH) < 7) level.m_7731_(pos, state.m_61122_(REGROWTH), 2); else level.m_7731_(pos, Blocks.f_50440_.m_49966_().m_61124_(SnowyDirtBlock.f_56637_, above.m_60713_(Blocks.f_50125_) || above.m_60713_(Blocks.f_50127_)), 3); }
    @Override
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction action, boolean simulate) {
        // Farmland is returned only for a hoe-till action the held item supports, on any face but
        // the bottom, with air above. Every other case falls back to the default handling.
        if (action == ToolActions.HOE_TILL && context.m_43722_().canPerformAction(action) && context.m_43719_() != Direction.DOWN && context.m_43725_().m_8055_(context.m_8083_().m_7494_()).m_60795_()) return LeafLitterContent.FARMLAND.get().m_49966_();
        return super.getToolModifiedState(state, context, action, simulate);
    }
}
