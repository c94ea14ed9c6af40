/*
 * Lets a player mark a flat rectangle of blocks with two clicks and then pave it, swap one tile
 * style for another, rotate existing tiles, or undo the last build. The corners, the dimension and
 * every setting are stored in the held stack's tag. `action` maps numbered requests onto those
 * settings or onto `execute` and `undo`. `execute` runs `plan` to list block changes, `materials`
 * to price them and `simulate` to test the inventory on copies, then writes the blocks and rolls
 * back on failure. The one undo per player lives in the shared `UNDO` map, which `Cleanup`
 * empties; failures are `IllegalArgumentException`s whose message is a key suffix for `text`.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PavingTool extends Item {
    /**
     * `MAX_SIDE` caps each side of a selection and `LIMIT` caps its block count; both are enforced
     * in `rect`.
     */
    public static final int MAX_SIDE = 256, LIMIT = 65536, RANGE = 384;

    public PavingTool() {
        // A stack size of one means each tool stack carries exactly one selection in its tag.
        super(new Properties().m_41487_(1));
    }

    /**
     * Bounds are inclusive, with x0 <= x1 and z0 <= z1 as built by `rect`, all at height y; for
     * example x 0..2 and z 0..1 give size 3 * 2 = 6.
     */
    public record Rect(int x0, int z0, int x1, int z1, int y) {
        public int size() {
            return (x1 - x0 + 1) * (z1 - z0 + 1);
        }

        /**
         * True on the outer ring of the rectangle, which pattern 3 paints with the Edge style.
         */
        public boolean edge(int x, int z) {
            return x == x0 || x == x1 || z == z0 || z == z1;
        }
    }

    /**
     * One planned replacement; `beforeData` is the saved block entity data, or null, so a restore
     * can rebuild the block entity.
     */
    record Change(BlockPos p, BlockState before, BlockState after, CompoundTag beforeData) {
    }

    /**
     * `delta` maps items to counts, negative for items consumed and positive for items refunded;
     * `creative` records that the inventory was left alone, so undo leaves it alone too.
     */
    record Undo(ResourceKey<Level> dimension, List<Change> changes, Map<Item, Integer> delta, boolean creative) {
    }

    /**
     * Holds a single undo level per player UUID and is shared by all players; each new build
     * replaces the previous entry.
     */
    static final Map<UUID, Undo> UNDO = new HashMap<>();

    /**
     * Every message key gets the `paving.fudu_flora.` prefix, including the error keys thrown
     * through `error`.
     */
    public static Component text(String k, Object... a) {
        return Component.m_237110_("paving.fudu_flora." + k, a);
    }

    static IllegalArgumentException error(String k) {
        return new IllegalArgumentException(k);
    }

    /**
     * A missing key reads as 0, and `floorMod` wraps any stored value into 0..count-1, so -1 with
     * count 4 gives 3.
     */
    static int option(CompoundTag t, String key, int count) {
        return Math.floorMod(t.m_128451_(key), count);
    }

    static String style(CompoundTag t, String key) {
        // These defaults apply only while the key is absent: A uses index 3, B uses 1 and Edge
        // uses 4, so `IDS` needs at least five entries.
        int fallback = key.equals("A") ? 3 : key.equals("B") ? 1 : 4;
        return SidewalkTiles.IDS[t.m_128441_(key) ? option(t, key, SidewalkTiles.IDS.length) : fallback];
    }

    public static Rect rect(CompoundTag t) {
        // Type 4 is the NBT long tag, because both corners are stored as packed block positions.
        if (!t.m_128425_("First", 4) || !t.m_128425_("Second", 4)) {
            throw error("select");
        }
        BlockPos a = BlockPos.m_122022_(t.m_128454_("First")), b = BlockPos.m_122022_(t.m_128454_("Second"));
        // The subtraction is done in long so that extreme coordinates cannot overflow; corners at
        // x 3 and x 10 give a width of 8.
        long w = Math.abs((long) a.m_123341_() - b.m_123341_()) + 1, d = Math.abs((long) a.m_123343_() - b.m_123343_()) + 1;
        if (a.m_123342_() != b.m_123342_()) {
            throw error("level");
        }
        // A 256 by 256 selection (65536 blocks) passes, while one that is 257 blocks wide fails
        // with "large".
        if (w > MAX_SIDE || d > MAX_SIDE || w * d > LIMIT) {
            throw error("large");
        }
        return new Rect(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123343_(), b.m_123343_()), a.m_123342_());
    }

    static boolean tile(BlockState s) {
        // Scans every registered tile block, so a fixture or any other block counts as not a tile.
        return SidewalkTiles.BLOCKS.values().stream().anyMatch(b -> b.get() == s.m_60734_());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext c) {
        // Clicks with the off hand, or without a player, are left to other handlers.
        if (c.m_43723_() == null || c.m_43724_() != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the tag is edited on the server alone.
        if (c.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        var p = (net.minecraft.server.level.ServerPlayer) c.m_43723_();
        if (!p.m_36326_() || !p.m_9236_().m_7966_(p, c.m_8083_())) {
            return InteractionResult.FAIL;
        }
        var t = c.m_43722_().m_41784_();
        var pos = c.m_8083_();
        var state = c.m_43725_().m_8055_(pos);
        // Thin fixtures sit on top of the paved block, so select the block below them
        if (state.m_60734_() instanceof SidewalkWorks.Fixture fixture && fixture.kind.equals("thin")) {
            pos = pos.m_7495_();
        }
        String dim = p.m_9236_().m_46472_().m_135782_().toString();
        // Sneaking, having no first corner, or clicking in another dimension starts a new
        // selection; otherwise each click replaces the second corner and keeps the first.
        if (!p.m_6144_() && t.m_128425_("First", 4) && dim.equals(t.m_128461_("Dimension"))) {
            t.m_128356_("Second", pos.m_121878_());
            try {
                Rect r = rect(t);
                PavingNetwork.send(p, text("selected", r.x1 - r.x0 + 1, r.z1 - r.z0 + 1, r.size()));
            } catch (IllegalArgumentException ex) {
                // An invalid second corner is dropped so that the tag never holds a selection
                // `rect` would reject.
                t.m_128473_("Second");
                p.m_5661_(text(ex.getMessage()), true);
            }
        } else {
            t.m_128356_("First", pos.m_121878_());
            t.m_128473_("Second");
            t.m_128359_("Dimension", dim);
            p.m_5661_(text("first", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
        }
        // Marks the inventory changed and broadcasts the menu so the client receives the edited
        // tag.
        p.m_150109_().m_6596_();
        p.f_36095_.m_38946_();
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand hand) {
        ItemStack item = p.m_21120_(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(item);
        }
        if (!l.f_46443_) {
            // Using the tool in the air only sends the player an empty component through
            // `PavingNetwork`; the holder reports success on the client and consume on the server.
            PavingNetwork.send((net.minecraft.server.level.ServerPlayer) p, Component.m_237119_());
        }
        return InteractionResultHolder.m_19092_(item, l.f_46443_);
    }

    /**
     * Chooses the tile for column (x, z). Odd rotations swap u and v, so stagger rows and the
     * checkerboard follow the rotated axes. Pattern 0 is all A, 1 staggers odd v rows, 2 is a
     * checkerboard (rotation 0 at x=3, z=4 gives 7, which is odd, so B), and 3 borders with Edge.
     */
    static BlockState planned(CompoundTag t, Rect r, int x, int z) {
        int mode = option(t, "Pattern", 4), rotation = option(t, "Rotation", 4);
        int u = rotation % 2 == 0 ? x : z, v = rotation % 2 == 0 ? z : x;
        String id = style(t, "A");
        if (mode == 2 && Math.floorMod(u + v, 2) == 1) {
            id = style(t, "B");
        }
        if (mode == 3 && r.edge(x, z)) {
            id = style(t, "Edge");
        }
        int form = option(t, "Form", 4);
        // Form 0 is pavers, 2 is a board, and 1 and 3 are slabs, with 1 left at the slab's default
        // type and 3 forced to the top half.
        BlockState state = SidewalkTiles.BLOCKS.get(id + (form == 0 ? "_pavers" : form == 2 ? "_paver_board" : "_paver_slab")).get().m_49966_();
        if (form == 3) {
            state = state.m_61124_(SlabBlock.f_56353_, SlabType.TOP);
        }
        // Facing is (rotation + 2) % 4 as a 2D direction value, so rotation 0 gives value 2.
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.m_122407_((rotation + 2) % 4))
                .m_61124_(PavingTileBlock.STAGGERED, mode == 1 && Math.floorMod(v, 2) == 1);
    }

    /**
     * Builds the whole change list or fails as a whole. Operation 7 rotates tiles and fixtures,
     * operation 6 swaps style A tiles to style B, and any other operation paves. One far,
     * unloaded, out-of-height or forbidden cell aborts everything before the world is touched.
     */
    static List<Change> plan(net.minecraft.server.level.ServerPlayer player, CompoundTag t, int operation) {
        if (!player.m_36326_() || !player.m_9236_().m_46472_().m_135782_().toString().equals(t.m_128461_("Dimension"))) {
            throw error("dimension");
        }
        Rect r = rect(t);
        ServerLevel l = player.m_284548_();
        ArrayList<Change> out = new ArrayList<>();
        for (int z = r.z0; z <= r.z1; z++) {
            for (int x = r.x0; x <= r.x1; x++) {
                BlockPos base = new BlockPos(x, r.y, z);
                // When paving with the board form, boards go one block above the selected height
                // so they lie on the ground instead of replacing it.
                boolean overlay = operation == 5 && option(t, "Form", 4) == 2;
                BlockPos pos = overlay ? base.m_7494_() : base;
                // Both the target and the block under it must be loaded, and the target must be
                // within 384 blocks of the player, compared as squared distances.
                if (l.m_151570_(pos) || !l.m_46805_(pos) || !l.m_46805_(base) || !l.m_7966_(player, pos)
                        || pos.m_203193_(player.m_20182_()) > 384.0 * 384.0) {
                    throw error("permission");
                }
                BlockState old = l.m_8055_(pos);
                BlockEntity entity = l.m_7702_(pos);
                BlockState next;
                if (operation == 7) {
                    // Cells that are neither tiles nor fixtures are skipped rather than treated as
                    // errors.
                    if (!tile(old) && !(old.m_60734_() instanceof SidewalkWorks.Fixture)) {
                        continue;
                    }
                    next = old.m_60717_(Rotation.CLOCKWISE_90);
                } else if (operation == 6) {
                    String oldId = ForgeRegistries.BLOCKS.getKey(old.m_60734_()).m_135815_(), a = style(t, "A");
                    // Only tiles whose id begins with style A plus `_paver` are swapped, and the
                    // rest of the id is kept, so A + `_paver_slab` becomes B + `_paver_slab`.
                    if (!tile(old) || !oldId.startsWith(a + "_paver")) {
                        continue;
                    }
                    RegistryObject<net.minecraft.world.level.block.Block> entry = SidewalkTiles.BLOCKS.get(style(t, "B") + oldId.substring(a.length()));
                    next = entry.get().m_49966_();
                    // Copies every property the new block shares with the old one, such as facing,
                    // slab type or staggering, so a swap changes only the style.
                    for (Property<?> prop : old.m_61147_()) {
                        if (next.m_61138_(prop)) {
                            next = copyProperty(next, old, prop);
                        }
                    }
                } else {
                    next = planned(t, r, x, z);
                }
                // Cells that would not change are left out, which is why an all-equal selection
                // ends in "empty".
                if (!old.equals(next)) {
                    out.add(new Change(pos, old, next, entity == null ? null : entity.m_187480_()));
                }
            }
        }
        if (out.isEmpty()) {
            throw error("empty");
        }
        return List.copyOf(out);
    }

    /**
     * The type parameter ties the value to its property, which `setValue` needs and a wildcard
     * cannot provide.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState next, BlockState old, Property<T> prop) {
        return next.m_61124_(prop, old.m_61143_(prop));
    }

    /**
     * A double slab costs or refunds two items; every other state counts as one.
     */
    static int amount(BlockState s) {
        return s.m_61138_(SlabBlock.f_56353_) && s.m_61143_(SlabBlock.f_56353_) == SlabType.DOUBLE ? 2 : 1;
    }

    /**
     * Charges for every new block but refunds only replaced tiles, so a non-tile such as air or
     * dirt gives nothing back. Entries that net to zero are removed; for example, a bottom slab of
     * A replaced by a top slab of A costs 1 and refunds 1.
     */
    static Map<Item, Integer> materials(List<Change> changes) {
        LinkedHashMap<Item, Integer> delta = new LinkedHashMap<>();
        for (Change row : changes) {
            delta.merge(row.after.m_60734_().m_5456_(), -amount(row.after), Integer::sum);
            if (tile(row.before)) {
                delta.merge(row.before.m_60734_().m_5456_(), amount(row.before), Integer::sum);
            }
        }
        delta.values().removeIf(n -> n == 0);
        return delta;
    }

    /**
     * Works on copies of the main inventory, so a failure changes nothing. All costs are taken
     * first, from any matching stack. Refunds then fill matching stacks that have no tag up to
     * their maximum, and after that empty slots, including slots just emptied by costs.
     */
    static List<ItemStack> simulate(net.minecraft.server.level.ServerPlayer p, Map<Item, Integer> delta) {
        ArrayList<ItemStack> slots = new ArrayList<>();
        p.m_150109_().f_35974_.forEach(s -> slots.add(s.m_41777_()));
        for (var e : delta.entrySet()) {
            if (e.getValue() < 0) {
                int left = -e.getValue();
                for (ItemStack s : slots) {
                    if (s.m_150930_(e.getKey())) {
                        int n = Math.min(left, s.m_41613_());
                        s.m_41774_(n);
                        left -= n;
                    }
                }
                if (left > 0) {
                    throw error("materials");
                }
            }
        }
        for (var e : delta.entrySet()) {
            if (e.getValue() > 0) {
                int left = e.getValue();
                for (ItemStack s : slots) {
                    if (s.m_150930_(e.getKey()) && !s.m_41782_()) {
                        int n = Math.min(left, s.m_41741_() - s.m_41613_());
                        s.m_41769_(n);
                        left -= n;
                    }
                }
                for (int i = 0; i < slots.size() && left > 0; i++) {
                    if (slots.get(i).m_41619_()) {
                        int n = Math.min(left, new ItemStack(e.getKey()).m_41741_());
                        slots.set(i, new ItemStack(e.getKey(), n));
                        left -= n;
                    }
                }
                if (left > 0) {
                    throw error("space");
                }
            }
        }
        return slots;
    }

    /**
     * Writes the simulated slots back by index, then syncs the menu so the client sees the new
     * counts.
     */
    private static void inventory(net.minecraft.server.level.ServerPlayer p, List<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++) {
            p.m_150109_().m_6836_(i, slots.get(i));
        }
        p.m_150109_().m_6596_();
        p.f_36095_.m_38946_();
    }

    private static void write(ServerLevel l, Change c, boolean restore) {
        l.m_46747_(c.p);
        BlockState state = restore ? c.before : c.after;
        // The set fails only when it both reports no change and leaves a different state, because
        // setting an identical state also returns false. Flag 2 sends the change to clients
        // without neighbour updates.
        if (!l.m_7731_(c.p, state, 2) && !l.m_8055_(c.p).equals(state)) {
            throw error("protected");
        }
        // On restore, the block entity is rebuilt from a copy of the saved data so the stored
        // `Change` can be used again.
        if (restore && c.beforeData != null) {
            BlockEntity be = BlockEntity.m_155241_(c.p, state, c.beforeData.m_6426_());
            if (be == null) {
                throw error("protected");
            }
            l.m_151523_(be);
            be.m_6596_();
            // Resends the block so clients receive the restored block entity data.
            l.m_7260_(c.p, state, state, 2);
        }
    }

    /**
     * Neighbour updates run once for every block after all writes, because `write` skips them.
     */
    private static void notifyChanges(ServerLevel l, List<Change> changes) {
        for (Change c : changes) {
            l.m_6289_(c.p, l.m_8055_(c.p).m_60734_());
        }
    }

    /**
     * Order matters: plan, price (rotation is free), simulate the inventory, post break events for
     * every non-air block, and only then write. Notification, inventory and undo follow only after
     * every write has succeeded.
     */
    static Component execute(net.minecraft.server.level.ServerPlayer p, CompoundTag t, int operation) {
        List<Change> changes = plan(p, t, operation);
        ServerLevel l = p.m_284548_();
        boolean creative = p.m_150110_().f_35937_;
        Map<Item, Integer> delta = operation == 7 ? Map.of() : materials(changes);
        List<ItemStack> slots = creative ? null : simulate(p, delta);
        ArrayList<Change> written = new ArrayList<>();
        for (Change c : changes) {
            // A cancelled break event for any single block stops the build before any write.
            if (!c.before.m_60795_() && MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(l, c.p, c.before, p))) {
                throw error("protected");
            }
        }
        try {
            for (Change c : changes) {
                // The snapshot is taken before the write so the place event sees the previous
                // state.
                BlockSnapshot snapshot = BlockSnapshot.create(l.m_46472_(), l, c.p);
                // The change is recorded before writing, so a write that fails partway is rolled
                // back as well.
                written.add(c);
                write(l, c, false);
                // Aborts if the place event is cancelled or the block did not end up as planned.
                if (ForgeEventFactory.onBlockPlace(p, snapshot, Direction.UP) || !l.m_8055_(c.p).equals(c.after)) {
                    throw error("protected");
                }
            }
        } catch (RuntimeException ex) {
            // Restores in list order and rethrows, and the inventory is untouched because the
            // slots are applied only later.
            for (Change c : written) {
                write(l, c, true);
            }
            throw ex;
        }
        notifyChanges(l, changes);
        if (slots != null) {
            inventory(p, slots);
        }
        UNDO.put(p.m_20148_(), new Undo(l.m_46472_(), changes, delta, creative));
        return text("built", changes.size());
    }

    /**
     * Undo applies only if every block still equals its built state and has no block entity. The
     * reversed delta takes back refunds and returns items spent, so it can fail with "materials"
     * or "space".
     */
    static Component undo(net.minecraft.server.level.ServerPlayer p) {
        Undo u = UNDO.get(p.m_20148_());
        if (u == null) {
            throw error("no_undo");
        }
        ServerLevel l = p.m_284548_();
        if (!u.dimension.equals(l.m_46472_()) || !p.m_36326_()) {
            throw error("dimension");
        }
        for (Change c : u.changes) {
            if (!l.m_46805_(c.p) || !l.m_7966_(p, c.p) || c.p.m_203193_(p.m_20182_()) > 384.0 * 384.0
                    || !l.m_8055_(c.p).equals(c.after) || l.m_7702_(c.p) != null) {
                throw error("changed");
            }
        }
        LinkedHashMap<Item, Integer> reverse = new LinkedHashMap<>();
        u.delta.forEach((item, n) -> reverse.put(item, -n));
        List<ItemStack> slots = u.creative ? null : simulate(p, reverse);
        ArrayList<Change> restored = new ArrayList<>();
        try {
            for (Change c : u.changes) {
                BlockSnapshot snapshot = BlockSnapshot.create(l.m_46472_(), l, c.p);
                restored.add(c);
                write(l, c, true);
                // Unlike `execute`, only cancellation is checked here, not the resulting state.
                if (ForgeEventFactory.onBlockPlace(p, snapshot, Direction.UP)) {
                    throw error("protected");
                }
            }
        } catch (RuntimeException ex) {
            for (Change c : restored) {
                write(l, c, false);
            }
            throw ex;
        }
        notifyChanges(l, u.changes);
        if (slots != null) {
            inventory(p, slots);
        }
        // The entry is removed only after success, so a failed undo can be tried again.
        UNDO.remove(p.m_20148_());
        return text("undone", u.changes.size());
    }

    /**
     * Applies a numbered request to the main-hand tool: 0 pattern, 1 form, 2 to 4 styles A, B and
     * Edge, 5 to 7 operations, 8 undo, 9 clear corners, 10 rotation, and anything else does
     * nothing. Exceptions from `execute` and `undo` reach the caller.
     */
    static Component action(net.minecraft.server.level.ServerPlayer p, int id) {
        if (!p.m_21205_().m_150930_(SidewalkWorks.TOOL.get())) {
            return text("held");
        }
        var t = p.m_21205_().m_41784_();
        if (id == 0) {
            t.m_128405_("Pattern", (option(t, "Pattern", 4) + 1) % 4);
        } else if (id == 1) {
            // Cycles the form 0 -> 1 -> 3 -> 2 -> 0
            t.m_128405_("Form", switch (option(t, "Form", 4)) {
                case 0 -> 1;
                case 1 -> 3;
                case 3 -> 2;
                default -> 0;
            });
        } else if (id >= 2 && id <= 4) {
            String key = id == 2 ? "A" : id == 3 ? "B" : "Edge";
            // Advances from the resolved style, default included, and wraps; with A unset, index 3
            // is stored as 4.
            t.m_128405_(key, (Arrays.asList(SidewalkTiles.IDS).indexOf(style(t, key)) + 1) % SidewalkTiles.IDS.length);
        } else if (id >= 5 && id <= 7) {
            return execute(p, t, id);
        } else if (id == 8) {
            return undo(p);
        } else if (id == 9) {
            // The dimension is kept, but the next click starts a new first corner because `First`
            // is gone.
            t.m_128473_("First");
            t.m_128473_("Second");
        } else if (id == 10) {
            t.m_128405_("Rotation", (option(t, "Rotation", 4) + 1) % 4);
        }
        return Component.m_237119_();
    }

    @Override
    public void m_7373_(ItemStack item, Level l, List<Component> lines, TooltipFlag f) {
        lines.add(text("tooltip"));
    }

    @Mod.EventBusSubscriber(modid = "fudu_flora")
    public static final class Cleanup {
        @SubscribeEvent
        public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
            UNDO.remove(e.getEntity().m_20148_());
        }

        @SubscribeEvent
        public static void stop(ServerStoppedEvent e) {
            UNDO.clear();
        }
    }
}
