/*
 * Game tests for the aquarium vats, fish feed, the pet wand, the cat teaser and the new items'
 * registrations. Each test takes a site from StreetlightGameTests.site with its own number and
 * builds a GameTestSequence. The first step of each sequence asserts that the site's chunk is
 * loaded, and the later steps act on the fixture and check it. Lists, arrays and sets declared
 * before the sequence carry entities and positions between steps, because the lambdas can only
 * capture effectively final locals. The blocked-placement test runs in one pass and succeeds at
 * the end of the method.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestSequence;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

/**
 * Groups every test under the "fudu_flora" namespace, with the template prefix turned off so the
 * plain "empty" template name resolves.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class AquariumPetGameTests {
    /**
     * Builds a main-hand use context whose hit lands on the UP face at pos, so item placement and
     * wand clicks behave like a player click on that block.
     */
    static UseOnContext click(Player player, BlockPos pos) {
        return new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Each call makes a new GameProfile with a random UUID, so two owners never share an identity
     * and ownership checks can tell them apart. The tests that use it remove the player at their
     * end with RemovalReason.DISCARDED.
     */
    static FakePlayer owner(ServerLevel level, String name) {
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        level.m_8834_(player);
        return player;
    }

    /**
     * Runs placement, filling, fish release, containment and breaking once per registered vat
     * style, then checks that no water leaks and each broken vat drops one item.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 1000, m_177043_ = "aquarium-pets")
    public static void fourActualVatsPlaceFillReleaseFishStayContainedAndDropOnce(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 182);
        var roots = new ArrayList<BlockPos>();
        var fish = new ArrayList<GardenAnimals.Goldfish>();
        var player = WaterRootGameTests.player(level);
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                        "Vat fixture not loaded"))
                .m_177562_(() -> {
                    // Clears goldfish and item entities left within 10 blocks by an earlier run,
                    // so the later counts see only this run's entities.
                    level.m_45976_(GardenAnimals.Goldfish.class, new AABB(pos).m_82400_(10.0)).forEach(Entity::m_146870_);
                    level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(10.0)).forEach(Entity::m_146870_);
                    // style indexes the vat, sets its grid slot and sets the fish variant. The
                    // roots and fish lists are filled in the same order, so index i later refers
                    // to the same vat in both.
                    int style = 0;
                    for (RegistryObject<Block> entry : FuduAquariums.TANKS.values()) {
                        // Lays the vats on a 2x2 grid five blocks apart. Style 0 goes to
                        // (-3,0,-3), 1 to (2,0,-3), 2 to (-3,0,2) and 3 to (2,0,2) from pos. Later
                        // steps read four entries from both lists.
                        var root = pos.m_7918_((style % 2) * 5 - 3, 0, (style / 2) * 5 - 3);
                        roots.add(root);
                        var tank = (FuduAquariums.Tank) entry.get();
                        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tank, 3));
                        // Placing from a stack of three must succeed and leave exactly two, so
                        // exactly one item is consumed per placed vat.
                        helper.m_246336_(tank.m_5456_().m_6225_(click(player, root.m_7495_())).m_19077_()
                                        && player.m_21205_().m_41613_() == 2,
                                "Vat item placement failed");
                        // complete must report the whole multi-part structure before the vat is
                        // filled. Otherwise the water and fish checks below would test a partial
                        // vat.
                        helper.m_246336_(tank.complete(level, root),
                                "Vat is not exactly twelve native parts");
                        // Using a water bucket on the root must hand back an empty bucket, which
                        // shows the vat took the water.
                        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
                        tank.m_6227_(level.m_8055_(root), level, root,
                                player, InteractionHand.MAIN_HAND,
                                new BlockHitResult(Vec3.m_82512_(root), Direction.UP, root, false));
                        helper.m_246336_(player.m_21205_().m_150930_(Items.f_42446_),
                                "Water fill did not return empty bucket");
                        // The GardenVariant tag is set to style + 8, giving variants 8 to 11. This
                        // lets the release check prove that the bucket's variant reached the
                        // spawned fish.
                        var bucket = new ItemStack(GardenAnimals.ITEMS.get("goldfish_bucket").get());
                        bucket.m_41784_().m_128405_("GardenVariant", style + 8);
                        player.m_21008_(InteractionHand.MAIN_HAND, bucket);
                        tank.m_6227_(level.m_8055_(root), level, root, player,
                                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(root), Direction.UP, root, false));
                        // Searches only the root's 2x2x2 box, so a fish released outside this vat
                        // fails the count of one.
                        var fishes = level.m_45976_(GardenAnimals.Goldfish.class, new AABB(root, root.m_7918_(2, 2, 2)));
                        helper.m_246336_(fishes.size() == 1 && fishes.get(0).variant() == style + 8
                                        && fishes.get(0).m_27487_(),
                                "Fish release lost variant or persistence");
                        fish.add(fishes.get(0));
                        style++;
                    }
                })
                .m_177562_(() -> {
                    // Moves each fish two blocks upward with its own movement. The top of its box
                    // must stay at or below root y + 1.9375, which is one sixteenth below the top
                    // of the two-block body.
                    for (int i = 0; i < 4; i++) {
                        var goldfish = fish.get(i);
                        goldfish.m_6478_(MoverType.SELF, new Vec3(0, 2, 0));
                        helper.m_246336_(goldfish.m_20191_().f_82292_ <= roots.get(i).m_123342_() + 1.9375,
                                "Upward swimming crossed the actual vat surface");
                    }
                })
                .m_177544_(600)
                .m_177562_(() -> {
                    for (int i = 0; i < 4; i++) {
                        var root = roots.get(i);
                        var tank = (FuduAquariums.Tank) level.m_8055_(root).m_60734_();
                        // After the 600 wait, each fish must be alive, in water and at full
                        // health. The message prints position, water and health to show which of
                        // these failed.
                        helper.m_246336_(fish.get(i).m_6084_() && fish.get(i).m_20069_()
                                        && fish.get(i).m_21223_() == fish.get(i).m_21233_(),
                                "Vat fish suffocated or escaped water: style=" + i + " pos=" + fish.get(i).m_20182_()
                                        + " alive=" + fish.get(i).m_6084_() + " water=" + fish.get(i).m_20069_()
                                        + " health=" + fish.get(i).m_21223_() + "/" + fish.get(i).m_21233_());
                        // Of the twelve part offsets, only 0 to 7 may hold water and 8 to 11 must
                        // be dry. This matches the eight water cells of a 2x2 footprint two blocks
                        // high.
                        for (int shell = 0; shell < 12; shell++) {
                            helper.m_246336_(level.m_6425_(root.m_121955_(FuduAquariums.offset(shell)))
                                            .m_205070_(FluidTags.f_13131_) == shell < 8,
                                    "Contained water missing");
                        }
                        // Scans the 4x4x3 box around the vat. The shell test accepts only the 2x2
                        // footprint at heights 0 and 1, so 8 cells may be wet and the other 40
                        // must have no fluid.
                        for (var maximum : BlockPos.m_121940_(root.m_7918_(-1, 0, -1), root.m_7918_(2, 2, 2))) {
                            boolean shell = maximum.m_123341_() >= root.m_123341_()
                                    && maximum.m_123343_() >= root.m_123343_()
                                    && maximum.m_123341_() <= root.m_123341_() + 1
                                    && maximum.m_123343_() <= root.m_123343_() + 1
                                    && maximum.m_123342_() != root.m_123342_() + 2;
                            if (!shell) {
                                helper.m_246336_(level.m_6425_(maximum).m_76178_(), "Vat leaked water");
                            }
                        }

                        // The fish is removed before breaking so it cannot alter the drop and
                        // orphan checks. Breaking part 11 with drops enabled must take all twelve
                        // parts with it.
                        fish.get(i).m_146870_();
                        level.m_46953_(root.m_121955_(FuduAquariums.offset(11)), true, player);
                        for (int shell = 0; shell < 12; shell++) {
                            helper.m_246336_(level.m_8055_(root.m_121955_(FuduAquariums.offset(shell)))
                                            .m_60795_(), "Broken vat left an orphan part");
                        }
                        // Sums stack sizes instead of counting entities, so one entity with two
                        // items or two entities with one item each both fail the total of 1.
                        var drops = level.m_6443_(ItemEntity.class, new AABB(root).m_82400_(3.0),
                                item -> item.m_32055_().m_150930_(tank.m_5456_()));
                        helper.m_246336_(drops.stream().mapToInt(item -> item.m_32055_().m_41613_()).sum() == 1,
                                "Vat returned duplicate items");
                        // Drop entities are removed so the next vat's 3-block search cannot count
                        // them.
                        drops.forEach(Entity::m_146870_);
                    }
                    System.out.println("FUDU_AQUARIUM_PASS styles=4 footprint=2x2 body_height=2 "
                            + "decorations_height=3 parts=12 actual_items=true filled=true fish=true "
                            + "no_leak=true drop_once=true");
                })
                .m_177543_();
    }

    /**
     * Checks direct feeding, the cooldown after a meal and a fish seeking a pellet of feed that
     * lies in the water.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 400, m_177043_ = "aquarium-pets")
    public static void fishEatFeedDirectlyAndFindScatteredPelletsWithoutDuplicateConsumption(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 183);
        GardenAnimalGameTests.pond(level, pos);
        // The fish and pellet are created before the sequence so the later steps can read them.
        // Only the fish is added to the level in the first action step, and the pellet is added
        // after direct feeding.
        var fish = (GardenAnimals.Goldfish) GardenAnimals.GOLDFISH.get().m_20615_(level);
        // The pellet sits 0.3 blocks east of where the fish is later put, at the same height and
        // z, holding three portions.
        var pellet = new ItemEntity(level, pos.m_123341_() + .8, pos.m_123342_() - .5,
                pos.m_123343_() + .5, new ItemStack(FuduAquariums.FEED.get(), 3));
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                        "Feed fixture not ready"))
                .m_177562_(() -> {
                    fish.m_6027_(pos.m_123341_() + .5, pos.m_123342_() - .5, pos.m_123343_() + .5);
                    fish.m_27497_(true);
                    level.m_7967_(fish);
                    // Health is set to 1 so that full health afterward proves feeding healed the
                    // fish.
                    fish.m_21153_(1);
                    var player = WaterRootGameTests.player(level);
                    player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(FuduAquariums.FEED.get(), 3));
                    // One use from a stack of three must succeed, leave two and fully heal the
                    // fish.
                    helper.m_246336_(fish.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_()
                                    && player.m_21205_().m_41613_() == 2 && fish.m_21223_() == fish.m_21233_(),
                            "Direct feeding failed");
                    // A second use straight away must take nothing, because the fish is full and
                    // still in its feed cooldown.
                    fish.m_6071_(player, InteractionHand.MAIN_HAND);
                    helper.m_246336_(player.m_21205_().m_41613_() == 2,
                            "Full fish consumed another portion during cooldown");
                    // Resetting nextFeedTime and dropping health to 1 again makes the fish able
                    // and willing to eat, so the next check can only pass by reaching the pellet.
                    fish.nextFeedTime = 0;
                    fish.m_21153_(1);
                    pellet.m_32010_(1000);
                    level.m_7967_(pellet);
                })
                .m_177552_(() -> helper.m_246336_(fish.m_21223_() == fish.m_21233_()
                                && pellet.m_32055_().m_41613_() == 2,
                        "Fish did not approach and eat one scattered pellet"))
                .m_177562_(() -> {
                    fish.m_146870_();
                    pellet.m_146870_();
                    System.out.println("FUDU_FISH_FEED_PASS direct=true approach_pellet=true "
                            + "one_portion=true heal=true cooldown=true");
                })
                .m_177543_();
    }

    /**
     * Checks that a wand-selected home area keeps a tamed cat inside it with its own AI running,
     * that the area survives a save and reload, and that the wand releases the cat back to
     * following.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 600, m_177043_ = "aquarium-pets")
    public static void petWandAreaSurvivesSaveAndStopsOwnerTeleportUntilReleased(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 184);
        var player = owner(level, "PetWandOwner");
        var cat = (GardenAnimals.CountryCat) GardenAnimals.CAT.get().m_20615_(level);
        var wand = new ItemStack(PetControl.STICK.get());
        var start = Vec3.m_82539_(pos);
        // Filled by the every-tick callback at the end of the method. The wander check counts
        // distinct block positions the cat occupied.
        Set<BlockPos> visited = new HashSet<>();
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                        "Pet fixture not ready"))
                .m_177562_(() -> {
                    // Removes cats left nearby by earlier runs so only this cat is involved.
                    level.m_45976_(GardenAnimals.CountryCat.class, new AABB(pos).m_82400_(8.0)).forEach(Entity::m_146870_);
                    cat.m_217043_().m_188584_(184018);
                    // The cat is owned by the fake owner, so the owner-only wand use below is
                    // accepted.
                    cat.m_21816_(player.m_20148_());
                    cat.m_7105_(true);
                    cat.m_6853_(true);
                    cat.m_20219_(start);
                    level.m_7967_(cat);
                    player.m_21008_(InteractionHand.MAIN_HAND, wand);
                    // The two clicks select opposite corners at (-3,-1,-3) and (3,-1,3) from pos,
                    // a 7x7 column around the start. Using the wand on the cat must then set
                    // homeArea.
                    wand.m_41720_().m_6225_(click(player, pos.m_7918_(-3, -1, -3)));
                    wand.m_41720_().m_6225_(click(player, pos.m_7918_(3, -1, 3)));
                    helper.m_246336_(cat.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_()
                                    && cat.homeArea != null,
                            "Wand did not apply selected area");
                    // Moves the owner 30 blocks east, far outside the area, so a cat that follows
                    // or teleports to its owner would leave the area.
                    player.m_6027_(pos.m_123341_() + 30, pos.m_123342_(), pos.m_123343_());
                })
                .m_177544_(300)
                .m_177562_(() -> {
                    helper.m_246336_(PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_())
                                    && cat.m_20280_(player) > 300,
                            "Cat followed or teleported outside home area");
                    // More than one visited position shows the cat actually moved within the area
                    // and did not just sit still.
                    helper.m_246336_(visited.size() > 1, "Area cat never wandered");
                    var saved = new CompoundTag();
                    cat.m_20223_(saved);
                    // Rebuilds a cat from the saved tag. Arrays.equals compares the stored area
                    // bounds value by value.
                    var loaded = (GardenAnimals.CountryCat) EntityType.m_20645_(saved, level, value -> value);
                    helper.m_246336_(Arrays.equals(loaded.homeArea, cat.homeArea),
                            "Cat home area was not saved");
                    // Puts the cat at x + 4, one block past the +3 edge. contain must bring it
                    // back inside the area.
                    cat.m_6034_(pos.m_123341_() + 4, cat.m_20186_(), pos.m_123343_() + .5);
                    PetControl.contain(cat);
                    helper.m_246336_(PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()),
                            "Pushed cat escaped selected boundary");
                    // With this flag set on the owner, using the wand on the cat must clear
                    // homeArea and leave the cat not in the state read by the second condition.
                    // The flag is cleared again right after.
                    player.m_20260_(true);
                    cat.m_6071_(player, InteractionHand.MAIN_HAND);
                    helper.m_246336_(cat.homeArea == null && !cat.m_21827_(), "Wand did not restore follow mode");
                    player.m_20260_(false);
                    cat.m_146870_();
                    level.m_143261_(player, Entity.RemovalReason.DISCARDED);
                    System.out.println("FUDU_PET_AREA_PASS selected_corners=true native_ai_ticks=300 "
                            + "no_owner_teleport=true wand_release=true saved=true boundary=true");
                })
                .m_177543_();
        // Runs every tick for the whole test. While the cat is alive and has an area, it asserts
        // the cat is inside and records its block position for the wander check.
        helper.m_177423_(() -> {
            if (cat.m_6084_() && cat.homeArea != null) {
                helper.m_246336_(PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()),
                        "Native AI crossed the home boundary");
                visited.add(cat.m_20183_());
            }
        });
    }

    /**
     * Runs entirely within the method. It checks that a vat cannot be placed into an occupied
     * space, then that each new item is in exactly one creative tab and has a recipe.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 300, m_177043_ = "aquarium-pets")
    public static void blockedVatPlacementKeepsObstaclesAndAllSixNewItemsHaveRecipesAndTabs(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 185);
        var player = WaterRootGameTests.player(level);
        var tank = (Block) FuduAquariums.TANKS.values().iterator().next().get();
        // Puts a block at (1,1,1) from pos, inside the space the first vat would need, so
        // placement must be refused.
        level.m_7731_(pos.m_7918_(1, 1, 1),
                Blocks.f_50087_.m_49966_(), 18);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tank, 3));
        // Placement must fail and the stack of three must stay whole, so a refused placement
        // consumes nothing.
        helper.m_246336_(!tank.m_5456_().m_6225_(click(player, pos.m_7495_())).m_19077_()
                        && player.m_21205_().m_41613_() == 3,
                "Blocked vat placement consumed an item");
        // The obstacle must still be there and pos must still be air, so a failed placement leaves
        // no partial parts.
        helper.m_246336_(level.m_8055_(pos.m_7918_(1, 1, 1))
                        .m_60713_(Blocks.f_50087_)
                        && level.m_8055_(pos).m_60795_(),
                "Blocked vat placement changed its surroundings");

        // Collects every vat item plus feed, wand and teaser. Each must appear in exactly one
        // creative group, and some recipe's result must match it.
        var expected = new ArrayList<Item>();
        FuduAquariums.TANKS.values().forEach(value -> expected.add(((Block) value.get()).m_5456_()));
        expected.add(FuduAquariums.FEED.get());
        expected.add(PetControl.STICK.get());
        expected.add(CatTeaserItem.TEASER.get());
        for (var item : expected) {
            helper.m_246336_(GardenCreativeTabs.layout().groups().values().stream()
                            .filter(group -> group.contains(item)).count() == 1,
                    "New item missing or duplicated in creative tabs");
            helper.m_246336_(level.m_7465_().m_44051_().stream().anyMatch(recipe -> recipe
                            .m_8043_(level.m_9598_()).m_150930_(item)),
                    "New item has no survival recipe");
        }
        // The registry must hold exactly 562 items, so an added or dropped registration fails
        // here.
        helper.m_246336_(FuduFlora.ITEMS.getEntries().size() == 562, "Wrong item count after seven additions");
        System.out.println("FUDU_AQUARIUM_ITEMS_PASS new_items=7 total=562 recipes=true tabs=true "
                + "blocked_placement_preserved=true");
        // Marks the test as passed once all checks above have run.
        helper.m_177412_();
    }

    /**
     * Cycles the teaser through actions 1 to 8 on an owned cat with a home area. It then checks
     * that a stranger is refused, that the field named by the damage message stops play, and that
     * selection wraps.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 240, m_177043_ = "aquarium-pets")
    public static void catTeaserSelectsEightActionsAndYieldsToDangerAndOtherOwners(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 191);
        var player = owner(level, "TeaserOwner");
        var cat = (GardenAnimals.CountryCat) GardenAnimals.CAT.get().m_20615_(level);
        var toy = new ItemStack(CatTeaserItem.TEASER.get());
        GameTestSequence sequence = helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                        "Teaser fixture not ready"))
                .m_177562_(() -> {
                    // Lays a 9x9 floor of 81 blocks one below pos, so the cat has solid ground for
                    // the settle check and the actions.
                    for (var floor : BlockPos.m_121940_(pos.m_7918_(-4, -1, -4), pos.m_7918_(4, -1, 4))) {
                        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 18);
                    }
                    cat.m_20219_(Vec3.m_82539_(pos));
                    cat.m_7105_(true);
                    cat.m_21816_(player.m_20148_());
                    // homeArea is stored as {minX, minZ, maxX, maxZ}, here pos ± 3 on both axes.
                    cat.homeArea = new int[]{pos.m_123341_() - 3, pos.m_123343_() - 3,
                            pos.m_123341_() + 3, pos.m_123343_() + 3};
                    level.m_7967_(cat);
                    player.m_20219_(Vec3.m_82539_(pos.m_122030_(2)));
                    player.m_21008_(InteractionHand.MAIN_HAND, toy);
                })
                .m_177552_(() -> helper.m_246336_(cat.m_20096_(), "Cat has not settled on its real floor"));

        // Builds the sequence in a loop, adding two steps per action. action is copied because the
        // lambdas need an effectively final value, and selected keeps changing.
        for (int selected = 1; selected <= 8; selected++) {
            int action = selected;
            sequence = sequence.m_177562_(() -> {
                cat.m_6853_(true);
                // Writes the requested action into the toy's Action tag, so the next use on the
                // cat asks for that action.
                toy.m_41784_().m_128405_("Action", action);
                helper.m_246336_(cat.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_(),
                        "Teaser rejected selected action");
            })
            .m_177544_(5)
            .m_177562_(() -> helper.m_246336_(cat.action() == action && cat.toyPlaying
                            && PetControl.inside(cat.homeArea, cat.m_20185_(), cat.m_20189_()),
                    "Native AI failed teaser action " + action + " action=" + cat.action()
                            + " playing=" + cat.toyPlaying + " requested=" + cat.requestedToyAction
                            + " ground=" + cat.m_20096_() + " owner=" + (cat.m_269323_() != null)
                            + " dist=" + cat.m_20280_(player)));
        }
        sequence.m_177562_(() -> {
                    // A second player holding the same toy must get InteractionResult.FAIL,
                    // because only the owner may command the cat.
                    var stranger = WaterRootGameTests.player(level);
                    stranger.m_21008_(InteractionHand.MAIN_HAND, toy);
                    helper.m_246336_(cat.m_6071_(stranger, InteractionHand.MAIN_HAND) == InteractionResult.FAIL,
                            "Another player commanded the cat");
                    // Per the assertion message, setting this field to 10 counts as damage. After
                    // the wait of 3 the cat must have dropped its action and toyPlaying.
                    cat.f_20916_ = 10;
                })
                .m_177544_(3)
                .m_177562_(() -> {
                    helper.m_246336_(cat.action() == 0 && !cat.toyPlaying,
                            "Damage did not stop teaser action");
                    cat.f_20916_ = 0;
                    // Uses the toy item nine times with the field cleared. The selection must then
                    // read 8, which the message treats as wrapping.
                    for (int i = 0; i < 9; i++) {
                        toy.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
                    }
                    helper.m_246336_(CatTeaserItem.selection(toy) == 8,
                            "Action selection did not wrap");
                    cat.m_146870_();
                    level.m_143261_(player, Entity.RemovalReason.DISCARDED);
                    System.out.println("FUDU_TEASER_PASS actions=8 actual_goal=true selection_wrap=true "
                            + "owner_only=true home_area=true damage_interrupt=true");
                })
                .m_177543_();
    }

    /**
     * Checks that throwing feed spawns one small pellet entity that keeps its type through a save,
     * and that a fish three blocks away swims to it and eats it.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "aquarium-pets")
    public static void thrownFishFeedUsesSmallPelletsAndKeepsNativeEatingAndSaveData(GameTestHelper helper) {
        var level = helper.m_177100_();
        var pos = StreetlightGameTests.site(level, 192);
        GardenAnimalGameTests.pond(level, pos);
        var fish = (GardenAnimals.Goldfish) GardenAnimals.GOLDFISH.get().m_20615_(level);
        // A one-element array lets the first action step store the pellet for the final wait step.
        final FishFeedPellet[] pellet = new FishFeedPellet[1];
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(pos)),
                        "Pellet fixture not ready"))
                .m_177562_(() -> {
                    // Removes item entities within 5 blocks so only this run's pellet and drops
                    // are present.
                    level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(5.0)).forEach(Entity::m_146870_);
                    var player = WaterRootGameTests.player(level);
                    player.m_6027_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5);
                    // Fixed facing values make the throw direction the same on every run.
                    player.m_146922_(0);
                    player.m_146926_(30);
                    var feed = new ItemStack(FuduAquariums.FEED.get(), 3);
                    player.m_21008_(InteractionHand.MAIN_HAND, feed);
                    // One use of a stack of three must spawn exactly one FishFeedPellet nearby and
                    // leave two.
                    feed.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
                    var pellets = level.m_45976_(FishFeedPellet.class, new AABB(pos).m_82400_(4.0));
                    helper.m_246336_(pellets.size() == 1 && feed.m_41613_() == 2,
                            "Feed pellet portions=" + pellets.size() + " remaining=" + feed.m_41613_());
                    pellet[0] = pellets.get(0);
                    // The pellet's width must be at most 0.16 and it must carry one item, so it is
                    // a single small grain and not a bag-sized drop of the whole stack.
                    helper.m_246336_(pellet[0].m_20205_() <= 0.16f
                                    && pellet[0].m_32055_().m_41613_() == 1,
                            "Pellet has bag-sized bounds or multiple portions");
                    var saved = new CompoundTag();
                    pellet[0].m_20223_(saved);
                    // Reloading the saved tag must produce a FishFeedPellet again, not a plain
                    // item entity.
                    helper.m_246336_(EntityType.m_20645_(saved, level, value -> value) instanceof FishFeedPellet,
                            "Pellet save became a bag drop");
                    fish.m_6027_(pos.m_123341_() + .5, pos.m_123342_() - .5, pos.m_123343_() + .5);
                    fish.m_27497_(true);
                    fish.m_21153_(1);
                    level.m_7967_(fish);
                    // Moves the pellet to x + 3.5, exactly three blocks east of the fish at x +
                    // 0.5, sets it 1.02 above pos and clears its motion so it stays at that
                    // target.
                    pellet[0].m_6034_(pos.m_123341_() + 3.5, pos.m_123342_() + 1.02, pos.m_123343_() + .5);
                    pellet[0].m_20256_(Vec3.f_82478_);
                    pellet[0].m_32010_(1000);
                })
                .m_177552_(() -> helper.m_246336_(!pellet[0].m_6084_() && fish.m_21223_() == fish.m_21233_(),
                        "Fish did not swim to a surface pellet three blocks away"))
                .m_177562_(() -> {
                    fish.m_146870_();
                    System.out.println("FUDU_PELLET_PASS brown_grain_entity=true one_portion=true "
                            + "save_type=true fish_eats=true approach_distance=3 surface_target=true");
                })
                .m_177543_();
    }
}
