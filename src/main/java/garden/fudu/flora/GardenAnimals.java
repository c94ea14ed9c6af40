/*
 * Registers four entity types, their spawn eggs, a goldfish bucket and two bird calls, then
 * defines the mobs and their AI goals. Two mod-bus handlers add attributes and spawn rules, and
 * those rules check biome tags, water sources and light. Goldfish swim to floating feed items.
 * Country cats play timed idle actions that are synced through entity data. Swans and mandarin
 * ducks share one Waterfowl class that floats at the water surface and pairs birds as partners.
 * Cats and birds save a home area rectangle together with the dimension id it belongs to, and on
 * load they keep it only in that dimension.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.AbstractSchoolingFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GardenAnimals {
    /**
     * Deferred registers under the fudu_flora namespace; their suppliers run only when Forge fires
     * the registry events for a register attached to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "fudu_flora");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "fudu_flora");
    /**
     * Biome tag fudu_flora:animals/goldfish; only fishSpawn reads it.
     */
    private static final TagKey<Biome> FISH_BIOMES = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("fudu_flora", "animals/goldfish"));

    /**
     * Goldfish are WATER_AMBIENT, while the cat and both birds are CREATURE. Swan and mandarin
     * share the Waterfowl constructor, so they behave differently only where the code compares the
     * entity type with SWAN or MANDARIN.
     */
    public static final RegistryObject<EntityType<Goldfish>> GOLDFISH = ENTITIES.register("goldfish",
            () -> EntityType.Builder.<Goldfish>m_20704_(Goldfish::new, MobCategory.WATER_AMBIENT)
                    .m_20699_(0.45f, 0.35f).m_20702_(6).m_20712_("fudu_flora:goldfish"));
    public static final RegistryObject<EntityType<CountryCat>> CAT = ENTITIES.register("chinese_country_cat",
            () -> EntityType.Builder.<CountryCat>m_20704_(CountryCat::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.7f).m_20702_(8).m_20712_("fudu_flora:chinese_country_cat"));
    public static final RegistryObject<EntityType<Waterfowl>> SWAN = ENTITIES.register("black_swan",
            () -> EntityType.Builder.<Waterfowl>m_20704_(Waterfowl::new, MobCategory.CREATURE)
                    .m_20699_(0.9f, 1.25f).m_20702_(8).m_20712_("fudu_flora:black_swan"));
    public static final RegistryObject<EntityType<Waterfowl>> MANDARIN = ENTITIES.register("mandarin_duck",
            () -> EntityType.Builder.<Waterfowl>m_20704_(Waterfowl::new, MobCategory.CREATURE)
                    .m_20699_(0.55f, 0.65f).m_20702_(8).m_20712_("fudu_flora:mandarin_duck"));
    /**
     * Each sound event is registered under the same path that forms its resource id.
     */
    private static RegistryObject<SoundEvent> sound(final String path) {
        return SOUNDS.register(path, () -> SoundEvent.m_262824_(new ResourceLocation("fudu_flora", path)));
    }
    public static final RegistryObject<SoundEvent> SWAN_CALL = sound("entity.black_swan.ambient");
    public static final RegistryObject<SoundEvent> MANDARIN_CALL = sound("entity.mandarin_duck.ambient");

    /**
     * Insertion-ordered map from item id to registered item. Goldfish looks up "goldfish_bucket"
     * here, so that key must not change.
     */
    public static final Map<String, RegistryObject<Item>> ITEMS = new LinkedHashMap<>();

    /**
     * The raw Supplier cast lets ForgeSpawnEggItem take the registry object, whose get() is only
     * called later. The two ints are the egg's two colors.
     */
    private static void egg(final String id, final RegistryObject<? extends EntityType<? extends Mob>> type,
                            final int primary, final int secondary) {
        ITEMS.put(id + "_spawn_egg", FuduFlora.ITEMS.register(id + "_spawn_egg",
                () -> new ForgeSpawnEggItem((Supplier) type, primary, secondary, new Item.Properties())));
    }

    static {
        // Runs during class initialization, so these items are registered into FuduFlora.ITEMS as
        // soon as GardenAnimals is first touched.
        egg("goldfish", GOLDFISH, 0xE4A534, 0xD64D32);
        egg("chinese_country_cat", CAT, 0xBB945E, 0x4C3C30);
        egg("black_swan", SWAN, 0x292C32, 0xC53A34);
        egg("mandarin_duck", MANDARIN, 0x997042, 0x315B60);
        // The bucket item is built with the GOLDFISH type plus water and sound suppliers;
        // Goldfish.m_28282_ hands out this item.
        ITEMS.put("goldfish_bucket", FuduFlora.ITEMS.register("goldfish_bucket",
                () -> new MobBucketItem(GOLDFISH, () -> Fluids.f_76193_, () -> SoundEvents.f_11779_,
                        new Item.Properties().m_41487_(1))));
    }
    /**
     * Has no body: calling it forces class initialization, which runs every static registration
     * above before the registers fire.
     */
    public static void register() {}

    @Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        /**
         * Goldfish and country cat reuse the vanilla fish and cat attribute builders; the birds
         * use Waterfowl.attributes, where true selects the swan values.
         */
        @SubscribeEvent
        public static void attributes(final EntityAttributeCreationEvent event) {
            event.put(GOLDFISH.get(), AbstractFish.m_27495_().m_22265_());
            event.put(CAT.get(), Cat.m_28168_().m_22265_());
            event.put(SWAN.get(), Waterfowl.attributes(true).m_22265_());
            event.put(MANDARIN.get(), Waterfowl.attributes(false).m_22265_());
        }

        @SubscribeEvent
        public static void placements(final SpawnPlacementRegisterEvent event) {
            // REPLACE overrides any placement registered earlier for these types. Birds use
            // NO_RESTRICTIONS because birdSpawn does its own water check.
            event.register(GOLDFISH.get(), SpawnPlacements.Type.IN_WATER,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GardenAnimals::fishSpawn,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
            event.register(SWAN.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GardenAnimals::birdSpawn,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
            event.register(MANDARIN.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GardenAnimals::birdSpawn,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    /** True when the position holds a water source block. */
    private static boolean source(final LevelAccessor level, final BlockPos pos) {
        FluidState fluid = level.m_6425_(pos);
        return fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_();
    }

    /**
     * Needs the biome in FISH_BIOMES, a water source at pos, and a height just under the level
     * value m_5736_. If that value is 63, y from 52 to 64 passes: 51 fails the strict lower bound
     * (63 - 12) and 65 fails the upper one.
     */
    static boolean fishSpawn(final EntityType<Goldfish> type, final ServerLevelAccessor level,
                             final MobSpawnType reason, final BlockPos pos, final RandomSource random) {
        return level.m_204166_(pos).m_203656_(FISH_BIOMES) && source(level, pos)
                && pos.m_123342_() > level.m_5736_() - 12 && pos.m_123342_() <= level.m_5736_() + 1;
    }

    /**
     * Shared by both birds' spawn checks; type decides whether trees are also required. It rejects
     * at once on the biome tag, the biome's positional check, or sky light below 5. It then needs
     * water at pos or one block below, with the block above pos passing m_60795_.
     */
    static boolean birdHabitat(final EntityType<?> type, final LevelAccessor level, final BlockPos pos) {
        Holder<Biome> biome = level.m_204166_(pos);
        if (biome.m_203656_(BiomeTags.f_207603_) || biome.m_203334_().m_198904_(pos)
                || level.m_45517_(LightLayer.SKY, pos) < 5) {
            return false;
        }
        boolean water = source(level, pos) || source(level, pos.m_7495_());
        if (!water || !level.m_8055_(pos.m_7494_()).m_60795_()) return false;
        // Scans the surroundings for firm shore and, for mandarin ducks, trees.
        boolean shore = false;
        boolean trees = false;
        // Samples a 7 by 7 grid at 2-block spacing from -6 to 6 on the spawn's own y; positions
        // failing m_46805_ are skipped.
        for (int x = -6; x <= 6; x += 2) {
            for (int z = -6; z <= 6; z += 2) {
                BlockPos near = pos.m_7918_(x, 0, z);
                if (!level.m_46805_(near)) continue;
                // Any sampled position whose block below has a sturdy upward face counts as shore.
                if (level.m_8055_(near.m_7495_()).m_60783_(level, near.m_7495_(), Direction.UP)) {
                    shore = true;
                }
                if (type == MANDARIN.get()) {
                    // Mandarins search up to 4 blocks above each sample for either block tag; one
                    // hit anywhere in the grid is enough for trees.
                    for (int y = 0; y <= 4; y++) {
                        if (level.m_8055_(near.m_6630_(y)).m_204336_(BlockTags.f_13106_)
                                || level.m_8055_(near.m_6630_(y)).m_204336_(BlockTags.f_13035_)) {
                            trees = true;
                        }
                    }
                }
            }
        }
        // Swans need only shore; mandarins need both shore and trees.
        return shore && (type != MANDARIN.get() || trees);
    }

    static boolean birdSpawn(final EntityType<Waterfowl> type, final ServerLevelAccessor level,
                             final MobSpawnType reason, final BlockPos pos, final RandomSource random) {
        // Adds a light rule: m_45524_ at pos with 0 must be above 8, so 8 fails and 9 passes.
        return birdHabitat(type, level, pos) && level.m_45524_(pos, 0) > 8;
    }

    /**
     * Listens on the default Forge bus, unlike Registration, which uses the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "fudu_flora")
    public static final class Breeding {
        /**
         * Only a roll of 0 out of 0..19 passes, a 1 in 20 (5%) chance.
         */
        static boolean rareCountryBirth(final RandomSource random) {
            return random.m_188503_(20) == 0;
        }

        /** Two vanilla cats occasionally produce a country kitten instead. */
        @SubscribeEvent
        public static void baby(final BabyEntitySpawnEvent event) {
            // Leaves the event as is unless it is not cancelled, both parents are of type
            // f_20553_, a child exists, and the roll drawn from parent A's random succeeds.
            if (event.isCanceled() || event.getParentA().m_6095_() != EntityType.f_20553_
                    || event.getParentB().m_6095_() != EntityType.f_20553_ || event.getChild() == null
                    || !rareCountryBirth(event.getParentA().m_217043_())) {
                return;
            }
            // The cast expects the event on the server, which is where the replacement entity is
            // created.
            ServerLevel level = (ServerLevel) event.getParentA().m_9236_();
            CountryCat child = CAT.get().m_20615_(level);
            if (child == null) return;
            // The coat index is drawn from 0..4, one value for each entry in COATS.
            child.setCoat(level.f_46441_.m_188503_(5));
            Cat parent = (Cat) event.getParentA();
            // Only parent A's tame state is checked. Its owner, tame flag and collar value are
            // copied onto the kitten.
            if (parent.m_21824_()) {
                child.m_21816_(parent.m_21805_());
                child.m_7105_(true);
                child.m_28131_(parent.m_28166_());
            }
            // A negative age marks a baby; -24000 ticks is one full game day of growing up.
            child.m_146762_(-24000);
            // Setting the new child means the kitten the event carried in is not the one spawned.
            event.setChild(child);
        }
    }

    public static final class Goldfish extends AbstractSchoolingFish {
        /**
         * Game time before which FishFoodGoal neither starts nor continues; nothing inside
         * Goldfish writes it.
         */
        long nextFeedTime;
        private static final EntityDataAccessor<Integer> VARIANT =
                SynchedEntityData.m_135353_(Goldfish.class, EntityDataSerializers.f_135028_);
        /**
         * The synced VARIANT is an index 0..11 into this array; setVariant wraps values outside
         * that range.
         */
        public static final String[] VARIANTS = {"oranda", "pompon", "jikin", "ryukin", "common", "comet",
                "red_telescope", "black_telescope", "red_white_telescope", "panda", "redcap", "pearlscale"};

        public Goldfish(EntityType<? extends Goldfish> type, Level level) {
            super(type, level);
        }

        /**
         * Also counts the FuduAquariums custom fluid as water, so goals that test m_20069_, such
         * as FishFoodGoal, also run there.
         */
        @Override
        public boolean m_20069_() {
            return super.m_20069_() || isInFluidType(FuduAquariums.WATER_TYPE.get());
        }

        /**
         * For self-driven movement inside a filled vat, the movement vector is rewritten by
         * FuduAquariums.swimmingMovement and the value from m_274421_ is set to zero for the move.
         * The finally block restores it even if the move throws, so the change never lasts beyond
         * this call.
         */
        @Override public void m_6478_(final MoverType type, final Vec3 movement) {
            if (type == MoverType.SELF && FuduAquariums.inFilledVat(this)) {
                float step = m_274421_();
                m_274367_(0.0F);
                try {
                    super.m_6478_(type, FuduAquariums.swimmingMovement(this, movement));
                } finally {
                    m_274367_(step);
                }
            } else {
                super.m_6478_(type, movement);
            }
        }
        @Override protected void m_8099_() {
            super.m_8099_();
            // Adds feeding at priority 1 on top of the inherited fish goals.
            f_21345_.m_25352_(1, new FishFoodGoal(this));
        }

        @Override public InteractionResult m_6071_(final Player player, final InteractionHand hand) {
            var stack = player.m_21120_(hand);
            // Feeding is handled only on the server. The stack shrinks only when FishFeedItem.feed
            // accepts and the player's f_35937_ ability is off. Because the sided result is
            // returned either way, holding feed always ends the interaction, even when the fish
            // refuses it.
            if (stack.m_150930_(FuduAquariums.FEED.get())) {
                if (!m_9236_().f_46443_ && FishFeedItem.feed(this) && !player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
            return super.m_6071_(player, hand);
        }
        @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(VARIANT, 0); }
        public int variant() { return f_19804_.m_135370_(VARIANT); }
        /**
         * floorMod keeps any int in range, so 12 becomes 0 and -1 becomes 11, and bad save or
         * bucket data still names a real variant.
         */
        public void setVariant(int variant) { f_19804_.m_135381_(VARIANT, Math.floorMod(variant, VARIANTS.length)); }
        @Override public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                                DifficultyInstance difficulty, MobSpawnType reason,
                                                SpawnGroupData data, CompoundTag nbt) {
            SpawnGroupData spawn = super.m_6518_(level, difficulty, reason, data, nbt);
            // A bucket release skips the roll, because m_142278_ restores the variant from the
            // bucket tag.
            if (reason != MobSpawnType.BUCKET) setVariant(f_19796_.m_188503_(VARIANTS.length));
            return spawn;
        }
        @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("GardenVariant", variant()); }
        /**
         * A save with no GardenVariant reads as 0, the first entry.
         */
        @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); setVariant(tag.m_128451_("GardenVariant")); }
        @Override public ItemStack m_28282_() { return new ItemStack(ITEMS.get("goldfish_bucket").get()); }
        /**
         * Copies the variant into the filled bucket's stack tag so m_142278_ can restore it when
         * the fish is released.
         */
        @Override public void m_6872_(ItemStack bucket) { super.m_6872_(bucket); bucket.m_41784_().m_128405_("GardenVariant", variant()); }
        @Override public void m_142278_(CompoundTag tag) { super.m_142278_(tag); setVariant(tag.m_128451_("GardenVariant")); }
        @Override protected SoundEvent m_5699_() { return SoundEvents.f_11760_; }
        @Override protected SoundEvent m_7975_(final DamageSource source) { return SoundEvents.f_11761_; }
        @Override protected SoundEvent m_5592_() { return SoundEvents.f_11759_; }
        @Override public int m_6031_() { return 5; }
    }
    /**
     * Moves the fish toward the nearest feed item floating over water and eats from it when close.
     * It claims only MOVE, so goals that use LOOK can still run.
     */
    private static final class FishFoodGoal extends Goal {
        private final Goldfish fish;
        private ItemEntity food;
        /**
         * Game time of the next allowed search; it limits how often the entity scan runs.
         */
        private long searchAt;

        FishFoodGoal(Goldfish fish) {
            this.fish = fish;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        /** Point just below the water surface under the item, or null when it is not over water. */
        private Vec3 waterTarget(final ItemEntity item) {
            // Tries the item's own block and then the block below, so an item resting just above
            // the water still counts.
            var pos = item.m_20183_();
            var fluid = fish.m_9236_().m_6425_(pos);
            if (!fluid.m_205070_(FluidTags.f_13131_)) {
                pos = pos.m_7495_();
                fluid = fish.m_9236_().m_6425_(pos);
                if (!fluid.m_205070_(FluidTags.f_13131_)) return null;
            }
            // Example: at block y 62 with a fluid height of 0.9 the surface is 62.9. An item at
            // 63.1 is within 0.35 and gets target y 62.6; an item at 63.3 returns null.
            double surface = pos.m_123342_() + fluid.m_76155_(fish.m_9236_(), pos);
            if (item.m_20186_() > surface + 0.35) return null;
            return new Vec3(item.m_20185_(), Math.min(item.m_20186_(), surface - 0.3), item.m_20189_());
        }
        @Override
        public boolean m_8036_() {
            // Needs the fish in water and the game time at or past both the search limit and the
            // fish's own feed time.
            if (!fish.m_20069_()
                    || fish.m_9236_().m_46467_() < Math.max(searchAt, fish.nextFeedTime)) {
                return false;
            }
            // The limit is set before the scan, so a search that finds nothing still waits 20 to
            // 29 ticks before the next one.
            searchAt = fish.m_9236_().m_46467_() + 20L + fish.m_217043_().m_188503_(10);
            // Scans a box grown by 6 around the fish for live feed stacks over water and keeps the
            // one with the smallest squared distance.
            food = fish.m_9236_().m_6443_(ItemEntity.class, fish.m_20191_().m_82400_(6.0),
                    item -> item.m_6084_() && item.m_32055_().m_150930_(FuduAquariums.FEED.get())
                            && waterTarget(item) != null).stream()
                    .min(Comparator.comparingDouble(fish::m_20280_)).orElse(null);
            return food != null;
        }
        @Override
        public boolean m_8045_() {
            // Gives up once the item is gone or changed, the fish leaves water, feeding is on
            // cooldown, the item drifts off the water, or it is 8 or more blocks away (squared
            // distance 64).
            return food != null && food.m_6084_() && food.m_32055_().m_150930_(FuduAquariums.FEED.get())
                    && fish.m_20069_() && fish.m_9236_().m_46467_() >= fish.nextFeedTime
                    && fish.m_20280_(food) < 64 && waterTarget(food) != null;
        }
        @Override
        public void m_8037_() {
            var target = waterTarget(food);
            // Re-paths every fifth tick, or whenever m_26571_ is true, because the item drifts; a
            // null target keeps the old path.
            if (target != null && (fish.f_19797_ % 5 == 0 || fish.m_21573_().m_26571_())) {
                fish.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.1D);
            }
            // Eating needs a squared distance under 0.65 (about 0.8 blocks) and FishFeedItem.feed
            // to accept. Then one item is taken, and the entity is removed once its stack is
            // empty.
            if (fish.m_20280_(food) < 0.65 && FishFeedItem.feed(fish)) {
                food.m_32055_().m_41774_(1);
                if (food.m_32055_().m_41619_()) food.m_146870_();
            }
        }
        @Override public void m_8041_() {
            // Clears the item and stops the path so the fish does not keep swimming toward the old
            // spot.
            food = null;
            fish.m_21573_().m_26573_();
        }
    }
    /**
     * Cat subclass whose idle actions run on a synced timeline. ACTION picks the animation,
     * ACTION_START records the start game time and ACTION_DURATION its length. Client and server
     * each work out the remaining time and progress from these three values, with no per-tick
     * updates.
     */
    public static final class CountryCat extends Cat {
        private static final EntityDataAccessor<Integer> COAT =
                SynchedEntityData.m_135353_(CountryCat.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> ACTION =
                SynchedEntityData.m_135353_(CountryCat.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> ACTION_DURATION =
                SynchedEntityData.m_135353_(CountryCat.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Long> ACTION_START =
                SynchedEntityData.m_135353_(CountryCat.class, EntityDataSerializers.f_244073_);
        /**
         * COAT is an index into this array; setCoat wraps any value into 0..4.
         */
        public static final String[] COATS = {"tabby", "ginger", "tuxedo", "calico", "black"};
        /**
         * Idle actions are numbered 1..ACTION_COUNT; 0 means no action.
         */
        public static final int ACTION_COUNT = 8;
        /**
         * The last idle action chosen, kept only so the same one is not picked twice in a row.
         */
        private int lastIdleAction;
        /**
         * Game time before which IdleCatGoal will not start; its stop method sets a fresh cooldown
         * here.
         */
        private long nextIdleTime;
        /**
         * Home area as four ints, accepted on load only with spans of at most 128 blocks. While it
         * is set, owner following is off and canIdleAction ignores the owner.
         */
        int[] homeArea;
        /**
         * Nonzero requestedToyAction or true toyPlaying keeps IdleCatGoal from starting.
         */
        int requestedToyAction;
        boolean toyPlaying;
        UUID toyOwner;
        long toyDeadline;
        /**
         * Kept in a field so aiStep can call its observe method each server tick.
         */
        CatPlayerEncounterGoal playerEncounters;

        public CountryCat(EntityType<? extends CountryCat> type, Level level) { super(type, level); }

        @Override protected void m_5849_() {
            // Drop the vanilla cat's player-avoidance goal whenever tame goals are reassessed.
            super.m_5849_();
            // Works on a copy because removing goals while iterating the live set directly would
            // fail. Only AvoidEntityGoal subclasses declared inside Cat are dropped.
            var goals = new ArrayList<>(f_21345_.m_148105_());
            for (var wrapped : goals) {
                if (wrapped.m_26015_() instanceof AvoidEntityGoal<?>
                        && wrapped.m_26015_().getClass().getEnclosingClass() == Cat.class) {
                    f_21345_.m_25363_(wrapped.m_26015_());
                }
            }
        }

        @Override protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(COAT, 0);
            f_19804_.m_135372_(ACTION, 0);
            f_19804_.m_135372_(ACTION_DURATION, 0);
            f_19804_.m_135372_(ACTION_START, 0L);
        }

        public int coat() { return f_19804_.m_135370_(COAT); }
        public void setCoat(final int coat) { f_19804_.m_135381_(COAT, Math.floorMod(coat, COATS.length)); }
        public int action() { return f_19804_.m_135370_(ACTION); }

        /** Remaining idle-action ticks on this entity's synchronized timeline. */
        public int actionTime() {
            // Example: a 90-tick action started at game time 1000 has 40 ticks left at 1050, and 0
            // from 1090 on; the max keeps a stale or zero-length action at 0.
            return Math.max(0, f_19804_.m_135370_(ACTION_DURATION)
                    - (int) (m_9236_().m_46467_() - f_19804_.m_135370_(ACTION_START)));
        }

        /** Ticks since the current action started, including partial ticks for smooth animation. */
        public float actionElapsed(final float partialTicks) {
            return Math.max(0.0f, (m_9236_().m_46467_() - f_19804_.m_135370_(ACTION_START)) + partialTicks);
        }
        /**
         * The share of the action done, from 0 to 1; the max with 1 avoids dividing by zero when
         * no action is set.
         */
        public float actionProgress(final float partialTicks) {
            return Mth.m_14036_(actionElapsed(partialTicks)
                    / Math.max(1, f_19804_.m_135370_(ACTION_DURATION)), 0.0f, 1.0f);
        }
        /** Smoothstep blend for the entry and exit of every idle action. */
        public float actionBlend(final float partialTicks) {
            // Ramps in over the first 10 ticks and out over the last 12, taking whichever ramp is
            // lower, then eases with 3x² - 2x³. At 5 ticks in with 60 left, x is 0.5 and the blend
            // is 0.5. With 3 ticks left and no partial tick, x is 0.25 and the blend is about
            // 0.156.
            float x = Mth.m_14036_(Math.min(actionElapsed(partialTicks) / 10.0f,
                    (actionTime() - partialTicks) / 12.0f), 0.0f, 1.0f);
            return x * x * (3.0f - 2.0f * x);
        }
        void setAction(final int action, final int duration) {
            // Action, duration and start are always written together so actionTime stays
            // consistent; setAction(0, 0) is the reset used wherever an action is cancelled.
            f_19804_.m_135381_(ACTION, action);
            f_19804_.m_135381_(ACTION_DURATION, duration);
            f_19804_.m_135381_(ACTION_START, m_9236_().m_46467_());
        }

        /**
         * Any listed state blocks idling, including a navigation where m_26571_ is false or
         * horizontal motion with squared length 0.015 or more.
         */
        boolean canIdleAction() {
            if (!m_21824_() || m_21827_() || m_21825_() || m_27593_() || m_28164_()
                    || !m_20096_() || m_20072_() || m_20077_() || m_5448_() != null
                    || f_20916_ > 0 || m_21523_() || !m_21573_().m_26571_() || m_20184_().m_165925_() >= 0.015) {
                return false;
            }
            // Otherwise the owner must be within 6 blocks (squared 36). If the owner is a player,
            // neither hand item may pass m_6898_.
            var owner = m_269323_();
            // A cat with a home area ignores its owner's distance and held food.
            return homeArea != null || owner == null
                    || (m_20280_(owner) <= 36.0
                    && (!(owner instanceof Player toyOwner)
                            || (!m_6898_(toyOwner.m_21205_()) && !m_6898_(toyOwner.m_21206_()))));
        }
        int chooseIdleAction() {
            // Never repeats the last action. With no last action it rolls 1..8. Otherwise it rolls
            // 1..7 and moves rolls at or above the last action up by one. With last action 3,
            // rolls 1 and 2 stay, 3 becomes 4 and 7 becomes 8.
            int action = 1 + f_19796_.m_188503_(lastIdleAction == 0 ? ACTION_COUNT : ACTION_COUNT - 1);
            if (lastIdleAction > 0 && action >= lastIdleAction) action++;
            lastIdleAction = action;
            return action;
        }

        @Override protected void m_8099_() {
            super.m_8099_();
            // Replace vanilla owner following and player avoidance with this cat's own goals.
            for (var wrapped : new ArrayList<>(f_21345_.m_148105_())) {
                if (wrapped.m_26015_() instanceof FollowOwnerGoal
                        || (wrapped.m_26015_() instanceof AvoidEntityGoal<?>
                                && wrapped.m_26015_().getClass().getEnclosingClass() == Cat.class)) {
                    f_21345_.m_25363_(wrapped.m_26015_());
                }
            }
            // The replacement follows at speed 1.0 with distances 10 and 5 at priority 6. Lower
            // numbers win in the goal selector, so the play and area goals at 0 outrank encounters
            // at 2 and idling at 4.
            f_21345_.m_25352_(6, new FollowOwnerGoal(this, 1.0d, 10.0f, 5.0f, false) {
                // Owner following is off while a home area is set.
                @Override public boolean m_8036_() { return homeArea == null && super.m_8036_(); }
                @Override public boolean m_8045_() { return homeArea == null && super.m_8045_(); }
            });
            f_21345_.m_25352_(0, new CatTeaserItem.PlayGoal(this));
            f_21345_.m_25352_(0, new PetControl.AreaGoal(this));
            playerEncounters = new CatPlayerEncounterGoal(this);
            f_21345_.m_25352_(2, playerEncounters);
            f_21345_.m_25352_(4, new IdleCatGoal(this));
        }

        @Override public void m_8107_() {
            // observe runs on the server before the inherited aiStep runs the goals for this tick.
            if (!m_9236_().f_46443_ && playerEncounters != null) playerEncounters.observe();
            super.m_8107_();
            if (!m_9236_().f_46443_) {
                // PetControl.contain runs on the server after the inherited step, each tick.
                PetControl.contain(this);
                // Cancel the idle action once it expires or the cat can no longer idle.
                if (action() != 0 && (actionTime() == 0
                        || m_20072_() || m_20077_() || m_5448_() != null || f_20916_ > 0
                        || !m_20096_() || m_21827_() || m_27593_() || (!m_21525_() && !canIdleAction()))) {
                    setAction(0, 0);
                }
            }
        }

        @Override public InteractionResult m_6071_(final Player player, final InteractionHand hand) {
            var held = player.m_21120_(hand);
            // Teaser and stick clicks go straight to the item's m_6880_ handler and leave any
            // running action alone; any other click clears the action on the server before the
            // vanilla handling.
            if (held.m_150930_(CatTeaserItem.TEASER.get())) {
                return held.m_41720_().m_6880_(held, player, this, hand);
            }
            if (held.m_150930_(PetControl.STICK.get())) {
                return held.m_41720_().m_6880_(held, player, this, hand);
            }
            if (!m_9236_().f_46443_ && action() != 0) setAction(0, 0);
            return super.m_6071_(player, hand);
        }
        @Override public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128405_("GardenCoat", coat());
            // The dimension id is saved next to the area so that loading in another dimension
            // drops it.
            if (homeArea != null) {
                tag.m_128385_("GardenHomeArea", homeArea);
                tag.m_128359_("GardenHomeDimension", m_9236_().m_46472_().m_135782_().toString());
            }
        }

        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            setCoat(tag.m_128451_("GardenCoat"));
            // A loaded cat starts with no idle action and no home area, unless the saved area
            // passes the checks below.
            setAction(0, 0);
            homeArea = null;
            int[] area = tag.m_128465_("GardenHomeArea");
            // Accepts only four ints with each max not below its min, spans of at most 127
            // (computed as long so huge values cannot overflow), and a matching dimension. {0, 0,
            // 127, 127} passes; {0, 0, 128, 0} fails, and so does a missing tag, which reads as an
            // empty array.
            if (area.length == 4 && area[2] >= area[0] && area[3] >= area[1]
                    && (long) area[2] - area[0] <= 127 && (long) area[3] - area[1] <= 127
                    && m_9236_().m_46472_().m_135782_().toString().equals(tag.m_128461_("GardenHomeDimension"))) {
                homeArea = area;
            }
        }

        @Override public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                                DifficultyInstance difficulty, MobSpawnType reason,
                                                SpawnGroupData data, CompoundTag nbt) {
            SpawnGroupData spawn = super.m_6518_(level, difficulty, reason, data, nbt);
            // Every finalizeSpawn call rolls a fresh coat, whatever the spawn reason.
            setCoat(f_19796_.m_188503_(COATS.length));
            return spawn;
        }

        public CountryCat getBreedOffspring(final ServerLevel level, final AgeableMob mate) {
            CountryCat baby = CAT.get().m_20615_(level);
            if (baby != null) {
                // Half the time the kitten takes this parent's coat. Otherwise it takes the mate's
                // coat if the mate is a country cat, else a random one. Only this parent's tame
                // state is copied.
                baby.setCoat(f_19796_.m_188499_() ? coat()
                        : mate instanceof CountryCat other ? other.coat() : f_19796_.m_188503_(COATS.length));
                if (m_21824_()) {
                    baby.m_21816_(m_21805_());
                    baby.m_7105_(true);
                    baby.m_28131_(m_28166_());
                }
            }
            return baby;
        }

        @Override public boolean m_7848_(final Animal animal) {
            // Accepts any Cat, vanilla cats included, as long as both pass m_21824_ and m_27593_
            // and neither passes m_21825_.
            return animal instanceof Cat cat && cat != this && m_21824_() && cat.m_21824_()
                    && m_27593_() && cat.m_27593_() && !m_21825_() && !cat.m_21825_();
        }

        /**
         * Breeding through this cat goes to getBreedOffspring, so the result is a CountryCat or
         * null.
         */
        @Override public Cat m_142606_(final ServerLevel level, final AgeableMob mate) {
            return getBreedOffspring(level, mate);
        }
    }

    /**
     * Plays random idle actions; it claims MOVE and LOOK, so walking and looking goals pause while
     * it runs.
     */
    private static final class IdleCatGoal extends Goal {
        private final CountryCat cat;

        IdleCatGoal(CountryCat cat) {
            this.cat = cat;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean m_8036_() {
            // After the cooldown, and only when no toy play is active or requested, a 1 in 180
            // roll on each check keeps idles rare.
            return cat.m_9236_().m_46467_() >= cat.nextIdleTime && !cat.toyPlaying
                    && cat.requestedToyAction == 0 && cat.canIdleAction()
                    && cat.m_217043_().m_188503_(180) == 0;
        }

        @Override public void m_8056_() {
            cat.m_21573_().m_26573_();
            int action = cat.chooseIdleAction();
            // Action 4 lasts exactly 65 ticks; the others last 90 to 124.
            cat.setAction(action, action == 4 ? 65 : 90 + cat.m_217043_().m_188503_(35));
        }

        @Override public boolean m_8045_() {
            // Ends when aiStep or an interaction clears the action, when it runs out, or when
            // idling is no longer possible.
            return cat.action() != 0 && cat.actionTime() > 0 && cat.canIdleAction();
        }

        @Override public void m_8041_() {
            cat.setAction(0, 0);
            // Cooldown before the next idle action.
            cat.nextIdleTime = cat.m_9236_().m_46467_() + 100L + cat.m_217043_().m_188503_(100);
        }
    }
    /**
     * Swan and mandarin duck class. FEMALE and DISPLAY_END are synced, and DISPLAY_END holds an
     * absolute game time, so display() counts down on both sides with no further updates.
     */
    public static final class Waterfowl extends Animal {
        private static final EntityDataAccessor<Boolean> FEMALE =
                SynchedEntityData.m_135353_(Waterfowl.class, EntityDataSerializers.f_135035_);
        private static final EntityDataAccessor<Long> DISPLAY_END =
                SynchedEntityData.m_135353_(Waterfowl.class, EntityDataSerializers.f_244073_);
        /**
         * The partner's UUID, set in pairs by natural group spawns and by breeding; FollowMateGoal
         * reads it.
         */
        private UUID partner;
        int[] homeArea;
        /**
         * Cached water surface y for the column at surfaceX, surfaceZ, trusted until game time
         * surfaceCheck. The initial NaN forces a scan on the first in-water tick.
         */
        private double cachedWaterSurface = Double.NaN;
        private int surfaceX;
        private int surfaceZ;
        private long surfaceCheck;
        /** Spawn group data that pairs naturally spawned birds as partners. */
        private static final class BirdGroup extends AgeableMobGroupData {
            /**
             * count sets the sex order within a group; first is the bird that later group members
             * pair with.
             */
            int count;
            Waterfowl first;
            BirdGroup() { super(false); }
        }
        public Waterfowl(EntityType<? extends Waterfowl> type, Level level) {
            super(type, level);
            // The WATER path type gets the value 0, so paths through water carry no extra cost.
            m_21441_(BlockPathTypes.WATER, 0.0F);
        }
        public boolean swan() { return m_6095_() == SWAN.get(); }
        public boolean female() { return f_19804_.m_135370_(FEMALE); }
        public void setFemale(final boolean female) { f_19804_.m_135381_(FEMALE, female); }

        /**
         * Remaining display ticks: end time minus now, never below 0.
         */
        public int display() { return Math.max(0, (int) (f_19804_.m_135370_(DISPLAY_END) - m_9236_().m_46467_())); }
        void displayFor(final int ticks) { f_19804_.m_135381_(DISPLAY_END, m_9236_().m_46467_() + ticks); }
        @Override protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(FEMALE, false);
            f_19804_.m_135372_(DISPLAY_END, 0L);
        }

        static AttributeSupplier.Builder attributes(final boolean swan) {
            // For the first two attributes swans get 16.0 and 0.22 and mandarins 8.0 and 0.25; the
            // third is 16.0 for both.
            return Animal.m_21552_()
                    .m_22268_(Attributes.f_22276_, swan ? 16.0 : 8.0)
                    .m_22268_(Attributes.f_22279_, swan ? 0.22 : 0.25)
                    .m_22268_(Attributes.f_22277_, 16.0);
        }
        @Override protected void m_8099_() {
            // These goals replace the inherited set, with no call to super; panic at 0 outranks
            // breeding, tempting, following and wandering. The tempt ingredient holds the same two
            // items m_6898_ accepts.
            f_21345_.m_25352_(0, new PanicGoal(this, 1.4));
            f_21345_.m_25352_(1, new BreedGoal(this, 1.0));
            f_21345_.m_25352_(2, new TemptGoal(this, 1.0,
                    Ingredient.m_43929_(Items.f_42404_, Items.f_42733_), false));
            f_21345_.m_25352_(3, new FollowParentGoal(this, 1.1));
            f_21345_.m_25352_(4, new FollowMateGoal(this));
            f_21345_.m_25352_(5, new WaterfowlWanderGoal(this));
            f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
            f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        }
        @Override protected PathNavigation m_6037_(final Level level) {
            // Amphibious navigation with its flag set to true, so paths can cross both water and
            // land.
            AmphibiousPathNavigation navigation = new AmphibiousPathNavigation(this, level);
            navigation.m_7008_(true);
            return navigation;
        }
        @Override public boolean m_6040_() { return true; }
        @Override public boolean m_6914_(final LevelReader level) { return level.m_45784_(this); }
        @Override public boolean m_142535_(final float distance, final float damageMultiplier,
                                           final DamageSource source) { return false; }

        @Override public void m_8107_() {
            super.m_8107_();
            if (!m_9236_().f_46443_) PetControl.contain(this);
            // Every 40 ticks, a bird with no display running has a 1 in 18 chance to start one
            // lasting 35 to 64 ticks, which is about one display per 720 ticks on average.
            if (!m_9236_().f_46443_ && display() == 0 && f_19797_ % 40 == 0 && f_19796_.m_188503_(18) == 0) {
                displayFor(35 + f_19796_.m_188503_(30));
            }
            // Slow the fall while airborne.
            if (!m_20096_() && !m_20069_() && m_20184_().f_82480_ < 0) {
                // A fall speed of -0.4 becomes -0.3 on this tick.
                m_20256_(m_20184_().m_82542_(1.0, 0.75, 1.0));
            }
        }
        @Override public void m_7023_(final Vec3 input) {
            // The custom float model runs only while m_21515_ holds and the bird is in water; in
            // every other case the inherited travel is used.
            if (m_21515_() && m_20069_()) {
                BlockPos here = m_20183_();
                // Rescans when nothing is cached, the bird changed column, 10 ticks have passed,
                // or it rose above the cached surface.
                if (!Double.isFinite(cachedWaterSurface) || surfaceX != here.m_123341_()
                        || surfaceZ != here.m_123343_() || m_9236_().m_46467_() >= surfaceCheck
                        || m_20186_() > cachedWaterSurface) {
                    surfaceX = here.m_123341_();
                    surfaceZ = here.m_123343_();
                    surfaceCheck = m_9236_().m_46467_() + 10L;
                    BlockPos.MutableBlockPos cursor = here.m_122032_();
                    cachedWaterSurface = here.m_123342_();
                    // Climbs through water blocks, at most 64 of them and staying below m_151558_,
                    // and keeps the top one's y plus its fluid height. If the bird's own block is
                    // not water, the surface stays at that block's y.
                    for (int i = 0; i < 64 && cursor.m_123342_() < m_9236_().m_151558_(); i++) {
                        FluidState fluid = m_9236_().m_6425_(cursor);
                        if (!fluid.m_205070_(FluidTags.f_13131_)) break;
                        cachedWaterSurface = cursor.m_123342_() + fluid.m_76155_(m_9236_(), cursor);
                        cursor.m_122173_(Direction.UP);
                    }
                }
                // Only horizontal input is applied here; vertical motion comes from the buoyancy
                // below.
                m_19920_(0.05F, new Vec3(input.f_82479_, 0.0, input.f_82481_));
                Vec3 movement = m_20184_();
                double target = cachedWaterSurface - m_20206_() * 0.22;
                double buoyancy = Mth.m_14008_((target - m_20186_()) * 0.16, -0.06, 0.18);
                BlockPos step = m_21573_().m_26567_();
                // Lift out of the water when pushing against a dry path target at the surface.
                if (f_19862_ && step != null && m_20186_() > cachedWaterSurface - 0.5
                        && step.m_123342_() >= cachedWaterSurface - 0.1
                        && !m_9236_().m_6425_(step).m_205070_(FluidTags.f_13131_)) {
                    // 0.22 is above the 0.18 clamp, so a bird pressed against a dry bank next to
                    // its path node is lifted out.
                    buoyancy = Math.max(buoyancy, 0.22);
                }
                // The new vertical speed is 45% of the old one plus 55% of buoyancy. After the
                // move, all axes are damped, vertical the most at 0.8.
                m_20334_(movement.f_82479_, movement.f_82480_ * 0.45 + buoyancy * 0.55, movement.f_82481_);
                m_6478_(MoverType.SELF, m_20184_());
                m_20256_(m_20184_().m_82542_(0.88, 0.8, 0.88));
                m_267651_(false);
            } else {
                super.m_7023_(input);
            }
            // Applies on the server after either movement branch.
            if (!m_9236_().f_46443_) PetControl.contain(this);
        }
        @Override public InteractionResult m_6071_(final Player player, final InteractionHand hand) {
            var held = player.m_21120_(hand);
            if (held.m_150930_(PetControl.STICK.get())) {
                return held.m_41720_().m_6880_(held, player, this, hand);
            }
            return super.m_6071_(player, hand);
        }
        @Override public boolean m_6898_(final ItemStack stack) {
            // The same two items the tempt goal uses.
            return stack.m_150930_(Items.f_42404_) || stack.m_150930_(Items.f_42733_);
        }

        @Override public boolean m_7848_(final Animal animal) {
            // Needs the same entity type, opposite sex and both birds in love, so swans and
            // mandarins never cross.
            return animal instanceof Waterfowl partner && partner.m_6095_() == this.m_6095_()
                    && partner != this && female() != partner.female()
                    && m_27593_() && partner.m_27593_();
        }
        public Waterfowl getBreedOffspring(final ServerLevel level, final AgeableMob mate) {
            // The baby's sex is a coin flip. The parents become each other's partner even when no
            // baby could be created.
            Waterfowl baby = (Waterfowl) m_6095_().m_20615_(level);
            if (baby != null) baby.setFemale(f_19796_.m_188499_());
            if (mate instanceof Waterfowl other) {
                partner = other.m_20148_();
                other.partner = m_20148_();
            }
            return baby;
        }
        @Override public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                                DifficultyInstance difficulty, MobSpawnType reason,
                                                SpawnGroupData data, CompoundTag nbt) {
            // The spawner passes the returned data back for later members of a pack, so one
            // BirdGroup is shared across them.
            BirdGroup group = data instanceof BirdGroup birds ? birds : new BirdGroup();
            boolean natural = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
            // Natural and chunk-generation spawns alternate sex in group order: first male, second
            // female, third male. Other spawn reasons flip a coin and set no partner.
            setFemale(natural ? group.count++ % 2 != 0 : f_19796_.m_188499_());
            if (natural) {
                if (group.first == null) group.first = this;
                else {
                    partner = group.first.m_20148_();
                    group.first.partner = m_20148_();
                }
            }
            return super.m_6518_(level, difficulty, reason, group, nbt);
        }
        @Override public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("GardenFemale", female());
            if (homeArea != null) {
                tag.m_128385_("GardenHomeArea", homeArea);
                tag.m_128359_("GardenHomeDimension", m_9236_().m_46472_().m_135782_().toString());
            }
            if (partner != null) tag.m_128362_("GardenPartner", partner);
        }
        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            setFemale(tag.m_128471_("GardenFemale"));
            // Clears the partner when no UUID was saved, so no stale value survives.
            partner = tag.m_128403_("GardenPartner") ? tag.m_128342_("GardenPartner") : null;
            homeArea = null;
            int[] area = tag.m_128465_("GardenHomeArea");
            // The area must pass PetControl.valid and come from this same dimension; otherwise it
            // stays null.
            if (PetControl.valid(area)
                    && m_9236_().m_46472_().m_135782_().toString().equals(tag.m_128461_("GardenHomeDimension"))) {
                homeArea = area;
            }
        }
        /**
         * The call is chosen by type, and the hurt and death sounds reuse it.
         */
        @Override protected SoundEvent m_7515_() { return swan() ? SWAN_CALL.get() : MANDARIN_CALL.get(); }
        @Override protected SoundEvent m_7975_(final DamageSource source) { return m_7515_(); }
        @Override protected SoundEvent m_5592_() { return m_7515_(); }
        @Override protected float m_6121_() { return 0.45F; }
        @Override public int m_8100_() { return 240; }
        @Override public boolean m_6785_(final double distance) { return false; }
        @Override public AgeableMob m_142606_(final ServerLevel level, final AgeableMob mate) {
            return getBreedOffspring(level, mate);
        }
    }

    /**
     * Makes a female walk to her partner while he is 4 to 16 blocks away, and only while he stays
     * inside her home area if one is set.
     */
    private static final class FollowMateGoal extends Goal {
        private final Waterfowl bird;
        private Waterfowl mate;

        FollowMateGoal(final Waterfowl bird) {
            this.bird = bird;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean m_8036_() {
            // Checks only every 20 ticks and only on the server, where the partner is looked up by
            // UUID; males never follow.
            if (!bird.female() || bird.partner == null || bird.f_19797_ % 20 != 0
                    || !(bird.m_9236_() instanceof ServerLevel level)
                    || !(level.m_8791_(bird.partner) instanceof Waterfowl other)
                    || !other.m_6084_() || bird.m_20280_(other) < 16 || bird.m_20280_(other) > 256) {
                return false;
            }
            if (bird.homeArea != null && !PetControl.inside(bird.homeArea, other.m_20185_(), other.m_20189_())) return false;
            mate = other;
            return true;
        }
        @Override public boolean m_8045_() {
            // Continues until she is within about 2.45 blocks (squared 6) or more than 16 away.
            // The gap between 4 and 2.45 blocks keeps the goal from restarting at once.
            return mate != null && mate.m_6084_()
                    && (bird.homeArea == null || PetControl.inside(bird.homeArea, mate.m_20185_(), mate.m_20189_()))
                    && bird.m_20280_(mate) > 6 && bird.m_20280_(mate) < 256;
        }
        @Override public void m_8056_() { bird.m_21573_().m_5624_(mate, 1.0); }
        @Override public void m_8037_() {
            // Re-paths every 10 ticks because the mate keeps moving.
            if (bird.f_19797_ % 10 == 0) bird.m_21573_().m_5624_(mate, 1.0);
        }
        @Override public void m_8041_() { mate = null; bird.m_21573_().m_26573_(); }
    }

    /**
     * Picks wander targets: nearby water, or, when the bird is in water, open ground on the shore.
     */
    private static final class WaterfowlWanderGoal extends Goal {
        private final Waterfowl bird;
        private Vec3 target;

        WaterfowlWanderGoal(Waterfowl bird) {
            this.bird = bird;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean m_8036_() {
            // Runs only when m_26571_ is true for the navigation, and then on a 1 in 45 roll.
            if (!bird.m_21573_().m_26571_() || bird.m_217043_().m_188503_(45) != 0) return false;
            var level = bird.m_9236_();
            BlockPos origin = bird.m_20183_();
            // Up to 14 random tries, within 8 blocks horizontally and 2 vertically. A candidate
            // must pass m_46805_ and, when there is a home area, have its block center inside it.
            for (int i = 0; i < 14; i++) {
                BlockPos candidate = origin.m_7918_(
                        bird.m_217043_().m_188503_(17) - 8, bird.m_217043_().m_188503_(5) - 2,
                        bird.m_217043_().m_188503_(17) - 8);
                if (level.m_46805_(candidate) && (bird.homeArea == null
                        || PetControl.inside(bird.homeArea, candidate.m_123341_() + 0.5, candidate.m_123343_() + 0.5))) {
                    // A water source with air above is tested first; its target sits 0.3 above the
                    // m_82512_ point.
                    if (GardenAnimals.source(level, candidate) && level.m_8055_(candidate.m_7494_()).m_60795_()) {
                        target = Vec3.m_82512_(candidate).m_82520_(0.0, 0.3, 0.0);
                        return true;
                    }
                    // From the water, a bird may also head for open air above solid ground.
                    if (bird.m_20069_() && level.m_8055_(candidate).m_60795_()
                            && level.m_8055_(candidate.m_7495_()).m_60783_(level, candidate.m_7495_(), Direction.UP)) {
                        target = Vec3.m_82539_(candidate);
                        return true;
                    }
                }
            }
            return false;
        }
        @Override public void m_8056_() { bird.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 0.9); }
        /**
         * Walks at speed 0.9 and stays active until the navigation finishes.
         */
        @Override public boolean m_8045_() { return !bird.m_21573_().m_26571_(); }
    }
}
