package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A ruozhu bamboo clump. Each block holds up to four stems, one per quarter of the block; a stack of
 * these blocks forms the clump, and the lowest block carries a {@link RuozhuRoot} block entity.
 */
public final class RuozhuBlock extends Block implements EntityBlock, BonemealableBlock {

    /** Bitmask of the occupied stem slots. */
    public static final IntegerProperty STEMS = IntegerProperty.m_61631_("stems", 1, 15);

    /** Bitmask of the stem slots that are still sprouts. */
    public static final IntegerProperty SPROUTS = IntegerProperty.m_61631_("sprouts", 0, 15);

    /** Whether this block carries leaves. */
    public static final BooleanProperty LEAFY = BooleanProperty.m_61465_("leafy");

    /** Stem centre coordinates in pixels (x, z) for each stem slot. */
    private static final int[][] CENTRES = {{12, 4}, {4, 4}, {4, 12}, {12, 12}};

    public RuozhuBlock() {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50571_).m_222979_(
                        BlockBehaviour.OffsetType.NONE).m_60977_().m_60955_());
        // Bit i of STEMS and SPROUTS is the slot whose centre is CENTRES[i]. The range of STEMS
        // starts at 1, so a block of this type always holds a stem, while SPROUTS may be 0.
        this.m_49959_(f_49792_.m_61090_()
                .m_61124_(STEMS, 1).m_61124_(SPROUTS, 0).m_61124_(LEAFY, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(STEMS, SPROUTS, LEAFY);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public Item m_5456_() {
        return BambooContent.SHOOT.get();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RuozhuRoot(pos, state);
    }

    /** True when the block below is not part of this plant, i.e. this is the lowest block of a clump. */
    private boolean base(BlockGetter level, BlockPos pos) {
        return !level.m_8055_(pos.m_7495_()).m_60713_(this);
    }

    /**
     * A shoot can be added to the lowest block of a clump as long as not all four slots are taken.
     */
    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // Only the lowest block accepts another shoot, so new stems always start at the foot of
        // the clump.
        return context.m_43722_().m_150930_(BambooContent.SHOOT.get())
                && this.base(context.m_43725_(), context.m_8083_())
                && state.m_61143_(STEMS) != 15;
    }

    /**
     * Placing a shoot fills one random free stem slot and marks it as a sprout. Placement on top of
     * the clump is refused.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState old = level.m_8055_(pos);
        if (level.m_8055_(pos.m_7495_()).m_60713_(this))
            return null;
        // Placing into air starts from an empty mask; 15 means all four slots are taken.
        int mask = old.m_60713_(this) ? old.m_61143_(STEMS) : 0;
        if (mask == 15)
            return null;
        // Pick one of the free slots at random.
        int choice = level.f_46441_.m_188503_(4 - Integer.bitCount(mask));
        // choice is uniform over the free slots. The decrement sits after the && test, so it
        // counts down only on free slots. With mask 0b1010 the free slots are 0 and 2, and choice
        // 1 selects slot 2.
        for (int i = 0; i < 4; i++)
            if ((mask & 1 << i) == 0 && choice-- == 0) {
                mask |= 1 << i;
                break;
            }
        int previous = old.m_60713_(this) ? old.m_61143_(STEMS) : 0;
        int young = old.m_60713_(this) ? old.m_61143_(SPROUTS) : 0;
        // ^ binds tighter than |, so mask ^ previous is the single new bit and only that slot
        // becomes a sprout. Previous 0b0101 and mask 0b0111 add 0b0010 to SPROUTS.
        return (old.m_60713_(this) ? old : m_49966_()).m_61124_(STEMS, mask).m_61124_(SPROUTS,
                young | mask ^ previous);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Survives on top of itself or on a block in the soil tag, the same test the tick uses for
        // support.
        return below.m_60713_(this) || below.m_204336_(BlockTags.f_13065_);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            LivingEntity placer, ItemStack stack) {
        // Only the server sets up the root, from the stems the placed state holds.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RuozhuRoot root)
            root.initialize(state.m_61143_(STEMS), level.f_46441_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        VoxelShape shape = Shapes.m_83040_();
        int mask = state.m_61143_(STEMS);
        for (int i = 0; i < 4; i++) {
            if ((mask & 1 << i) == 0)
                continue;
            // CENTRES are in pixels. For slot 0 at (12, 4) the sprout base spans x 10–14 and z
            // 2–6, and its cone ends 8 pixels up. A grown stem is a 2×2 pixel pole.
            int[] c = CENTRES[i];
            // Sprouts are a short tapering cone; grown stems are a thin full-height pole.
            if ((state.m_61143_(SPROUTS) & 1 << i) != 0)
                shape = Shapes.m_83124_(shape,
                        Block.m_49796_(c[0] - 2, 0.0, c[1] - 2, c[0] + 2, 3.0, c[1] + 2),
                        Block.m_49796_(c[0] - 1.5, 3.0, c[1] - 1.5, c[0] + 1.5, 6.0, c[1] + 1.5),
                        Block.m_49796_(c[0] - 0.75, 6.0, c[1] - 0.75, c[0] + 0.75, 8.0, c[1] + 0.75));
            else
                shape = Shapes.m_83110_(shape,
                        Block.m_49796_(c[0] - 1, 0.0, c[1] - 1, c[0] + 1, 16.0, c[1] + 1));
        }
        return shape;
    }

    /** A change below schedules a tick that drops stems that lost their support. */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos other) {
        // Only a change below can remove support. The check waits for the scheduled tick, and the
        // state is returned unchanged.
        if (direction == Direction.DOWN)
            level.m_186460_(pos, this, 1);
        return state;
    }

    /** Removing a block breaks the part of the clump above it. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement,
            boolean moving) {
        super.m_6810_(state, level, pos, replacement, moving);
        // Skipped on the client, and when the new state is still this block, as when the tick only
        // drops some stems.
        if (level.f_46443_ || replacement.m_60713_(this))
            return;
        int height = 0;
        // Counts at most 12 blocks up, the same cap as stem height. Each broken block comes back
        // through this method; breaking from the top means it finds nothing left above.
        while (height < 12 && level.m_8055_(pos.m_6630_(height + 1)).m_60713_(this))
            height++;
        // Break from the top down.
        for (int y = height; y > 0; y--)
            level.m_46961_(pos.m_6630_(y), true);
    }

    /**
     * Drops the stems that are no longer supported from below, giving one node per lost stem, and
     * removes the block when no stem is left.
     */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // A stem is supported by the same slot below, or by any soil.
        int mask = state.m_61143_(STEMS);
        // Stems 0b0111 over a block with stems 0b0011 keep 0b0011 and lose one stem, which drops
        // one node.
        int support = below.m_60713_(this) ? below.m_61143_(STEMS)
                : below.m_204336_(BlockTags.f_13065_) ? 15 : 0;
        int kept = mask & support;
        int lost = Integer.bitCount(mask) - Integer.bitCount(kept);
        if (lost == 0)
            return;
        // Nodes drop only when the game rule read here is on; the stems are removed either way.
        if (level.m_46469_().m_46207_(GameRules.f_46136_))
            m_49840_(level, pos, new ItemStack(BambooContent.NODE.get(), lost));
        // SPROUTS is masked with the kept stems so it never names an empty slot.
        if (kept == 0)
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        else
            level.m_7731_(pos, state.m_61124_(STEMS, kept).m_61124_(SPROUTS,
                    state.m_61143_(SPROUTS) & kept), 3);
    }

    /**
     * Stops after 12 steps down, the stem-height cap, so in a taller column the result may not be
     * the lowest block.
     */
    private BlockPos rootPos(LevelReader level, BlockPos pos) {
        // Walk down at most 12 blocks to the lowest block of the clump.
        int i = 0;
        while (i < 12 && level.m_8055_(pos.m_7495_()).m_60713_(this)) {
            pos = pos.m_7495_();
            i++;
        }
        return pos;
    }

    /**
     * Number of consecutive blocks from base upward that hold this slot, 0 to 12; 0 when the base
     * itself lacks it.
     */
    int stemHeight(LevelReader level, BlockPos base, int slot) {
        int h = 0;
        while (h < 12) {
            BlockState s = level.m_8055_(base.m_6630_(h));
            if (!s.m_60713_(this) || (s.m_61143_(STEMS) & 1 << slot) == 0)
                break;
            h++;
        }
        return h;
    }

    /**
     * A slot can grow if it is occupied at the base and is either a sprout there, which is
     * promoted, or is shorter than its root limit and 12. The next block up must also lie inside
     * the build height and be air or this plant.
     */
    private boolean eligible(LevelReader level, BlockPos base, RuozhuRoot root, int slot) {
        if ((level.m_8055_(base).m_61143_(STEMS) & 1 << slot) == 0)
            return false;
        if ((level.m_8055_(base).m_61143_(SPROUTS) & 1 << slot) != 0)
            return true; // promotion beats extension
        int height = stemHeight(level, base, slot);
        if (height >= root.limits[slot] || height >= 12)
            return false;
        // base y + height is the block the stem would grow into.
        if (base.m_123342_() + height >= level.m_151558_())
            return false;
        BlockState next = level.m_8055_(base.m_6630_(height));
        return next.m_60795_() || next.m_60713_(this);
    }

    private void growStem(ServerLevel level, BlockPos base, RuozhuRoot root, int slot) {
        if (!eligible(level, base, root, slot))
            return;
        BlockState planted = level.m_8055_(base);
        if ((planted.m_61143_(SPROUTS) & 1 << slot) != 0) {
            // Promotion clears only this slot's sprout bit and gives the base leaves; the stem
            // gets no taller this time.
            level.m_7731_(base, planted.m_61124_(SPROUTS, planted.m_61143_(SPROUTS) & ~(1 << slot))
                    .m_61124_(LEAFY, true), 3);
            return;
        }
        int height = stemHeight(level, base, slot);
        BlockPos top = base.m_6630_(height);
        BlockState old = level.m_8055_(top);
        // The new top merges with any stems already in that block. Starting from the default state
        // leaves its SPROUTS at 0.
        int mask = (old.m_60713_(this) ? old.m_61143_(STEMS) : 0) | 1 << slot;
        // Leaves go on heights 0 to 2, on every third height from 2, and on the last block below
        // the limit; a block that had leaves keeps them. With limit 7 that is heights 0, 1, 2, 5
        // and 6. RuozhuFeature.placeClump uses the same rule.
        level.m_7731_(top, m_49966_().m_61124_(STEMS, mask).m_61124_(LEAFY,
                height <= 2 || height % 3 == 2
                        || height + 1 == root.limits[slot]
                        || (old.m_60713_(this) && old.m_61143_(LEAFY))), 3);
    }

    /** Only the lowest block grows, and only with enough light above it. */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Light is read at the block above the base.
        if (!base(level, pos) || level.m_46803_(pos.m_7494_()) < 9)
            return;
        if (level.m_7702_(pos) instanceof RuozhuRoot root) {
            root.initialize(state.m_61143_(STEMS), random);
            lowLeaves(level, pos);
            // The slot is picked at random, so a pick that cannot grow wastes the tick. Growth is
            // tried on 1 in 3 ticks, spreading on 1 in 8.
            if (random.m_188503_(3) == 0)
                growStem(level, pos, root, random.m_188503_(4));
            if (random.m_188503_(8) == 0)
                spread(level, pos, random);
        }
    }

    /**
     * Only the bottom three blocks, stopping at the first block that is not this plant, and only
     * blocks with at least one grown stem.
     */
    private void lowLeaves(ServerLevel level, BlockPos base) {
        for (int y = 0; y < 3; y++) {
            BlockPos p = base.m_6630_(y);
            BlockState s = level.m_8055_(p);
            if (!s.m_60713_(this))
                return;
            if ((s.m_61143_(STEMS) & ~s.m_61143_(SPROUTS)) != 0 && !s.m_61143_(LEAFY))
                level.m_7731_(p, s.m_61124_(LEAFY, true), 3);
        }
    }

    /**
     * Adds a new shoot from a clump with at least one grown stem. A clump with free slots fills one
     * of them; a full clump tries the neighbouring columns in the directions its root allows.
     */
    boolean spread(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState source = level.m_8055_(pos);
        if (!source.m_60713_(this))
            return false;
        // A clump of sprouts only cannot spread.
        int mature = source.m_61143_(STEMS) & ~source.m_61143_(SPROUTS);
        if (mature == 0)
            return false;
        if (source.m_61143_(STEMS) != 15)
            return addNaturalShoot(level, pos, random);
        if (level.m_7702_(pos) instanceof RuozhuRoot root) {
            // Bit d of allowed enables offsets[d]. Starting at a random index and wrapping tries
            // every allowed direction once, in a random rotation.
            int allowed = root.spreadDirections(random);
            int start = random.m_188503_(8);
            int[][] offsets = {{1, 0}, {1, 1}, {0, 1}, {-1, 1},
                    {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
            for (int step = 0; step < 8; step++) {
                int direction = (start + step) % 8;
                if ((allowed & 1 << direction) == 0)
                    continue;
                int[] d = offsets[direction];
                BlockPos next = pos.m_7918_(d[0], 0, d[1]);
                if (!level.m_46805_(next) || !level.m_46805_(next.m_7495_())
                        || !RuozhuHabitat.allows(level, next))
                    continue;
                BlockState target = level.m_8055_(next);
                // && binds tighter than ||, so the target is either air or the lowest block of
                // another clump with a free slot.
                if (target.m_60795_() || target.m_60713_(this)
                        && base(level, next)
                        && target.m_61143_(STEMS) != 15) {
                    BlockState soil = level.m_8055_(next.m_7495_());
                    // Same exclusions as RuozhuFeature.soil, so spreading never plants where world
                    // generation would not.
                    if (soil.m_204336_(BlockTags.f_13065_)
                            && !soil.m_60713_(this)
                            && !soil.m_60713_(Blocks.f_50571_)
                            && !soil.m_60713_(Blocks.f_50570_)
                            && addNaturalShoot(level, next, random))
                        return true;
                }
            }
            return false;
        }
        return false;
    }

    /** Puts a sprout into a random free slot at {@code pos}. */
    private boolean addNaturalShoot(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState old = level.m_8055_(pos);
        // Air counts as an empty block. The slot is chosen as in m_5573_, and the new bit is set
        // in both STEMS and SPROUTS.
        int mask = old.m_60713_(this) ? old.m_61143_(STEMS) : 0;
        if (mask == 15)
            return false;
        int pick = random.m_188503_(4 - Integer.bitCount(mask));
        int bit = 0;
        for (int slot = 0; slot < 4; slot++)
            if ((mask & 1 << slot) == 0 && pick-- == 0) {
                bit = 1 << slot;
                break;
            }
        BlockState next = (old.m_60713_(this) ? old : m_49966_())
                .m_61124_(STEMS, mask | bit).m_61124_(SPROUTS,
                        (old.m_60713_(this) ? old.m_61143_(SPROUTS) : 0) | bit);
        level.m_7731_(pos, next, 3);
        // Returns true even when no root is found at pos.
        if (level.m_7702_(pos) instanceof RuozhuRoot root)
            root.initialize(mask | bit, random);
        return true;
    }

    /**
     * A block with sprouts, broken with a hoe, a shovel or an empty hand, drops one node per grown
     * stem; a hoe or shovel also gives back one shoot per sprout. Otherwise the loot table applies.
     */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        ItemStack tool = builder.m_287159_(LootContextParams.f_81463_);
        // With no tool entry the loot table applies. An empty stack is an empty hand: it gives
        // nodes but no shoots.
        boolean dig = tool != null
                && (tool.m_41720_() instanceof HoeItem || tool.m_41720_() instanceof ShovelItem);
        int young = Integer.bitCount(state.m_61143_(STEMS) & state.m_61143_(SPROUTS));
        boolean bare = tool != null && tool.m_41619_();
        if (young == 0 || !(dig || bare))
            return super.m_49635_(state, builder);
        // Stems 0b1011 with sprouts 0b0001 give 1 shoot and 2 nodes with a hoe, and 2 nodes and no
        // shoot bare-handed.
        int sprouts = dig ? young : 0, nodes = Integer.bitCount(state.m_61143_(STEMS)) - young;
        List<ItemStack> drops = new ArrayList<>();
        if (sprouts > 0)
            drops.add(new ItemStack(BambooContent.SHOOT.get(), sprouts));
        if (nodes > 0)
            drops.add(new ItemStack(BambooContent.NODE.get(), nodes));
        return drops;
    }

    /**
     * Weak keys let an entry go once its player object is no longer held elsewhere.
     */
    private static final Map<Player, Long> LAST_PRICK = new WeakHashMap<>();

    /** Mining sprouts bare-handed pricks the player, at most once every 20 ticks. */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Runs on every mining-progress call, hence the 20-tick limit below.
        if (!player.m_9236_().f_46443_ && !player.m_7500_() && !player.m_5833_()
                && player.m_21205_().m_41619_()
                && (state.m_61143_(STEMS) & state.m_61143_(SPROUTS)) != 0) {
            long now = player.m_9236_().m_46467_();
            Long last = LAST_PRICK.get(player);
            // A time lower than the stored one also allows a prick, so time that went backwards
            // never blocks pricks.
            if (last == null || now < last || now - last >= 20) {
                LAST_PRICK.put(player, now);
                player.m_6469_(player.m_269291_().m_269555_(), 1);
            }
        }
        // Pricking does not change the mining speed.
        return super.m_5880_(state, player, level, pos);
    }

    // Bone meal works when any stem of the clump can still grow; the client always accepts.
    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        if (client)
            return true;
        // Bone meal applied anywhere on the clump acts on its lowest block.
        BlockPos base = rootPos(level, pos);
        if (level.m_7702_(base) instanceof RuozhuRoot root)
            for (int i = 0; i < 4; i++)
                if (eligible(level, base, root, i))
                    return true;
        return false;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Every application counts as a success; m_214148_ may still find no slot to grow.
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos,
            BlockState state) {
        BlockPos base = rootPos(level, pos);
        if (level.m_7702_(base) instanceof RuozhuRoot root) {
            // Grow the next eligible stem, cycling through the slots.
            root.initialize(level.m_8055_(base).m_61143_(STEMS), random);
            lowLeaves(level, base);
            for (int i = 0; i < 4; i++) {
                // nextQuadrant is a round-robin cursor, so repeated bone meal shares growth across
                // the stems rather than favouring one.
                int slot = (root.nextQuadrant + i) % 4;
                if (eligible(level, base, root, slot)) {
                    growStem(level, base, root, slot);
                    // The cursor moves past the grown slot, and the root is flagged as changed so
                    // the new cursor is kept.
                    root.nextQuadrant = (slot + 1) % 4;
                    root.m_6596_();
                    return;
                }
            }
        }
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(BambooContent.SHOOT.get());
    }

    @Override
    public int getFlammability(BlockState s, BlockGetter l, BlockPos p, Direction face) {
        return 60;
    }

    @Override
    public int getFireSpreadSpeed(BlockState s, BlockGetter l, BlockPos p, Direction face) {
        return 30;
    }
}
