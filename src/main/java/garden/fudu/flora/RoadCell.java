/*
 * Stores one 16 by 16 grid of columns, each filled from a low to a high sixteenth with one block
 * state, plus decals and a mask of columns whose top is covered. Columns are indexed as z * 16 + x
 * in every array. The constructor copies its inputs, so a cell is not changed after it is built.
 * save and load turn a cell into a tag with a block-state palette and back, and load rejects
 * malformed data. shape merges equal columns into boxes and caches the result.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Packed column heights, materials, decals and collision shape for one editable cell. */
public final class RoadCell {
    /**
     * A block state placed at an offset from the cell; load accepts only offsets from -2 to 2 on
     * each axis.
     */
    public record Decal(BlockState state, int x, int z) {}

    private final byte[] low;
    private final byte[] high;
    private final BlockState[] material;
    private final List<Decal> decals;
    /**
     * A set bit marks a column whose top is covered, so a column reads as exposed when its bit is
     * clear.
     */
    private final BitSet coveredTop;
    /**
     * Built on the first call to shape and then reused. Two threads may both build it, but each
     * builds the same result from the same data.
     */
    private volatile VoxelShape shape;

    public RoadCell(byte[] low, byte[] high, BlockState[] material) {
        this(low, high, material, List.of(), new BitSet());
    }

    public RoadCell(byte[] low, byte[] high, BlockState[] material, List<Decal> decals) {
        this(low, high, material, decals, new BitSet());
    }

    /**
     * Every argument is copied, so changing the caller's arrays, list or mask later does not reach
     * this cell.
     */
    public RoadCell(byte[] low, byte[] high, BlockState[] material, List<Decal> decals, BitSet coveredTop) {
        this.low = low.clone();
        this.high = high.clone();
        this.material = material.clone();
        this.decals = List.copyOf(decals);
        this.coveredTop = (BitSet) coveredTop.clone();
    }

    public boolean exposedTop(int x, int z) {
        return !coveredTop.get(z * 16 + x);
    }

    public List<Decal> decals() { return decals; }

    /**
     * Heights are stored as bytes and read as unsigned values from 0 to 255, although load only
     * accepts 0 to 16.
     */
    public int low(int x, int z) { return low[z * 16 + x] & 255; }
    public int high(int x, int z) { return high[z * 16 + x] & 255; }
    public BlockState material(int x, int z) { return material[z * 16 + x]; }

    /**
     * A voxel is solid when its column spans it, low inclusive and high exclusive. For example,
     * low 2 and high 5 fill y = 2, 3 and 4. Any coordinate outside 0 to 15 reads as empty.
     */
    public boolean filled(int x, int y, int z) {
        return x >= 0 && x < 16 && y >= 0 && y < 16 && z >= 0 && z < 16 && y >= low(x, z) && y < high(x, z);
    }

    /**
     * Counts the material of every non-empty column and returns the most common one. A cell with
     * no filled column falls back to a fixed default state. The map gives no fixed rule for which
     * of two tied materials wins.
     */
    public BlockState dominant() {
        Map<BlockState, Integer> counts = new HashMap<>();
        for (int i = 0; i < 256; i++) {
            if (high[i] > low[i]) counts.merge(material[i], 1, Integer::sum);
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey)
                .orElse(Blocks.f_50069_.m_49966_());
    }

    /** Merges neighbouring columns of equal height into boxes and caches the resulting collision shape. */
    public VoxelShape shape() {
        VoxelShape cached = shape;
        if (cached != null) return cached;
        List<VoxelShape> boxes = new ArrayList<>();
        boolean[] done = new boolean[256];
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int i = z * 16 + x;
            if (done[i] || high[i] <= low[i]) continue;
            int width = x + 1, depth = z + 1;
            while (width < 16 && !done[z * 16 + width] && low[z * 16 + width] == low[i] && high[z * 16 + width] == high[i]) width++;
            scan:
            while (depth < 16) {
                for (int sx = x; sx < width; sx++) {
                    int s = depth * 16 + sx;
                    // Rows further down can already be taken by an earlier box from the same row,
                    // so the done check is needed here as well as in the width scan.
                    if (done[s] || low[s] != low[i] || high[s] != high[i]) break scan;
                }
                depth++;
            }
            for (int cz = z; cz < depth; cz++) for (int cx = x; cx < width; cx++) done[cz * 16 + cx] = true;
            boxes.add(Shapes.m_83048_(x / 16.0, low[i] / 16.0, z / 16.0, width / 16.0, high[i] / 16.0, depth / 16.0));
        }
        // A cell with no filled column gets the empty shape. Otherwise the boxes are combined into
        // a single shape.
        shape = boxes.isEmpty() ? Shapes.m_83040_()
                : Shapes.m_83124_(Shapes.m_83040_(), boxes.toArray(VoxelShape[]::new)).m_83296_();
        return shape;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128382_("Low", low);
        tag.m_128382_("High", high);
        // The palette lists each distinct state once in order of first use, and Indices holds each
        // column's palette position. A null material is saved as the default state, so the palette
        // is never empty.
        List<BlockState> palette = new ArrayList<>();
        int[] ids = new int[256];
        for (int i = 0; i < ids.length; i++) {
            BlockState state = material[i] == null ? Blocks.f_50069_.m_49966_() : material[i];
            int id = palette.indexOf(state);
            if (id < 0) { id = palette.size(); palette.add(state); }
            ids[i] = id;
        }
        ListTag states = new ListTag();
        for (BlockState state : palette) states.add(NbtUtils.m_129202_(state));
        tag.m_128365_("Materials", states);
        tag.m_128385_("Indices", ids);
        // The mask and the decals are written only when they are non-empty.
        if (!coveredTop.isEmpty()) tag.m_128388_("CoveredTop", coveredTop.toLongArray());
        if (!decals.isEmpty()) {
            ListTag saved = new ListTag();
            for (Decal decal : decals) {
                CompoundTag entry = new CompoundTag();
                entry.m_128365_("State", NbtUtils.m_129202_(decal.state));
                entry.m_128405_("X", decal.x);
                entry.m_128405_("Z", decal.z);
                saved.add(entry);
            }
            tag.m_128365_("Decals", saved);
        }
        return tag;
    }

    public static RoadCell load(CompoundTag tag, HolderGetter<Block> blocks) {
        byte[] low = tag.m_128463_("Low");
        byte[] high = tag.m_128463_("High");
        int[] ids = tag.m_128465_("Indices");
        ListTag paletteTag = tag.m_128437_("Materials", 10);
        BlockState[] material = new BlockState[256];
        // Each of the three arrays must have exactly 256 entries, and the palette must have
        // between 1 and 256 entries.
        if (low.length != 256 || high.length != 256 || ids.length != 256 || paletteTag.isEmpty() || paletteTag.size() > 256) {
            throw new IllegalArgumentException("Invalid road cell data");
        }
        List<BlockState> palette = new ArrayList<>();
        for (Tag entry : paletteTag) {
            BlockState state = NbtUtils.m_247651_(blocks, (CompoundTag) entry);
            // A palette entry that passes this state check is replaced by the default state. A
            // decal that passes the same check is dropped further down.
            palette.add(state.m_60795_() ? Blocks.f_50069_.m_49966_() : state);
        }
        for (int i = 0; i < low.length; i++) {
            // Each height must be at most 16, high must not be below low, and each index must
            // point into the palette. Otherwise the whole cell is rejected.
            if ((low[i] & 255) > 16 || (high[i] & 255) > 16 || (high[i] & 255) < (low[i] & 255)
                    || ids[i] < 0 || ids[i] >= palette.size()) throw new IllegalArgumentException("Invalid road column");
            material[i] = palette.get(ids[i]);
        }
        List<Decal> decals = new ArrayList<>();
        ListTag decalTag = tag.m_128437_("Decals", 10);
        if (decalTag.size() > 64) throw new IllegalArgumentException("Too many road decals");
        for (Tag entry : decalTag) {
            CompoundTag saved = (CompoundTag) entry;
            int x = saved.m_128451_("X"), z = saved.m_128451_("Z");
            if (x < -2 || x > 2 || z < -2 || z > 2) {
                throw new IllegalArgumentException("Invalid road decal offset");
            }
            BlockState state = NbtUtils.m_247651_(blocks, saved.m_128469_("State"));
            if (!state.m_60795_()) decals.add(new Decal(state, x, z));
        }
        BitSet coveredTop = BitSet.valueOf(tag.m_128467_("CoveredTop"));
        // The mask may only use bits 0 to 255, one bit per column.
        if (coveredTop.length() > 256) throw new IllegalArgumentException("Invalid road top mask");
        return new RoadCell(low, high, material, decals, coveredTop);
    }

    public static RoadCell empty() {
        // Every column has zero height and a null material. save writes a null material as the
        // default state.
        return new RoadCell(new byte[256], new byte[256], new BlockState[256]);
    }
}
