// Stand-in for Axiom (com.moulberry.axiom.world_modification.CompressedBlockEntity): a block entity's saved tag, kept as is.
package com.moulberry.axiom.world_modification;

import java.io.ByteArrayOutputStream;

import net.minecraft.nbt.CompoundTag;

public record CompressedBlockEntity(CompoundTag tag) {
    public static CompressedBlockEntity compress(CompoundTag tag, ByteArrayOutputStream scratch) { return new CompressedBlockEntity(tag.m_6426_()); }

    public CompoundTag decompress() { return tag.m_6426_(); }
}
