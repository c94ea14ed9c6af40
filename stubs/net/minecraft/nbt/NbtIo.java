// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtIo): standard binary NBT reading and writing, plain or gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** Reads a gzip-compressed NBT file (an uncompressed one is accepted too). */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return readCompressed(in);
        }
    }

    /** Writes the tag as a gzip-compressed NBT file. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            writeCompressed(tag, out);
        }
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(in);
        buffered.mark(2);
        // Checks for the two gzip magic bytes and otherwise reads plain NBT, unlike Minecraft,
        // which always unzips and fails on an uncompressed stream.
        boolean gzip = buffered.read() == 0x1f && buffered.read() == 0x8b;
        buffered.reset();
        // The caller's stream stays open in this stub; Minecraft closes it after reading.
        return read(new DataInputStream(gzip ? new BufferedInputStream(new GZIPInputStream(buffered)) : buffered));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, data);
        data.flush();
        // Finishes the gzip data but leaves the caller's stream open, unlike Minecraft, which
        // closes it when the write is done.
        gzip.finish();
    }

    /** Reads a root compound: type byte, name, payload. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, found type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0);
    }

    /** Writes a root compound with an empty name. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        // Too deep a nesting throws IOException in this stub, where Minecraft 1.20.1 throws
        // RuntimeException; the same holds for the missing list type below.
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[length(in)];
                in.readFully(bytes);
                return new ByteArrayTag(bytes);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] ints = new int[length(in)];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new IntArrayTag(ints);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] longs = new long[length(in)];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new LongArrayTag(longs);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = length(in);
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(in, elementType, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    compound.m_128365_(key, readPayload(in, t, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int length = in.readInt();
        // A negative length throws IOException in this stub; Minecraft fails with
        // NegativeArraySizeException when it sizes the array.
        if (length < 0) throw new IOException("Negative length in NBT: " + length);
        return length;
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value());
        else if (tag instanceof ShortTag t) out.writeShort(t.value());
        else if (tag instanceof IntTag t) out.writeInt(t.value());
        else if (tag instanceof LongTag t) out.writeLong(t.value());
        else if (tag instanceof FloatTag t) out.writeFloat(t.value());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.value());
        else if (tag instanceof StringTag t) out.writeUTF(t.value());
        else if (tag instanceof ByteArrayTag t) {
            out.writeInt(t.value().length);
            out.write(t.value());
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.value().length);
            for (int v : t.value()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.value().length);
            for (long v : t.value()) out.writeLong(v);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.elementType());
            out.writeInt(list.size());
            for (Tag element : list) writePayload(element, out);
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Unknown tag type " + tag.getClass().getName());
        }
    }
}
