/*
 * Defines one trellis piece whose shape, placement axis and growth rules depend on the part
 * string: "beam", "roof", or anything else, which acts as an upright post. Each piece can carry
 * one climbing plant in its block state. Using an empty piece while holding a vine item plants it
 * through TrellisVines.attach. Random ticks and bone meal are handed to TrellisVines, which reads
 * and writes the PLANT, BLOOM and REACH properties this block registers.
 */
package garden.fudu.flora;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

public final class TrellisBlock extends RotatedPillarBlock implements BonemealableBlock {

    /**
     * Only "beam" and "roof" are checked for; any other value behaves as an upright post, with its
     * own shape and growth choices.
     */
    public final String part;

    public TrellisBlock(final String part) {
        // Copies another block's properties and adds no-occlusion and random ticking; whether a
        // piece actually ticks still depends on m_6724_ below.
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60955_().m_60977_());
        this.part = part;
        // Beams default to lying along X and every other part stands on Y; every piece starts
        // empty, not blooming, at reach 0.
        m_49959_(m_49966_()
                .m_61124_(f_55923_, part.equals("beam") ? Direction.Axis.X : Direction.Axis.Y)
                .m_61124_(TrellisVines.PLANT, TrellisVines.Plant.NONE)
                .m_61124_(TrellisVines.BLOOM, false)
                .m_61124_(TrellisVines.REACH, 0));
    }

    @Override
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // The parent registers the axis, and the three vine properties are added here so a state
        // can hold a plant. BLOOM and REACH are the same objects ClimbingGardenBlock uses, so
        // TrellisVines can copy their values straight from a vine's state.
        builder.m_61104_(TrellisVines.PLANT, TrellisVines.BLOOM, TrellisVines.REACH);
    }

    @Override
    public boolean m_6724_(final BlockState state) {
        // Random ticking follows the planted check, so empty frames are not ticked.
        return TrellisVines.planted(state);
    }

    @Override
    public void m_213898_(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource r) {
        TrellisVines.randomTick(level, pos, state, r);
    }

    @Override
    public boolean m_7370_(final LevelReader level, final BlockPos pos, final BlockState state, final boolean remote) {
        // A planted roof always accepts bone meal; other parts refuse only once they are both
        // blooming and at reach 12. For example, a blooming post at reach 12 gives false and at
        // reach 11 gives true.
        return TrellisVines.planted(state) && (this.part.equals("roof") || !state.m_61143_(TrellisVines.BLOOM) || state.m_61143_(TrellisVines.REACH) < 12);
    }

    @Override
    public boolean m_214167_(final Level level, final RandomSource r, final BlockPos pos, final BlockState state) {
        // Every use counts as a success; the gating is done by the target check above and the
        // planted check below.
        return true;
    }

    @Override
    public void m_214148_(final ServerLevel level, final RandomSource r, final BlockPos pos, final BlockState state) {
        // Only a planted piece reaches TrellisVines.bonemeal, which may look up the plant's
        // species key in VINES.
        if (TrellisVines.planted(state)) {
            TrellisVines.bonemeal(level, pos, state, r);
        }
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player,
            final InteractionHand hand, final BlockHitResult hit) {
        final ItemStack stack = player.m_21120_(hand);
        // Players not allowed to build, and pieces that already hold a plant, pass the click on to
        // normal item handling.
        if (!player.m_36326_() || state.m_61143_(TrellisVines.PLANT) != TrellisVines.Plant.NONE) {
            return InteractionResult.PASS;
        }
        // Finds the vine whose item matches the held stack; the map key is the species string that
        // attach turns into a Plant.
        for (final Map.Entry<String, RegistryObject<Block>> entry : GardenExpansion.VINES.entrySet()) {
            if (stack.m_150930_(entry.getValue().get().m_5456_())) {
                // Only the server attaches, at reach 0; one item is taken only when the attach
                // succeeded and the player is not in instant-build mode.
                if (!level.f_46443_ && TrellisVines.attach(level, pos, entry.getKey(), 0) && !player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                // Returns a success result on the client and consume on the server even if
                // attaching failed, so the click counts as handled.
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public BlockState m_5573_(final BlockPlaceContext context) {
        // Beams take the horizontal axis the placer faces, so facing north gives Z; every other
        // part stands on Y. Because it starts from the default state, a newly placed piece is
        // always empty.
        return m_49966_().m_61124_(f_55923_,
                this.part.equals("beam") ? context.m_8125_().m_122434_() : Direction.Axis.Y);
    }

    @Override
    public VoxelShape m_5940_(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        if (this.part.equals("roof")) {
            // Roofs are a slab 3 pixels thick covering the whole block.
            return Block.m_49796_(0, 0, 0, 16, 3, 16);
        }
        if (this.part.equals("beam")) {
            // A beam is a 4-by-4 bar at the top of the block that reaches 6 pixels past each end
            // along its axis, 28 pixels in all.
            return state.m_61143_(f_55923_) == Direction.Axis.X
                    ? Block.m_49796_(-6, 12, 6, 22, 16, 10)
                    : Block.m_49796_(6, 12, -6, 10, 16, 22);
        }
        // Posts are a centred 4-by-4 bar along their axis; the default case covers Y.
        return switch (state.m_61143_(f_55923_)) {
            case X -> Block.m_49796_(0, 6, 6, 16, 10, 10);
            case Z -> Block.m_49796_(6, 6, 0, 10, 10, 16);
            default -> Block.m_49796_(6, 0, 6, 10, 16, 10);
        };
    }

    @Override
    public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        // Forge fire values; the same numbers hold for every part and state.
        return 20;
    }

    @Override
    public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        return 5;
    }
}
