// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.SpawnEggItem): an egg that spawns its mob where it is used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = type;
    }

    /**
     * Always the egg's own type; the game reads an id from the stack's EntityTag when one is set.
     */
    public EntityType<?> getType(CompoundTag tag) { return defaultType; }

    /** useOn: the mob appears in the clicked block, or beside it when that block is solid */
    @Override public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        // The game reconfigures a clicked spawner instead; here the mob spawns as usual.
        BlockPos clicked = context.m_8083_();
        BlockPos pos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(context.m_43719_());
        Entity entity = getType(stack.m_41783_()).m_20615_(level);
        if (entity == null) return InteractionResult.CONSUME;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188503_(360), 0.0F);
        if (entity instanceof Mob mob) mob.m_6518_((ServerLevel) level, new DifficultyInstance(1.0F), MobSpawnType.SPAWN_EGG, null, null);
        if (stack.m_41788_()) entity.m_6593_(stack.m_41786_());
        level.m_7967_(entity);
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
