/*
 * Classifies block positions for road work and finds the material that a block visibly shows. mark
 * matches a block by the name of a class in its hierarchy, storage detects inventories, and usable
 * combines state checks with storage. appearance may step from a mark to a neighbouring block,
 * then prefers a road entity's dominant material, then tries reflective material getters chosen by
 * entity class-name prefix, and finally returns the plain state.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

/** Predicates for filtering different block classes and lookup of the visible material of disguised blocks. */
public final class RoadMaterials {
    public static boolean mark(BlockState state) {
        // Walks the class and every superclass, so subclasses of the named class also match.
        // Comparing by name means that class need not be loadable.
        for (Class<?> type = state.m_60734_().getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("pers.solid.mishang.uc.block.RoadMarkBlock")) return true;
        }
        return false;
    }

    public static boolean storage(BlockGetter level, BlockPos pos) {
        BlockEntity entity = level.m_7702_(pos);
        // A Container block entity, or any block entity exposing an item-handler capability,
        // counts; no block entity means false.
        return entity instanceof Container || entity != null
                && entity.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent();
    }

    public static boolean usable(BlockGetter level, BlockPos pos) {
        var state = level.m_8055_(pos);
        // All four conditions must hold, so storage blocks are excluded even when their state and
        // shape pass.
        return !state.m_60795_() && state.m_60819_().m_76178_()
                && !storage(level, pos)
                && !state.m_60808_(level, pos).m_83281_();
    }

    public static BlockState appearance(BlockGetter level, BlockPos pos) {
        var state = level.m_8055_(pos);
        if (mark(state)) {
            // For a mark, the position and state are replaced by those at pos.m_7495_(), and the
            // rest of the lookup uses that block.
            pos = pos.m_7495_(); state = level.m_8055_(pos);
        }
        var entity = level.m_7702_(pos);
        // Road blocks report their cell's dominant material instead of their own state.
        if (entity instanceof RoadEntity road) return road.cell.dominant();
        if (entity == null) return state;
        var name = entity.getClass().getName();
        // Methods are looked up by name through reflection. A missing method, a missing class or a
        // failed call falls through to the plain state.
        try {
            if (name.startsWith("xfacthd.framedblocks.")) {
                var camo = entity.getClass().getMethod("getCamo").invoke(entity);
                var value = camo.getClass().getMethod("getState").invoke(camo);
                // The value is used only if it is a BlockState that passes the same check as
                // usable's first condition.
                if (value instanceof BlockState source && !source.m_60795_()) return source;
            }
            // Copycat blocks store their frame material on the block entity.
            if (name.startsWith("com.copycatsplus.") || name.startsWith("com.simibubi.create.")) {
                var value = entity.getClass().getMethod("getMaterial").invoke(entity);
                if (value instanceof BlockState source && !source.m_60795_()) return source;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        return state;
    }
    public static Component name(BlockGetter level, BlockPos pos) {
        // The block's display name followed by its registry key and the position string.
        var s = level.m_8055_(pos);
        return s.m_60734_().m_49954_().copy().append(" ["
                + ForgeRegistries.BLOCKS.getKey(s.m_60734_()) + "] · "
                + pos.m_123344_());
    }
}
