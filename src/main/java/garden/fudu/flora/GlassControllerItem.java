/*
 * Block item for the controller that also works as a binding tool. Used on glazing, it asks
 * SmartGlass.sheet for the connected glass and, on success, stamps the clicked position and
 * dimension into its own tag. Used on a placed controller, it hands the click to that block's
 * m_6227_, which can rebind from this tag. Anywhere else it places the controller, and the block's
 * m_6402_ then reads the tag.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public final class GlassControllerItem extends BlockItem {
    GlassControllerItem(Block block){super(block,new Item.Properties().m_41487_(1));}
    /**
     * A use with no player is passed. On glazing, permission failures return FAIL on both sides,
     * while the sheet lookup and tag write run only on the server; an error from the sheet is sent
     * as a message, and the bound message reports sheet.cells().size(). The controller branch
     * builds a non-inside BlockHitResult from the context's click location and face, so m_6227_
     * sees the same hit.
     */
    public InteractionResult m_6225_(UseOnContext context){Player player=context.m_43723_();if(player==null)return InteractionResult.PASS;if(SmartGlass.glazing(context.m_43725_().m_8055_(context.m_8083_()))){if(!player.m_36326_()||!context.m_43725_().m_7966_(player,context.m_8083_()))return InteractionResult.FAIL;if(!context.m_43725_().f_46443_){SmartGlass.Sheet sheet=SmartGlass.sheet(context.m_43725_(),context.m_8083_());if(sheet.error()!=null){SmartGlass.message(player,sheet.error());return InteractionResult.FAIL;}CompoundTag tag=context.m_43722_().m_41784_();tag.m_128356_("GlassTarget",context.m_8083_().m_121878_());tag.m_128359_("GlassDimension",context.m_43725_().m_46472_().m_135782_().toString());player.m_5661_(Component.m_237110_("message.fudu_flora.glass.bound",sheet.cells().size()),true);}return InteractionResult.m_19078_(context.m_43725_().f_46443_);}if(context.m_43725_().m_8055_(context.m_8083_()).m_60713_(SmartGlass.CONTROLLER.get()))return SmartGlass.CONTROLLER.get().m_6227_(context.m_43725_().m_8055_(context.m_8083_()),context.m_43725_(),context.m_8083_(),player,context.m_43724_(),new BlockHitResult(context.m_43720_(),context.m_43719_(),context.m_8083_(),false));return super.m_6225_(context);}
    /**
     * The general line is always shown; the target line appears only when GlassTarget is a long
     * and shows its x, y and z plus the stored dimension string.
     */
    public void m_7373_(ItemStack stack,Level level,List<Component>tooltip,TooltipFlag flag){tooltip.add(Component.m_237115_("tooltip.fudu_flora.glass_controller"));CompoundTag tag=stack.m_41783_();if(tag!=null&&tag.m_128425_("GlassTarget",4)){BlockPos p=BlockPos.m_122022_(tag.m_128454_("GlassTarget"));tooltip.add(Component.m_237110_("tooltip.fudu_flora.glass_target",p.m_123341_(),p.m_123342_(),p.m_123343_(),tag.m_128461_("GlassDimension")));}}
}
