// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelAccessor): read and write access to a level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** removeBlock */
    boolean m_7471_(BlockPos pos, boolean moving);
    /** destroyBlock(pos, drop) */
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    /** destroyBlock(pos, drop, entity) */
    boolean m_46953_(BlockPos pos, boolean drop, Entity entity);
    /** scheduleTick(block) */
    void m_186460_(BlockPos pos, Block block, int delay);
    /** scheduleTick(fluid) */
    void m_186469_(BlockPos pos, Fluid fluid, int delay);
    /** getRandom */
    RandomSource getRandom();
    /** gameEvent */
    default void m_142346_(Entity entity, GameEvent event, BlockPos pos) {}
    /** playSound */
    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** blockUpdated: tells the neighbours a block changed */
    void m_6289_(BlockPos pos, Block block);
    /** addFreshEntity */
    boolean m_7967_(Entity entity);
    /** getEntitiesOfClass */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    /** getEntitiesOfClass, every live entity */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, entity -> true); }
    /** levelEvent (plain name: effects only) */
    default void levelEvent(Player player, int type, BlockPos pos, int data) {}
}
