// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.StructureUtils): places a game test's structure, read as the game reads it.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class StructureUtils {
    private StructureUtils() {}

    /** Reads data/<namespace>/structures/<path>.nbt from the data packs on the class path, or fails as the game does. */
    public static CompoundTag readStructure(String name) {
        ResourceLocation id = new ResourceLocation(name);
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureUtils.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Could not find structure file " + name);
            return NbtIo.readCompressed(in);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read structure file " + name, e);
        }
    }

    /** The structure's size (its "size" list of three ints). */
    public static Vec3i size(CompoundTag structure) {
        ListTag size = structure.m_128437_("size", 3);
        return new Vec3i(at(size, 0), at(size, 1), at(size, 2));
    }

    private static int at(ListTag list, int index) { return ((NumericTag) list.get(index)).getAsNumber().intValue(); }

    /** Places each block of the structure (a palette state at a position, with its block entity data) from the corner on. */
    public static void place(CompoundTag structure, BlockPos corner, ServerLevel level) {
        ListTag palette = structure.m_128437_("palette", 10);
        ListTag blocks = structure.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.m_128728_(i);
            ListTag pos = block.m_128437_("pos", 3);
            BlockPos at = corner.m_7918_(at(pos, 0), at(pos, 1), at(pos, 2));
            BlockState state = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), palette.m_128728_(block.m_128451_("state")));
            level.m_7731_(at, state, 2);
            if (block.m_128441_("nbt") && level.m_7702_(at) != null) level.m_7702_(at).m_142466_(block.m_128469_("nbt"));
        }
    }
}
