/*
 * Builds small fixtures at separate sites (a water pond, a ten-deep vegetated pool, an open-sky
 * habitat patch), puts the garden animals or vanilla cats into them and checks spawn eggs, save
 * and bucket round trips, breeding, country-cat births, idle actions and player encounters,
 * habitat rules and waterbird swimming. The static helpers pond and biome shape the fixtures. Most
 * tests then chain steps on the helper: a readiness check, one or more bodies separated by numeric
 * waits, and a closing call. Sites come from StreetlightGameTests.site, with a number that no
 * other test here passes. Fake players come from WaterRootGameTests or AquariumPetGameTests.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

// Game tests for the garden animals.
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class GardenAnimalGameTests {
    // A solid 15x15 layer with an 11x11 pool of water three blocks deep
    // sunk into it, resting on a solid bottom.
    static void pond(ServerLevel l, BlockPos p) {
        // First pass lays the 15x15 layer at p's height, from -7 to +7 on x and z. The second pass
        // then overwrites its 11x11 middle, so the order matters: reversed, the floor would cover
        // the pool's top water layer.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-7, 0, -7),
                p.m_7918_(7, 0, 7))) {
            l.m_7731_(q, Blocks.f_50129_.m_49966_(), 18);
        }
        // Covers y from p.y-3 to p.y. The p.y-3 row is the bottom, and p.y-2 through p.y hold
        // water. The water's top is the top of p's own block, level with the solid ring at x or z
        // of ±6 and ±7.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-5, -3, -5),
                p.m_7918_(5, 0, 5))) {
            l.m_7731_(q, q.m_123342_() == p.m_123342_() - 3
                    ? Blocks.f_50129_.m_49966_() : Blocks.f_49990_.m_49966_(),
                    18);
        }
    }

    // Fills the 3x3 chunks around p with the given biome.
    static void biome(ServerLevel l, BlockPos p, ResourceKey<Biome> key) {
        // The holder is looked up once from the level's biome registry and reused for all nine
        // chunks.
        var holder = l.m_9598_()
                .m_175515_(Registries.f_256952_).m_246971_(key);
        // dx and dz run from -1 to 1, in steps of 16 blocks. For p at x=40, the chunks containing
        // x=24, 40 and 56 are filled, and likewise on z.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The resolver ignores x, y, z and the sampler and always returns the same holder,
                // so every position in each of the nine chunks gets the one biome.
                l.m_46745_(p.m_7918_(dx * 16, 0, dz * 16))
                        .m_183442_((x, y, z, sampler) -> holder,
                                l.m_7726_().m_214994_().m_224579_());
            }
        }
    }

    /**
     * Checks that each of the four spawn eggs, used on a block, spawns exactly one mob of its own
     * type and takes one item from a stack of three.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 500,
            m_177043_ = "garden-animals")
    public static void allFourActualEggsSpawnTheirOwnEntitiesAndConsumeOneItem(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 160);
        pond(l, p);
        FakePlayer player = WaterRootGameTests.player(l);
        // The body runs only after the chain's first step passes its check on the chunk that
        // contains p.
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Animal egg fixture not ready"))
                .m_177562_(() -> {
                    // ids and types are parallel arrays: index i of each must name the same
                    // animal. The egg is picked from ids[i], while the spawned mob is matched
                    // against types[i].
                    String[] ids = {"goldfish", "chinese_country_cat",
                            "black_swan", "mandarin_duck"};
                    EntityType<?>[] types = {GardenAnimals.GOLDFISH.get(),
                            GardenAnimals.CAT.get(), GardenAnimals.SWAN.get(),
                            GardenAnimals.MANDARIN.get()};
                    for (int i = 0; i < ids.length; i++) {
                        // The goldfish (i=0) targets p three blocks down, the pond's solid bottom.
                        // The others use x offsets 7, 8 and 9 from p, which lie on or beyond the
                        // ring's outer edge at +7, away from the water.
                        BlockPos at = i == 0 ? p.m_6625_(3)
                                : p.m_7918_(6 + i, 0, 0).m_7495_();
                        // A solid block is placed at each target first, so the egg is always used
                        // against a surface, even past the pond's ring.
                        l.m_7731_(at, Blocks.f_50129_.m_49966_(),
                                2);
                        // A stack of three lets the later size check tell one item taken (2 left)
                        // apart from none taken or the whole stack used.
                        ItemStack s = new ItemStack(GardenAnimals.ITEMS
                                .get(ids[i] + "_spawn_egg").get(), 3);
                        player.m_21008_(InteractionHand.MAIN_HAND, s);
                        // The hit point is the block centre raised by 0.5, the middle of the top
                        // face, matching Direction.UP.
                        BlockHitResult hit = new BlockHitResult(
                                Vec3.m_82512_(at).m_82520_(0, 0.5, 0), Direction.UP,
                                at, false);
                        // Both the use result and a remaining count of 2 must hold. A use that
                        // succeeds without shrinking the stack fails here.
                        h.m_246336_(s.m_41720_().m_6225_(new UseOnContext(
                                        player, InteractionHand.MAIN_HAND, hit))
                                        .m_19077_() && s.m_41613_() == 2,
                                "Animal egg did not consume one: " + ids[i]);
                        EntityType<?> expected = types[i];
                        // Searches the box around p widened by 16 and keeps only mobs of exactly
                        // the expected type. The farthest target, x+9, lies inside it.
                        List<Mob> list = l.m_6443_(Mob.class,
                                new AABB(p).m_82400_(16),
                                e -> e.m_6095_() == expected);
                        // Exactly one: zero means the egg spawned nothing of that type, and more
                        // means it spawned duplicates.
                        h.m_246336_(list.size() == 1,
                                "Wrong or duplicate spawn egg entity: " + ids[i]);
                        // Matches are removed once counted, so they do not stay in the shared
                        // level.
                        list.forEach(Entity::m_146870_);
                    }
                    System.out.println("FUDU_ANIMAL_EGGS_PASS entities=4 "
                            + "actual_items=true one_consumed=true");
                }).m_177543_();
    }

    /**
     * Runs all twelve goldfish forms through a save round trip and then a real bucket capture and
     * release.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 500,
            m_177043_ = "garden-animals")
    public static void allGoldfishFormsKeepTheirVariantInSaveAndActualBucketRoundTrip(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 161);
        pond(l, p);
        FakePlayer player = WaterRootGameTests.player(l);
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Fish fixture not ready"))
                .m_177562_(() -> {
                    // Variants 0 through 11. Each iteration creates, checks and removes its own
                    // fish.
                    for (int variant = 0; variant < 12; variant++) {
                        GardenAnimals.Goldfish fish =
                                GardenAnimals.GOLDFISH.get().m_20615_(l);
                        fish.setVariant(variant);
                        // The true value set here is read back later through m_27487_, on both the
                        // saved copy and the released fish.
                        fish.m_27497_(true);
                        // Placed at the centre of the block under p, inside the pond's water.
                        fish.m_20219_(Vec3.m_82512_(p.m_7495_()));
                        l.m_7967_(fish);

                        // The tag is filled from the live fish and read into a new instance. The
                        // copy must keep the variant and the flag set above, and must give false
                        // from m_6785_ at 10000.
                        CompoundTag tag = new CompoundTag();
                        fish.m_20223_(tag);
                        GardenAnimals.Goldfish saved =
                                (GardenAnimals.Goldfish) EntityType
                                        .m_20645_(tag, l, e -> e);
                        h.m_246336_(saved != null && saved.variant() == variant
                                        && saved.m_27487_()
                                        && !saved.m_6785_(10000),
                                "Goldfish save lost its form or persistence");

                        // A fresh Items.f_42447_ stack goes into the main hand on each iteration,
                        // because the previous iteration left the filled bucket there.
                        player.m_21008_(InteractionHand.MAIN_HAND,
                                new ItemStack(Items.f_42447_));
                        // Passes only if the interaction is accepted and the fish is no longer
                        // alive afterwards.
                        h.m_246336_(fish.m_6096_(player,
                                                InteractionHand.MAIN_HAND)
                                        .m_19077_() && !fish.m_6084_(),
                                "Goldfish could not be bucketed");
                        // The item now in the main hand must be the goldfish bucket, with the
                        // variant stored under GardenVariant in its tag.
                        ItemStack bucket = player.m_21205_();
                        h.m_246336_(bucket.m_150930_(
                                                GardenAnimals.ITEMS.get(
                                                        "goldfish_bucket")
                                                        .get())
                                        && bucket.m_41784_().m_128451_(
                                                "GardenVariant")
                                        == variant,
                                "Bucket lost goldfish variant");
                        ((MobBucketItem) bucket.m_41720_())
                                .m_142131_(player, l, bucket, p.m_7495_());
                        // Only goldfish within 6 of p count. The captured fish is no longer alive,
                        // so the single match must be the released one, carrying the same variant
                        // and flag.
                        List<GardenAnimals.Goldfish> released = l
                                .m_45976_(GardenAnimals.Goldfish.class,
                                        new AABB(p).m_82400_(6));
                        h.m_246336_(released.size() == 1
                                        && released.get(0).variant() == variant
                                        && released.get(0).m_27487_(),
                                "Released goldfish changed its form");
                        // The released fish is removed before the next variant, so each count sees
                        // only its own fish.
                        released.forEach(Entity::m_146870_);
                    }
                    System.out.println("FUDU_GOLDFISH_BUCKET_PASS variants=12 "
                            + "save=true actual_capture_release=true "
                            + "persistent=true");
                }).m_177543_();
    }

    /**
     * Checks the rare country-cat replacement of vanilla cat births: its rate, that it keeps the
     * owner and collar, that ordinary rolls keep the vanilla child, and that a cancelled event is
     * left alone.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300,
            m_177043_ = "garden-animals")
    public static void vanillaCatBirthHasRareCountryChildrenAndKeepsOwnershipWithoutReplacingEveryBirth(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        Cat a = EntityType.f_20553_.m_20615_(l);
        Cat b = EntityType.f_20553_.m_20615_(l);
        UUID id = UUID.randomUUID();
        // Only parent a gets the true flag, the owner id and BLUE, and the rare child must copy
        // all three.
        a.m_7105_(true);
        a.m_21816_(id);
        a.m_28131_(DyeColor.BLUE);

        // Sample the rare-birth roll 10,000 times on its own seeded source;
        // the count must land between 400 and 600.
        int rare = 0;
        RandomSource r = RandomSource.m_216335_(183040);
        for (int i = 0; i < 10000; i++) {
            if (GardenAnimals.Breeding.rareCountryBirth(r)) {
                rare++;
            }
        }
        // Both bounds are strict. At 5% the expected count is 500, so the window is 500 ± 100.
        h.m_246336_(rare > 400 && rare < 600,
                "Country cat chance is not approximately five percent");

        // Find a seed whose first roll out of 20 is zero, i.e. a rare birth.
        long seed = 0;
        while (RandomSource.m_216335_(seed).m_188503_(20) != 0) {
            seed++;
        }
        // Parent a's random is reseeded with the seed found above before the event is posted, and
        // the check below expects a country child for it.
        a.m_217043_().m_188584_(seed);
        // This vanilla child is created once and passed into all three events, so each later
        // getChild() == vanilla compares against this same object.
        Cat vanilla = EntityType.f_20553_.m_20615_(l);
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(a, b, vanilla);
        MinecraftForge.EVENT_BUS.post(event);
        // The pattern match binds the replacement, which must have the true flag, be owned by id,
        // wear BLUE and be a baby.
        h.m_246336_(event.getChild() instanceof GardenAnimals.CountryCat child
                        && child.m_21824_() && id.equals(child.m_21805_())
                        && child.m_28166_() == DyeColor.BLUE && child.m_6162_(),
                "Rare country birth lost identity or owner");

        // Mirror of the search above: it finds the first seed whose roll out of 20 is not zero, an
        // ordinary birth.
        long common = 0;
        while (RandomSource.m_216335_(common).m_188503_(20) == 0) {
            common++;
        }
        a.m_217043_().m_188584_(common);
        event = new BabyEntitySpawnEvent(a, b, vanilla);
        MinecraftForge.EVENT_BUS.post(event);
        // An identity comparison: the child must be the very instance that was passed in.
        h.m_246336_(event.getChild() == vanilla,
                "Ordinary vanilla birth was replaced");

        // Seed 0, with the event cancelled before posting. Whatever the roll, the child must stay
        // the vanilla one and the event must stay cancelled.
        a.m_217043_().m_188584_(0);
        event = new BabyEntitySpawnEvent(a, b, vanilla);
        event.setCanceled(true);
        MinecraftForge.EVENT_BUS.post(event);
        h.m_246336_(event.getChild() == vanilla && event.isCanceled(),
                "Cancelled cat birth was modified");
        System.out.println("FUDU_COUNTRY_BIRTH_PASS probability=0.05 "
                + "samples=10000 observed=" + rare
                + " vanilla_retained=true owner_and_collar=true cancellation=true");
        // There are no chained steps here: every check runs at once, then the helper's closing
        // call ends the test.
        h.m_177412_();
    }

    /**
     * Checks, for each of five coats, that breeding passes the coat and owner on, that a save
     * keeps them, and that every action and its time are stored.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300,
            m_177043_ = "garden-animals")
    public static void fiveCountryCatCoatsSaveAndTheirKittensInheritTheParents(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        UUID id = UUID.randomUUID();
        // Coats 0 to 4. Both parents share the coat, so the kitten is expected to have it too.
        for (int coat = 0; coat < 5; coat++) {
            GardenAnimals.CountryCat a = (GardenAnimals.CountryCat) GardenAnimals.CAT.get().m_20615_(l);
            GardenAnimals.CountryCat b = (GardenAnimals.CountryCat) GardenAnimals.CAT.get().m_20615_(l);
            a.setCoat(coat);
            b.setCoat(coat);
            a.m_7105_(true);
            // Only a carries the owner id and GREEN. The kitten is made from a and must carry id.
            a.m_21816_(id);
            a.m_28131_(DyeColor.GREEN);
            b.m_7105_(true);
            // Put both parents in love so they can mate.
            a.m_27601_(600);
            b.m_27601_(600);
            // m_7848_ must accept b before offspring is requested.
            h.m_246336_(a.m_7848_(b),
                    "Country cats cannot breed");
            // Offspring is requested from a, with b as partner. A null result fails the check.
            GardenAnimals.CountryCat kitten = a.getBreedOffspring(l, b);
            h.m_246336_(kitten != null && kitten.coat() == coat
                            && kitten.m_21824_() && id.equals(kitten.m_21805_()),
                    "Country kitten lost coat or owner");
            // Saving a and reading it back must keep the coat, the true flag, the owner id and
            // GREEN.
            CompoundTag t = new CompoundTag();
            a.m_20223_(t);
            GardenAnimals.CountryCat loaded = (GardenAnimals.CountryCat) EntityType.m_20645_(t, l, e -> e);
            h.m_246336_(loaded.coat() == coat && loaded.m_21824_()
                            && id.equals(loaded.m_21805_())
                            && loaded.m_28166_() == DyeColor.GREEN,
                    "Country cat save lost traits");
            // Actions 1 through 8 are each set with 80 and read back at once. No time passes in
            // between, so the stored time must still be exactly 80.
            for (int action = 1; action <= 8; action++) {
                a.setAction(action, 80);
                h.m_246336_(a.action() == action && a.actionTime() == 80,
                        "Cat action timer not synchronized");
            }
        }
        System.out.println("FUDU_COUNTRY_COATS_PASS coats=5 save=true offspring=true "
                + "actions=8 owner_collar=true");
        h.m_177412_();
    }

    /**
     * Checks idle action choice, the blend in and out over time, and each condition that must
     * cancel a running action.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 200,
            m_177043_ = "garden-animals")
    public static void countryCatMotionBlendsAndYieldsToCommandsFoodDangerAndWater(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        GardenAnimals.CountryCat cat = (GardenAnimals.CountryCat) GardenAnimals.CAT.get().m_20615_(l);
        cat.m_7105_(true);
        cat.m_21557_(true);
        cat.m_6853_(true);

        // Idle choices cover all eight actions and never repeat back to back.
        Set<Integer> choices = new HashSet<>();
        // previous starts at 0, outside the valid range 1 to 8, so the first draw cannot fail the
        // no-repeat check.
        int previous = 0;
        // A fixed seed makes the 256 draws the same on every run.
        cat.m_217043_().m_188584_(1828);
        for (int i = 0; i < 256; i++) {
            int action = cat.chooseIdleAction();
            h.m_246336_(action != previous && action >= 1 && action <= 8,
                    "Repeated or invalid cat action");
            choices.add(action);
            previous = action;
        }
        // All eight values must appear somewhere in the 256 draws.
        h.m_246336_(choices.size() == 8, "Some cat motions never occur");

        // A started action fades in from zero and fades out before it ends.
        cat.setAction(4, 40);
        // Checked right after setAction, with no time passed, the blend must be exactly 0.
        h.m_246336_(cat.actionBlend(0) == 0, "Action starts with a pose snap");
        // The waits of 10, 25 and 5 follow the countdown from 40. After 10 the time reads 30 and
        // the blend is full. After 25 more it reads 5 and the blend lies between 0 and 0.5. After
        // the last 5 it has reached 0.
        h.m_177425_().m_177544_(10)
                .m_177562_(() -> h.m_246336_(cat.actionTime() == 30
                                && cat.actionBlend(0) == 1,
                        "Action did not blend in on world time"))
                .m_177544_(25)
                .m_177562_(() -> h.m_246336_(cat.actionTime() == 5
                                && cat.actionBlend(0) > 0 && cat.actionBlend(0) < 0.5f,
                        "Action did not blend out"))
                .m_177544_(5)
                .m_177562_(() -> {
                    h.m_246336_(cat.actionBlend(0) == 0,
                            "Expired pose remains visible");

                    // Each interrupt check follows one pattern: start an action, set one
                    // condition, run one m_8107_ update, require action 0, then undo the condition
                    // so it cannot account for the next check.
                    cat.setAction(7, 80);
                    cat.m_21839_(true);
                    cat.m_8107_();
                    h.m_246336_(cat.action() == 0,
                            "Sit command cannot interrupt rolling");
                    cat.m_21839_(false);
                    // m_6853_(true) is reapplied after each check, so the next cancellation cannot
                    // be put down to leaving the ground.
                    cat.m_6853_(true);

                    cat.setAction(5, 80);
                    // The same 600 value used to ready the breeding cats. It is set back to 0
                    // right after the check.
                    cat.m_27601_(600);
                    cat.m_8107_();
                    h.m_246336_(cat.action() == 0,
                            "Breeding cannot interrupt washing");
                    cat.m_27601_(0);
                    cat.m_6853_(true);

                    cat.setAction(6, 80);
                    // Per the message, f_20916_ at 10 is the damage condition. It is set back to 0
                    // once checked.
                    cat.f_20916_ = 10;
                    cat.m_8107_();
                    h.m_246336_(cat.action() == 0, "Damage cannot interrupt scratching");
                    cat.f_20916_ = 0;

                    // Leaving the ground cancels the running action.
                    cat.setAction(8, 80);
                    cat.m_6853_(false);
                    cat.m_8107_();
                    h.m_246336_(cat.action() == 0, "Airborne cat kept playing");

                    // A fake player with a random id is added to the level for the owner checks
                    // and removed in the finally block.
                    FakePlayer player = FakePlayerFactory.get(l,
                            new GameProfile(UUID.randomUUID(), "CatMotionOwner"));
                    l.m_8834_(player);
                    try {
                        player.m_21008_(InteractionHand.MAIN_HAND,
                                new ItemStack(Items.f_42526_));
                        // The player is made the owner, and health is dropped by 2 so the heal can
                        // be measured.
                        cat.m_21816_(player.m_20148_());
                        cat.m_21153_(cat.m_21233_() - 2);
                        cat.setAction(4, 80);
                        InteractionResult fed = cat.m_6071_(player,
                                InteractionHand.MAIN_HAND);
                        // Three separate checks: the action is cleared, the interaction is
                        // accepted (with the tame and owned state in its message), and health is
                        // back at max.
                        h.m_246336_(cat.action() == 0, "Feeding did not interrupt yawn");
                        h.m_246336_(fed.m_19077_(),
                                "Feeding was not accepted: " + fed
                                        + " tame=" + cat.m_21824_()
                                        + " owned=" + cat.m_21830_(player));
                        h.m_246336_(cat.m_21223_() == cat.m_21233_(),
                                "Feeding heal=" + cat.m_21223_()
                                        + " max=" + cat.m_21233_());
                        // The main hand is emptied before the distance checks, so only the offhand
                        // item set later can affect them.
                        player.m_21008_(InteractionHand.MAIN_HAND,
                                ItemStack.f_41583_);
                        cat.m_21557_(false);
                        cat.m_6853_(true);
                        cat.m_20256_(Vec3.f_82478_);
                        // Place the cat right on its owner.
                        cat.m_20219_(player.m_20182_());
                        h.m_246336_(cat.canIdleAction(),
                                "Calm cat beside its owner cannot idle");
                        // The owner is moved 8 blocks along x, after which the cat must no longer
                        // be allowed to idle.
                        player.m_6027_(player.m_20185_() + 8,
                                player.m_20186_(), player.m_20189_());
                        h.m_246336_(!cat.canIdleAction(),
                                "Distant owner cannot interrupt idle");

                        // The owner is still distant, now with an action running: one update must
                        // cancel it.
                        cat.setAction(7, 80);
                        cat.m_8107_();
                        h.m_246336_(cat.action() == 0,
                                "Cat ignored its moving owner");
                        // The player is moved back onto the cat, so only the offhand item differs
                        // in the next checks.
                        player.m_20219_(cat.m_20182_());

                        player.m_21008_(InteractionHand.OFF_HAND,
                                new ItemStack(Items.f_42527_));
                        cat.m_6853_(true);
                        // With the player close again, the offhand item alone must block idling
                        // and then cancel action 5.
                        h.m_246336_(!cat.canIdleAction(),
                                "Offhand fish cannot interrupt idle");
                        cat.setAction(5, 80);
                        cat.m_8107_();
                        h.m_246336_(cat.action() == 0,
                                "Cat ignored offered fish");
                    } finally {
                        // Runs however the try block exits: the player is removed from the level
                        // and the cat's m_21557_ flag is set back to true.
                        l.m_143261_(player, Entity.RemovalReason.DISCARDED);
                        cat.m_21557_(true);
                    }

                    // Entering water interrupts the action.
                    BlockPos at = StreetlightGameTests.site(l, 180);
                    // A separate site, 180, gets its own pond for the water check.
                    pond(l, at);
                    // The cat is placed at the centre of the block under at, inside the water.
                    cat.m_20219_(Vec3.m_82512_(at.m_7495_()));
                    cat.m_6853_(true);
                    cat.setAction(7, 80);
                    // This check uses m_8119_, unlike the m_8107_ updates above. It requires both
                    // the in-water result and a cleared action.
                    cat.m_8119_();
                    h.m_246336_(cat.m_20069_() && cat.action() == 0,
                            "Water did not interrupt rolling");

                    System.out.println("FUDU_CAT_MOTION_PASS actions=8 "
                            + "no_immediate_repeats=true smooth_timeline=true "
                            + "sit_love_hurt_air_food_water_interrupt=true "
                            + "owner_distance_and_offhand_fish=true");
                })
                .m_177543_();
    }

    /**
     * Checks the goldfish and waterbird spawn rules against biome, water depth and nearby blocks,
     * and the registered biome spawn lists.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300,
            m_177043_ = "garden-animals")
    public static void naturalHabitatRulesRejectLandOceanAndUnwoodedMandarinSites(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos site = StreetlightGameTests.site(l, 162);
        // Keeps the site's x and z, with y taken from m_5736_() minus 1.
        BlockPos p = new BlockPos(site.m_123341_(), l.m_5736_() - 1,
                site.m_123343_());
        // Clear the site to open sky, leaving a single solid floor layer.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-7, -4, -7),
                p.m_7918_(7, 24, 7))) {
            // y runs from p.y-4 to p.y+24. Only the p.y-1 row gets the floor block, and every
            // other position gets the clearing block.
            l.m_7731_(q, q.m_123342_() == p.m_123342_() - 1
                    ? Blocks.f_50129_.m_49966_()
                    : Blocks.f_50016_.m_49966_(), 18);
        }
        // A one-block-deep 7x7 pool on that floor.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-3, 0, -3),
                p.m_7918_(3, 0, 3))) {
            // x and z run from -3 to +3 at p.y: one layer, resting on the p.y-1 floor.
            l.m_7731_(q, Blocks.f_49990_.m_49966_(), 2);
        }
        // The body waits for sky light of at least 5 at p, so the cleared sky above is in effect
        // before any rule is checked.
        h.m_177425_()
                .m_177552_(() -> h.m_246336_(l.m_45517_(
                                LightLayer.SKY, p) >= 5,
                        "Habitat fixture skylight is not ready"))
                .m_177562_(() -> {
                    // f_48207_ is applied to the nine chunks around p before the first spawn
                    // check. Later biome calls replace it.
                    biome(l, p, Biomes.f_48207_);
                    // One source seeded 0 feeds every fishSpawn call, so the second call sees a
                    // later roll than the first.
                    RandomSource random = RandomSource.m_216335_(0);
                    h.m_246336_(GardenAnimals.fishSpawn(
                                    GardenAnimals.GOLDFISH.get(), l,
                                    MobSpawnType.NATURAL, p, random),
                            "Shallow swamp water rejected goldfish");
                    // One block above p is air above the one-deep pool.
                    h.m_246336_(!GardenAnimals.fishSpawn(
                                    GardenAnimals.GOLDFISH.get(), l,
                                    MobSpawnType.NATURAL, p.m_7494_(), random),
                            "Goldfish can spawn in air");

                    // The same water position must be rejected once f_48208_ is set.
                    biome(l, p, Biomes.f_48208_);
                    h.m_246336_(!GardenAnimals.fishSpawn(
                                    GardenAnimals.GOLDFISH.get(), l,
                                    MobSpawnType.NATURAL, p, random),
                            "Goldfish escaped its swamp spawn restriction");

                    // The swan check runs while f_48208_ is still in place.
                    h.m_246336_(GardenAnimals.birdHabitat(
                                    GardenAnimals.SWAN.get(), l, p),
                            "Shallow vegetated-bank habitat rejected swans");
                    GardenAnimals.Waterfowl swan = GardenAnimals.SWAN.get()
                            .m_20615_(l);
                    // y + 0.3 puts the swan inside the pool's water block, and m_6914_ must still
                    // accept it.
                    swan.m_6027_(p.m_123341_() + 0.5, p.m_123342_() + 0.3,
                            p.m_123343_() + 0.5);
                    h.m_246336_(swan.m_6914_(l),
                            "Native spawn obstruction check rejected a waterbird in water");

                    // Before the column below is placed, the mandarin must be rejected.
                    h.m_246336_(!GardenAnimals.birdHabitat(
                                    GardenAnimals.MANDARIN.get(), l, p),
                            "Mandarin has no woodland requirement");
                    // Four f_49999_ blocks are stacked at x+4, for y 0 to 3, just beside the pool,
                    // whose edge is at x+3.
                    for (int y = 0; y < 4; y++) {
                        l.m_7731_(p.m_7918_(4, y, 0),
                                Blocks.f_49999_.m_49966_(), 2);
                    }
                    h.m_246336_(GardenAnimals.birdHabitat(
                                    GardenAnimals.MANDARIN.get(), l, p),
                            "Wooded freshwater rejected mandarins");

                    // Under f_48174_ both species must be rejected while the column still stands,
                    // so the column alone does not make the site acceptable.
                    biome(l, p, Biomes.f_48174_);
                    h.m_246336_(!GardenAnimals.birdHabitat(
                                    GardenAnimals.SWAN.get(), l, p)
                                    && !GardenAnimals.birdHabitat(
                                    GardenAnimals.MANDARIN.get(), l, p),
                            "Waterbirds spawned in ocean");

                    // For every biome in the registry and every MobCategory, no spawn entry may
                    // have the country cat as its type.
                    Registry<Biome> registry = l.m_9598_()
                            .m_175515_(Registries.f_256952_);
                    for (var holder : registry.m_203611_().toList()) {
                        for (MobCategory category : MobCategory.values()) {
                            for (MobSpawnSettings.SpawnerData spawn : holder
                                    .m_203334_().m_47518_()
                                    .m_151798_(category)
                                    .m_146338_()) {
                                h.m_246336_(spawn.f_48404_
                                                != GardenAnimals.CAT.get(),
                                        "Country cat acquired a direct wild spawn entry");
                            }
                        }
                    }
                    // The WATER_AMBIENT list of the f_48207_ entry must include the goldfish.
                    java.util.List<MobSpawnSettings.SpawnerData> swamp =
                            registry.m_246971_(Biomes.f_48207_).m_203334_()
                                    .m_47518_()
                                    .m_151798_(MobCategory.WATER_AMBIENT)
                                    .m_146338_();
                    h.m_246336_(swamp.stream().anyMatch(s -> s.f_48404_
                                    == GardenAnimals.GOLDFISH.get()),
                            "Goldfish biome modifier was not applied");
                    System.out.println("FUDU_ANIMAL_HABITAT_PASS swamp_fish=true shallow_water=true "
                            + "woodland_mandarin=true ocean_rejected=true no_wild_country_cats=true "
                            + "modifiers_loaded=true");
                }).m_177543_();
    }

    /**
     * Checks that both waterbird species stay afloat at full health, move under their own
     * navigation and can climb from the pond onto its bank.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 700,
            m_177043_ = "garden-animals")
    public static void waterbirdsFloatWithoutDrowningAndMoveThroughWaterUnderTheirOwnNavigation(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 163);
        pond(l, p);
        // Birds spawned in the first body are kept here so the later steps can reach them.
        ArrayList<GardenAnimals.Waterfowl> birds = new ArrayList<>();
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Waterbird fixture not ready"))
                .m_177562_(() -> {
                    // One swan and one mandarin, both placed at the centre of p's block, the
                    // pond's top water layer.
                    for (EntityType<GardenAnimals.Waterfowl> type : List.of(
                            GardenAnimals.SWAN.get(), GardenAnimals.MANDARIN.get())) {
                        GardenAnimals.Waterfowl b = type.m_20615_(l);
                        b.m_6027_(p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                                p.m_123343_() + 0.5);
                        l.m_7967_(b);
                        birds.add(b);
                    }
                }).m_177544_(240).m_177562_(() -> {
                    // After the 240 wait, each bird must be alive, at full health and above p.y -
                    // 0.5.
                    for (GardenAnimals.Waterfowl b : birds) {
                        h.m_246336_(b.m_6084_()
                                        && b.m_21223_() == b.m_21233_()
                                        && b.m_20186_() > p.m_123342_() - 0.5,
                                "Waterbird sank or drowned: " + b.m_6095_()
                                        + " y=" + b.m_20186_()
                                        + " health=" + b.m_21223_());
                        // Send each bird toward a point across the pond.
                        b.m_21573_().m_26519_(p.m_123341_() + 3, p.m_123342_() + 0.8,
                                p.m_123343_() + 3, 1);
                    }
                }).m_177544_(100).m_177562_(() -> {
                    // The 240 and 100 waits add up to the 340 the pass line reports. The distance
                    // value from p's block centre must exceed 0.5, showing the bird left its
                    // start.
                    for (GardenAnimals.Waterfowl b : birds) {
                        h.m_246336_(b.m_6084_() && b.m_20182_().m_82557_(Vec3.m_82512_(p)) > 0.5,
                                "Waterbird navigation never moved");
                        // The second target, at x+6.5 and y+1, lies on the solid ring past the
                        // pool's edge at x+5, and the path request itself must succeed.
                        h.m_246336_(b.m_21573_().m_26519_(
                                        p.m_123341_() + 6.5, p.m_123342_() + 1, p.m_123343_() + 0.5, 1),
                                "Waterbird could not find a shore path");
                    }
                }).m_177552_(() -> {
                    // The wait ends once each bird is out of the water and at p.y+0.95 or higher;
                    // the ring block's top is at p.y+1.
                    for (GardenAnimals.Waterfowl b : birds) {
                        h.m_246336_(b.m_20096_() && !b.m_20069_()
                                        && b.m_20186_() >= p.m_123342_() + 0.95,
                                "Waterbird could not climb from water onto the bank");
                    }
                }).m_177562_(() -> {
                    // Both birds are removed before the pass line is printed.
                    birds.forEach(Entity::m_146870_);
                    System.out.println("FUDU_WATERBIRD_SWIM_PASS species=2 "
                            + "surface_swim_ticks=340 afloat=true no_drowning=true "
                            + "navigation_moves=true shore_exit=true");
                }).m_177543_();
    }

    /**
     * Checks that adult and young birds of both species, started deep in a vegetated pool, end at
     * the water's surface and not above it.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 600,
            m_177043_ = "garden-animals")
    public static void adultAndYoungWaterbirdsRiseFromDeepVegetatedWaterToTheActualSurface(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 186);
        ArrayList<GardenAnimals.Waterfowl> birds = new ArrayList<>();
        // y runs from p.y-10 to p.y. The bottom row, and any column whose x or z is more than 5
        // from p, become the solid block and the rest water. That gives water from p.y-9 up to
        // p.y, the ten layers the pass line reports.
        for (BlockPos q : BlockPos.m_121940_(p.m_7918_(-7, -10, -7),
                p.m_7918_(7, 0, 7))) {
            l.m_7731_(q, q.m_123342_() == p.m_123342_() - 10
                            || Math.abs(q.m_123341_() - p.m_123341_()) > 5
                            || Math.abs(q.m_123343_() - p.m_123343_()) > 5
                    ? Blocks.f_50129_.m_49966_() : Blocks.f_49990_.m_49966_(),
                    18);
        }
        // A column of f_50576_ rises through the water at p's x and z from y-9 to y-1, leaving the
        // top water layer clear.
        for (int y = -9; y <= -1; y++) {
            l.m_7731_(p.m_7918_(0, y, 0), Blocks.f_50576_.m_49966_(),
                    18);
        }
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Deep bird pond not ready"))
                .m_177562_(() -> {
                    // i = 0 and 1 are swans, 2 and 3 mandarins. Odd i get m_146762_(-24000), so
                    // each species has one of each age.
                    for (int i = 0; i < 4; i++) {
                        GardenAnimals.Waterfowl bird = (i < 2
                                ? GardenAnimals.SWAN : GardenAnimals.MANDARIN)
                                .get().m_20615_(l);
                        if (i % 2 == 1) {
                            bird.m_146762_(-24000);
                        }
                        // The x offset (i%2)*2 and the z offset (i/2)*2 put the birds at (0,0),
                        // (2,0), (0,2) and (2,2) from p, all at p.y-8. Bird 0 starts inside the
                        // vegetation column.
                        bird.m_6027_(p.m_123341_() + 0.5 + i % 2 * 2,
                                p.m_123342_() - 8, p.m_123343_() + 0.5 + i / 2 * 2);
                        l.m_7967_(bird);
                        birds.add(bird);
                    }
                }).m_177544_(300).m_177562_(() -> {
                    for (GardenAnimals.Waterfowl b : birds) {
                        // After 300, each bird must be alive, at full health and between p.y+0.4
                        // and p.y+1.2, bracketing the water's top at p.y+1 from both sides.
                        h.m_246336_(b.m_6084_() && b.m_21223_() == b.m_21233_()
                                        && b.m_20186_() > p.m_123342_() + 0.4,
                                "Deep-water bird stayed submerged: " + b.m_6095_()
                                        + " baby=" + b.m_6162_() + " y=" + b.m_20186_());
                        h.m_246336_(b.m_20186_() < p.m_123342_() + 1.2,
                                "Bird floated above the water surface");
                        b.m_146870_();
                    }
                    System.out.println("FUDU_WATERBIRD_DEEP_PASS depth=10 "
                            + "adults_and_chicks=true species=2 vegetation=true real_surface=true");
                }).m_177543_();
    }

    /**
     * Checks that waterbirds take seeds, mate only with the opposite sex, produce one baby of
     * their own species, and save their sex and partner.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 500,
            m_177043_ = "garden-animals")
    public static void oppositeSexWaterbirdsBreedWithSeedsAndRetainTheirOwnSpecies(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 164);
        FakePlayer player = WaterRootGameTests.player(l);
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Waterbird breeding fixture not ready"))
                .m_177562_(() -> {
                    // Each species runs the same sequence and is cleaned up before the next.
                    for (EntityType<GardenAnimals.Waterfowl> type : List.of(
                            GardenAnimals.SWAN.get(), GardenAnimals.MANDARIN.get())) {
                        GardenAnimals.Waterfowl a = type.m_20615_(l);
                        GardenAnimals.Waterfowl b = type.m_20615_(l);
                        a.setFemale(false);
                        b.setFemale(true);
                        // The parents stand at p and at a block next to it.
                        a.m_20219_(Vec3.m_82512_(p));
                        b.m_20219_(Vec3.m_82512_(p.m_122029_()));
                        l.m_7967_(a);
                        l.m_7967_(b);
                        // Four seeds: each parent's interaction takes one, so 2 must remain.
                        player.m_21008_(InteractionHand.MAIN_HAND,
                                new ItemStack(Items.f_42404_, 4));
                        h.m_246336_(a.m_6096_(player, InteractionHand.MAIN_HAND)
                                        .m_19077_()
                                        && b.m_6096_(player, InteractionHand.MAIN_HAND)
                                        .m_19077_()
                                        && player.m_21205_().m_41613_() == 2,
                                "Seeds did not enter love mode");
                        // Mating is checked with opposite sexes, then with b switched to male, and
                        // b is switched back before breeding.
                        h.m_246336_(a.m_7848_(b), "Opposite sex birds cannot mate");
                        b.setFemale(false);
                        h.m_246336_(!a.m_7848_(b), "Same sex birds reproduced");
                        b.setFemale(true);
                        // m_27563_ is called once. Exactly one baby of this type must appear
                        // within 8 of p, and both parents must show a positive m_146764_ value.
                        a.m_27563_(l, b);
                        List<GardenAnimals.Waterfowl> babies = l
                                .m_6443_(GardenAnimals.Waterfowl.class,
                                        new AABB(p).m_82400_(8),
                                        e -> e.m_6095_() == type && e.m_6162_());
                        h.m_246336_(babies.size() == 1 && a.m_146764_() > 0
                                        && b.m_146764_() > 0,
                                "Bird breeding duplicated child or skipped cooldown");
                        // b's save must keep it female and of its type, and must contain a
                        // GardenPartner key.
                        CompoundTag t = new CompoundTag();
                        b.m_20223_(t);
                        GardenAnimals.Waterfowl saved = (GardenAnimals.Waterfowl) EntityType.m_20645_(t, l,
                                e -> e);
                        h.m_246336_(saved.female() && saved.m_6095_() == type
                                        && t.m_128403_("GardenPartner"),
                                "Bird save lost sex or pair bond");
                        // Parents and babies are removed, so the next species' baby search starts
                        // from an empty area.
                        a.m_146870_();
                        b.m_146870_();
                        babies.forEach(Entity::m_146870_);
                    }
                    System.out.println("FUDU_WATERBIRD_BREED_PASS species=2 "
                            + "opposite_sexes=true seeds_consumed=true baby_and_cooldown=true "
                            + "save_pair=true");
                }).m_177543_();
    }

    /**
     * Checks the owner encounter: the vanilla avoid goal is absent, the fixed 70/25 reaction
     * counts hold, the cat approaches once and it stays in its home area.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300,
            m_177043_ = "garden-animals")
    public static void countryCatMotionOwnerEncounterApproachesOnceAndKeepsArea(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 202);
        GardenAnimals.CountryCat cat = GardenAnimals.CAT.get()
                .m_20615_(l);
        FakePlayer owner = AquariumPetGameTests.owner(l,
                "EncounterOwner");
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Encounter fixture not loaded"))
                .m_177562_(() -> {
                    // With the false flag set, no goal on the cat may be an AvoidEntityGoal whose
                    // class is nested inside Cat.
                    cat.m_7105_(false);
                    h.m_246336_(cat.f_21345_.m_148105_().stream()
                                    .noneMatch(g -> g.m_26015_() instanceof
                                            AvoidEntityGoal && g.m_26015_()
                                            .getClass().getEnclosingClass()
                                            == Cat.class),
                            "Untamed cat retained unconditional vanilla player avoidance");
                    // reacts is called for n from 0 to 99 in each case. Exactly 70 owner and 25
                    // stranger results must be true, so the rates are fixed counts, not samples.
                    int owners = 0;
                    int strangers = 0;
                    for (int n = 0; n < 100; n++) {
                        if (CatPlayerEncounterGoal.reacts(true, n)) {
                            owners++;
                        }
                        if (CatPlayerEncounterGoal.reacts(false, n)) {
                            strangers++;
                        }
                    }
                    h.m_246336_(owners == 70 && strangers == 25,
                            "Encounter percentages differ from requested 70/25");
                    // The owner stands 5 blocks from the cat along x. The homeArea values are x-1,
                    // z-2, x+7 and z+2 in that order, and cover both positions.
                    owner.m_6027_(p.m_123341_() + 5.5, p.m_123342_(),
                            p.m_123343_() + 0.5);
                    cat.m_6027_(p.m_123341_() + 0.5, p.m_123342_(),
                            p.m_123343_() + 0.5);
                    cat.m_7105_(true);
                    cat.m_21816_(owner.m_20148_());
                    cat.homeArea = new int[]{p.m_123341_() - 1, p.m_123343_() - 2,
                            p.m_123341_() + 7, p.m_123343_() + 2};
                    // m_21557_ is true while the cat is spawned and is set false in the next body,
                    // before consider runs.
                    cat.m_21557_(true);
                    cat.m_6853_(true);
                    l.m_7967_(cat);
                }).m_177544_(5).m_177562_(() -> {
                    cat.m_21557_(false);
                    cat.m_6853_(true);
                    // consider is called directly with the owner and 0, and pending must then be
                    // true.
                    cat.playerEncounters.consider(owner, 0);
                    h.m_246336_(cat.playerEncounters.pending(),
                            "Owner encounter was not accepted");
                }).m_177552_(() -> h.m_246336_(cat.m_20280_(owner) < 12,
                        "Cat did not approach its owner through native navigation: pos="
                                + cat.m_20182_() + " decisions="
                                + cat.playerEncounters.decisions() + " active="
                                + cat.playerEncounters.active() + " nav_done="
                                + cat.m_21573_().m_26571_()))
                .m_177544_(65).m_177562_(() -> {
                    // After the approach wait and 65 more, decisions must still be 1: staying near
                    // the owner does not roll again.
                    h.m_246336_(cat.playerEncounters.decisions() == 1,
                            "Remaining near the owner rerolled the probability");
                    // The cat must end inside the same homeArea bounds it was given.
                    h.m_246336_(PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()),
                            "Owner encounter escaped its home area");
                    cat.m_146870_();
                    owner.m_146870_();
                    System.out.println("FUDU_CAT_OWNER_ENCOUNTER_PASS probability=70 "
                            + "one_roll=true native_approach=true area_preserved=true");
                })
                .m_177543_();
    }

    /**
     * Checks the stranger encounter: the cat flees beyond 9 while staying in its area and
     * sprinting, then stops once it is told to sit.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300,
            m_177043_ = "garden-animals")
    public static void countryCatMotionStrangerEncounterFleesInsideAreaAndYieldsToSit(
            GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 203);
        GardenAnimals.CountryCat cat = GardenAnimals.CAT.get()
                .m_20615_(l);
        FakePlayer owner = AquariumPetGameTests.owner(l, "FleeOwner");
        FakePlayer stranger = AquariumPetGameTests.owner(l,
                "FleeVisitor");
        h.m_177425_().m_177552_(() -> h.m_246336_(
                        l.m_143319_(ChunkPos.m_151388_(p)),
                        "Encounter fixture not loaded"))
                .m_177562_(() -> {
                    // The owner is 30 blocks away along x, and the stranger 2 blocks from the cat.
                    // The area spans x-4 to x+5 and z-3 to z+3.
                    owner.m_6027_(p.m_123341_() + 30, p.m_123342_(), p.m_123343_());
                    stranger.m_6027_(p.m_123341_() + 2.5, p.m_123342_(),
                            p.m_123343_() + 0.5);
                    cat.m_6027_(p.m_123341_() + 0.5, p.m_123342_(),
                            p.m_123343_() + 0.5);
                    cat.m_7105_(true);
                    cat.m_21816_(owner.m_20148_());
                    cat.homeArea = new int[]{p.m_123341_() - 4, p.m_123343_() - 3,
                            p.m_123341_() + 5, p.m_123343_() + 3};
                    cat.m_21557_(true);
                    cat.m_6853_(true);
                    l.m_7967_(cat);
                }).m_177544_(5).m_177562_(() -> {
                    cat.m_21557_(false);
                    cat.m_6853_(true);
                    // The stranger is considered with 0 and must be accepted.
                    cat.playerEncounters.consider(stranger, 0);
                    h.m_246336_(cat.playerEncounters.pending(),
                            "Stranger encounter was not accepted");
                }).m_177552_(() -> h.m_246336_(cat.m_20280_(stranger) > 9,
                        "Cat did not flee the visiting player: pos=" + cat.m_20182_()
                                + " decisions=" + cat.playerEncounters.decisions()
                                + " active=" + cat.playerEncounters.active()
                                + " nav_done=" + cat.m_21573_().m_26571_()))
                .m_177562_(() -> {
                    // As soon as the distance value to the stranger exceeds 9, m_20142_ must be
                    // true and the cat must still be inside the area.
                    h.m_246336_(cat.m_20142_(),
                            "Fleeing did not use the native cat running gait");
                    h.m_246336_(PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()),
                            "Fleeing left the selected area");
                    // m_21839_(true) is set here, and after the 15 wait the encounter must have
                    // ended and m_20142_ must be false.
                    cat.m_21839_(true);
                }).m_177544_(15).m_177562_(() -> {
                    h.m_246336_(!cat.playerEncounters.active() && !cat.m_20142_(),
                            "Encounter ignored the sit command");
                    cat.m_146870_();
                    owner.m_146870_();
                    stranger.m_146870_();
                    System.out.println("FUDU_CAT_STRANGER_ENCOUNTER_PASS probability=25 "
                            + "native_flee=true area_preserved=true sit_interrupt=true native_sprint=true");
                })
                .m_177543_();
    }
}
