/*
 * Defines a vase block that stores flowers in a VaseBlockEntity and changes them when a player
 * uses it. A player not matching m_6144_ who holds an item that GardenDecor.flowerKey recognises
 * inserts it. A player matching m_6144_ with a held stack matching m_41619_ takes back the flower
 * that removeLast gives up. The constructor fixes the outline shape from the style string. m_7898_
 * checks the block below, and m_7417_ replaces the vase when that check fails after a change from
 * beneath. When the vase is replaced by a different block, its entity drops its contents.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.items.ItemHandlerHelper;

public final class VaseBlock extends BaseEntityBlock {
    private final VoxelShape shape;

    public VaseBlock(String style) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50276_).m_60978_(0.5f).m_60955_()
                .m_278166_(PushReaction.DESTROY));
        // Exact style names are tested before the "medieval" prefix, and any other style gets the
        // 3..13 box. For example, "glass_flower_vase" yields 3.5..12.5 on x and z, while
        // "medieval_x" yields a box wider on x (2..14) than on z (3..13).
        this.shape = style.equals("painted_flower_vase") ? Block.m_49796_(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
                : style.equals("glass_flower_vase") ? Block.m_49796_(3.5, 0.0, 3.5, 12.5, 16.0, 12.5)
                : style.startsWith("medieval") ? Block.m_49796_(2.0, 0.0, 3.0, 14.0, 16.0, 13.0)
                : Block.m_49796_(3.0, 0.0, 3.0, 13.0, 16.0, 13.0);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return shape;
    }

    public boolean m_7898_(BlockState state, LevelReader world, BlockPos pos) {
        return world.m_8055_(pos.m_7495_()).m_60783_(world, pos.m_7495_(), Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighbor, LevelAccessor world,
            BlockPos pos, BlockPos neighborPos) {
        // m_7898_ is re-run only for a change coming from Direction.DOWN. If it fails, the result
        // is Blocks.f_50016_'s m_49966_ state; otherwise the superclass result stands.
        return facing == Direction.DOWN && !m_7898_(state, world, pos) ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, facing, neighbor, world, pos, neighborPos);
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new VaseBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (player.m_5833_() || !player.m_36326_() || !level.m_7966_(player, pos)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // The two flags need opposite m_6144_ results, so at most one is true.
        boolean removeFlower = player.m_6144_() && held.m_41619_();
        boolean insertFlower = !player.m_6144_() && GardenDecor.flowerKey(held) != null;
        if (!removeFlower && !insertFlower) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set, SUCCESS is returned before the block entity is read.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.m_7702_(pos) instanceof VaseBlockEntity vase)) {
            return InteractionResult.PASS;
        }
        boolean changed = false;
        // If insert refuses the stack, the removal branch is skipped because removeFlower is
        // false, so changed stays false. The stack shrinks by one only when f_35937_ is false.
        if (insertFlower && vase.insert(held)) {
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            changed = true;
        } else if (removeFlower) {
            ItemStack flower = vase.removeLast();
            changed = !flower.m_41619_();
            if (changed) {
                ItemHandlerHelper.giveItemToPlayer(player, flower);
            }
        }
        // The sound and game event fire only after a real insert or removal, yet CONSUME is
        // returned either way.
        if (changed) {
            level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 0.8f, 1.0f);
            level.m_142346_(player, GameEvent.f_157792_, pos);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the new state belongs to another block, so state changes within
        // this block keep the flowers. This runs before super removes the entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof VaseBlockEntity vase) {
            vase.dropContents();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
