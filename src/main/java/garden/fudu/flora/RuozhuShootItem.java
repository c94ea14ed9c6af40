/*
 * Block item for the RUOZHU block with a fixed translation key. When the level's f_46443_ flag is
 * set, it skips the normal placement and reports success.
 */
package garden.fudu.flora;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

public final class RuozhuShootItem extends BlockItem {
    public RuozhuShootItem() { super(BambooContent.RUOZHU.get(), new Item.Properties()); }
    @Override public String m_5524_() { return "item.fudu_flora.ruozhu_shoot"; }
    @Override public InteractionResult m_40576_(BlockPlaceContext context) {
        if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        return super.m_40576_(context);
    }
}
