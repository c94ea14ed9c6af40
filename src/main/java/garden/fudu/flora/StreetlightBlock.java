/*
 * Defines the block placed at each cell of a multi-block streetlight; most of its behaviour defers
 * to the StreetlightEntity at that position. The state holds lit, facing and a landscape-light
 * mode, while shape, drops and pick item come from the entity. On random ticks only the root
 * entity runs repair and daylight syncing. Server-side removal of a cell, or loss of support under
 * a placed lamp's root, hands the whole lamp to StreetlightStructure.remove; both paths are
 * skipped while StreetlightStructure is itself changing blocks.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One block of a multi-block streetlight; the lamp's structure is kept in its
 * block entities, with the root entity owning the whole lamp.
 */
public final class StreetlightBlock extends BaseEntityBlock implements LandscapeLights.Managed {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Chooses the whole-lamp preview in the baked model, where a negative value shows nothing;
     * drops and pick item use the entity's style instead.
     */
    public final int style;

    public StreetlightBlock(int style) {
        // The light level follows LIT, 15 when lit and 0 otherwise, and the three state predicates
        // all return false.
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(2.5f, 6.0f).m_60918_(SoundType.f_56743_)
                .m_60955_().m_60999_()
                .m_60953_(state -> state.m_61143_(LIT) ? 15 : 0)
                .m_60924_((state, level, pos) -> false)
                .m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false));
        this.style = style;
        // Lamps start unlit, facing north and in automatic mode; these must be the same three
        // properties registered below, or setting them here fails.
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false).m_61124_(FACING, Direction.NORTH)
                .m_61124_(LandscapeLights.MODE, LandscapeLights.Mode.AUTO));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT, FACING, LandscapeLights.MODE);
    }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING turns; the lamp's other cells are not touched by this call.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new StreetlightEntity(pos, state); }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the root entity acts, so a lamp is repaired and synced once rather than once per
        // cell. The repair flag is cleared before reconcile, so each request runs it a single
        // time.
        if (level.m_7702_(pos) instanceof StreetlightEntity lamp && lamp.isRoot()) {
            if (lamp.repairPending) { lamp.repairPending = false;
                StreetlightCopyRepair.reconcile(level, lamp); }
            StreetlightDaylight.sync(level, lamp);
        }
    }

    @Override public void mode(ServerLevel level, BlockPos pos, LandscapeLights.Mode mode) {
        // Any cell can receive the mode; it is routed to the owning root, and a cell without one
        // is ignored.
        StreetlightEntity root = StreetlightStructure.owner(level, pos);
        if (root != null) StreetlightDaylight.mode(level, root, mode);
    }

    /** The part's own shape when its block entity supplies one, else a post-sized box. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (level.m_7702_(pos) instanceof StreetlightEntity lamp) {
            VoxelShape shape = lamp.partShape();
            if (shape != null) return shape;
        }
        // The fallback is a centred post, six pixels wide and full height, spanning 5 to 11 on x
        // and z.
        return Block.m_49796_(5, 0, 5, 11, 16, 11);
    }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision reuses the outline, so both follow the entity's part shape.
        return m_5940_(state, level, pos, context);
    }

    @Override public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the wrench is handled, through StreetlightWrench.open; any other item passes the
        // interaction on.
        if (player.m_21120_(hand).m_150930_(Streetlights.WRENCH.get()))
            return StreetlightWrench.open(level, pos, player);
        return InteractionResult.PASS;
    }

    @Override public void m_6810_(BlockState oldState, Level level, BlockPos pos,
                                  BlockState newState, boolean moving) {
        // Acts on the server only when the block becomes a different block, not when just its
        // state changes. It is also skipped while StreetlightStructure is mutating, so the
        // structure's own edits do not trigger a lamp-wide removal.
        if (!oldState.m_60713_(newState.m_60734_()) && !level.f_46443_ && !StreetlightStructure.mutating()
                && level.m_7702_(pos) instanceof StreetlightEntity lamp)
            StreetlightStructure.remove((ServerLevel) level, lamp, false);
        super.m_6810_(oldState, level, pos, newState, moving);
    }

    @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        var entity = params.m_287159_(LootContextParams.f_81462_);
        // One item of the entity's style drops per broken cell; with no streetlight entity in the
        // loot context, nothing drops.
        return entity instanceof StreetlightEntity lamp
                ? List.of(new ItemStack(Streetlights.block(lamp.style))) : List.of();
    }
    @Override public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Without a streetlight entity at the position, the pick result is the empty stack.
        return level.m_7702_(pos) instanceof StreetlightEntity lamp
                ? new ItemStack(Streetlights.block(lamp.style)) : ItemStack.f_41583_;
    }

    @Override public void m_6861_(BlockState state, Level level, BlockPos pos,
                                  Block neighbour, BlockPos fromPos, boolean moving) {
        // Nothing is checked on the client, during structure edits, or when the position holds no
        // streetlight entity.
        if (level.f_46443_ || StreetlightStructure.mutating()
                || !(level.m_7702_(pos) instanceof StreetlightEntity lamp)) return;
        /* A placed (not imported) lamp goes once the block under its root
         * can no longer support it from above. */
        if (!lamp.imported && lamp.isRoot()
                && !level.m_8055_(lamp.root.m_7495_()).m_60783_(level, lamp.root.m_7495_(), Direction.UP))
            StreetlightStructure.remove((ServerLevel) level, lamp, true);
    }
}
