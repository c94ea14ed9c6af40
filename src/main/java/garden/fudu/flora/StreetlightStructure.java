/*
 * Creates, re-creates and removes a whole multi-block lamp as one step. place gives a new lamp a
 * fresh UUID and revision 0. rotate keeps the old root, style and identity and raises the
 * revision. Both go through replace, which validates every position, checks permissions and
 * events, snapshots the area, writes all blocks, and rolls back from the snapshots if anything
 * fails. Writes happen under a per-thread MUTATING flag, so a nested replace or remove on the same
 * thread returns at once. Drops are captured during writes and spawned only after success, then
 * the catalog, neighbours and daylight schedule are updated.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;

/** Authoritative whole-lamp placement, replacement and removal with rollback and drop capture. */
public final class StreetlightStructure {
    /**
     * Set to true only around the block-write phases and always reset in a finally block. Block
     * callbacks can read it through mutating() to tell these writes apart from ordinary edits.
     */
    private static final ThreadLocal<Boolean> MUTATING = ThreadLocal.withInitial(() -> false);

    public static boolean mutating() { return MUTATING.get(); }

    public static StreetlightEntity owner(Level level, BlockPos pos) {
        // Resolves any part to its root entity, or returns null. The part must point at a loaded
        // root that is a root and shares the part's identity. Its offset from that root must also
        // be a cell of the root's current plan. A leftover part from an older shape, or one whose
        // identity differs, therefore has no owner.
        if (!(level.m_7702_(pos) instanceof StreetlightEntity lamp) || !level.m_46805_(lamp.root)) return null;
        if (!(level.m_7702_(lamp.root) instanceof StreetlightEntity root)) return null;
        if (!root.isRoot() || !root.identity.equals(lamp.identity)
                || !StreetlightGeometry.plan(root.style, root.step).cells().containsKey(pos.m_121996_(root.root))) return null;
        return root;
    }

    public static boolean place(ServerLevel level, BlockPos root, int style, int step,
                                Player player, ItemStack stack, Direction face) {
        // A random UUID with revision 0 and no old entity means the lamp starts in mode AUTO, and
        // no existing blocks count as its own.
        return replace(level, root, style, step, UUID.randomUUID(), 0, player, stack, face, null);
    }

    public static boolean rotate(ServerLevel level, StreetlightEntity old, int step, Player player) {
        // Reuses the old root, style and identity, so cells the lamp already owns are cleared or
        // replaced without break events or drops. The higher revision is written into every new
        // part.
        return replace(level, old.root, old.style, step, old.identity, old.revision + 1,
                player, player.m_21205_(), Direction.UP, old);
    }

    /**
     * Items are worked out before any write, because later writes change the blocks they come
     * from.
     */
    private record Drop(BlockPos pos, List<ItemStack> stacks) {}

    /**
     * Another lamp overlapping a new cell, keyed by its root so each displaced lamp is listed and
     * cleared once.
     */
    private record Displaced(BlockPos root, UUID identity, int style) {}

    @SuppressWarnings("deprecation")
    private static boolean replace(ServerLevel level, BlockPos root, int style, int step,
                                   UUID identity, int revision, Player player, ItemStack stack,
                                   Direction face, StreetlightEntity old) {
        // A nested call from block callbacks during writes is refused rather than run again.
        if (mutating()) return false;
        var plan = StreetlightGeometry.plan(style, step);
        // Insertion order puts the new lamp's cells first. Later clears use putIfAbsent, so a
        // position kept by the new plan keeps its lamp state instead of becoming air. Snapshots
        // follow this order and are restored in reverse.
        Map<BlockPos, BlockState> desired = new LinkedHashMap<>();
        // On rotate the old block's mode carries over. A new lamp starts as AUTO.
        LandscapeLights.Mode mode = old == null ? LandscapeLights.Mode.AUTO
                : old.m_58900_().m_61143_(LandscapeLights.MODE);
        boolean enabled = LandscapeLights.enabled(level, mode);
        for (var entry : plan.cells().entrySet()) {
            BlockPos target = root.m_121955_(entry.getKey());
            // A single cell failing any of the three level checks aborts before anything is
            // written.
            if (level.m_151570_(target) || !level.m_6857_().m_61937_(target) || !level.m_46805_(target)) return false;
            // The zero offset holds the style's own block. Every other cell uses the shared part
            // block.
            Block block = entry.getKey().equals(BlockPos.f_121853_) ? Streetlights.block(style) : Streetlights.PART.get();
            desired.put(target, block.m_49966_()
                    .m_61124_(LandscapeLights.MODE, mode)
                    .m_61124_(StreetlightBlock.LIT, entry.getValue().luminous() && enabled));
        }
        // Old cells still owned by this root and identity become air unless the new plan reuses
        // them. For example, a cell present only in the old step's plan is cleared.
        if (old != null) {
            for (BlockPos relative : StreetlightGeometry.plan(old.style, old.step).cells().keySet()) {
                BlockPos target = root.m_121955_(relative);
                if (!level.m_46805_(target)) return false;
                if (belongs(level, target, root, identity)) desired.putIfAbsent(target, Blocks.f_50016_.m_49966_());
            }
        }
        if (old != null) {
            for (BlockPos target : obsoleteCityBaseParts(level, root, identity, old.style)) {
                desired.putIfAbsent(target, Blocks.f_50016_.m_49966_());
            }
        }
        Map<BlockPos, Displaced> displaced = new LinkedHashMap<>();
        // A lamp owning a new cell is displaced if its root differs, or if it has the same root
        // but a different identity.
        for (BlockPos relative : plan.cells().keySet()) {
            BlockPos target = root.m_121955_(relative);
            StreetlightEntity occupant = owner(level, target);
            if (occupant != null && (!occupant.root.equals(root) || !occupant.identity.equals(identity))) {
                displaced.put(occupant.root, new Displaced(occupant.root, occupant.identity, occupant.style));
            }
        }
        for (Displaced lamp : displaced.values()) {
            // The cast relies on owner having returned an entity at this root during the scan
            // above.
            StreetlightEntity entity = (StreetlightEntity) level.m_7702_(lamp.root());
            for (BlockPos relative : StreetlightGeometry.plan(lamp.style(), entity.step).cells().keySet()) {
                BlockPos target = lamp.root().m_121955_(relative);
                if (!level.m_46805_(target)) return false;
                if (belongs(level, target, lamp.root(), lamp.identity())) desired.putIfAbsent(target, Blocks.f_50016_.m_49966_());
            }
            for (BlockPos target : obsoleteCityBaseParts(level, lamp.root(), lamp.identity(), lamp.style())) {
                desired.putIfAbsent(target, Blocks.f_50016_.m_49966_());
            }
        }
        // Every position in desired is checked, including clears and displaced lamps' cells, and
        // any one failure aborts the whole change. With a player, each position needs both
        // permission checks. Non-air blocks not owned by the renewing lamp also post a BreakEvent,
        // and cancelling it aborts.
        for (BlockPos target : desired.keySet()) {
            if (level.m_151570_(target) || !level.m_6857_().m_61937_(target) || !level.m_46805_(target)) return false;
            if (player != null && (!level.m_7966_(player, target) || !player.m_36204_(target, Direction.UP, stack))) return false;
            BlockState current = level.m_8055_(target);
            boolean ownedByRenewal = old != null && belongs(level, target, root, identity);
            if (player != null && !ownedByRenewal && !current.m_60795_()
                    && MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, target, current, player))) return false;
        }
        // The block under the root is judged in its state after the change if desired rewrites it,
        // otherwise as it is now.
        if (!desired.getOrDefault(root.m_7495_(), level.m_8055_(root.m_7495_())).m_60783_(level, root.m_7495_(), Direction.UP)) {
            return false;
        }

        // Snapshots are taken before any write so the area can be restored whatever happens later.
        List<BlockSnapshot> snapshots = new ArrayList<>();
        for (BlockPos target : desired.keySet()) snapshots.add(BlockSnapshot.create(level.m_46472_(), level, target));
        List<Drop> drops = new ArrayList<>();
        for (BlockPos target : desired.keySet()) {
            BlockState current = level.m_8055_(target);
            boolean ownedByRenewal = old != null && belongs(level, target, root, identity);
            // Only foreign non-lamp blocks drop their contents. Lamp blocks drop nothing here;
            // instead each displaced lamp yields exactly one item of its style.
            if (!ownedByRenewal && !current.m_60795_() && !(current.m_60734_() instanceof StreetlightBlock)) {
                drops.add(new Drop(target, Block.m_49874_(current, level, target, level.m_7702_(target), player, stack)));
            }
        }
        for (Displaced lamp : displaced.values()) {
            drops.add(new Drop(lamp.root(), List.of(new ItemStack(Streetlights.block(lamp.style())))));
        }

        // Capture starts before the first write, so items spawned by the writes are collected
        // instead of appearing in the world at once.
        MUTATING.set(true);
        StreetlightDropCapture.begin(level);
        List<ItemEntity> captured;
        boolean complete = false;
        try {
            for (BlockPos target : desired.keySet()) {
                BlockState state = desired.get(target);
                // A write counts as failed only if it reports failure and the position does not
                // already hold the wanted state.
                if (!level.m_7731_(target, state, 2)
                        && !level.m_8055_(target).equals(state)) {
                    throw new IllegalStateException("Placement write failed");
                }
                if (!state.m_60795_() && level.m_7702_(target) instanceof StreetlightEntity part) {
                    // Every non-air lamp entity just written is bound to the new root, style,
                    // step, identity and revision.
                    part.configure(root, style, step, identity, revision);
                }
            }
            // Returning here leaves complete false, so the finally block below restores every
            // snapshot.
            if (ForgeEventFactory.onMultiBlockPlace(player, snapshots, face)) return false;
            complete = true;
        } finally {
            try {
                if (!complete) {
                    // Snapshots are restored in reverse order of capture, with
                    // restoringBlockSnapshots set, and the previous flag value is put back.
                    boolean restoring = level.restoringBlockSnapshots;
                    level.restoringBlockSnapshots = true;
                    try {
                        for (int i = snapshots.size() - 1; i >= 0; i--) snapshots.get(i).restore(true, false);
                    } finally {
                        level.restoringBlockSnapshots = restoring;
                    }
                }
            } finally {
                // Runs even if restoring throws, so capture always ends and the guard is always
                // cleared.
                captured = StreetlightDropCapture.end();
                MUTATING.set(false);
            }
        }
        // Reached only on success. On failure the captured items are never added and the computed
        // drops are never spawned.
        for (ItemEntity item : captured) level.m_7967_(item);
        for (Drop drop : drops) for (ItemStack item : drop.stacks()) Block.m_49840_(level, drop.pos(), item);
        for (Displaced lamp : displaced.values()) StreetlightCatalog.remove(level, lamp.root(), lamp.identity());
        // Neighbours of every changed position, clears included, are notified once the whole
        // structure is in place.
        for (BlockPos target : desired.keySet()) level.m_46672_(target, level.m_8055_(target).m_60734_());
        StreetlightCatalog.put(level, root, style, step, identity);
        if (level.m_7702_(root) instanceof StreetlightEntity rootLamp) StreetlightDaylight.schedule(rootLamp);
        return true;
    }

    /** Removes a whole structure and drops at most one lamp item. */
    public static void remove(ServerLevel level, StreetlightEntity clicked, boolean drop) {
        // Uses the clicked part's root, identity and plan. It stops at once if the part's offset
        // is not a cell of its own plan. Clears only blocks whose entity matches both root and
        // identity, so overlapping lamps with other identities survive. The catalog update and the
        // optional single item happen after the guard is cleared.
        if (mutating()) return;
        BlockPos root = clicked.root;
        UUID identity = clicked.identity;
        var cells = StreetlightGeometry.plan(clicked.style, clicked.step).cells();
        if (!cells.containsKey(clicked.m_58899_().m_121996_(root))) return;
        MUTATING.set(true);
        try {
            // Ring parts are cleared first because they lie outside the plan's cells and the loop
            // below would not reach them.
            for (BlockPos target : obsoleteCityBaseParts(level, root, identity, clicked.style)) {
                level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
            }
            for (BlockPos relative : cells.keySet()) {
                BlockPos target = root.m_121955_(relative);
                level.m_46745_(target); // make sure the chunk is loaded
                if (level.m_7702_(target) instanceof StreetlightEntity part && part.identity.equals(identity) && part.root.equals(root)) {
                    level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        } finally { MUTATING.set(false); }
        StreetlightCatalog.remove(level, root, identity);
        if (drop) Block.m_49840_(level, root, new ItemStack(Streetlights.block(clicked.style)));
    }

    /** Part blocks in the ring around a city lamp's root that still belong to this lamp. */
    static List<BlockPos> obsoleteCityBaseParts(ServerLevel level, BlockPos root, UUID identity, int style) {
        // Styles below 8 have no ring, so the list is empty. Otherwise the eight positions around
        // the root at the same level are checked. Each must be loaded and hold a part of the same
        // style, root and identity whose block style is negative, which matches the part block
        // registered with style -1.
        List<BlockPos> out = new ArrayList<>();
        if (style < 8) return out;
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            if (x == 0 && z == 0) continue;
            BlockPos target = root.m_7918_(x, 0, z);
            if (level.m_46805_(target) && level.m_7702_(target) instanceof StreetlightEntity part
                    && part.style == style && part.root.equals(root) && part.identity.equals(identity)
                    && ((StreetlightBlock) part.m_58900_().m_60734_()).style < 0) {
                out.add(target);
            }
        }
        return out;
    }

    /**
     * Matches on root and identity only, so a part left over from the old plan still counts as
     * owned by a renewal.
     */
    private static boolean belongs(ServerLevel level, BlockPos pos, BlockPos root, UUID identity) {
        return level.m_7702_(pos) instanceof StreetlightEntity part
                && part.root.equals(root) && part.identity.equals(identity);
    }
}
