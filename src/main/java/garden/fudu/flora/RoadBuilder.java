/*
 * Turns a road surface, measured in sixteenths of a block, into per-block RoadCell shapes and
 * writes them into a server level, with one undo step per player. plan() fits the surface with
 * RoadFootprint and uses source() to pick a material and the blocks to clear for each block
 * column. It then stacks micro-height columns up to each sample's top, merges the shapes of
 * existing blocks in partly covered columns, and turns nearby marks into decals. construct()
 * checks every affected position and snapshots it before clearing and placing road blocks, and it
 * rolls back if a runtime exception occurs. The snapshot stays in UNDO under the player's UUID
 * until undo() succeeds or the server stops.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class RoadBuilder {
    /**
     * cells maps block positions to finished cells, microColumns is the number of surface samples,
     * and cleared holds the positions to empty that are not also cells.
     */
    public record Plan(Map<BlockPos, RoadCell> cells, int microColumns, Set<BlockPos> cleared) {}

    /**
     * tag is null when the position had no block entity.
     */
    private record Before(BlockState state, CompoundTag tag) {}

    /**
     * id matches the roadId given to every RoadEntity this build placed, which is how undo() tells
     * whether a cell was overwritten.
     */
    private record Undo(ResourceKey<Level> dimension, UUID id, Map<BlockPos, Before> before,
        Set<BlockPos> cleared) {}

    /**
     * Holds one entry per player UUID, so a new build replaces that player's earlier undo.
     */
    private static final Map<UUID, Undo> UNDO = new HashMap<>();

    /**
     * Working copy of one cell: index i = z * 16 + x over the block's 16x16 micro columns, with
     * lo/hi in sixteenths; a column whose hi is not above lo counts as empty, and covered marks
     * columns whose surface continues into the block above.
     */
    private static final class Mutable {
        byte[] lo = new byte[256];
        byte[] hi = new byte[256];
        BlockState[] states = new BlockState[256];
        BitSet covered = new BitSet();
    }

    /**
     * True only when all five tests pass; the last two compare the shape at pos against full-block
     * checks, so partial shapes fail.
     */
    public static boolean material(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60795_() && !state.m_155947_() && state.m_60819_().m_76178_() &&
            state.m_60804_(level, pos) && Block.m_49916_(state.m_60812_(level, pos));
    }

    public static Plan plan(ServerLevel level, List<Vec3> points, boolean curve, boolean sample,
                            BlockState fallback) {
        return plan(level, RoadGeometry.raster(points, curve), sample, fallback);
    }

    public static Plan plan(ServerLevel level, List<Vec3> left, List<Vec3> right, boolean curve,
                            boolean sample, BlockState fallback) {
        return plan(level, RoadGeometry.raster(left, right, curve), sample, fallback);
    }

    private record Source(BlockState material, Set<BlockPos> cleared,
        Map<BlockPos, BlockState> marks, List<RoadCell.Decal> oldMarks) {}

    /**
     * Searches down from base, at most 32 blocks, for the first usable block as anchor, skipping
     * marks. A position failing m_151570_, or a block that fails both the m_60795_ test and
     * usable, ends the search with no anchor, which leaves fallback and empty collections. From
     * the anchor it walks up to limit, and each usable block overwrites material, so the highest
     * one wins. Example: top 40 gives base floorDiv(39, 16) = 2 and limit floor(2.5 + 1.5) = 4.
     */
    private static Source source(ServerLevel level, int x, int z, int top, BlockState fallback) {
        int base = Math.floorDiv(top - 1, 16);
        // The small epsilon keeps a sum that lands on a whole number from flooring one block lower
        // through rounding.
        int limit = (int) Math.floor(top / 16.0 + 1.5 + 1.0e-8);
        LinkedHashSet<BlockPos> clear = new LinkedHashSet<>();
        LinkedHashMap<BlockPos, BlockState> marks = new LinkedHashMap<>();
        ArrayList<RoadCell.Decal> inherited = new ArrayList<>();
        BlockState material = fallback;
        BlockPos anchor = null;
        for (int down = 0; down < 32; down++) {
            BlockPos p = new BlockPos(x, base - down, z);
            if (level.m_151570_(p)) break;
            BlockState s = level.m_8055_(p);
            if (RoadMaterials.mark(s)) continue;
            if (RoadMaterials.usable(level, p)) { anchor = p; break; }
            if (!s.m_60795_()) break;
        }
        if (anchor != null) for (int y = anchor.m_123342_(); y <= limit; y++) {
            BlockPos p = new BlockPos(x, y, z);
            if (level.m_151570_(p)) break;
            BlockState s = level.m_8055_(p);
            if (s.m_60795_()) break;
            // A storage block throws error.container rather than letting the scan pass it.
            if (RoadMaterials.storage(level, p)) {
                throw RoadText.error("error.container", RoadMaterials.name(level, p));
            }
            // A mark ends the walk; it is kept as a decal source and also queued for clearing.
            if (RoadMaterials.mark(s)) { marks.put(p, s); clear.add(p); break; }
            if (!RoadMaterials.usable(level, p)) break;
            material = RoadMaterials.appearance(level, p);
            // Decals are reset at each usable block, so only those of the topmost road cell carry
            // over.
            inherited.clear();
            if (level.m_7702_(p) instanceof RoadEntity road) inherited.addAll(road.cell.decals());
            // Only blocks at or above the one holding the new top are cleared, so with top 40 that
            // is y >= 2 and lower blocks stay as the roadbed.
            if (y >= Math.floorDiv(top, 16)) clear.add(p);
            double max = s.m_60808_(level, p).m_83297_(Direction.Axis.Y);
            // A block whose shape stops short of full height ends the walk, but a mark resting
            // directly on it within limit is still picked up.
            if (max < 0.99999999) {
                BlockPos above = p.m_7494_();
                BlockState mark = level.m_8055_(above);
                if (above.m_123342_() <= limit && RoadMaterials.mark(mark)) {
                    marks.put(above, mark); clear.add(above);
                }
                break;
            }
        }
        return new Source(material, clear, marks, inherited);
    }

    /**
     * Runs two passes over the samples, one for per-column bases and footprints and one to build
     * cells. It then merges existing blocks, drops empty cells and freezes the result with decals.
     */
    private static Plan plan(ServerLevel level, RoadGeometry.Surface surface, boolean sample,
                             BlockState fallback) {
        RoadFootprint.Result fit = RoadFootprint.fit(level, surface, fallback);
        surface = fit.surface();
        LinkedHashMap<BlockPos, Mutable> out = new LinkedHashMap<>();
        HashMap<BlockPos, Source> materials = new HashMap<>();
        LinkedHashSet<BlockPos> cleared = new LinkedHashSet<>();
        LinkedHashMap<BlockPos, BlockState> marks = new LinkedHashMap<>();
        LinkedHashMap<BlockPos, List<RoadCell.Decal>> inherited = new LinkedHashMap<>();
        HashMap<Long, Integer> bases = new HashMap<>();
        HashMap<Long, BitSet> footprints = new HashMap<>();
        for (RoadGeometry.Sample point : surface.samples()) {
            // Packs block x into the high 32 bits and block z into the low 32; the mask stops a
            // negative z from overwriting x.
            long column = ((long) Math.floorDiv(point.x(), 16) << 32) |
                (Math.floorDiv(point.z(), 16) & 0xffffffffL);
            // Each column keeps its lowest base block, so every sample in it builds down to the
            // same floor. footprints records which micro columns the road covers.
            bases.merge(column, Math.floorDiv(point.top() - 1, 16), Math::min);
            footprints.computeIfAbsent(column, unused -> new BitSet()).set(
                Math.floorMod(point.z(), 16) * 16 + Math.floorMod(point.x(), 16));
        }
        for (RoadGeometry.Sample point : surface.samples()) {
            int x = Math.floorDiv(point.x(), 16), z = Math.floorDiv(point.z(), 16);
            // The y of this key is the top in sixteenths rather than a block y, so source() runs
            // once per column and height.
            BlockPos key = new BlockPos(x, point.top(), z);
            BlockPos probe = new BlockPos(x, Math.floorDiv(point.top() - 1, 16), z);
            if (!level.m_46805_(probe)) throw RoadText.error("error.unloaded");
            Source source = materials.computeIfAbsent(key,
                unused -> source(level, x, z, point.top(), fallback));
            cleared.addAll(source.cleared);
            if (sample) marks.putAll(source.marks);
            // With sample, a fill that RoadFootprint chose for the column takes precedence over
            // the scanned material; without it, fallback is used everywhere.
            BlockState state = sample ? fit.fills().getOrDefault(RoadFootprint.key(x, z),
                source.material) : fallback;
            long column = ((long) x << 32) | (z & 0xffffffffL);
            int bottom = bases.get(column) * 16;
            for (int y = Math.floorDiv(bottom, 16); y <= Math.floorDiv(point.top() - 1, 16); y++) {
                BlockPos p = new BlockPos(x, y, z);
                if (level.m_151570_(p) || !level.m_6857_().m_61937_(p)) {
                    throw RoadText.error("error.border");
                }
                Mutable mutable = out.computeIfAbsent(p, unused -> new Mutable());
                int i = Math.floorMod(point.z(), 16) * 16 + Math.floorMod(point.x(), 16);
                // y starts at the column's base block, so bottom - y * 16 is never positive and lo
                // is 0. Example: bottom 16 and top 40 give y = 1 with hi 16 and covered true (40 >
                // 32), then y = 2 with hi 8 and covered false.
                mutable.lo[i] = (byte) Math.max(0, bottom - y * 16);
                mutable.hi[i] = (byte) Math.min(16, point.top() - y * 16);
                mutable.states[i] = state;
                mutable.covered.set(i, point.top() > y * 16 + 16);
                if (sample && !source.oldMarks.isEmpty()) inherited.put(p, source.oldMarks);
                // Checked inside the loop so an oversized road fails before more cells are built.
                if (out.size() > RoadGeometry.MAX_CELLS) throw RoadText.error("error.too_large");
            }
        }
        // Existing blocks in partly covered columns keep their shape in the uncovered micro
        // columns, so the new cell joins up with them.
        LinkedHashSet<BlockPos> affected = new LinkedHashSet<>(out.keySet());
        affected.addAll(cleared);
        for (BlockPos p : affected) {
            long column = ((long) p.m_123341_() << 32) | (p.m_123343_() & 0xffffffffL);
            BitSet mask = footprints.get(column);
            // Columns the road fully covers, and positions outside any footprint column, need no
            // merge.
            if (mask == null || mask.cardinality() == 256) continue;
            BlockState state = level.m_8055_(p);
            RoadCell old = level.m_7702_(p) instanceof RoadEntity road ? road.cell : null;
            // Marks, storage blocks, m_60795_ blocks and non-road blocks with no collision boxes
            // are left out of the merge.
            if (state.m_60795_() || RoadMaterials.mark(state) || RoadMaterials.storage(level, p) ||
                old == null && state.m_60812_(level, p).m_83299_().isEmpty()) continue;
            Mutable mutable = out.computeIfAbsent(p, unused -> new Mutable());
            BlockState material = RoadMaterials.appearance(level, p);
            for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int i = z * 16 + x;
                if (mask.get(i)) continue;
                int lo = 16, hi = 0;
                // An existing road cell is copied micro column by micro column, keeping its
                // material and exposed-top flag.
                if (old != null) {
                    lo = old.low(x, z);
                    hi = old.high(x, z);
                    mutable.states[i] = old.material(x, z);
                    mutable.covered.set(i, !old.exposedTop(x, z));
                } else {
                    // Otherwise each micro column's centre is tested against the collision boxes,
                    // and the lowest bottom and highest top of the boxes that hit are rounded to
                    // sixteenths. Example: a box from 0 to 0.5 gives lo 0, hi 8.
                    double xx = (x + 0.5) / 16.0, zz = (z + 0.5) / 16.0;
                    for (AABB box : state.m_60812_(level, p).m_83299_()) {
                        if (xx >= box.f_82288_ && xx < box.f_82291_ &&
                            zz >= box.f_82290_ && zz < box.f_82293_) {
                            lo = Math.min(lo, Math.max(0, (int) Math.round(box.f_82289_ * 16.0)));
                            hi = Math.max(hi, Math.min(16, (int) Math.round(box.f_82292_ * 16.0)));
                        }
                    }
                    mutable.states[i] = material;
                }
                // Only non-empty ranges are written; the default 0/0 leaves the column empty.
                if (hi > lo) { mutable.lo[i] = (byte) lo; mutable.hi[i] = (byte) hi; }
            }
            // The cell's own decals go after any decals inherited from source().
            if (old != null && !old.decals().isEmpty()) {
                ArrayList<RoadCell.Decal> all = new ArrayList<>(inherited.getOrDefault(p, List.of()));
                all.addAll(old.decals());
                inherited.put(p, all);
            }
        }
        // Removes cells in which every micro column is empty, such as a merged block whose boxes
        // missed every uncovered column.
        out.entrySet().removeIf(entry -> {
            Mutable mutable = entry.getValue();
            for (int i = 0; i < 256; i++) if (mutable.hi[i] > mutable.lo[i]) return false;
            return true;
        });
        // Checked again because the merge pass can add cells.
        if (out.size() > RoadGeometry.MAX_CELLS) throw RoadText.error("error.too_large");

        LinkedHashMap<BlockPos, RoadCell> frozen = new LinkedHashMap<>();
        out.forEach((pos, mutable) -> {
            // The set drops duplicate decals and keeps their order. Marks within two blocks
            // horizontally are added with offsets relative to this cell.
            LinkedHashSet<RoadCell.Decal> decals = new LinkedHashSet<>(
                inherited.getOrDefault(pos, List.of()));
            for (Map.Entry<BlockPos, BlockState> mark : marks.entrySet()) {
                int dx = mark.getKey().m_123341_() - pos.m_123341_();
                int dz = mark.getKey().m_123343_() - pos.m_123343_();
                if (Math.abs(dx) <= 2 && Math.abs(dz) <= 2) {
                    decals.add(new RoadCell.Decal(mark.getValue(), dx, dz));
                }
            }
            frozen.put(pos, new RoadCell(mutable.lo, mutable.hi, mutable.states,
                List.copyOf(decals), mutable.covered));
        });
        // A position that became a cell is not also cleared.
        cleared.removeAll(frozen.keySet());
        return new Plan(Collections.unmodifiableMap(frozen), surface.samples().size(),
            Set.copyOf(cleared));
    }

    /**
     * Planning runs first, so a planning error is thrown before the level is written to.
     */
    public static Component build(ServerPlayer player, List<Vec3> points, boolean curve,
                                  boolean sample, BlockState fallback) {
        return construct(player, plan(player.m_284548_(), points, curve, sample, fallback));
    }

    public static Component build(ServerPlayer player, List<Vec3> left, List<Vec3> right,
                                  boolean curve, boolean sample, BlockState fallback) {
        return construct(player, plan(player.m_284548_(), left, right, curve, sample, fallback));
    }

    /**
     * Every affected position is checked before the first write, so a rejected position leaves the
     * level unchanged.
     */
    private static Component construct(ServerPlayer player, Plan plan) {
        if (!player.m_7500_() || !player.m_36326_()) {
            throw RoadText.error("error.creative");
        }
        ServerLevel level = player.m_284548_();
        LinkedHashMap<BlockPos, Before> before = new LinkedHashMap<>();
        LinkedHashSet<BlockPos> affected = new LinkedHashSet<>(plan.cells.keySet());
        affected.addAll(plan.cleared);
        // The 12,288 cap covers cells and cleared positions together.
        if (affected.size() > 12_288) throw RoadText.error("error.clearing_large");
        for (BlockPos p : affected) {
            if (!level.m_46805_(p)) throw RoadText.error("error.load_area");
            // Distance is compared squared against 384 blocks, which avoids a square root.
            if (!level.m_7966_(player, p) || p.m_203193_(player.m_20182_()) > 384.0 * 384.0) {
                throw RoadText.error("error.permission");
            }
            BlockState state = level.m_8055_(p);
            BlockEntity blockEntity = level.m_7702_(p);
            if (RoadMaterials.storage(level, p)) {
                throw RoadText.error("error.container", RoadMaterials.name(level, p));
            }
            // Only positions failing the m_60795_ test post a break event; a cancelled event
            // aborts with error.protected.
            if (!state.m_60795_() && MinecraftForge.EVENT_BUS.post(
                new BlockEvent.BreakEvent(level, p, state, player))) {
                throw RoadText.error("error.protected");
            }
            // before snapshots every affected position for undo, while placed tracks only
            // positions already written, so rollback touches just those.
            before.put(p, new Before(state, blockEntity == null ? null : blockEntity.m_187482_()));
        }
        UUID id = UUID.randomUUID();
        LinkedHashMap<BlockPos, Before> placed = new LinkedHashMap<>();
        try {
            // Cleared positions are emptied first and cells come after; plan() made the two sets
            // disjoint.
            for (BlockPos p : plan.cleared) {
                // The entry is added before the write, so a failure during this step still
                // restores the position.
                placed.put(p, before.get(p));
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            }
            for (var row : plan.cells.entrySet()) {
                BlockPos p = row.getKey();
                // The snapshot is taken before the write so the place event sees the prior block.
                BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, p);
                placed.put(p, before.get(p));
                BlockState state = RoadRamps.BLOCK.get().m_49966_().m_61124_(
                    RoadRamps.MAP_COLOR, row.getValue().dominant().m_284242_(level, p).f_283805_);
                // A write reported as failed is accepted if the level already holds the wanted
                // state.
                if (!level.m_7731_(p, state, 3) &&
                    !level.m_8055_(p).equals(state)) {
                    throw RoadText.error("error.write_failed");
                }
                if (!(level.m_7702_(p) instanceof RoadEntity entity)) {
                    throw new IllegalStateException("Missing road entity");
                }
                entity.configure(row.getValue(), id);
                // The place event fires after the entity is configured; cancelling it throws, and
                // the catch rolls the build back.
                if (ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) {
                    throw RoadText.error("error.protected");
                }
            }
        } catch (RuntimeException ex) {
            restore(level, placed);
            throw ex;
        }
        UNDO.put(player.m_20148_(),
            new Undo(level.m_46472_(), id, before, plan.cleared));
        return RoadText.t("built", plan.cells.size(), plan.cleared.size());
    }

    /**
     * Checks the whole stored footprint before restoring anything. Cleared positions must still
     * pass the m_60795_ test and cells must still be RoadEntity with this build's id. Any mismatch
     * throws and keeps the entry, so a later retry is possible.
     */
    public static Component undo(ServerPlayer p) {
        Undo saved = UNDO.get(p.m_20148_());
        if (saved == null) throw RoadText.error("error.no_undo");
        ServerLevel level = p.m_284548_();
        if (!saved.dimension.equals(level.m_46472_())) {
            throw RoadText.error("error.undo_dimension");
        }
        for (BlockPos at : saved.before.keySet()) if (!level.m_46805_(at) || !level.m_7966_(p, at)) {
            throw RoadText.error("error.undo_permission");
        } else if (saved.cleared.contains(at)) {
            if (!level.m_8055_(at).m_60795_()) throw RoadText.error("error.cleared_changed");
        } else if (!(level.m_7702_(at) instanceof RoadEntity entity) ||
                   !entity.roadId.equals(saved.id)) {
            throw RoadText.error("error.road_changed");
        }
        // This check comes after the position checks, so a position error is reported first.
        if (!p.m_7500_() || !p.m_36326_()) {
            throw RoadText.error("error.undo_creative");
        }
        restore(level, saved.before);
        // The entry is removed only after the restore has run.
        UNDO.remove(p.m_20148_());
        return RoadText.t("undone");
    }

    /**
     * Writes each saved state, then, if a tag was saved and a block entity exists, loads the tag,
     * marks it changed and sends a block update. Entries are applied in the map's insertion order.
     */
    private static void restore(ServerLevel level, Map<BlockPos, Before> old) {
        old.forEach((pos, saved) -> {
            level.m_7731_(pos, saved.state, 3);
            if (saved.tag != null && level.m_7702_(pos) != null) {
                level.m_7702_(pos).m_142466_(saved.tag);
                level.m_7702_(pos).m_6596_();
                level.m_7260_(pos, saved.state, saved.state, 3);
            }
        });
    }

    /**
     * Undo entries do not outlive a server run.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { clearSession(); }

    public static void clearSession() { UNDO.clear(); }

}
