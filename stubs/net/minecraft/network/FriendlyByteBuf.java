// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): a packet buffer; the in-process wire keeps the written values in order instead of bytes.
package net.minecraft.network;

import java.util.ArrayDeque;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class FriendlyByteBuf {
    private static final Object NO_TAG = new Object();
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf(ByteBuf source) {}

    private <T> T read(Class<T> type) {
        if (values.isEmpty()) throw new IndexOutOfBoundsException("Nothing left to read in the packet");
        return type.cast(values.poll());
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) { values.add(value); return this; }
    /** readVarInt */
    public int m_130242_() { return read(Integer.class); }
    /** writeNbt: the receiver gets its own copy, as after a trip over the wire */
    public FriendlyByteBuf m_130079_(CompoundTag tag) { values.add(tag == null ? NO_TAG : tag.m_6426_()); return this; }
    /** readNbt */
    public CompoundTag m_130260_() { Object tag = read(Object.class); return tag instanceof CompoundTag compound ? compound : null; }
    /** writeComponent */
    public FriendlyByteBuf m_130083_(Component component) { values.add(component); return this; }
    /** readComponent */
    public Component m_130238_() { return read(Component.class); }
}
