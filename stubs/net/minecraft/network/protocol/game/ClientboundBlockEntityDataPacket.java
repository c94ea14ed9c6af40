// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket): a block entity's update tag on its way to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    /**
     * Records no block entity type and keeps an empty tag, where Minecraft stores the type and
     * turns an empty tag into null.
     */
    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) { this.pos = pos; this.tag = tag; }

    /** create */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity entity) { return new ClientboundBlockEntityDataPacket(entity.m_58899_(), entity.m_5995_()); }
    public BlockPos getPos() { return pos; }
    /** getTag */
    public CompoundTag m_131708_() { return tag; }
}
