// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.DiggerItem): a tool that mines the blocks of its tag; using it on a block turns the block into its tool-modified state.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class DiggerItem extends Item {
    private final TagKey<Block> blocks;
    private final ToolAction useAction;
    private final Set<ToolAction> actions;

    public DiggerItem(Item.Properties properties, TagKey<Block> blocks, ToolAction useAction, Set<ToolAction> actions) {
        super(properties);
        this.blocks = blocks;
        this.useAction = useAction;
        this.actions = actions;
    }

    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return actions.contains(action); }

    /** The tool mines the blocks of its mineable tag. */
    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.m_204336_(blocks); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockState state = context.m_43725_().m_8055_(context.m_8083_());
        BlockState modified = state.getToolModifiedState(context, useAction, false);
        if (modified == null) return InteractionResult.PASS;
        if (!context.m_43725_().f_46443_) {
            context.m_43725_().m_7731_(context.m_8083_(), modified, 11);
            if (context.m_43723_() != null) context.m_43722_().m_41622_(1, context.m_43723_(), player -> {});
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }
}
