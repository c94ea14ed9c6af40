// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): a packet buffer; the in-process wire keeps the written values in order instead of bytes.
package net.minecraft.network;

import java.util.ArrayDeque;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class FriendlyByteBuf {
    private static final Object NO_TAG = new Object();
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    /**
     * The source buffer is ignored; values go into an in-memory queue, not into the given Netty
     * buffer.
     */
    public FriendlyByteBuf(ByteBuf source) {}

    private <T> T read(Class<T> type) {
        if (values.isEmpty()) throw new IndexOutOfBoundsException("Nothing left to read in the packet");
        // A read of the wrong type fails with ClassCastException, where Minecraft would decode
        // whatever bytes come next.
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
    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(net.minecraft.core.BlockPos pos) { values.add(pos.m_7949_()); return this; }
    /** readBlockPos */
    public net.minecraft.core.BlockPos m_130135_() { return read(net.minecraft.core.BlockPos.class); }
    /** writeUUID */
    public FriendlyByteBuf m_130077_(java.util.UUID id) { values.add(id); return this; }
    /** readUUID */
    public java.util.UUID m_130259_() { return read(java.util.UUID.class); }
    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException here; Minecraft throws EncoderException with this
        // message. The reader below likewise throws IllegalArgumentException, not
        // DecoderException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        values.add(text); return this;
    }
    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        String text = read(String.class);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string is longer than " + maxLength);
        return text;
    }
    /** Netty: writeBoolean */
    public FriendlyByteBuf writeBoolean(boolean value) { values.add(value); return this; }
    /** Netty: readBoolean */
    public boolean readBoolean() { return read(Boolean.class); }
    /** Netty: release */
    public boolean release() { values.clear(); return true; }
}
