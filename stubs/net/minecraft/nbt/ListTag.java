// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ListTag): NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Minecraft's ListTag also has typed getters such as getInt, getString and getDouble; this stub
 * has only the compound getter.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    /** The type id of the elements, 0 while the list is empty. */
    byte elementType() { return type; }

    @Override public byte getId() { return TAG_LIST; }

    @Override public int size() { return list.size(); }

    @Override public Tag get(int index) { return list.get(index); }

    @Override public Tag set(int index, Tag tag) {
        checkType(tag);
        return list.set(index, tag);
    }

    @Override public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    @Override public void clear() {
        list.clear();
        type = 0;
    }

    private void checkType(Tag tag) {
        Objects.requireNonNull(tag, "Null tag in list");
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    /** The compound at index, or an empty compound when there is none. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }
}
