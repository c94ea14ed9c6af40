// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Mob): a living entity with goals, a navigation and spawn handling.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation;
    private final LookControl lookControl = new LookControl(this);
    private final MoveControl moveControl = new MoveControl(this);
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = m_6037_(level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22279_).m_22268_(Attributes.f_22277_, 16.0);
    }

    /** registerGoals */
    protected void m_8099_() {}
    /** createNavigation */
    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); }
    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** getMoveControl */
    public MoveControl getMoveControl() { return moveControl; }
    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }
    /** setPathfindingMalus: a straight-line path weighs no costs */
    public void m_21441_(BlockPathTypes type, float malus) {}
    /** getTarget: mobs here pick no targets */
    public LivingEntity m_5448_() { return null; }
    /** isLeashed: there are no leads here */
    public boolean m_21523_() { return false; }
    /** isNoAi */
    public boolean m_21525_() { return noAi; }
    /** setNoAi */
    public void m_21557_(boolean value) { noAi = value; }

    /** isEffectiveAi: a mob without AI neither thinks nor travels */
    @Override public boolean m_21515_() { return super.m_21515_() && !noAi; }

    /** serverAiStep: the goals (new ones on every second tick), then the navigation, the mob's own step, and the move control */
    @Override protected void serverAiStep() {
        f_21345_.tick(f_19797_ % 2 == 0);
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
    }
    /** customServerAiStep */
    protected void customServerAiStep() {}

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) { return data; }
    /** interact: the mob's own handling of a player's right-click */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS;
    }
    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** removeWhenFarAway */
    public boolean m_6785_(double distance) { return true; }
    /** getAmbientSoundInterval */
    public int m_8100_() { return 80; }
    /** getAmbientSound */
    protected SoundEvent m_7515_() { return null; }
    /** checkSpawnObstruction */
    public boolean m_6914_(LevelReader level) { return level.m_45784_(this); }

    private boolean persistenceRequired;

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
}
