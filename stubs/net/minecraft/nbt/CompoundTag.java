// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.CompoundTag): named NBT tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order in this stub, which fixes the order for printing and for NbtIo
     * writes; Minecraft keeps them in a hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override public byte getId() { return TAG_COMPOUND; }

    /** The live key set. */
    public Set<String> getAllKeys() { return tags.keySet(); }

    /** The tag stored under key, or null. */
    public Tag get(String key) { return tags.get(key); }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    // ---- writers

    /** Puts a tag and returns the one it replaced, if any. */
    public Tag m_128365_(String key, Tag tag) {
        // A null tag throws NullPointerException in this stub, where Minecraft throws
        // IllegalArgumentException.
        return tags.put(key, Objects.requireNonNull(tag, () -> "Null value for key " + key));
    }

    public void m_128344_(String key, byte value) { tags.put(key, new ByteTag(value)); }
    public void m_128379_(String key, boolean value) { m_128344_(key, (byte) (value ? 1 : 0)); }
    public void m_128405_(String key, int value) { tags.put(key, new IntTag(value)); }
    public void m_128356_(String key, long value) { tags.put(key, new LongTag(value)); }
    public void m_128350_(String key, float value) { tags.put(key, new FloatTag(value)); }
    public void m_128347_(String key, double value) { tags.put(key, new DoubleTag(value)); }
    public void m_128359_(String key, String value) { tags.put(key, new StringTag(value)); }
    public void m_128382_(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); }
    public void m_128385_(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }
    public void m_128388_(String key, long[] value) { tags.put(key, new LongArrayTag(value)); }

    /** Stores a UUID as four ints, most significant first. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public void m_128473_(String key) { tags.remove(key); }

    // ---- queries

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** Whether key holds a tag of the given type id; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag ints && ints.value().length == 4;
    }

    // ---- readers: missing or wrong-typed keys give the default

    private double number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber().doubleValue() : 0;
    }

    private long whole(String key) {
        if (!(tags.get(key) instanceof NumericTag n)) return 0;
        Number value = n.getAsNumber();
        return value instanceof Double || value instanceof Float ? (long) Math.floor(value.doubleValue()) : value.longValue();
    }

    /**
     * Any nonzero number reads as true in this stub, while Minecraft keeps only the low byte, so
     * an int tag of 256 reads as false there.
     */
    public boolean m_128471_(String key) { return whole(key) != 0; }
    public int m_128451_(String key) { return (int) whole(key); }
    public long m_128454_(String key) { return whole(key); }
    public float m_128457_(String key) { return (float) number(key); }
    public double m_128459_(String key) { return number(key); }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.value() : new byte[0];
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.value() : new int[0];
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.value() : new long[0];
    }

    /** The stored compound itself (changes show in this tag), or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type)) return list;
        return new ListTag();
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag ints) || ints.value().length != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 under key " + key);
        int[] v = ints.value();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            // Entries print in insertion order in this stub, while Minecraft sorts the keys, so
            // {b:1,a:2} prints as {a:2,b:1} there.
            if (out.length() > 1) out.append(',');
            String key = e.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
