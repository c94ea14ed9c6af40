// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.context.BlockPlaceContext): where a block is being placed: in the clicked block when it can be replaced, else beside it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * This stub has no getNearestLookingVerticalDirection, which Minecraft's class offers for the
 * vertical direction the player looks.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this(player.m_9236_(), player, hand, stack, hit);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.m_82425_().m_121945_(hit.getDirection());
        this.replaceClicked = level.m_8055_(hit.m_82425_()).m_60629_(this);
    }

    /** at: a context for placing at another position */
    public static BlockPlaceContext m_43644_(BlockPlaceContext context, BlockPos pos, Direction face) {
        return new BlockPlaceContext(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(),
            new BlockHitResult(new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + face.m_122431_() * 0.5), face, pos, false));
    }

    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }
    /** canPlace */
    public boolean canPlace() { return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this); }
    /** replacingClickedOnBlock */
    public boolean replacingClickedOnBlock() { return replaceClicked; }
    /** getNearestLookingDirection */
    public Direction getNearestLookingDirection() { return Direction.orderedByNearest(m_43723_())[0]; }
    /** getNearestLookingDirections */
    public Direction[] m_6232_() {
        Direction[] directions = Direction.orderedByNearest(m_43723_());
        if (replaceClicked) return directions;
        Direction face = m_43719_();
        int i = 0;
        while (i < directions.length && directions[i] != face.m_122424_()) i++;
        if (i > 0) {
            System.arraycopy(directions, 0, directions, 1, i);
            directions[0] = face.m_122424_();
        }
        return directions;
    }
}
