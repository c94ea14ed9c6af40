// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ComposterBlock): the composter and its table of compost chances.
package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ComposterBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_51913_ = IntegerProperty.m_61631_("level", 0, 8);
    /** COMPOSTABLES */
    public static final Object2FloatMap<ItemLike> f_51914_ = new Object2FloatOpenHashMap<>();

    public ComposterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_51913_, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51913_); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        int fill = state.m_61143_(f_51913_);
        ItemStack stack = player.m_21120_(hand);
        if (fill < 8 && f_51914_.containsKey(stack.m_41720_())) {
            if (fill < 7 && !level.f_46443_) {
                float chance = f_51914_.getFloat(stack.m_41720_());
                if ((fill != 0 || chance <= 0) && level.f_46441_.m_188503_(1000) >= chance * 1000) {
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    return InteractionResult.m_19078_(level.f_46443_);
                }
                // Unlike Minecraft, no compost sound, particles or statistic go with the fill.
                level.m_7731_(pos, state.m_61124_(f_51913_, fill + 1), 3);
                if (fill + 1 == 7) level.m_186460_(pos, this, 20);
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (fill == 8) {
            if (!level.f_46443_) {
                m_49840_(level, pos.m_7494_(), new ItemStack(Items.f_42499_));
                level.m_7731_(pos, state.m_61124_(f_51913_, 0), 3);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        if (state.m_61143_(f_51913_) == 7) level.m_7731_(pos, state.m_61122_(f_51913_), 3);
    }
}
