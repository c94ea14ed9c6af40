/*
 * Holds one road cell's surface and the id of its road, and passes the cell to the client renderer
 * as model data. configure and load both rebuild that model data and call refresh, which sends a
 * block update and, on the client, asks this cell and any adjacent road cells to redraw. The
 * update tag and packet carry the full saved NBT, so clients receive Surface and RoadId through
 * the same load path.
 */
package garden.fudu.flora;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

public final class RoadEntity extends BlockEntity {
    public static final ModelProperty<RoadCell> CELL = new ModelProperty<>();
    public RoadCell cell = RoadCell.empty();
    public UUID roadId = new UUID(0L, 0L);
    private ModelData data = ModelData.EMPTY;

    public RoadEntity(BlockPos pos, BlockState state) { super((BlockEntityType) RoadRamps.ENTITY.get(), pos, state); }

    /**
     * The model data is rebuilt after the cell is set so it carries the new surface; the entity is
     * marked changed so the level saves it.
     */
    public void configure(RoadCell next, UUID id) { cell = next; roadId = id; data = ModelData.builder().with(CELL, cell).build(); m_6596_(); refresh(); }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Surface", cell.save()); tag.m_128362_("RoadId", roadId); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag lacking either key keeps the current value.
        if (tag.m_128441_("Surface")) cell = RoadCell.load(tag.m_128469_("Surface"), (HolderGetter) BuiltInRegistries.f_256975_.m_255303_());
        if (tag.m_128403_("RoadId")) roadId = tag.m_128342_("RoadId");
        data = ModelData.builder().with(CELL, cell).build();
        refresh();
    }

    @Override public void onLoad() { super.onLoad(); refresh(); }

    private void refresh() {
        // A freshly loaded entity may not be attached to a level yet.
        if (f_58857_ == null) return;
        if (f_58857_.f_46443_) requestModelDataUpdate();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        refreshNeighbors(f_58857_, f_58858_);
    }

    static void refreshNeighbors(Level level, BlockPos pos) {
        // Runs only on the client; each adjacent road entity gets its model redone and redrawn
        // along with this one.
        if (!level.f_46443_) return;
        for (Direction direction : Direction.values()) {
            if (level.m_7702_(pos.m_121945_(direction)) instanceof RoadEntity road) {
                road.requestModelDataUpdate();
                level.m_7260_(road.m_58899_(), road.m_58900_(), road.m_58900_(), 3);
            }
        }
    }

    @Override public ModelData getModelData() { return data; }
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
