/*
 * Places pond plants on the water surface, either by aiming at water or, for lotus flowers and
 * leaves, by clicking the top of submerged lotus soil. Both routes end in surface(), which checks
 * the player's rights at the surface position. It then builds an upward hit there and passes it to
 * m_40576_, which runs the parent placement only when f_46443_ is not set.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PondPlantItem extends PlaceOnWaterBlockItem {
    public PondPlantItem(Block block) {
        super(block, new Item.Properties());
    }

    private boolean rooted() {
        // Only lotus flowers and lotus leaves may be placed from the soil below.
        return m_40614_() instanceof LotusFlowerBlock
                || m_40614_() instanceof LotusLeafBlock;
    }

    public InteractionResult m_6225_(UseOnContext context) {
        if (!rooted()) {
            return InteractionResult.PASS;
        }
        BlockPos pos = context.m_8083_();
        // Clicking the top of submerged soil places the plant on the water surface above it.
        if (context.m_43719_() != Direction.UP
                || !LotusRootBlock.soil(context.m_43725_().m_8055_(pos))
                || !WaterGarden.source(context.m_43725_().m_8055_(pos.m_7494_()))) {
            return InteractionResult.PASS;
        }
        BlockPos top = pos.m_7494_();
        // Climbs through stacked source blocks. With soil at y=60 and sources from 61 to 63, top
        // ends at 63 and the plant is offered y=64.
        while (WaterGarden.source(context.m_43725_().m_8055_(top.m_7494_()))) {
            top = top.m_7494_();
        }
        return surface(context.m_43725_(), context.m_43723_(), context.m_43724_(),
                context.m_43722_(), top.m_7494_());
    }

    private InteractionResult surface(Level level, Player player, InteractionHand hand,
                                      ItemStack stack, BlockPos pos) {
        // Fails with no player, and also unless both m_7966_ and m_36204_ allow the target
        // position.
        if (player == null || !level.m_7966_(player, pos)
                || !player.m_36204_(pos, Direction.UP, stack)) {
            return InteractionResult.FAIL;
        }
        // The hit is made on pos itself with face UP, so the rest of placement sees an ordinary
        // click from above.
        return m_40576_(new BlockPlaceContext(level, player, hand, stack,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The clip uses SOURCE_ONLY, so the ray can stop on a water source, and the plant is
        // offered the block above it.
        BlockHitResult hit = m_41435_(level, player,
                ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() == HitResult.Type.BLOCK
                && WaterGarden.source(level.m_8055_(hit.m_82425_()))) {
            return new InteractionResultHolder<>(surface(level, player, hand, stack,
                    hit.m_82425_().m_7494_()), stack);
        }
        // Passes when the ray hits no water source.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // Returns SUCCESS without placing when f_46443_ is set.
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        return super.m_40576_(context);
    }
}
