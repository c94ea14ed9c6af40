// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntity): data kept with one block, saved as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean remove;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getType */
    public BlockEntityType<?> getType() { return type; }
    /** getLevel */
    public Level m_58904_() { return f_58857_; }
    /** setLevel */
    public void setLevel(Level level) { f_58857_ = level; }
    /** getBlockPos */
    public BlockPos m_58899_() { return f_58858_; }
    /** getBlockState */
    public BlockState m_58900_() { return blockState; }
    /** setBlockState */
    public void setBlockState(BlockState state) { blockState = state; }
    /** isRemoved */
    public boolean m_58901_() { return remove; }
    /** setRemoved */
    public void m_7651_() { remove = true; }
    /** clearRemoved */
    public void clearRemoved() { remove = false; }
    /** Forge: called when the block entity is added to a loaded level */
    public void onLoad() {}

    /** load */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
    }
    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }
    /** saveWithoutMetadata */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
    /** saveWithId */
    public final CompoundTag saveWithId() {
        CompoundTag tag = m_187482_();
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        if (id != null) tag.m_128359_("id", id.toString());
        return tag;
    }
    /** saveWithFullMetadata: with the type id and the position */
    public final CompoundTag m_187480_() {
        CompoundTag tag = saveWithId();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }
    /** loadStatic: a block entity of the saved type at pos, loaded from the tag */
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity entity = type.create(pos, state);
        if (entity != null) entity.m_142466_(tag);
        return entity;
    }

    /** setChanged */
    public void m_6596_() {}
    /** getUpdatePacket */
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    /** getUpdateTag */
    public CompoundTag m_5995_() { return new CompoundTag(); }
    /** Forge: data kept for mods */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /** Forge: the box a renderer draws this in */
    public AABB getRenderBoundingBox() { return new AABB(f_58858_); }
    /** Forge: the model data for the baked model */
    public net.minecraftforge.client.model.data.ModelData getModelData() { return net.minecraftforge.client.model.data.ModelData.EMPTY; }
    /** Forge: asks the client to refresh the model data; there is no client renderer here */
    public void requestModelDataUpdate() {}
    /** Forge: capabilities; the stand-in offers none */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability) { return net.minecraftforge.common.util.LazyOptional.empty(); }
}
