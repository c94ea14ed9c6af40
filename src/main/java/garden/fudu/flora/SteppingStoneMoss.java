/*
 * Shares one moss property between stepping-stone blocks and their items, and checks whether a
 * stone is wet enough to grow moss. The property's range of 0 to 3 matches the clamping in
 * fromItem, which reads the stage stored on an item as a string under BlockStateTag.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Shared moss stage property and water check for stepping stones. */
final class SteppingStoneMoss {

    /**
     * Four stages, 0 to 3. Tests expect growth to go through every one of them.
     */
    static final IntegerProperty MOSS = IntegerProperty.m_61631_("moss", 0, 3);

    /** True when the block itself holds water or any neighbouring block does. */
    static boolean wet(LevelReader level, BlockPos pos, BlockState state) {
        // The stone's own fluid is checked first, so a waterlogged stone is wet even with dry
        // surroundings.
        if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
            return true;
        }
        // All six directions are checked, including up and down, so water directly below also
        // counts.
        for (Direction direction : Direction.values()) {
            if (level.m_6425_(pos.m_121945_(direction)).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses "moss" as an integer and clamps it to 0..3, so "7" gives 3 and "-1" gives 0. A
     * missing tag or a non-numeric value gives 0.
     */
    static int fromItem(ItemStack stack) {
        CompoundTag tag = stack.m_41737_("BlockStateTag");
        if (tag != null) {
            try {
                return Math.max(0, Math.min(3, Integer.parseInt(tag.m_128461_("moss"))));
            } catch (NumberFormatException exception) {
                return 0;
            }
        }
        return 0;
    }
}
