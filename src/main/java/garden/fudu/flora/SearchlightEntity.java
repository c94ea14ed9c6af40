/*
 * Stores a searchlight's aim as a yaw offset from the block's horizontal facing plus a pitch
 * clamped to ±80. The values are saved under AimYaw/AimPitch, and the full saved tag is sent to
 * clients so the renderer sees the aim. yaw(ticks) combines the facing, the offset and, when the
 * block's SWEEP property is set, a sine sweep.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

public final class SearchlightEntity extends BlockEntity {
    /**
     * Degrees relative to the facing's rotation, wrapped to about ±180.
     */
    public float yawOffset;
    /**
     * Default downward tilt, also used when a saved pitch is missing or not finite.
     */
    public float pitch = -25;
    public SearchlightEntity(BlockPos pos, BlockState state) { super(BridgeSearchlights.ENTITY.get(), pos, state); }
    public void aim(float yaw, float pitch) {
        // Storing the offset rather than the absolute yaw keeps the aim relative to the block's
        // facing; facing 90 aimed at 100 stores 10.
        yawOffset = Mth.m_14177_(yaw - m_58900_().m_61143_(BlockStateProperties.f_61374_).m_122435_());
        this.pitch = Mth.m_14036_(pitch, -80, 80); m_6596_();
        // Flag 3 notifies neighbours and clients so the new aim is sent out.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
    /**
     * The sweep adds sin(ticks·π/120)·55: ±55 degrees over a 240-tick period.
     */
    public float yaw(double ticks) { return m_58900_().m_61143_(BlockStateProperties.f_61374_).m_122435_() + yawOffset + (m_58900_().m_61143_(BridgeSearchlights.SWEEP) ? (float) (Math.sin(ticks * Math.PI / 120) * 55) : 0); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128350_("AimYaw", yawOffset); tag.m_128350_("AimPitch", pitch); }
    /**
     * A missing AimYaw reads as 0; non-finite values are reset and finite ones are wrapped or
     * clamped, as in aim.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); yawOffset = Float.isFinite(tag.m_128457_("AimYaw")) ? Mth.m_14177_(tag.m_128457_("AimYaw")) : 0; pitch = tag.m_128441_("AimPitch") && Float.isFinite(tag.m_128457_("AimPitch")) ? Mth.m_14036_(tag.m_128457_("AimPitch"), -80, 80) : -25; }
    /**
     * The update tag is the full saved data, so clients receive AimYaw and AimPitch.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * Inflated 50 blocks each way so the up-to-48-block beam is not culled with the block.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82400_(50); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
