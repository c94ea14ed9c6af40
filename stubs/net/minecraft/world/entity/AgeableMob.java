// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.AgeableMob): a mob that grows up from a baby.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /** getBreedOffspring */
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);
    /** getAge */
    public int m_146764_() { return age; }
    /** setAge */
    public void m_146762_(int value) { age = value; }
    /** isBaby */
    @Override public boolean m_6162_() { return age < 0; }

    @Override public void m_8107_() {
        super.m_8107_();
        if (m_6084_()) age += age < 0 ? 1 : age > 0 ? -1 : 0;
    }

    /** finalizeSpawn: later members of a spawned group may be babies (1 in 20) */
    @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        AgeableMobGroupData group = (AgeableMobGroupData) (data == null ? new AgeableMobGroupData(true) : data);
        if (group.shouldSpawnBaby && group.groupSize > 0 && f_19796_.m_188503_(20) == 0) m_146762_(-24000);
        group.groupSize++;
        return super.m_6518_(level, difficulty, reason, group, tag);
    }

    /**
     * Only Age is saved here; the game also writes ForcedAge.
     */
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", age); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); age = tag.m_128451_("Age"); }

    public static class AgeableMobGroupData implements SpawnGroupData {
        private int groupSize;
        private final boolean shouldSpawnBaby;

        /**
         * Only the baby flag is kept. The game's group data also holds a settable baby chance,
         * where finalizeSpawn here fixes 1 in 20.
         */
        public AgeableMobGroupData(boolean shouldSpawnBaby) { this.shouldSpawnBaby = shouldSpawnBaby; }
    }
}
