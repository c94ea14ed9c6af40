/*
 * Checks the garden animals in a TestWorld: spawn eggs, a kitten swap when cats breed, the country
 * cat's goals and home area, the cat teaser, the pet wand, and waterfowl breeding and movement.
 * The helpers lay a stone floor, add entities with a seeded random and send right-clicks through
 * the world's player. Each test then reads the world's entity list and the player's messages. No
 * state is shared, because every test builds its own world. Most tests tick a fixed number of
 * times and then check positions, goals or messages, so the results depend on the seeds set in
 * add.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import org.junit.jupiter.api.Test;

/** Garden animals and pets: spawn eggs, cat breeding, the country cat's goals, the cat teaser, the pet wand and waterfowl. */
class GardenAnimalsTest {
    /** A world with a stone floor at y 63 from -3 to 8 on x and z; animals stand at y 64. */
    private static TestWorld world() {
        // The floor covers 12 by 12 columns. A position outside -3..8 has nothing under it unless
        // a test places its own blocks, as the teleport test does at x 20.
        TestWorld world = new TestWorld();
        for (int x = -3; x <= 8; x++) for (int z = -3; z <= 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        return world;
    }

    private static <T extends Entity> T add(TestWorld world, EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(world.level);
        // The position is set before the entity joins the level, so it never appears at the
        // origin.
        entity.m_6034_(x, 64, z);
        // Each animal's random starts the same on every run.
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) living.m_217043_().m_188584_(0);
        // The entity is added only after its random is seeded, so the fixed seed applies from its
        // first tick.
        world.level.m_7967_(entity);
        return entity;
    }

    private static GardenAnimals.CountryCat ownedCat(TestWorld world, Player owner, double x, double z) {
        GardenAnimals.CountryCat cat = add(world, GardenAnimals.CAT.get(), x, z);
        // The owner's UUID is stored before the second flag is set. The teaser and wand tests
        // compare that UUID with the clicking player's.
        cat.m_21816_(owner.m_20148_());
        cat.m_7105_(true);
        return cat;
    }

    private static GardenAnimals.Waterfowl bird(TestWorld world, EntityType<GardenAnimals.Waterfowl> type, boolean female, double x) {
        // Every bird stands on the row z 2.5, and only its x differs. Its sex is set after it has
        // joined the level.
        GardenAnimals.Waterfowl bird = add(world, type, x, 2.5);
        bird.setFemale(female);
        return bird;
    }

    /** The player right-clicks the entity holding the stack. */
    private static InteractionResult use(TestWorld world, ItemStack stack, Entity entity) {
        // The caller's stack is put in the main hand, and the same stack object can be passed to
        // several uses. The breeding test feeds four birds from one stack of 8 seeds.
        world.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return world.player.interactOn(entity, InteractionHand.MAIN_HAND);
    }

    private static String lastMessage(TestWorld world) {
        // Returns the translation key of the player's most recent message. It throws if no message
        // was sent, because the index is -1. It also throws if that message's contents are not
        // TranslatableContents.
        return ((TranslatableContents) world.player.messages.get(world.player.messages.size() - 1).m_214077_()).m_237508_();
    }

    private static <T extends Entity> List<T> all(TestWorld world, Class<T> type) {
        // Keeps entities of the given class that also pass the entity predicate, cast to that
        // class. Stream.toList gives an unmodifiable list.
        return world.level.allEntities().stream().filter(type::isInstance).map(type::cast).filter(Entity::m_6084_).toList();
    }

    @Test
    void spawnEggsSpawnTheirAnimalsWithAVariant() {
        TestWorld world = world();
        // Twenty-four eggs of each kind are used on the top face of the floor block at the origin.
        for (String id : new String[] {"goldfish", "chinese_country_cat", "black_swan", "mandarin_duck"}) {
            ItemStack eggs = new ItemStack(GardenAnimals.ITEMS.get(id + "_spawn_egg").get(), 24);
            for (int i = 0; i < 24; i++) world.rightClick(eggs, new BlockPos(0, 63, 0), Direction.UP);
            // An empty stack after 24 clicks shows that each click used exactly one egg. The id
            // serves as the failure message.
            assertTrue(eggs.m_41619_(), id);
        }
        Set<Integer> variants = new HashSet<>(), coats = new HashSet<>(), sexes = new HashSet<>();
        all(world, GardenAnimals.Goldfish.class).forEach(fish -> variants.add(fish.variant()));
        all(world, GardenAnimals.CountryCat.class).forEach(cat -> coats.add(cat.coat()));
        assertEquals(24, all(world, GardenAnimals.Goldfish.class).size());
        assertEquals(24, all(world, GardenAnimals.CountryCat.class).size());
        // Swans and mandarin ducks share the Waterfowl class, so the birds are told apart by
        // entity type.
        for (EntityType<GardenAnimals.Waterfowl> type : List.of(GardenAnimals.SWAN.get(), GardenAnimals.MANDARIN.get())) {
            List<GardenAnimals.Waterfowl> birds = all(world, GardenAnimals.Waterfowl.class).stream().filter(b -> b.m_6095_() == type).toList();
            assertEquals(24, birds.size());
            // The sexes of both species go into one set. Set.of(0, 1) therefore only shows that
            // both sexes occur among the 48 birds.
            birds.forEach(b -> sexes.add(b.female() ? 1 : 0));
        }
        // The spawn roll picks a goldfish variant, a cat coat and a bird's sex.
        assertTrue(variants.size() > 1 && variants.stream().allMatch(v -> v >= 0 && v < 12), variants.toString());
        assertTrue(coats.size() > 1 && coats.stream().allMatch(c -> c >= 0 && c < 5), coats.toString());
        assertEquals(Set.of(0, 1), sexes);
        // The first goldfish reports 3.0 from m_21233_ and stands in block 0,64,0, just above the
        // clicked face.
        GardenAnimals.Goldfish fish = all(world, GardenAnimals.Goldfish.class).get(0);
        assertEquals(3.0F, fish.m_21233_());
        assertEquals(new BlockPos(0, 64, 0), fish.m_20183_());
    }

    @Test
    void vanillaCatPairSometimesHasACountryKitten() {
        TestWorld world = world();
        // The two cats start 5 blocks apart on x, with the player placed between them.
        Cat mother = add(world, EntityType.f_20553_, 1.0, 1.5), father = add(world, EntityType.f_20553_, 6.0, 1.5);
        world.player.m_6034_(3.5, 64, 4.5);
        // Each cat is given the player as owner, has its flag set and is right-clicked with the
        // item in the main hand.
        for (Cat cat : List.of(mother, father)) { cat.m_21816_(world.player.m_20148_()); cat.m_7105_(true); use(world, new ItemStack(Items.f_42526_), cat); }
        // Fed 5 blocks apart beside their owner, the two walk together and have a kitten.
        world.tick(100);
        // The two cats, the player and one kitten from the ticks make four entities.
        assertEquals(4, world.level.allEntities().size());
        int vanilla = 0;
        GardenAnimals.CountryCat kitten = null;
        // m_27563_ is called up to 300 times. Each time, the test takes the last entity in the
        // list as that call's child and stops at the first CountryCat.
        for (int i = 0; i < 300 && kitten == null; i++) {
            mother.m_27563_(world.level, father);
            Entity child = world.level.allEntities().get(world.level.allEntities().size() - 1);
            if (child instanceof GardenAnimals.CountryCat country) kitten = country;
            else if (child instanceof Cat) vanilla++;
        }
        assertNotNull(kitten);
        // The swapped kitten keeps both checked flags and the player as owner.
        assertTrue(kitten.m_6162_() && kitten.m_21824_());
        assertEquals(world.player.m_20148_(), kitten.m_21805_());
        assertTrue(kitten.coat() >= 0 && kitten.coat() < 5);
        // Every other birth was a vanilla kitten; the parents and the player are the rest.
        assertEquals(vanilla + 5, world.level.allEntities().size());
    }

    @Test
    void countryCatBuildsItsGoalsAndStaysInItsHomeArea() {
        TestWorld world = world();
        GardenAnimals.CountryCat cat = ownedCat(world, world.player, 2.5, 2.5);
        // The flag is cleared while the goals are read and set again afterwards for the idle test.
        cat.m_7105_(false);
        List<Goal> goals = cat.f_21345_.m_148105_().stream().map(w -> w.m_26015_()).toList();
        Set<String> kinds = new HashSet<>();
        goals.forEach(goal -> kinds.add(goal.getClass().getSimpleName()));
        // Goal kinds are matched by simple class name, so renaming one of those goal classes fails
        // this check.
        assertTrue(kinds.containsAll(Set.of("CatPlayerEncounterGoal", "PlayGoal", "AreaGoal", "IdleCatGoal")), kinds.toString());
        // The vanilla owner following and player avoidance are replaced: one following goal, the cat's own.
        assertFalse(goals.stream().anyMatch(goal -> goal instanceof AvoidEntityGoal));
        List<Goal> following = goals.stream().filter(goal -> goal instanceof FollowOwnerGoal).toList();
        assertEquals(1, following.size());
        // The single FollowOwnerGoal is a class nested in CountryCat, not the vanilla one.
        assertSame(GardenAnimals.CountryCat.class, following.get(0).getClass().getEnclosingClass());
        cat.m_7105_(true);
        // Near its owner on firm ground the cat starts idle actions on its own.
        for (int i = 0; i < 3000 && cat.action() == 0; i++) world.tick(1);
        assertTrue(cat.action() >= 1 && cat.action() <= 8);
        // The area is given as {x1, z1, x2, z2}, as the pet wand stores it. Here it covers columns
        // 0..4 on both axes.
        cat.homeArea = new int[] {0, 0, 4, 4};
        cat.m_21839_(true);
        cat.m_20256_(Vec3.f_82478_);
        // The cat is put at x 12.5, well past the area's x edge of 4.
        cat.m_6034_(12.5, 64, 2.5);
        world.tick(1);
        // After one tick, x is 4.69: back inside the column of the area's largest x. z stays 2.5
        // because it was already within range.
        assertEquals(4.69, cat.m_20185_(), 1.0E-9);
        assertEquals(2.5, cat.m_20189_(), 1.0E-9);
    }

    @Test
    void aCountryCatInItsAreaWalksUpToItsOwnerAndRunsFromAStranger() {
        TestWorld world = world();
        GardenAnimals.CountryCat cat = ownedCat(world, world.player, 2.5, 2.5);
        // The area spans the whole floor, so neither encounter is cut short by it.
        cat.homeArea = new int[] {-3, -3, 8, 8};
        // The player stands 4 blocks east of the cat on the same row.
        world.player.m_6034_(6.5, 64, 2.5);
        // The encounter is started directly with 0 instead of waiting for the goal to notice the
        // player.
        cat.playerEncounters.consider(world.player, 0);
        world.tick(30);
        assertTrue(cat.m_20280_(world.player) < 2.25, cat.toString());
        Player stranger = new net.minecraft.server.level.ServerPlayer(world.server, world.level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Stranger"));
        // The stranger appears 2 blocks on the cat's -x side.
        stranger.m_6034_(cat.m_20185_() - 2, 64, cat.m_20189_());
        world.level.m_7967_(stranger);
        cat.playerEncounters.consider(stranger, 0);
        world.tick(3);
        assertTrue(cat.m_20142_(), "the cat runs");
        world.tick(20);
        // After 20 more ticks the cat has moved away from the stranger but is still inside its
        // home area.
        assertTrue(cat.m_20280_(stranger) > 9 && PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()), cat.toString());
    }

    @Test
    void aTamedCatFarFromItsOwnerTeleportsToItUnlessItHasAPetArea() {
        TestWorld world = world();
        // Each far cat gets a single floor block to stand on, away from the main floor.
        world.set(new BlockPos(20, 63, 2), Blocks.f_50069_.m_49966_());
        world.set(new BlockPos(20, 63, 5), Blocks.f_50069_.m_49966_());
        GardenAnimals.CountryCat cat = ownedCat(world, world.player, 20.5, 2.5), kept = ownedCat(world, world.player, 20.5, 5.5);
        // A one-column area at x 20, z 5 holds the second cat where it stands.
        kept.homeArea = new int[] {20, 5, 20, 5};
        world.tick(20);
        assertTrue(cat.m_20280_(world.player) < 25, cat.toString());
        assertTrue(cat.m_20096_());
        // The cat with an area has not moved from its block, while the other has come close to the
        // player and stands on ground.
        assertEquals(new BlockPos(20, 64, 5), kept.m_20183_());
    }

    @Test
    void catTeaserCyclesItsActionAndPlaysItWithTheOwnersCat() {
        TestWorld world = world();
        GardenAnimals.CountryCat cat = ownedCat(world, world.player, 2.5, 2.5);
        ItemStack teaser = new ItemStack(CatTeaserItem.TEASER.get());
        // The first right-click in air moves the selection from its starting value to 1 and
        // reports the change.
        world.rightClickAir(teaser);
        assertEquals("message.fudu_flora.teaser_select", lastMessage(world));
        assertEquals(1, CatTeaserItem.selection(teaser));
        world.rightClickAir(teaser);
        // A second click at once leaves the selection unchanged. After five ticks the next click
        // moves it to 2.
        assertEquals(1, CatTeaserItem.selection(teaser), "the teaser rests 5 ticks between uses");
        world.tick(5);
        world.rightClickAir(teaser);
        assertEquals(2, CatTeaserItem.selection(teaser));
        // Using the teaser on the owner's cat returns CONSUME. After one tick the cat's action
        // equals the selection, 2.
        assertEquals(InteractionResult.CONSUME, use(world, teaser, cat));
        assertEquals("message.fudu_flora.teaser_play", lastMessage(world));
        world.tick(1);
        assertEquals(2, cat.action());
        assertTrue(cat.toyPlaying);
    }

    @Test
    void petWandSetsAHomeAreaForCatsAndBirds() {
        TestWorld world = world();
        GardenAnimals.CountryCat cat = ownedCat(world, world.player, 2.5, 2.5);
        GardenAnimals.Waterfowl swan = bird(world, GardenAnimals.SWAN.get(), false, 3.5);
        ItemStack wand = new ItemStack(PetControl.STICK.get());
        // The first corner is the floor block at the origin.
        world.rightClick(wand, new BlockPos(0, 63, 0), Direction.UP);
        assertEquals("message.fudu_flora.pet_corner", lastMessage(world));
        // A second corner 128 blocks away is refused with FAIL, and no area is stored.
        assertEquals(InteractionResult.FAIL, world.rightClick(wand, new BlockPos(128, 63, 0), Direction.UP));
        assertEquals("message.fudu_flora.pet_too_large", lastMessage(world));
        // The first corner survived the refused click, so this corner completes the area 0,0 to
        // 5,4.
        world.rightClick(wand, new BlockPos(5, 63, 4), Direction.UP);
        assertEquals("message.fudu_flora.pet_area", lastMessage(world));
        // The Area tag holds x and z of the first corner, then of the second.
        assertArrayEquals(new int[] {0, 0, 5, 4}, wand.m_41783_().m_128465_("Area"));
        use(world, wand, cat);
        assertEquals("message.fudu_flora.pet_roam", lastMessage(world));
        assertArrayEquals(new int[] {0, 0, 5, 4}, cat.homeArea);
        use(world, wand, swan);
        assertEquals("message.fudu_flora.bird_roam", lastMessage(world));
        // Assigned animals are kept inside the area.
        swan.m_6034_(-6.0, 64, 2.5);
        world.tick(1);
        // One tick brings it back to x 0.46, just inside the area's smallest x.
        assertEquals(0.46, swan.m_20185_(), 1.0E-6);
        // With this flag set on the player, using the wand again clears each animal's area and
        // sends the opposite message.
        world.player.m_20260_(true);
        use(world, wand, cat);
        assertEquals("message.fudu_flora.pet_follow", lastMessage(world));
        use(world, wand, swan);
        assertEquals("message.fudu_flora.bird_free", lastMessage(world));
        assertNull(cat.homeArea);
        assertNull(swan.homeArea);
    }

    @Test
    void waterfowlBreedOnlyWithinTheirSpeciesAndWithTheOppositeSex() {
        TestWorld world = world();
        List<GardenAnimals.Waterfowl> birds = List.of(bird(world, GardenAnimals.SWAN.get(), false, 1.5),
            bird(world, GardenAnimals.SWAN.get(), false, 2.5), bird(world, GardenAnimals.MANDARIN.get(), true, 3.5));
        ItemStack seeds = new ItemStack(Items.f_42404_, 8);
        birds.forEach(bird -> use(world, seeds, bird));
        // All three accept the seeds, yet after 100 ticks no bird has been born.
        assertTrue(birds.stream().allMatch(GardenAnimals.Waterfowl::m_27593_));
        world.tick(100);
        assertEquals(3, all(world, GardenAnimals.Waterfowl.class).size());
        // A female fed 5 blocks away walks to a drake and they breed.
        use(world, seeds, bird(world, GardenAnimals.SWAN.get(), true, 7.0));
        world.tick(100);
        List<GardenAnimals.Waterfowl> young = all(world, GardenAnimals.Waterfowl.class).stream().filter(b -> b.m_6162_()).toList();
        // Exactly one young bird appears, and it is a swan.
        assertEquals(1, young.size());
        assertSame(GardenAnimals.SWAN.get(), young.get(0).m_6095_());
    }

    @Test
    void waterfowlWanderOnWaterAndAFemaleSwimsAfterHerMate() {
        TestWorld world = new TestWorld();
        // The pond covers x 1..8 and z -3..8, with stone at y 62 and water at y 63.
        for (int x = 1; x <= 8; x++) for (int z = -3; z <= 8; z++) {
            world.set(new BlockPos(x, 62, z), Blocks.f_50069_.m_49966_());
            world.set(new BlockPos(x, 63, z), Blocks.f_49990_.m_49966_());
        }
        GardenAnimals.Waterfowl male = add(world, GardenAnimals.SWAN.get(), 7.5, 7.5), female = add(world, GardenAnimals.SWAN.get(), 1.5, -2.5);
        // Both birds are placed at y 63.5, on the water's surface, at opposite corners: 6 blocks
        // apart on x and 10 on z.
        male.m_6034_(7.5, 63.5, 7.5);
        female.m_6034_(1.5, 63.5, -2.5);
        male.setFemale(false);
        female.setFemale(true);
        // These fixed seeds make the wander paths, and so the checks below, repeatable.
        male.m_217043_().m_188584_(18);
        female.m_217043_().m_188584_(5);
        // Breeding pairs the two; the female keeps after her mate.
        female.getBreedOffspring(world.level, male);
        Set<BlockPos> visited = new HashSet<>();
        double closest = female.m_20280_(male);
        for (int i = 0; i < 400; i++) {
            world.tick(1);
            // Both birds must be in water on every one of the 400 ticks. The failure message gives
            // the tick and both positions.
            assertTrue(male.m_20069_() && female.m_20069_(), i + " " + male.m_20182_() + " " + female.m_20182_());
            visited.add(male.m_20183_());
            closest = Math.min(closest, female.m_20280_(male));
        }
        // More than two distinct blocks shows that the male wandered. The smallest value the
        // female reached shows she followed him.
        assertTrue(visited.size() > 2, visited.toString());
        assertTrue(closest < 6.5, "closest " + closest);
    }

    @Test
    void aSwanPressingAgainstASteepBankGivesUpItsWanderAndTakesAnother() {
        TestWorld world = new TestWorld();
        for (int x = -4; x <= 10; x++) for (int z = -4; z <= 10; z++) {
            // A 7 by 7 pond of water at y 63 sits on stone at y 62. Outside it, stone fills y 63
            // and 64, leaving a steep bank around the water.
            boolean pond = x >= 0 && x <= 6 && z >= 0 && z <= 6;
            world.set(new BlockPos(x, 62, z), Blocks.f_50069_.m_49966_());
            world.set(new BlockPos(x, 63, z), (pond ? Blocks.f_49990_ : Blocks.f_50069_).m_49966_());
            if (!pond) world.set(new BlockPos(x, 64, z), Blocks.f_50069_.m_49966_());
        }
        GardenAnimals.Waterfowl swan = add(world, GardenAnimals.SWAN.get(), 3.5, 3.5);
        swan.m_6034_(3.5, 63.5, 3.5);
        // Its wander goal picks the ground above the bank, which it cannot climb; the stuck path is given up.
        int wanders = 0, longest = 0, running = 0;
        for (int i = 0; i < 1000; i++) {
            world.tick(1);
            // The swan's goal wrappers are checked for a running goal whose simple class name is
            // WaterfowlWanderGoal.
            boolean wandering = swan.f_21345_.m_148105_().stream().anyMatch(w -> w.isRunning() && w.m_26015_().getClass().getSimpleName().equals("WaterfowlWanderGoal"));
            // A wander is counted each time the goal goes from not running to running. running
            // holds the length of the current run.
            if (wandering && running == 0) wanders++;
            running = wandering ? running + 1 : 0;
            longest = Math.max(longest, running);
        }
        // At least two separate wanders, each no longer than 200 ticks, show that the stuck path
        // is dropped and replaced.
        assertTrue(wanders >= 2 && longest <= 200, wanders + " " + longest);
    }

    @Test
    void petsRefuseStrangersAndHalfMadeAreas() {
        TestWorld world = world();
        Player stranger = new net.minecraft.server.level.ServerPlayer(world.server, world.level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Stranger"));
        world.level.m_7967_(stranger);
        // The cat belongs to the stranger, while the world's player is the one who clicks.
        GardenAnimals.CountryCat cat = ownedCat(world, stranger, 2.5, 2.5);
        assertEquals(InteractionResult.PASS, use(world, new ItemStack(CatTeaserItem.TEASER.get()), cat));
        assertEquals("message.fudu_flora.pet_owner", lastMessage(world));
        // The teaser returns PASS, sends the owner message and requests no action.
        assertEquals(0, cat.requestedToyAction);
        // A wand with only one corner, or an area the bird stands outside, assigns nothing.
        GardenAnimals.Waterfowl duck = bird(world, GardenAnimals.MANDARIN.get(), true, 6.5);
        ItemStack wand = new ItemStack(PetControl.STICK.get());
        // After one corner, using the wand on the duck reports that an area must be selected
        // first.
        world.rightClick(wand, new BlockPos(0, 63, 0), Direction.UP);
        use(world, wand, duck);
        assertEquals("message.fudu_flora.pet_select_first", lastMessage(world));
        // The completed area spans 0..3 on both axes, and the duck at x 6.5 is outside it, so no
        // area is assigned.
        world.rightClick(wand, new BlockPos(3, 63, 3), Direction.UP);
        use(world, wand, duck);
        assertEquals("message.fudu_flora.pet_bring_inside", lastMessage(world));
        assertNull(duck.homeArea);
        // The kitten swap leaves cancelled births and other parents alone.
        Cat a = add(world, EntityType.f_20553_, 1.5, 1.5), b = add(world, EntityType.f_20553_, 1.5, 2.5);
        // Two hundred tries cover the swap's chance. The vanilla cat test needed up to 300 births
        // to see one swap.
        for (int i = 0; i < 200; i++) {
            BabyEntitySpawnEvent cancelled = new BabyEntitySpawnEvent(a, b, a.m_142606_(world.level, b));
            cancelled.setCanceled(true);
            Cat child = (Cat) cancelled.getChild();
            MinecraftForge.EVENT_BUS.post(cancelled);
            // Posting a cancelled event leaves its child unchanged.
            assertSame(child, cancelled.getChild());
            BabyEntitySpawnEvent mixed = new BabyEntitySpawnEvent(a, cat, a.m_142606_(world.level, cat));
            Cat mixedChild = (Cat) mixed.getChild();
            MinecraftForge.EVENT_BUS.post(mixed);
            // A vanilla cat paired with a country cat also keeps its child.
            assertSame(mixedChild, mixed.getChild());
        }
    }
}
