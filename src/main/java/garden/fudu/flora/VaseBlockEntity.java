/*
 * Block entity for a vase with four slots, each holding one flower item. insert fills the lowest
 * empty slot and removeLast empties the highest filled one. Both call changed, which marks the
 * entity dirty and sends a block update. Saved data is run through the same flower-only,
 * single-item rule when it is loaded.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Holds up to four flowers in a vase. */
public final class VaseBlockEntity extends BlockEntity {
    /**
     * Four slots, empty by default. Every method here assumes exactly four.
     */
    private final NonNullList<ItemStack> flowers = NonNullList.m_122780_(4, ItemStack.f_41583_);

    public VaseBlockEntity(BlockPos position, BlockState state) {
        super(GardenDecor.VASE_ENTITY.get(), position, state);
    }

    public ItemStack flower(int slot) {
        // Any slot outside 0..3 returns the empty stack instead of throwing.
        return slot >= 0 && slot < 4 ? flowers.get(slot).m_41777_() : ItemStack.f_41583_;
    }

    public int count() {
        int result = 0;
        for (ItemStack flower : flowers) if (!flower.m_41619_()) result++;
        return result;
    }

    public boolean insert(ItemStack stack) {
        if (GardenDecor.flowerKey(stack) == null) return false;
        // A stack that GardenDecor.flowerKey does not recognise is refused, and so is any stack
        // when all four slots are full.
        for (int i = 0; i < 4; i++) if (flowers.get(i).m_41619_()) {
            // Each slot holds a single flower.
            flowers.set(i, stack.m_255036_(1));
            changed();
            return true;
        }
        return false;
    }

    public ItemStack removeLast() {
        // Scans from slot 3 down, so flowers come out in the reverse order of insertion.
        for (int i = 3; i >= 0; i--) if (!flowers.get(i).m_41619_()) {
            ItemStack extracted = flowers.get(i);
            flowers.set(i, ItemStack.f_41583_);
            changed();
            return extracted;
        }
        return ItemStack.f_41583_;
    }

    private void changed() {
        m_6596_();
        // Without a level only the dirty mark is set and no update is sent.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    public void dropContents() {
        // Does nothing without a level or when that level's flag is set. Otherwise it drops each
        // filled slot and clears it.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (int i = 0; i < 4; i++) if (!flowers.get(i).m_41619_()) {
            Block.m_49840_(f_58857_, f_58858_, flowers.get(i));
            flowers.set(i, ItemStack.f_41583_);
        }
        m_6596_();
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, flowers);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        flowers.clear();
        ContainerHelper.m_18980_(tag, flowers);
        // Loaded stacks that flowerKey rejects become empty, and the rest are cut to one item, as
        // insert does.
        for (int i = 0; i < 4; i++) flowers.set(i, GardenDecor.flowerKey(flowers.get(i)) == null ? ItemStack.f_41583_ : flowers.get(i).m_255036_(1));
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * The block's own cell stretched one block up on y, so rendering covers the space above it.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82363_(0, 1, 0); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
