/*
 * Block entity that holds the controller's target position and dimension string, saving and
 * loading them under the GlassTarget and GlassDimension keys that the block and item also use. Its
 * update tag and update packet are built from that saved data, and bind pushes a block update so
 * clients receive a new binding.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class GlassControllerEntity extends BlockEntity {
    /**
     * Null means unbound; the block checks this before toggling, and m_7397_ checks it before
     * copying.
     */
    public BlockPos target;
    public String dimension="";
    public GlassControllerEntity(BlockPos p,BlockState s){super(SmartGlass.ENTITY.get(),p,s);}
    /**
     * Marks the entity changed and sends a block update with the unchanged state and flag 3. The
     * level may be null before placement, and the update is skipped in that case.
     */
    public void bind(BlockPos target,String dimension){this.target=target.m_7949_();this.dimension=dimension;m_6596_();if(f_58857_!=null)f_58857_.m_7260_(f_58858_,m_58900_(),m_58900_(),3);}
    /**
     * A missing or non-long GlassTarget leaves the controller unbound and clears any earlier
     * target.
     */
    public void m_142466_(CompoundTag t){super.m_142466_(t);target=t.m_128425_("GlassTarget",4)?BlockPos.m_122022_(t.m_128454_("GlassTarget")):null;dimension=t.m_128461_("GlassDimension");}
    /**
     * Both keys are written only for a bound controller, which matches the null check on load.
     */
    protected void m_183515_(CompoundTag t){super.m_183515_(t);if(target!=null){t.m_128356_("GlassTarget",target.m_121878_());t.m_128359_("GlassDimension",dimension);}}
    public CompoundTag m_5995_(){return m_187482_();}
    public ClientboundBlockEntityDataPacket getUpdatePacket(){return ClientboundBlockEntityDataPacket.m_195640_(this);}
    /**
     * The union of the controller's cell and the target's cell, so the box spans the gap between
     * them; a controller at 0,64,0 with a target at 10,64,0 gives x from 0 to 11.
     */
    public AABB getRenderBoundingBox(){return target==null?super.getRenderBoundingBox():new AABB(f_58858_).m_82367_(new AABB(target));}
    public Packet<ClientGamePacketListener>m_58483_(){return getUpdatePacket();}
}
