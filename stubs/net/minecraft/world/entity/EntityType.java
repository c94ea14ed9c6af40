// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityType): a kind of entity, its size and its factory.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    /** PLAYER */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F);
    /** ITEM */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    /** CAT */
    public static final EntityType<net.minecraft.world.entity.animal.Cat> f_20553_ = new EntityType<>(net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
    /** ZOMBIE */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = new EntityType<>(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /** PANDA */
    public static final EntityType<net.minecraft.world.entity.animal.Panda> f_20507_ = new EntityType<>(net.minecraft.world.entity.animal.Panda::new, MobCategory.CREATURE, 1.3F, 1.25F);
    /** ARMOR_STAND */
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = new EntityType<>((type, level) -> new net.minecraft.world.entity.decoration.ArmorStand(level, 0, 0, 0), MobCategory.MISC, 0.5F, 1.975F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    public float width() { return width; }
    public float height() { return height; }
    /** getCategory */
    public MobCategory getCategory() { return category; }

    /** loadEntityRecursive: the entity a save tag describes (passengers are not kept here), passed through the function */
    public static Entity m_20645_(net.minecraft.nbt.CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> after) {
        EntityType<?> type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(new net.minecraft.resources.ResourceLocation(tag.m_128461_("id")));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.load(tag);
        return after.apply(entity);
    }

    /** create */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    /**
     * Unlike the game's builder, this one drops the tracking range and update interval it is
     * given, and build ignores its id, which the game uses for its data-fixer type lookup.
     */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) { return this; }
        /** updateInterval */
        public Builder<T> m_20717_(int interval) { return this; }
        /** build */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height); }
    }
}
