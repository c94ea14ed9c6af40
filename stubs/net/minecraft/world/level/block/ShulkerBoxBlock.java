// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.ShulkerBoxBlock): a shulker box; it drops as one item that keeps its contents.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Unlike Minecraft's shulker box, this stub has no facing or color and does not open on use.
 */
public class ShulkerBoxBlock extends BaseEntityBlock {
    public ShulkerBoxBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ShulkerBoxBlockEntity(pos, state); }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        ItemStack box = new ItemStack(this);
        if (params.m_287159_(LootContextParams.f_81462_) instanceof ShulkerBoxBlockEntity entity) {
            CompoundTag tag = entity.m_187482_();
            if (!tag.getAllKeys().isEmpty()) box.m_41784_().m_128365_("BlockEntityTag", tag);
        }
        return List.of(box);
    }
}
