/*
 * Game tests for the fudu_flora plants and Ruozhu bamboo, run inside a live server level. Each
 * test builds its own fixture at positions relative to the test structure. It then drives blocks
 * through random ticks, bone meal, harvesting, placement or breaking, and asserts the resulting
 * states, drops, shapes and recipes. Many tests pass fixed seeds to both a tree plan and the
 * growth call, so the plan lists exactly the cells growth should fill, and they reset those cells
 * between cases. Tests that need light or several ticks schedule later stages on the helper, and
 * three private helpers pick seeds, prepare a lit fixture and count dropped nodes.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the tests under the fudu_flora namespace; with prefixing switched off, the template
 * name "empty" on each test is used as it stands.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public class FloraGameTests {
    /// Returns a fresh random source whose first nextInt(denominator) is 0.
    private static RandomSource eventRandom(int denominator) {
        // Scans seeds upward from 0 and stops at the first whose probe returns 0 from
        // nextInt(denominator). The search has no upper bound, so it returns only once such a seed
        // turns up. Callers pass the result straight into a random tick, so that tick's first roll
        // with the same denominator comes out as 0.
        for (long seed = 0;; seed++) {
            final RandomSource probe = RandomSource.m_216335_(seed);
            // The probe has already spent its first draw, so a new source with the same seed is
            // returned; handing back the probe would give the caller its second value instead of
            // the 0.
            if (probe.m_188503_(denominator) == 0) return RandomSource.m_216335_(seed);
        }
    }

    /**
     * Prepares a fixture around pos for the tests that rely on light: the 5x5x5 cube centred on
     * pos is overwritten, one block is set directly below pos and another two below, and then the
     * engine from the chunk source is called for the chunk and section holding pos. Callers wait
     * 20 ticks and then assert that the brightness above pos is at least 9 before they tick
     * anything.
     */
    private static void lightFixture(ServerLevel level, BlockPos pos) {
        // Offsets -2..2 on each axis cover 125 cells, so blocks left by an earlier case inside
        // that cube are gone before the next case.
        for (int x=-2; x<=2; x++) for (int y=-2; y<=2; y++) for (int z=-2; z<=2; z++)
            level.m_7731_(pos.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
        level.m_46597_(pos.m_7495_(), Blocks.f_50493_.m_49966_());
        level.m_46597_(pos.m_6625_(2), Blocks.f_50141_.m_49966_());
        // The engine calls run in a fixed order: the chunk, the section, the chunk again, the cell
        // two below pos, and a final call with no arguments after all of them.
        final var engine = level.m_7726_().m_7827_();
        engine.m_9335_(new ChunkPos(pos), true);
        engine.m_6191_(SectionPos.m_123199_(pos), false);
        engine.m_142519_(new ChunkPos(pos));
        engine.m_7174_(pos.m_6625_(2));
        engine.m_9409_();
    }

    /// The regular random-tick path must advance every normal sapling on its
    /// first eligible tick and grow the tree on the next.
    @GameTest(m_177046_ = "empty", m_177042_ = 800)
    public static void originalSaplingsGrowOnRandomTicks(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(new BlockPos(0, 120, 0));
        // The value 6000 is passed to the level before the fixture is built; each case then
        // asserts a brightness of at least 9 above the sapling before ticking it.
        level.m_8615_(6000L);
        lightFixture(level, origin);
        // Only non-shrub plants are collected, in the map's iteration order; shrubs are covered by
        // shrubsCycleFlowersButNeverNaturallyGrowTrees, which asserts they never grow a tree from
        // random ticks.
        final List<String> ids = FuduFlora.PLANTS.entrySet().stream().filter(entry -> !entry.getValue().shrub()).map(Map.Entry::getKey).toList();
        // An anonymous Runnable is used so the case index can live in a field. Each run handles
        // one plant and reschedules itself, giving every plant its own 20-tick wait after the
        // fixture is rebuilt.
        helper.m_177306_(20L, new Runnable() {
            private int index;

            @Override
            public void run() {
                helper.m_246336_(level.m_46803_(origin.m_7494_()) >= 9,
                    "Natural growth fixture is too dark at case " + index + ": " + level.m_46803_(origin.m_7494_()));
                final String id = ids.get(index);
                final FuduFlora.PlantSet set = FuduFlora.PLANTS.get(id);
                // The cast requires every non-shrub plant block to be a GardenSaplingBlock; any
                // other type ends the test with a ClassCastException.
                final GardenSaplingBlock plant = (GardenSaplingBlock) set.plant().get();
                level.m_46597_(origin, plant.m_49966_());
                helper.m_246336_(plant.m_49966_().m_60823_(), "Sapling lacks random ticks");
                // First tick, with a source whose first seven-sided roll is 0: the sapling must
                // stay in place with its sapling property moved to 1.
                plant.m_213898_(level.m_8055_(origin), level, origin, eventRandom(7));
                helper.m_246336_(level.m_8055_(origin).m_60713_(plant)
                    && level.m_8055_(origin).m_61143_(SaplingBlock.f_55973_) == 1, "Natural tick did not advance " + id);
                // A second tick with the same kind of source must leave the plant set's log at
                // origin, meaning the tree was placed.
                plant.m_213898_(level.m_8055_(origin), level, origin, eventRandom(7));
                helper.m_246336_(level.m_8055_(origin).m_60713_(set.log().get()), "Natural tick failed tree growth: " + id);

                // The plan is rebuilt from the same seed after spending one nextInt(7), so plan
                // sees the source in the state it is in after the tick's first seven-sided roll;
                // its cells are the ones reset before the next plant.
                final RandomSource r = eventRandom(7);
                r.m_188503_(7);
                final Map<BlockPos, BlockState> plan = GardenTrees.plan(origin, id, r);
                for (BlockPos p : plan.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                // The pre-increment moves to the next plant; after the last plant the test
                // succeeds and nothing further is scheduled.
                if (++index == ids.size()) {
                    helper.m_177412_();
                    return;
                }
                // The fixture is rebuilt before the next case because resetting the tree cells can
                // overwrite blocks inside the cube around origin.
                lightFixture(level, origin);
                helper.m_177306_(20L, () -> run());
            }
        });
    }

    /// Walls, ceilings and containers must stop only the branch paths they
    /// block; the rest of the tree still grows and the obstacles stay untouched.
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void obstaclesStopGrowthPathsAndPreserveBuildings(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(new BlockPos(22, 180, 22));
        // Resets a 41x31x46 box above origin (x -20..20, y 0..30, z -20..25) so no block from
        // earlier tests sits inside any plan.
        for (int x=-20; x<=20; x++) for (int y=0; y<=30; y++) for (int z=-20; z<=25; z++)
            level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        // Every plant, shrub or not, is tried against four layouts: 0 a wall in the plane x =
        // origin+2, 1 a wall in the plane z = origin+2, 2 a flat ceiling at origin+4, and 3 a
        // ceiling that starts at origin+4 and rises one block for each block of positive x offset.
        for (Map.Entry<String, FuduFlora.PlantSet> entry : FuduFlora.PLANTS.entrySet()) for (int barrier=0; barrier<4; barrier++) {
            final String id = entry.getKey();
            final FuduFlora.PlantSet set = entry.getValue();
            // The plan uses seed 42 before any barrier exists, and grow below gets a fresh source
            // with the same seed, so the plan lists every cell the tree would fill if nothing were
            // in the way.
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(origin,
                id, RandomSource.m_216335_(42L));
            final Set<BlockPos> solids = new HashSet<>();
            // The loops span 37 by 44 positions. first is the z offset for the x-wall and the x
            // offset for the others; second is the height for walls and the z offset for ceilings.
            // Under layout 3, first = 5 puts the ceiling cell at origin y+9.
            for (int first=-18; first<=18; first++) for (int second=-18; second<=25; second++) {
                final BlockPos p = barrier == 0 ? origin.m_7918_(2, second, first)
                    : barrier == 1 ? origin.m_7918_(first, second, 2)
                    : origin.m_7918_(first, 4 + (barrier == 3 ? Math.max(0, first) : 0), second);
                solids.add(p);
                level.m_7731_(p, Blocks.f_50222_.m_49966_(), 2);
            }
            // The chest replaces one barrier cell: (2,2,0) in the x-wall, (0,2,2) in the z-wall,
            // and the cell four straight above origin in both ceilings, which is where the sloped
            // ceiling starts too.
            final BlockPos chestPos = barrier == 0 ? origin.m_7918_(2, 2, 0)
                : barrier == 1 ? origin.m_7918_(0, 2, 2) : origin.m_6630_(4);
            level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
            final ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(chestPos);
            // Three items in slot 0 let the later check tell whether growth emptied, replaced or
            // kept the container.
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));

            level.m_7731_(origin.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
            level.m_7731_(origin, ((Block) set.plant().get()).m_49966_(), 2);
            // grow must report success even when part of the tree is blocked; only a fully
            // cancelled tree fails here.
            helper.m_246336_(GardenTrees.grow(level, origin, id,
                RandomSource.m_216335_(42L)), "Barrier cancelled entire tree: " + id);
            // onTreeSide counts planned cells on origin's side of the barrier that now hold the
            // planned block type; barrier cells are skipped because they were never free to grow
            // into.
            int onTreeSide = 0;
            for (Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
                final BlockPos p = e.getKey();
                // beyond mirrors the barrier geometry: past x+2 or z+2 for the walls, above y+4
                // for the flat ceiling, and above y+4+max(0, dx) for the sloped one. Under layout
                // 3 a planned cell at dx = 3 counts as beyond only when it is more than 7 above
                // origin.
                final boolean beyond = barrier == 0 ? p.m_123341_() > origin.m_123341_() + 2
                    : barrier == 1 ? p.m_123343_() > origin.m_123343_() + 2
                    : p.m_123342_() > origin.m_123342_() + 4
                        + (barrier == 3 ? Math.max(0, p.m_123341_() - origin.m_123341_()) : 0);
                if (beyond) {
                    // The box was reset beforehand, so any non-empty planned cell past the barrier
                    // can only have come from growth crossing it.
                    helper.m_246336_(level.m_8055_(p).m_60795_(),
                        "Tree crossed barrier " + barrier + ": " + id + " origin=" + origin
                        + " at " + p + " actual=" + level.m_8055_(p));
                } else if (!solids.contains(p) && level.m_8055_(p).m_60734_() == e.getValue().m_60734_()) {
                    onTreeSide++;
                }
            }
            // More than one matching cell is required, so a tree reduced to its root alone still
            // fails.
            helper.m_246336_(onTreeSide > 1, "Unblocked growth disappeared: " + id
                + " barrier=" + barrier + " origin=" + origin + " root="
                + level.m_8055_(origin) + " above=" + level.m_8055_(origin.m_7494_()));
            // Every barrier cell must keep its own block, the chest cell its chest, and slot 0 the
            // same three items.
            for (BlockPos p : solids) helper.m_246336_(
                level.m_8055_(p).m_60713_(p.equals(chestPos) ? Blocks.f_50087_ : Blocks.f_50222_), "Building changed");
            helper.m_246336_(chest.m_8020_(0).m_41613_() == 3 && chest.m_8020_(0).m_150930_(Items.f_42415_), "Chest contents changed");

            // Cleanup resets planned cells outside the barrier first and the barrier cells after,
            // so the next layout starts from the reset box.
            for (BlockPos p : plan.keySet()) if (!solids.contains(p))
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            for (BlockPos p : solids) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }

        // After the in-world cases, GrowthPaths is checked on a hand-built shape: a six-cell wood
        // run along +x from origin, a four-cell run along +z, and one leaf above the far end of
        // each run.
        final BlockState wood = Blocks.f_49999_.m_49966_();
        final BlockState leaf = Blocks.f_50050_.m_49966_();
        final Map<BlockPos, BlockState> shape = new LinkedHashMap<>();
        for (int x=0; x<=5; x++) shape.put(origin.m_7918_(x, 0, 0), wood);
        for (int z=1; z<=4; z++) shape.put(origin.m_7918_(0, 0, z), wood);
        shape.put(origin.m_7918_(5, 1, 0), leaf);
        shape.put(origin.m_7918_(0, 1, 4), leaf);
        // clip gets the shape, its root, a wood test, a leaf test and a passability test that
        // refuses only origin+(2,0,0). Cutting the +x run there must drop the cell past the cut at
        // (3,0,0) and the leaf at (5,1,0), while the leaf at (0,1,4) on the +z run stays.
        final Map<BlockPos, BlockState> clipped = GrowthPaths.clip(shape, origin,
            state -> state.m_60713_(Blocks.f_49999_), state -> state.m_60713_(Blocks.f_50050_),
            p -> !p.equals(origin.m_7918_(2, 0, 0)));
        helper.m_246336_(!clipped.containsKey(origin.m_7918_(3, 0, 0))
            && !clipped.containsKey(origin.m_7918_(5, 1, 0)), "Severed branch restarted");
        helper.m_246336_(clipped.containsKey(origin.m_7918_(0, 1, 4)), "Unaffected branch was cut");
        // unblocked is asked about single paths: to (2,2,0) with only (1,0,0) refused it must
        // fail, so a path may not step round a blocked cell diagonally; to (-2,-2,-2) with
        // (0,-1,0) refused it must also fail, and an open path to (3,2,-4) must pass.
        helper.m_246336_(!GrowthPaths.unblocked(origin, origin.m_7918_(2, 2, 0),
            p -> !p.equals(origin.m_7918_(1, 0, 0))), "Diagonal edge leaked");
        helper.m_246336_(!GrowthPaths.unblocked(origin, origin.m_7918_(-2, -2, -2),
            p -> !p.equals(origin.m_7918_(0, -1, 0))), "Negative corner leaked");
        helper.m_246336_(GrowthPaths.unblocked(origin, origin.m_7918_(3, 2, -4),
            p -> true), "Empty diagonal blocked");
        helper.m_177412_();
    }

    /// Growing each tree must place exactly the blocks of its seeded plan.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void allTreesGrow(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(new BlockPos(22, 2, 22));
        // Shrubs are skipped. Plan and growth take separate sources with seed 42, and every
        // planned cell must equal the planned state, not merely the same block type.
        for (Map.Entry<String, FuduFlora.PlantSet> entry : FuduFlora.PLANTS.entrySet()) {
            final FuduFlora.PlantSet set = entry.getValue();
            if (set.shrub()) continue;

            level.m_46597_(origin.m_7495_(), Blocks.f_50493_.m_49966_());
            level.m_46597_(origin, ((Block) set.plant().get()).m_49966_());
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(origin,
                entry.getKey(), RandomSource.m_216335_(42L));
            helper.m_246336_(GardenTrees.grow(level, origin, entry.getKey(),
                RandomSource.m_216335_(42L)), "Growth failed: " + entry.getKey());
            for (Map.Entry<BlockPos, BlockState> cell : plan.entrySet()) {
                helper.m_246336_(level.m_8055_(cell.getKey()).equals(cell.getValue()),
                    "Wrong generated block: " + entry.getKey());
            }
            for (BlockPos pos : plan.keySet()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        helper.m_177412_();
    }

    /// Random ticks must make every shrub, planted or potted, bloom and wilt
    /// without ever growing it into a tree.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void shrubsCycleFlowersButNeverNaturallyGrowTrees(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(0, 120, 0));
        // Same preparation as the sapling test: the value 6000 goes to the level, the fixture is
        // built, and the first checks run 20 ticks later.
        level.m_8615_(6000L);
        lightFixture(level, pos);
        helper.m_177306_(20L, () -> {
            // The brightness read here takes a second argument of 0; the failure message adds a
            // second reading to show why the fixture was too dark.
            helper.m_246336_(level.m_45524_(pos.m_7494_(), 0) >= 9,
                "Shrub fixture is too dark: " + pos
                + " sky=" + level.m_45527_(pos.m_7494_())
                + " brightness=" + level.m_45524_(pos.m_7494_(), 0));
            // Each shrub is tested twice, as the planted block and as its pot, looked up under the
            // id plus "_shrub" in the potted map.
            for (var entry : FuduFlora.PLANTS.entrySet()) if (entry.getValue().shrub())
                for (Block block : new Block[] { entry.getValue().plant().get(),
                    FuduFlora.POTTED.get(entry.getKey() + "_shrub").get() }) {
                    level.m_46597_(pos, block.m_49966_());
                    helper.m_246336_(level.m_8055_(pos).m_60823_(), "Shrub lacks random ticks");

                    // Four bloom and wilt cycles: a tick with eventRandom(12) must set the mature
                    // flag and make flowerFor non-empty, then a tick with eventRandom(24) must
                    // clear the flag and make it empty again. Both sources roll 0 first for their
                    // own denominator.
                    for (int cycle=0; cycle<4; cycle++) {
                        block.m_213898_(level.m_8055_(pos), level, pos, eventRandom(12));
                        helper.m_246336_(level.m_8055_(pos).m_60713_(block)
                            && level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE), "Shrub did not naturally flower");
                        helper.m_246336_(!GardenHarvest.flowerFor(level.m_8055_(pos)).m_41619_(), "Flowering shrub cannot be harvested");
                        block.m_213898_(level.m_8055_(pos), level, pos, eventRandom(24));
                        helper.m_246336_(level.m_8055_(pos).m_60713_(block)
                            && !level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE), "Shrub did not naturally wilt");
                        helper.m_246336_(GardenHarvest.flowerFor(level.m_8055_(pos)).m_41619_(), "Wilted shrub still yields flowers");
                    }
                    // After all cycles the cell above must not hold the plant's log, which would
                    // show that a tree had started.
                    helper.m_246336_(!level.m_8055_(pos.m_7494_()).m_60713_(entry.getValue().log().get()),
                        "Random ticking grew a shrub tree");
                }
            helper.m_177412_();
        });
    }

    /// Every plant must go into an empty flower pot and come back out; potted
    /// shrubs bloom with bone meal but can never grow a tree.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void allPlantsCanBePottedAndRetrieved(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(3, 2, 3));
        final FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        final InteractionHand hand = InteractionHand.MAIN_HAND;
        final BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());

        // Pins the potted map at 49 entries; adding or removing a potted block without changing
        // this number fails the test.
        helper.m_246336_(FuduFlora.POTTED.size()==49, "Wrong potted plant count");
        for (Map.Entry<String, RegistryObject<Block>> entry : FuduFlora.POTTED.entrySet()) {
            // Every potted entry must be a FlowerPotBlock, and the plant inserted is whatever that
            // pot reports as its content, so plain stems, shrubs and the bamboo shoot are covered
            // by the same loop.
            final FlowerPotBlock potted = (FlowerPotBlock) entry.getValue().get();
            final Block plant = potted.m_53560_();
            level.m_46597_(pos, Blocks.f_50276_.m_49966_());
            player.m_21008_(hand, new ItemStack(plant));
            // The empty pot is used with the plant in hand; success means the cell becomes this
            // potted block and the hand is left empty.
            Blocks.f_50276_.m_6227_(level.m_8055_(pos), level, pos, player, hand, hit);
            helper.m_246336_(level.m_8055_(pos).m_60713_(potted) && player.m_21120_(hand).m_41619_(),
                "Pot insertion failed: " + entry.getKey());

            // Potted shrubs get one bone meal with seed 42, which must set the mature flag; the
            // validity check that follows, called with false, must then refuse further bone meal,
            // so a pot never holds a tree.
            if (potted instanceof GardenShrubPotBlock shrub) {
                shrub.m_214148_(level, RandomSource.m_216335_(42L), pos, level.m_8055_(pos));
                helper.m_246336_(level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE),
                    "Potted shrub did not bloom");
                helper.m_246336_(!shrub.m_7370_(level, pos, level.m_8055_(pos), false),
                    "Potted shrub can grow a tree");
            }

            // Using the filled pot must empty it again and put the plant's item back in the hand.
            potted.m_6227_(level.m_8055_(pos), level, pos, player, hand, hit);
            helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50276_)
                && player.m_21120_(hand).m_150930_(plant.m_5456_()), "Pot retrieval failed: " + entry.getKey());
        }
        helper.m_177412_();
    }

    /// Shears must take one blossom per harvest without damaging the plant, the
    /// leaf state or the flower pot, and shrubs must rebloom with bone meal.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void shearsHarvestOnceAndShrubsRebloom(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(3, 2, 3));
        level.m_46597_(pos.m_7495_(), Blocks.f_50493_.m_49966_());

        for (Map.Entry<String, FuduFlora.PlantSet> entry : FuduFlora.PLANTS.entrySet())
          if (entry.getValue().shrub()) {
            final GardenShrubBlock shrub = (GardenShrubBlock) entry.getValue().plant().get();
            // Each shrub starts mature. One harvest must give exactly one of its cut flowers,
            // clear the flag, and leave nothing for a second harvest until bone meal with seed 42
            // brings the bloom back.
            level.m_46597_(pos, shrub.m_49966_().m_61124_(GardenShrubBlock.MATURE, true));
            ItemStack flower = GardenHarvest.harvest(level, pos);
            helper.m_246336_(flower.m_150930_(FuduFlora.CUT_FLOWERS.get(entry.getKey()).get()) && flower.m_41613_()==1,
                "Incorrect shrub flower");
            helper.m_246336_(!level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE)
                && GardenHarvest.harvest(level, pos).m_41619_(), "Repeated harvest without bloom");

            shrub.m_214148_(level, RandomSource.m_216335_(42L), pos, level.m_8055_(pos));
            helper.m_246336_(!GardenHarvest.harvest(level, pos).m_41619_(), "Shrub failed to bloom again");

            // The potted shrub is harvested in place: the pot block must remain and only the bloom
            // is taken.
            final Block pot = FuduFlora.POTTED.get(entry.getKey()+"_shrub").get();
            level.m_46597_(pos, pot.m_49966_().m_61124_(GardenShrubBlock.MATURE, true));
            helper.m_246336_(!GardenHarvest.harvest(level, pos).m_41619_() && level.m_8055_(pos).m_60713_(pot),
                "Shearing destroyed the pot");
        }

        // Flowering leaves start with two boolean leaf properties true and an integer one at 4;
        // after one harvest the cell must hold the plant set's own leaves with both booleans still
        // true, and a second harvest must yield nothing.
        for (var entry : FuduFlora.FLOWERING_LEAVES.entrySet()) {
            final BlockState state = ((Block) entry.getValue().get()).m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true).m_61124_(LeavesBlock.f_54418_, 4)
                .m_61124_(LeavesBlock.f_221367_, true);
            level.m_46597_(pos, state);
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_150930_(FuduFlora.CUT_FLOWERS.get(entry.getKey()).get()),
                "Wrong osmanthus blossom");
            BlockState after = level.m_8055_(pos);
            helper.m_246336_(after.m_60713_(FuduFlora.PLANTS.get(entry.getKey()).leaves().get())
                && after.m_61143_(LeavesBlock.f_221367_)
                && after.m_61143_(LeavesBlock.f_54419_), "Leaf state lost during shearing");
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_41619_(), "Repeated osmanthus harvest");
        }

        // Flamboyant is the reverse arrangement: its plant set's leaves are the blooming form, and
        // harvesting must turn them into FLAMBOYANT_PLAIN_LEAVES.
        level.m_46597_(pos, FuduFlora.PLANTS.get("flamboyant").leaves().get()
            .m_49966_().m_61124_(LeavesBlock.f_54419_, true));
        helper.m_246336_(GardenHarvest.harvest(level, pos).m_150930_(FuduFlora.CUT_FLOWERS.get("flamboyant").get())
            && level.m_8055_(pos).m_60713_(FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get()),
            "Phoenix bloom not removed");

        // For the two tall flowers the upper half is harvested; the item must be the flower's own
        // block item, and both halves must then be the non-flowering block, with nothing left to
        // harvest from the lower half.
        for (String id : new String[] { "carnation", "moth_orchid" }) {
            final Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora", id));
            level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
            DoublePlantBlock.m_153173_(level, block.m_49966_(), pos, 3);
            helper.m_246336_(GardenHarvest.harvest(level, pos.m_7494_()).m_150930_(block.m_5456_()),
                "Upper flower harvest failed");
            final Block plain = FuduFlora.NONFLOWERING_FLOWERS.get(id).get();
            helper.m_246336_(level.m_8055_(pos).m_60713_(plain)
                && level.m_8055_(pos.m_7494_()).m_60713_(plain)
                && GardenHarvest.harvest(level, pos).m_41619_(),
                "Tall flower did not retain its non-flowering stem");
        }

        // The shears go through the interaction event handler instead of GardenHarvest.harvest:
        // the event must end cancelled, the shears must read one point of damage, and the mature
        // duranta shrub must lose its flag.
        final FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_ = false;
        final InteractionHand hand = InteractionHand.MAIN_HAND;
        final ItemStack shears = new ItemStack(Items.f_42574_);
        player.m_21008_(hand, shears);
        final Block shrub = FuduFlora.PLANTS.get("duranta").plant().get();
        level.m_46597_(pos, shrub.m_49966_()
            .m_61124_(GardenShrubBlock.MATURE, true));
        final BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        final var event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        GardenHarvest.useShears(event);
        helper.m_246336_(event.isCanceled() && shears.m_41773_()==1
            && !level.m_8055_(pos).m_61143_(GardenShrubBlock.MATURE),
            "Shears interaction/durability failed");
        helper.m_177412_();
    }

    /// Perennials on the ground and in pots must retain their stem, shear off
    /// only the blossom, and grow a new blossom when bone meal is applied. Tall
    /// flowers must harvest and rebloom from either their lower or upper half.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void flowersRetainStemsAndRebloomInGroundAndPots(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(3, 2, 3));
        level.m_46597_(pos.m_7495_(), Blocks.f_50493_.m_49966_());

        // The flowering and non-flowering blocks of each flower must have different items; tall
        // flowers are recognised by type and placed as two halves.
        for (var entry : FuduFlora.FLOWERS.entrySet()) {
            final String id = entry.getKey();
            final Block flower = entry.getValue().get();
            final Block plain = FuduFlora.NONFLOWERING_FLOWERS.get(id).get();
            helper.m_246336_(flower.m_5456_()!=plain.m_5456_(), "Flower forms share one item");
            final boolean tall = flower instanceof TallFlowerBlock;

            // The cell above is reset first so a tall flower from the previous id cannot block
            // placement or be read as this one.
            level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            if (tall) DoublePlantBlock.m_153173_(level, flower.m_49966_(), pos, 3);
            else level.m_46597_(pos, flower.m_49966_());
            // Three harvest and rebloom cycles. For tall flowers cycles 0 and 2 target the upper
            // half and cycle 1 the lower, so both halves are used; bone meal with seed 42 on the
            // target must turn the whole plant, both halves when tall, back into the flowering
            // block.
            for (int cycle=0; cycle<3; cycle++) {
                final BlockPos target = tall && cycle % 2 == 0 ? pos.m_7494_() : pos;
                helper.m_246336_(GardenHarvest.harvest(level, target).m_150930_(flower.m_5456_()),
                    "Flower harvest failed: " + id);
                helper.m_246336_(level.m_8055_(pos).m_60713_(plain)
                    && GardenHarvest.harvest(level, target).m_41619_(), "Plain flower can be sheared");
                if (tall) helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(plain)
                    && level.m_8055_(pos.m_7494_()).m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER,
                    "Upper stem lost");
                ((BonemealableBlock) plain).m_214148_(level, RandomSource.m_216335_(42L), target, level.m_8055_(target));
                helper.m_246336_(level.m_8055_(pos).m_60713_(flower) && (!tall || level.m_8055_(pos.m_7494_()).m_60713_(flower)),
                    "Flower failed to rebloom");
            }

            level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            // Pot flow: harvesting the potted flower must turn it into the id plus "_nonflowering"
            // pot, which yields nothing, and bone meal on that pot must restore the flowering pot.
            level.m_46597_(pos, FuduFlora.POTTED.get(id).get().m_49966_());
            helper.m_246336_(GardenHarvest.harvest(level, pos).m_150930_(flower.m_5456_()), "Potted flower harvest failed");
            final Block plainPot = FuduFlora.POTTED.get(id+"_nonflowering").get();
            helper.m_246336_(level.m_8055_(pos).m_60713_(plainPot) && GardenHarvest.harvest(level, pos).m_41619_(),
                "Pot lost stem or repeats harvest");
            ((BonemealableBlock) plainPot).m_214148_(level, RandomSource.m_216335_(42L), pos, level.m_8055_(pos));
            helper.m_246336_(level.m_8055_(pos).m_60713_(FuduFlora.POTTED.get(id).get()), "Potted flower failed to rebloom");

            // The dye recipe's first ingredient must reject the plain stem's item, so only the
            // harvested form gives dye.
            final Recipe<?> recipe = level.m_7465_()
                .m_44043_(new ResourceLocation("fudu_flora", id+"_dye")).orElseThrow();
            helper.m_246336_(!recipe.m_7527_().get(0).test(new ItemStack(plain)),
                "Plain stems produce dye");
        }
        helper.m_177412_();
    }

    /// Each harvested blossom must have a dye recipe taking exactly that item
    /// and giving one matching vanilla dye.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void harvestedFlowersHaveMatchingDyes(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        // Each row pairs an item path in this mod with a vanilla dye colour prefix; the recipe id
        // is the item path plus "_dye".
        final String[][] recipes = {
            { "loropetalum_flower", "magenta" }, { "duranta_flower", "purple" },
            { "pittosporum_flower", "white" }, { "fagraea_flower", "white" },
            { "privet_flower", "white" }, { "weeping_fig_flower", "white" },
            { "flamboyant_flower", "red" }, { "golden_osmanthus_flower", "yellow" },
            { "silver_osmanthus_flower", "white" }, { "carnation", "pink" },
            { "moth_orchid", "purple" }, { "peace_lily", "white" },
            { "cyclamen", "pink" }
        };
        for (String[] entry : recipes) {
            Recipe<?> recipe = level.m_7465_()
                .m_44043_(new ResourceLocation("fudu_flora", entry[0]+"_dye")).orElseThrow();
            Item input = ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora", entry[0]));
            Item dye = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", entry[1]+"_dye"));
            // The recipe must have exactly one ingredient, accepting the input, and its result
            // must be a single dye of the matching colour.
            helper.m_246336_(recipe.m_7527_().size()==1
                && recipe.m_7527_().get(0).test(new ItemStack(input)), "Wrong dye ingredient");
            helper.m_246336_(recipe.m_8043_(level.m_9598_()).m_150930_(dye)
                && recipe.m_8043_(level.m_9598_()).m_41613_()==1, "Wrong dye result");
        }
        helper.m_177412_();
    }

    /// The first bone meal makes a shrub bloom with the vanilla azalea shape;
    /// a second one turns the flowering shrub into its small tree.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void shrubsMatureAndGrow(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(new BlockPos(22, 2, 22));
        for (Map.Entry<String, FuduFlora.PlantSet> entry : FuduFlora.PLANTS.entrySet()) {
            final FuduFlora.PlantSet set = entry.getValue();
            if (!set.shrub()) continue;

            level.m_46597_(origin.m_7495_(), Blocks.f_50493_.m_49966_());
            final GardenShrubBlock shrub = (GardenShrubBlock) set.plant().get();
            level.m_46597_(origin, shrub.m_49966_());
            // The first bone meal with seed 42 must keep the shrub block but set its mature flag.
            shrub.m_214148_(level, RandomSource.m_216335_(42L), origin, level.m_8055_(origin));
            helper.m_246336_(level.m_8055_(origin).m_60713_(shrub)
                && level.m_8055_(origin).m_61143_(GardenShrubBlock.MATURE), "Shrub did not mature");
            // Shapes are compared with ==, so both the flowering and the plain shrub must return
            // the same shape object as the reference block's default state, not just an
            // equal-looking one.
            final VoxelShape vanillaShape = Blocks.f_152541_.m_49966_().m_60808_(level, origin);
            helper.m_246336_(level.m_8055_(origin).m_60808_(level, origin) == vanillaShape,
                "Flowering shrub shape differs from vanilla azalea");
            helper.m_246336_(shrub.m_49966_().m_60808_(level, origin) == vanillaShape,
                "Plain shrub shape differs from vanilla azalea");
            // The plan is taken before the second bone meal and with the same seed 42 that call
            // receives, so it describes the small tree that call should place.
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(origin,
                entry.getKey(), RandomSource.m_216335_(42L));
            helper.m_246336_(shrub.m_7370_(level, origin, level.m_8055_(origin), false),
                "Flowering shrub refuses second bonemeal");
            shrub.m_214148_(level, RandomSource.m_216335_(42L), origin, level.m_8055_(origin));
            helper.m_246336_(level.m_8055_(origin).m_60713_(set.log().get()), "Shrub did not become small tree");
            // Only block types are compared here, not full states.
            for (Map.Entry<BlockPos, BlockState> cell : plan.entrySet()) {
                helper.m_246336_(level.m_8055_(cell.getKey()).m_60734_() == cell.getValue().m_60734_(),
                    "Second bonemeal missed a shrub tree cell: " + entry.getKey());
            }
            for (BlockPos pos : plan.keySet()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            // The origin is reset on its own after the plan cells are reset.
            level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 2);
        }
        helper.m_177412_();
    }

    /// Tall flowers must be placed as a lower and an upper half, and breaking
    /// the upper half must remove the lower one.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void tallFlowersHaveTwoHalves(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(new BlockPos(10, 2, 10));

        for (String id : new String[] { "carnation", "moth_orchid" }) {
            final DoublePlantBlock block = (DoublePlantBlock) ForgeRegistries
                .BLOCKS.getValue(new ResourceLocation("fudu_flora", id));
            level.m_46597_(origin.m_7495_(), Blocks.f_50493_.m_49966_());
            // Placed with the static two-half helper; the half property must read LOWER at origin
            // and UPPER one above.
            DoublePlantBlock.m_153173_(level, block.m_49966_(), origin, 3);

            helper.m_246336_(level.m_8055_(origin).m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER,
                "Missing lower half");
            helper.m_246336_(level.m_8055_(origin.m_7494_()).m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER,
                "Missing upper half");
            // Breaking the upper half without drops must leave the lower cell empty as well.
            level.m_46961_(origin.m_7494_(), false);
            helper.m_246336_(level.m_8055_(origin).m_60795_(), "Orphaned lower half");
        }
        helper.m_177412_();
    }

    /// Golden and silver osmanthus share wood and plain leaves but have their
    /// own saplings and flowering leaves; each canopy mixes both leaf kinds.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void osmanthusSharesWoodAndKeepsFlowerTypes(GameTestHelper helper) {
        final FuduFlora.PlantSet gold = FuduFlora.PLANTS.get("golden_osmanthus");
        final FuduFlora.PlantSet silver = FuduFlora.PLANTS.get("silver_osmanthus");
        // Checks by identity on the registered objects: shared log and shared plain leaves,
        // separate saplings and separate flowering leaves.
        helper.m_246336_(gold.log().get() == silver.log().get(), "Osmanthus wood is not shared");
        helper.m_246336_(gold.leaves().get() == silver.leaves().get(), "Plain osmanthus leaves are not shared");
        helper.m_246336_(gold.plant().get() != silver.plant().get(), "Osmanthus saplings should differ");
        helper.m_246336_(FuduFlora.FLOWERING_LEAVES.get("golden_osmanthus").get()
            != FuduFlora.FLOWERING_LEAVES.get("silver_osmanthus").get(), "Osmanthus flowering leaves should differ");

        final BlockPos origin = helper.m_177449_(new BlockPos(22, 2, 22));
        for (String id : new String[] { "golden_osmanthus", "silver_osmanthus" }) {
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(origin, id, RandomSource.m_216335_(42L));
            final Block flowering = FuduFlora.FLOWERING_LEAVES.get(id).get();
            // Both seed-42 plans need at least one flowering-leaf cell and one plain-leaf cell;
            // the plain leaves are found through the golden set, which also covers silver because
            // the two share that block.
            helper.m_246336_(plan.values().stream().anyMatch(s -> s.m_60713_(flowering)), "Missing flowering canopy");
            helper.m_246336_(plan.values().stream().anyMatch(s -> s.m_60713_(gold.leaves().get())), "Missing plain leaves");
        }
        helper.m_177412_();
    }

    /// Banyan roots must attach only to logs, extend downward with bone meal
    /// without overwriting a container, and disappear when they lose support.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void aerialRootsRequireLogsAndPreserveObstacles(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final HangingAerialRootBlock roots = (HangingAerialRootBlock) FuduFlora.BANYAN_ROOTS.get();
        final BlockPos top = helper.m_177449_(new BlockPos(10, 5, 10));
        // Support is judged only by the block above top: a non-wood block and then the banyan
        // leaves must be refused, and the banyan log must be accepted.
        level.m_46597_(top.m_7494_(), Blocks.f_50069_.m_49966_());
        helper.m_246336_(!roots.m_49966_().m_60710_(level, top), "Roots attached to stone");

        level.m_46597_(top.m_7494_(),
            FuduFlora.PLANTS.get("banyan").leaves().get().m_49966_());
        helper.m_246336_(!roots.m_49966_().m_60710_(level, top), "Roots attached to leaves");
        level.m_46597_(top.m_7494_(),
            FuduFlora.PLANTS.get("banyan").log().get().m_49966_());
        helper.m_246336_(roots.m_49966_().m_60710_(level, top), "Roots refused a log");

        // A root at top gets bone meal and must extend one cell down; the chest placed two below
        // top then sits directly under the new tip.
        level.m_46597_(top, roots.m_49966_());
        roots.m_214148_(level, RandomSource.m_216335_(42L), top, level.m_8055_(top));
        helper.m_246336_(level.m_8055_(top.m_7495_()).m_60713_(roots), "Roots failed to extend downward");

        level.m_46597_(top.m_6625_(2), Blocks.f_50087_.m_49966_());
        final ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(top.m_6625_(2));
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));
        // Bone meal on the lower root, with the chest directly below it, must leave the chest
        // block and its three items unchanged.
        roots.m_214148_(level, RandomSource.m_216335_(42L), top.m_7495_(), level.m_8055_(top.m_7495_()));
        helper.m_246336_(level.m_8055_(top.m_6625_(2)).m_60713_(Blocks.f_50087_)
            && chest.m_8020_(0).m_41613_()==3, "Root growth overwrote a container");

        // Removing the log makes the whole chain unsupported; both root cells must be empty at
        // once, without waiting for ticks.
        level.m_46597_(top.m_7494_(), Blocks.f_50016_.m_49966_());
        helper.m_246336_(level.m_8055_(top).m_60795_() && level.m_8055_(top.m_7495_()).m_60795_(),
            "Unanchored root chain remained");
        helper.m_177412_();
    }

    /**
     * Builds a one-item stack of this mod's item at the given path, used for the pole-made results
     * and for each armour piece.
     */
    private static ItemStack bambooStack(String path) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora", path)));
    }

    /// Placing shoots on a Ruozhu clump must fill one empty quadrant at a time
    /// with a permanent 6-12 height limit, consume one shoot per stalk and
    /// reject a fifth; a potted shoot drops both the pot and the shoot.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void ruozhuPlantingFillsRandomEmptyQuadrants(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos pos=helper.m_177449_(new BlockPos(0,210,0));
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(),2);
        level.m_7731_(pos.m_7495_(), Blocks.f_50493_.m_49966_(),2);
        final FakePlayer player=FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_=false;
        final BlockItem item=(BlockItem)BambooContent.SHOOT.get();
        // Five shoots: four are to be planted and exactly one must remain.
        player.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(item,5));

        for(int n=1;n<=4;n++){
            // The first shoot is placed against the soil below pos; later ones target pos itself,
            // which by then holds the clump, so each further placement adds a stalk to the same
            // block.
            final var hit=new BlockHitResult(Vec3.m_82512_(n==1?pos.m_7495_():pos),Direction.UP,n==1?pos.m_7495_():pos,false);
            final var ctx=new BlockPlaceContext(level,player,InteractionHand.MAIN_HAND,player.m_21205_(),hit);
            helper.m_246336_(item.m_40576_(ctx).m_19077_(),"Shoot placement failed at "+n);
            // The stalk mask must gain one bit per placement, so its bit count equals n; a
            // placement that reused a taken quadrant would leave the count short.
            helper.m_246336_(Integer.bitCount(level.m_8055_(pos).m_61143_(RuozhuBlock.STEMS))==n,"Shoot replaced a planted quadrant");
            final var root=(RuozhuRoot)level.m_7702_(pos);
            // Every occupied quadrant i must have a saved limit in 6..12 inclusive in the root's
            // limits array.
            for(int i=0;i<4;i++) if((level.m_8055_(pos).m_61143_(RuozhuBlock.STEMS)&(1<<i))!=0)
                helper.m_246336_(root.limits[i]>=6&&root.limits[i]<=12,"Invalid permanent height limit");
        }
        helper.m_246336_(player.m_21205_().m_41613_()==1,"Planting consumed wrong number of shoots");
        // A fifth placement onto the full clump must fail, and the cell above must stay empty, so
        // the shoot did not make the clump grow.
        final var fifth=new BlockPlaceContext(level,player,InteractionHand.MAIN_HAND,player.m_21205_(),
            new BlockHitResult(Vec3.m_82512_(pos),Direction.UP,pos,false));
        helper.m_246336_(!item.m_40576_(fifth).m_19077_(),"Fifth stalk was placed");
        helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60795_(),"Shoot matured the existing clump");
        // Drops of the potted ruozhu state are computed with no block entity: exactly two stacks,
        // one the shoot and the other the pot item.
        final List<ItemStack> drops=Block.m_49869_(FuduFlora.POTTED.get("ruozhu").get().m_49966_(),level,pos,null);
        helper.m_246336_(drops.size()==2&&drops.stream().anyMatch(x->x.m_150930_(BambooContent.SHOOT.get()))
            &&drops.stream().anyMatch(x->x.m_150930_(Items.f_42618_)),"Breaking potted bamboo must return both pot and shoot");
        level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
        helper.m_177412_();
    }

    /// Bone meal must grow quadrants I to IV in turn and skip empty ones; random
    /// ticks and bone meal must stop at each stalk's saved height limit and at
    /// obstacles.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ruozhuBoneMealRotatesAndRandomTicksRespectSavedLimits(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos pos=helper.m_177449_(new BlockPos(4,210,4));
        lightFixture(level,pos);
        final RuozhuBlock bamboo=(RuozhuBlock)BambooContent.RUOZHU.get();
        // Mask 15 fills all four quadrants; after initialize, the limits are overwritten with 6,
        // 8, 10 and 12 so each quadrant has a distinct known cap.
        level.m_7731_(pos,bamboo.m_49966_().m_61124_(RuozhuBlock.STEMS,15),3);
        final RuozhuRoot root=(RuozhuRoot)level.m_7702_(pos);
        root.initialize(15,RandomSource.m_216335_(123L));
        final int[] limits={6,8,10,12};
        System.arraycopy(limits,0,root.limits,0,4);

        // Four bone meals: after the call for slot s, quadrants 0..s must be height 2 and the rest
        // height 1. After slot 1, for example, the heights read 2, 2, 1, 1.
        for(int slot=0;slot<4;slot++){
            bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
            for(int i=0;i<4;i++) helper.m_246336_(bamboo.stemHeight(level,pos,i)==(i<=slot?2:1),"Bone meal did not rotate I to IV");
        }
        // A fresh RuozhuRoot loaded from the saved tag must carry the same limits and a cursor of
        // 0, since four calls brought it back round to quadrant I.
        final CompoundTag saved=root.m_187482_();
        final var loaded=new RuozhuRoot(pos,level.m_8055_(pos));
        loaded.m_142466_(saved);
        helper.m_246336_(Arrays.equals(loaded.limits,limits)&&loaded.nextQuadrant==0,
            "Persistent limits or rotation cursor lost");

        // A block two above pos lies in quadrant I's path, which is height 2 and next in turn; the
        // following bone meal must neither replace that block nor place bamboo above it.
        level.m_7731_(pos.m_6630_(2),Blocks.f_50058_.m_49966_(),3);
        bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
        helper.m_246336_(level.m_8055_(pos.m_6630_(2)).m_60713_(Blocks.f_50058_)&&level.m_8055_(pos.m_6630_(3)).m_60795_(),
            "Bamboo grew through obstacle");
        level.m_7731_(pos.m_6630_(2),Blocks.f_50016_.m_49966_(),3);

        // After 20 ticks for light, 4000 random ticks must bring every quadrant exactly to its
        // limit and 100 further bone meals must not push any past it; with the highest cap at 12,
        // the cell twelve above pos must stay empty.
        helper.m_177306_(20L, () -> {
            helper.m_246336_(level.m_46803_(pos.m_7494_())>=9,"Bamboo test lacks light");
            for(int i=0;i<4000;i++) bamboo.m_213898_(level.m_8055_(pos),level,pos,level.f_46441_);
            for(int i=0;i<4;i++) helper.m_246336_(bamboo.stemHeight(level,pos,i)==limits[i],"Natural growth ignored individual height cap");
            for(int i=0;i<100;i++) bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
            for(int i=0;i<4;i++) helper.m_246336_(bamboo.stemHeight(level,pos,i)==limits[i],"Bone meal exceeded individual height cap");
            helper.m_246336_(level.m_8055_(pos.m_6630_(12)).m_60795_(),"Bamboo exceeded 12 blocks");
            for(int y=0;y<12;y++) level.m_7731_(pos.m_6630_(y),Blocks.f_50016_.m_49966_(),2);

            // Quadrants I and III are empty here; only II and IV may grow.
            level.m_7731_(pos,bamboo.m_49966_().m_61124_(RuozhuBlock.STEMS,10),3);
            // Mask 10 is binary 1010, so only indexes 1 and 3 have stalks. The first bone meal
            // must raise index 1 to 2 while index 3 stays 1, skipping empty index 0; the second
            // must raise index 3, skipping empty index 2.
            final var sparse=(RuozhuRoot)level.m_7702_(pos);
            sparse.initialize(10,level.f_46441_);
            bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
            helper.m_246336_(bamboo.stemHeight(level,pos,1)==2&&bamboo.stemHeight(level,pos,3)==1,"Empty quadrant I not skipped");
            bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
            helper.m_246336_(bamboo.stemHeight(level,pos,3)==2,"Empty quadrant III not skipped");
            level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
            level.m_7731_(pos.m_7494_(),Blocks.f_50016_.m_49966_(),2);
            helper.m_177412_();
        });
    }

    /**
     * Sums the stack sizes of NODE item entities inside pos's block box grown by 3 horizontally
     * and 20 vertically, ignoring other items. With discard set it also removes the counted
     * entities, so the next call sees only newer drops.
     */
    private static int countNodes(ServerLevel level, BlockPos pos, boolean discard) {
        int total=0;
        for(var item:level.m_45976_(ItemEntity.class,
                new AABB(pos).m_82377_(3.0,20.0,3.0))){
            if(item.m_32055_().m_150930_(BambooContent.NODE.get())){
                total+=item.m_32055_().m_41613_();
                if(discard) item.m_146870_();
            }
        }
        return total;
    }

    /// Runs body; if it fails, runs cleanup before passing the failure on.
    static Runnable onFailure(Runnable cleanup, Runnable body) {
        // Only RuntimeException and Error are caught, which covers failed assertions; cleanup runs
        // before the rethrow so a failing nested stage still releases what the test set up. On
        // success cleanup is not run, so the last stage must call it itself.
        return () -> {
            try {
                body.run();
            } catch (RuntimeException | Error e) {
                cleanup.run();
                throw e;
            }
        };
    }

    /// Breaking a Ruozhu block must drop one node per stalk in each removed
    /// layer and remove the unsupported bamboo above it.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ruozhuCutDropsActualStalkCountsPerLayer(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        // An absolute position is used instead of one relative to the test structure. Its chunk
        // coordinates (x>>4, z>>4) are passed with true before the stages and with false through
        // unforce.
        final BlockPos pos=new BlockPos(10000,215,10000);
        for(int x=-2;x<=2;x++) for(int z=-2;z<=2;z++) for(int y=0;y<15;y++)
            level.m_7731_(pos.m_7918_(x,y,z),Blocks.f_50016_.m_49966_(),2);
        // Discards node items already near pos so the counts below only see drops from this test.
        countNodes(level,pos,true);
        final RuozhuBlock bamboo=(RuozhuBlock)BambooContent.RUOZHU.get();
        level.m_7731_(pos.m_7495_(),Blocks.f_50493_.m_49966_(),2);
        level.m_8602_(pos.m_123341_()>>4,pos.m_123343_()>>4,true);
        final Runnable unforce=()->level.m_8602_(pos.m_123341_()>>4,pos.m_123343_()>>4,false);

        helper.m_177306_(20L, onFailure(unforce, () -> {
            for(int layer=0;layer<12;layer++){
                // Layer masks: 7 (three stalks) for layers 0-5, 6 (two stalks) for layers 6-8, and
                // 4 (one stalk) for layers 9-11.
                final int mask=layer<6?7:layer<9?6:4;
                level.m_7731_(pos.m_6630_(layer),bamboo.m_49966_().m_61124_(RuozhuBlock.STEMS,mask),2);
            }
            level.m_46747_(pos);
            // Node drops produced while the column was being built are discarded so only the cuts
            // are counted.
            countNodes(level,pos,true);
            // Breaking layer 8 with drops: layer 8 has two stalks and layers 9-11 one each, so
            // 2+1+1+1 = 5 nodes are expected 12 ticks later, with layers 8-11 empty and layer 7
            // still at mask 6.
            level.m_46961_(pos.m_6630_(8),true);
            helper.m_177306_(12L, onFailure(unforce, () -> {
                final int firstDrops=countNodes(level,pos,true);
                helper.m_246336_(firstDrops==5,
                    "Cut at 8 must drop 2+1+1+1 nodes, got "+firstDrops+" at "+pos+" upper="
                    +level.m_8055_(pos.m_6630_(9)));
                for(int upperY=8;upperY<12;upperY++)
                    helper.m_246336_(level.m_8055_(pos.m_6630_(upperY)).m_60795_(),
                        "Unsupported upper bamboo remained");
                helper.m_246336_(level.m_8055_(pos.m_6630_(7))
                    .m_61143_(RuozhuBlock.STEMS)==6,"Lower clump changed after upper cut");

                // Breaking the base then removes layers 0-7: six layers of three stalks and two of
                // two give 6*3 + 2*2 = 22 nodes.
                level.m_46961_(pos,true);
                helper.m_177306_(12L, onFailure(unforce, () -> {
                    final int secondDrops=countNodes(level,pos,true);
                    helper.m_246336_(secondDrops==22,
                        "Remaining stump must drop 6*3+2*2 nodes, got "+secondDrops);
                    for(int baseY=0;baseY<12;baseY++)
                        helper.m_246336_(level.m_8055_(pos.m_6630_(baseY)).m_60795_(),
                            "Floating bamboo remained after base cut");
                    // The last stage releases the chunk itself, because onFailure runs unforce
                    // only when a stage fails.
                    unforce.run();
                    helper.m_177412_();
                }));
            }));
        }));
    }

    /// Bamboo recipes must take the right number of nodes or poles and never
    /// shoots; woodwork blocks need recipes and the axe tag; each armour piece
    /// matches iron defence and shifts ordinary and fire damage by one.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void bambooRecipesWoodworkAndArmourEffects(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        // Parallel arrays: recipe ids[i] must have counts[i] ingredient slots accepting its input.
        // The first two take nodes and the rest poles, so the helmet needs 5 poles and the
        // chestplate 8.
        final String[] ids={"bamboo_planks_from_nodes","bamboo_pole","bamboo_helmet",
            "bamboo_chestplate","bamboo_leggings","bamboo_boots"};
        final int[] counts={9,3,5,8,7,4};
        for(int i=0;i<ids.length;i++){
            final Recipe<?> recipe=level.m_7465_().m_44043_(new ResourceLocation("fudu_flora",ids[i])).orElseThrow();
            final ItemStack ingredient=new ItemStack(i<2?BambooContent.NODE.get():BambooContent.POLE.get());
            // Counts the ingredient slots that accept the stack, so 9 for the planks recipe means
            // nine slots each accept a node.
            final long count=recipe.m_7527_().stream().filter(x->x.test(ingredient)).count();
            helper.m_246336_(count==counts[i],"Wrong ingredient quantity for "+ids[i]);
            final ItemStack result=recipe.m_8043_(level.m_9598_());
            // The planks recipe gives a vanilla item; every other recipe gives the mod item whose
            // path equals the recipe id, read through bambooStack.
            helper.m_246336_(result.m_41613_()==1
                &&result.m_150930_(i==0?Items.f_243694_:bambooStack(ids[i]).m_41720_()),"Wrong crafting result");
            helper.m_246336_(recipe.m_7527_().stream().noneMatch(x->x.test(new ItemStack(BambooContent.SHOOT.get()))),
                "Shoot used in bamboo recipes");
        }

        // 40 entries for 10 woods times 4 building blocks; each key must also be a recipe id and
        // each block must carry the tag checked below.
        helper.m_246336_(BambooContent.WOODWORK.size()==40,"Expected 10 woods times 4 building blocks");
        for(var entry:BambooContent.WOODWORK.entrySet()){
            helper.m_246336_(level.m_7465_().m_44043_(new ResourceLocation("fudu_flora",entry.getKey())).isPresent(),"Missing wood recipe");
            helper.m_246336_(entry.getValue().get().m_49966_().m_204336_(BlockTags.f_144280_),
                "Wood missing axe tag");
        }

        // Pieces are equipped one at a time on the same mob, so after k pieces fresh 8-damage
        // events must read 8 - k for ordinary damage, 8 + k for fire and 8 for the arrow type.
        // With all four pieces that is 4 and 12.
        final Zombie mob=EntityType.f_20501_.m_20615_(level);
        int pieces=0;
        for(var type:ArmorItem.Type.values()){
            final ItemStack stack=bambooStack("bamboo_"+type.m_266355_());
            final var armor=((ArmorItem)stack.m_41720_());
            // Each piece's defence must equal what the iron material gives for the same slot type.
            helper.m_246336_(armor.m_40404_()==ArmorMaterials.IRON.m_7366_(type),
                "Armour defence differs from iron");
            mob.m_8061_(type.m_266308_(),stack);
            pieces++;
            final var ordinary=new LivingDamageEvent(mob,level.m_269111_().m_269264_(),8.0F);
            final var fire=new LivingDamageEvent(mob,level.m_269111_().m_269387_(),8.0F);
            final var arrowSource=new DamageSource(
                level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(DamageTypes.f_268739_));
            final var arrow=new LivingDamageEvent(mob,arrowSource,8.0F);
            BambooContent.damage(ordinary); BambooContent.damage(fire); BambooContent.damage(arrow);
            helper.m_246336_(ordinary.getAmount()==8-pieces&&fire.getAmount()==8+pieces&&arrow.getAmount()==8F,
                "Incorrect per-piece damage effects");
        }
        helper.m_177412_();
    }

    /// Pandas must eat both nodes and shoots, with nodes feeding babies and
    /// breeding like vanilla food; nodes burn for 50 ticks, shoots are no fuel.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void bambooNodesFuelAndBothNodesAndShootsFeedPandas(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final Panda panda=EntityType.f_20507_.m_20615_(level);
        final ItemStack nodes=new ItemStack(BambooContent.NODE.get(),2);
        // The panda must accept the node stack, a vanilla item and the shoot. Nodes report 50
        // through their own burn-time hook, while the shoot must report 0 through the general
        // Forge lookup.
        helper.m_246336_(panda.m_6898_(nodes)&&panda.m_6898_(new ItemStack(Items.f_41911_)),
            "Panda rejects bamboo nodes or vanilla food");
        helper.m_246336_(panda.m_6898_(new ItemStack(BambooContent.SHOOT.get())),"Panda rejects Ruozhu shoots");
        helper.m_246336_(BambooContent.NODE.get().getBurnTime(nodes,RecipeType.f_44108_)==50,"Wrong node fuel time");
        helper.m_246336_(ForgeHooks.getBurnTime(new ItemStack(BambooContent.SHOOT.get()),RecipeType.f_44108_)==0,
            "Planting shoot became fuel");

        final FakePlayer player=FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_=false;
        player.m_21008_(InteractionHand.MAIN_HAND,nodes);
        // Age -24000 makes a baby: feeding must use one of the two nodes and raise the age. At age
        // 0 the second feed must use the last node and put the panda in the breeding state read
        // below.
        panda.m_146762_(-24000);
        panda.m_6071_(player,InteractionHand.MAIN_HAND);
        helper.m_246336_(nodes.m_41613_()==1&&panda.m_146764_()>-24000,"Panda baby feeding did not follow vanilla behaviour");
        panda.m_146762_(0);
        panda.m_6071_(player,InteractionHand.MAIN_HAND);
        helper.m_246336_(panda.m_27593_()&&nodes.m_41619_(),"Panda breeding food did not work");
        helper.m_177412_();
    }

    /// Natural clumps must hold one to four stalks whose heights equal their
    /// saved 6-12 limits, and must not replace containers, vanilla bamboo or
    /// obstacles.
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void naturalRuozhuClumpsKeepTheirOwnHeightsAndAvoidObstacles(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos origin=helper.m_177449_(new BlockPos(2,240,2));
        final Set<Integer> masks=new HashSet<>();
        final Set<Integer> heights=new HashSet<>();
        // 64 seeds, each on a freshly reset column with a base block under origin; every clump
        // must place, and each quadrant's height must equal its saved limit, or 0 when its bit is
        // clear.
        for(int seed=0;seed<64;seed++){
            level.m_7731_(origin.m_7495_(),Blocks.f_50440_.m_49966_(),2);
            for(int y=0;y<13;y++) level.m_7731_(origin.m_6630_(y),Blocks.f_50016_.m_49966_(),2);
            helper.m_246336_(RuozhuFeature.placeClump(level,origin,RandomSource.m_216335_(seed*-7046029254386353131L)),
                "Natural clump failed on empty soil");
            final RuozhuRoot root=(RuozhuRoot)level.m_7702_(origin);
            final int mask=level.m_8055_(origin).m_61143_(RuozhuBlock.STEMS);
            masks.add(mask);
            for(int slot=0;slot<4;slot++){
                final int expected=(mask&(1<<slot))==0?0:root.limits[slot];
                final int height=((RuozhuBlock)BambooContent.RUOZHU.get()).stemHeight(level,origin,slot);
                helper.m_246336_(height==expected,"Natural height differs from saved cap");
                if(height>0) heights.add(height);
            }
            final CompoundTag saved=root.m_187482_();
            final var loaded=new RuozhuRoot(origin,level.m_8055_(origin));
            loaded.m_142466_(saved);
            helper.m_246336_(Arrays.equals(root.limits,loaded.limits),"Natural height limits lost on serialization");
        }
        // Across all seeds every clump size from one to four stalks must have appeared, and the
        // set of seen heights must have 7 members, which is exactly 6 through 12.
        for(int n=1;n<=4;n++){
            final int size=n;
            helper.m_246336_(masks.stream().anyMatch(m->Integer.bitCount(m)==size),"Missing natural clump size "+n);
        }
        helper.m_246336_(heights.size()==7,"Natural heights do not span 6 through 12");

        for(int y=0;y<13;y++) level.m_7731_(origin.m_6630_(y),Blocks.f_50016_.m_49966_(),2);
        // A chest at height 3 leaves too short a free column; placement must fail and leave both
        // the chest and origin untouched. The same must happen with the vanilla block placed there
        // next.
        level.m_7731_(origin.m_6630_(3),Blocks.f_50087_.m_49966_(),2);
        final var chest=(ChestBlockEntity)level.m_7702_(origin.m_6630_(3));
        chest.m_6836_(0,new ItemStack(Items.f_42415_,3));
        helper.m_246336_(!RuozhuFeature.placeClump(level,origin,RandomSource.m_216335_(1L)),"Short obstructed space accepted");
        helper.m_246336_(chest.m_8020_(0).m_41613_()==3&&level.m_8055_(origin).m_60795_(),"Natural generation changed container");

        level.m_7731_(origin.m_6630_(3),Blocks.f_50571_.m_49966_(),2);
        helper.m_246336_(!RuozhuFeature.placeClump(level,origin,RandomSource.m_216335_(1L)),"Natural generation replaced vanilla bamboo");

        level.m_7731_(origin.m_6630_(3),Blocks.f_50016_.m_49966_(),2);
        // An obstacle at height 8 still leaves room for a clump below it, but no stalk may appear
        // above the obstacle.
        level.m_7731_(origin.m_6630_(8),Blocks.f_50058_.m_49966_(),2);
        helper.m_246336_(RuozhuFeature.placeClump(level,origin,RandomSource.m_216335_(2L)),"Upper obstacle cancelled unobstructed lower clump");
        helper.m_246336_(level.m_8055_(origin.m_6630_(8)).m_60713_(Blocks.f_50058_)&&level.m_8055_(origin.m_6630_(9)).m_60795_(),
            "Natural clump crossed obstacle");
        level.m_7731_(origin,Blocks.f_50016_.m_49966_(),2);
        level.m_7731_(origin.m_6630_(8),Blocks.f_50016_.m_49966_(),2);
        helper.m_177412_();
    }

    /// The Ruozhu patch feature must be added to the bamboo jungle only, next
    /// to the vanilla bamboo features.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void ruozhuWorldgenIsAdditiveAndOnlyInVanillaBambooJungle(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        // Looks up the registered ruozhu_patch feature and scans every biome: only the one biome
        // key compared below may list it in any feature step.
        final var features=level.m_9598_().m_175515_(Registries.f_256988_);
        final var feature=features.m_246971_(ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("fudu_flora","ruozhu_patch")));
        int matched=0;
        final var biomes=level.m_9598_().m_175515_(Registries.f_256952_);
        for(var key:biomes.m_214010_()){
            final var biome=biomes.m_123013_(key);
            final boolean found=biome.m_47536_().m_47818_().stream().anyMatch(set->set.m_203333_(feature));
            if(key.equals(Biomes.f_48197_)){
                helper.m_246336_(found,"Bamboo jungle missing additive Ruozhu feature");
                matched++;
                // In that biome at least one listed feature must have a key in the minecraft
                // namespace whose path contains "bamboo", so the mod feature sits alongside the
                // vanilla ones.
                helper.m_246336_(biome.m_47536_().m_47818_().stream()
                    .flatMap(set->set.m_203614_())
                    .anyMatch(f->f.m_203543_().map(k->k.m_135782_().m_135827_().equals("minecraft")
                        &&k.m_135782_().m_135815_().contains("bamboo")).orElse(false)),
                    "Vanilla bamboo features were removed");
            }else helper.m_246336_(!found,"Ruozhu leaked into another biome: "+key.m_135782_());
        }
        // matched is 1 only if the expected biome key was found in the registry at all.
        helper.m_246336_(matched==1,"Missing vanilla bamboo jungle biome");
        helper.m_177412_();
    }

    /// For every stem mask, with and without leaves, selection and collision
    /// shapes must match the stem models and the block must not be offset.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void ruozhuSelectionAndCollisionMatchAllQuadrantModels(GameTestHelper helper) {
        final Block bamboo=BambooContent.RUOZHU.get();
        final ServerLevel level=helper.m_177100_();
        final int[][] centres={{12,4},{4,4},{4,12},{12,12}};
        // 15 masks times 2 leaf states times 8 sample positions give 240 checks; the positions
        // vary so any position-dependent offset would show up.
        for(int mask=1;mask<=15;mask++) for(boolean leafy:new boolean[]{false,true}) for(int sample=0;sample<8;sample++){
            final BlockPos pos=helper.m_177449_(new BlockPos(sample*7,220,-sample*11));
            final BlockState state=bamboo.m_49966_()
                .m_61124_(RuozhuBlock.STEMS,mask).m_61124_(RuozhuBlock.LEAFY,leafy);
            // The offset must be zero at every sample position.
            helper.m_246336_(state.m_60824_(level, pos).equals(Vec3.f_82478_),
                "Inherited vanilla bamboo offset shifts model away from collision");
            VoxelShape expected=Shapes.m_83040_();
            for(int slot=0;slot<4;slot++) if((mask&(1<<slot))!=0){
                final int[] c=centres[slot];
                expected=Shapes.m_83110_(expected,Block.m_49796_(c[0]-1,0.0,c[1]-1,c[0]+1,16.0,c[1]+1));
            }
            // The union of stalk boxes is compared with the selection shape and then the collision
            // shape; the comparison with the BooleanOp constant must find no differing region.
            helper.m_246336_(!Shapes.m_83157_(expected,state.m_60808_(level,pos),BooleanOp.f_82687_),
                "Selection box differs from model stems");
            helper.m_246336_(!Shapes.m_83157_(expected,state.m_60812_(level,pos),BooleanOp.f_82687_),
                "Physical collision differs from model stems");
        }
        helper.m_177412_();
    }

    /// Shoots must mature one at a time before the clump extends upward;
    /// digging tools return young shoots as shoots and mature stalks as nodes.
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void shootsMatureBeforeExtendingAndDiggingReturnsOnlyYoungShoots(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos pos=helper.m_177449_(new BlockPos(2,250,2));
        final RuozhuBlock bamboo=(RuozhuBlock)BambooContent.RUOZHU.get();
        level.m_7731_(pos.m_7495_(),Blocks.f_50493_.m_49966_(),2);
        BlockState state=bamboo.m_49966_().m_61124_(RuozhuBlock.STEMS,3).m_61124_(RuozhuBlock.SPROUTS,3);
        level.m_7731_(pos,state,3);
        final RuozhuRoot root=(RuozhuRoot)level.m_7702_(pos);
        root.initialize(3,level.f_46441_);
        helper.m_246336_(state.m_60808_(level,pos).m_83297_(Direction.Axis.Y)==0.5,"New shoot is already a full bamboo stalk");
        // The first bone meal must mature one shoot only, sprouts 3 becoming 2, without extending
        // upward; the low clump must carry leaves.
        bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
        helper.m_246336_(level.m_8055_(pos).m_61143_(RuozhuBlock.SPROUTS)==2&&level.m_8055_(pos.m_7494_()).m_60795_(),
            "First bone meal skipped shoot stage");
        helper.m_246336_(level.m_8055_(pos).m_61143_(RuozhuBlock.LEAFY),"Low bamboo lacks leaves");
        // Each digging tool gets the drop list for the current state with the root entity: one
        // shoot from the still-young quadrant and one node from the matured one.
        for(Item tool:new Item[]{Items.f_42387_,Items.f_42384_}){
            final List<ItemStack> drops=Block.m_49874_(level.m_8055_(pos),level,pos,root,null,new ItemStack(tool));
            helper.m_246336_(drops.stream().filter(x->x.m_150930_(BambooContent.SHOOT.get())).mapToInt(ItemStack::m_41613_).sum()==1,
                "Digging tool missed young shoot");
            helper.m_246336_(drops.stream().filter(x->x.m_150930_(BambooContent.NODE.get())).mapToInt(ItemStack::m_41613_).sum()==1,
                "Digging mature stalk returned shoot");
        }
        // The second bone meal matures the other quadrant (sprouts 0) still without extending; the
        // third then extends: the cell above must be bamboo with one stalk and leaves.
        bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
        helper.m_246336_(level.m_8055_(pos).m_61143_(RuozhuBlock.SPROUTS)==0&&level.m_8055_(pos.m_7494_()).m_60795_(),
            "Second quadrant did not mature independently");
        bamboo.m_214148_(level,level.f_46441_,pos,level.m_8055_(pos));
        helper.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(bamboo)&&level.m_8055_(pos.m_7494_()).m_61143_(RuozhuBlock.STEMS)==1&&level.m_8055_(pos.m_7494_()).m_61143_(RuozhuBlock.LEAFY),
            "Short stalk extension lacks leaves");
        // Checks the shoot item's description id so it does not read as the generic bamboo name.
        helper.m_246336_(BambooContent.SHOOT.get().m_5524_().equals("item.fudu_flora.ruozhu_shoot"),"Shoot item inherited the generic bamboo block name");
        final Panda panda=EntityType.f_20507_.m_20615_(level);
        panda.m_146762_(-24000);
        final FakePlayer player=FakePlayerFactory.getMinecraft(level);
        player.m_150110_().f_35937_=false;
        final ItemStack food=new ItemStack(BambooContent.SHOOT.get(),2);
        player.m_21008_(InteractionHand.MAIN_HAND,food);
        panda.m_6071_(player,InteractionHand.MAIN_HAND);
        helper.m_246336_(food.m_41613_()==1&&panda.m_146764_()>-24000,"Panda shoot feeding failed");

        level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
        helper.m_177412_();
    }

    /// A new rhizome must first fill its own four quadrants with shoots, then
    /// spread only in its four saved directions into allowed habitat, never
    /// over containers.
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void naturalRhizomesFillOwnClumpThenOnlyFourSavedNeighbours(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos pos=helper.m_177449_(new BlockPos(2,260,2));
        final RuozhuBlock bamboo=(RuozhuBlock)BambooContent.RUOZHU.get();
        // Eight neighbour offsets in x and z, from +x round to (1,-1); bit i of the spread mask
        // refers to offsets[i].
        final int[][] offsets={{1,0},{1,1},{0,1},{-1,1},{-1,0},{-1,-1},{0,-1},{1,-1}};
        level.m_7731_(pos.m_7495_(),Blocks.f_50493_.m_49966_(),2);
        level.m_7731_(pos,bamboo.m_49966_(),3);
        final RuozhuRoot root=(RuozhuRoot)level.m_7702_(pos);
        // The root starts with one stalk, and all eight neighbours get a base below and a reset
        // cell.
        root.initialize(1,level.f_46441_);
        for(int[] d:offsets){
            final BlockPos p=pos.m_7918_(d[0],0,d[1]);
            level.m_7731_(p.m_7495_(),Blocks.f_50493_.m_49966_(),2);
            level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);
        }

        // Each extension fills the current root's remaining stalk slots first.
        for(int count=2;count<=4;count++){
            // Each spread must add one young stalk to the root itself, so after the call for count
            // the stalk mask has count bits and sprouts count-1, the first stalk being mature. No
            // neighbour may change until all four slots are filled.
            helper.m_246336_(bamboo.spread(level,pos,level.f_46441_),"Clump did not sprout");
            BlockState current=level.m_8055_(pos);
            helper.m_246336_(Integer.bitCount(current.m_61143_(RuozhuBlock.STEMS))==count
                &&Integer.bitCount(current.m_61143_(RuozhuBlock.SPROUTS))==count-1,
                "New roots were not independent shoots");
            for(int[] d:offsets) helper.m_246336_(level.m_8055_(pos.m_7918_(d[0],0,d[1])).m_60795_(),
                "Spread left clump before filling four slots");
        }
        // The selected directions are part of the clump and survive saves.
        final CompoundTag saved=((RuozhuRoot)level.m_7702_(pos)).m_187482_();
        final var loaded=new RuozhuRoot(pos,level.m_8055_(pos));
        loaded.m_142466_(saved);
        helper.m_246336_(Arrays.equals(root.limits,loaded.limits),"Spread lost individual caps");
        // spreadDirections must give four direction bits; a reloaded copy asked with an unrelated
        // seed must return the same mask, so the choice is kept rather than rolled again.
        final int allowed=root.spreadDirections(level.f_46441_);
        helper.m_246336_(Integer.bitCount(allowed)==4,"Rhizome did not choose exactly four directions");
        loaded.m_142466_(root.m_187482_());
        helper.m_246336_(loaded.spreadDirections(RandomSource.m_216335_(99L))==allowed,"Reload rerolled spread directions");

        // The saved mask, not per-call RNG, controls which eligible neighbours may grow.
        for(int target=0;target<8;target++){
            // For each target every other neighbour is filled with a blocking block, so spread can
            // only act at the target. Success is expected exactly when the target's bit is in the
            // saved mask and the habitat allows that cell, and a new clump there must have equal
            // stems and sprouts, all young.
            for(int i=0;i<8;i++){
                final int[] d=offsets[i];
                level.m_7731_(pos.m_7918_(d[0],0,d[1]),i==target?Blocks.f_50016_.m_49966_():
                    Blocks.f_50069_.m_49966_(),2);
            }
            final boolean expected=(allowed&(1<<target))!=0
                &&RuozhuHabitat.allows(level,pos.m_7918_(offsets[target][0],0,offsets[target][1]));
            helper.m_246336_(bamboo.spread(level,pos,level.f_46441_)==expected,"Spread direction limit failed for "+target);
            final int[] d=offsets[target];
            final BlockState young=level.m_8055_(pos.m_7918_(d[0],0,d[1]));
            helper.m_246336_(expected
                ?young.m_60713_(bamboo)&&young.m_61143_(RuozhuBlock.STEMS).equals(young.m_61143_(RuozhuBlock.SPROUTS))
                :young.m_60795_(),"Forbidden direction populated or neighbour matured early");
        }

        // Repeated spreading fills exactly the allowed, habitable neighbours.
        for(int[] d:offsets) level.m_7731_(pos.m_7918_(d[0],0,d[1]),Blocks.f_50016_.m_49966_(),2);
        // After 100 attempts the number of bamboo neighbours must equal the allowed and habitable
        // directions, and the root's saved mask must still equal allowed.
        for(int attempt=0;attempt<100;attempt++) bamboo.spread(level,pos,level.f_46441_);
        int neighbours=0;
        for(int[] d:offsets) if(level.m_8055_(pos.m_7918_(d[0],0,d[1])).m_60713_(bamboo)) neighbours++;
        int eligible=0;
        for(int i=0;i<8;i++) if((allowed&(1<<i))!=0&&RuozhuHabitat.allows(level,
                pos.m_7918_(offsets[i][0],0,offsets[i][1]))) eligible++;
        helper.m_246336_(neighbours==eligible&&root.spreadDirections==allowed,
            "Repeated spread filled reserved clearings or changed directions");
        // With chests in all eight neighbours spread must fail.
        for(int[] d:offsets) level.m_7731_(pos.m_7918_(d[0],0,d[1]),Blocks.f_50087_.m_49966_(),2);
        helper.m_246336_(!bamboo.spread(level,pos,level.f_46441_),"Rhizome overwrote neighbouring containers");

        for(int[] d:offsets) level.m_7731_(pos.m_7918_(d[0],0,d[1]),Blocks.f_50016_.m_49966_(),2);
        level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
        helper.m_177412_();
    }

    /// Bare hands must not harvest young shoots, and mining one bare-handed
    /// hurts at most once per tick; shovels and mature bamboo never hurt.
    @GameTest(m_177046_ = "empty", m_177042_ = 80)
    public static void bareHandShootMiningHurtsAndDoesNotHarvestShoots(GameTestHelper helper) {
        final ServerLevel level=helper.m_177100_();
        final BlockPos pos=helper.m_177449_(new BlockPos(2,240,2));
        final RuozhuBlock bamboo=(RuozhuBlock)BambooContent.RUOZHU.get();
        final BlockState young=bamboo.m_49966_().m_61124_(RuozhuBlock.SPROUTS,1);
        level.m_7731_(pos.m_7495_(),Blocks.f_50493_.m_49966_(),2);
        level.m_7731_(pos,young,3);
        // A plain Player subclass gives the test a full player whose two overridden checks return
        // false; health starts at 20 and a field is zeroed before each mining call.
        final class ShootMinerPlayer extends Player {
            ShootMinerPlayer(Level level, BlockPos pos, float yRot, GameProfile profile) { super(level, pos, yRot, profile); }
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
        }
        final var player=new ShootMinerPlayer(level,pos,0.0F,new GameProfile(UUID.fromString("6a5b6ad5-aa41-4a44-8b71-fd884d76ea08"),"ShootMiner"));
        player.m_21153_(20.0F);
        player.f_19802_=0;
        player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_);
        // Bare-handed drops: the young shoot alone yields nothing, while stems 3 with one sprout
        // yield exactly one node for the mature quadrant.
        helper.m_246336_(Block.m_49874_(young,level,pos,level.m_7702_(pos),player,ItemStack.f_41583_).isEmpty(),
            "Bare hand harvested a young shoot");
        final BlockState mixed=young.m_61124_(RuozhuBlock.STEMS,3);
        final List<ItemStack> drops=Block.m_49874_(mixed,level,pos,level.m_7702_(pos),player,ItemStack.f_41583_);
        helper.m_246336_(drops.size()==1&&drops.get(0).m_150930_(BambooContent.NODE.get())&&drops.get(0).m_41613_()==1,
            "Bare hand drops include immature shoot or remove mature nodes");
        // The first bare-handed call on the shoot must lower health. The field is zeroed again
        // before the second call, so the unchanged health shows the limit is per tick, not tied to
        // that field.
        bamboo.m_5880_(young,player,level,pos);
        final float afterFirst=player.m_21223_();
        helper.m_246336_(afterFirst<20.0F,"Bare-handed shoot mining did not hurt");
        player.f_19802_=0;
        bamboo.m_5880_(young,player,level,pos);
        helper.m_246336_(player.m_21223_()==afterFirst,"Mining damage repeated in same tick");
        // After 21 ticks a third call must hurt again; a shovel, or the mature default state, must
        // change nothing, and 22 ticks later with no calls health must still be unchanged.
        helper.m_177306_(21L, () -> {
            player.f_19802_=0;
            bamboo.m_5880_(young,player,level,pos);
            helper.m_246336_(player.m_21223_()<afterFirst,"Continued mining did not hurt again");
            final float beforeTool=player.m_21223_();
            player.f_19802_=0;
            player.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(Items.f_42384_));
            bamboo.m_5880_(young,player,level,pos);
            helper.m_246336_(player.m_21223_()==beforeTool,"Shovel mining hurts");
            player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_);
            bamboo.m_5880_(bamboo.m_49966_(),player,level,pos);
            helper.m_246336_(player.m_21223_()==beforeTool,"Mature bamboo hurts like a shoot");
            helper.m_177306_(22L, () -> {
                helper.m_246336_(player.m_21223_()==beforeTool,"Damage continued after mining stopped");
                level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
                helper.m_177412_();
            });
        });
    }

    /// A 2x2 square of ginkgo or banyan saplings must grow a taller, wider tree
    /// and turn all four saplings into trunk, whichever corner is advanced.
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void ginkgoAndBanyanTwoByTwoGrowFromEveryCorner(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos base = helper.m_177449_(new BlockPos(80, 230, 80));
        // Requests every chunk in the 5x5 area round base's chunk, since large trees reach past a
        // single chunk.
        for (int x=-2; x<=2; x++) for (int z=-2; z<=2; z++)
            level.m_6325_((base.m_123341_() >> 4) + x, (base.m_123343_() >> 4) + z);
        for (String id : new String[] { "ginkgo", "banyan" }) for (int corner=0; corner<4; corner++) {
            final FuduFlora.PlantSet set = FuduFlora.PLANTS.get(id);
            // The plan with the extra true argument is compared with the normal plan from the same
            // seed 700+corner: its top must be more than 3 blocks higher and its cell count
            // larger.
            final Map<BlockPos, BlockState> large = GardenTrees.plan(base, id, RandomSource.m_216335_(700 + corner), true);
            final Map<BlockPos, BlockState> small = GardenTrees.plan(base, id, RandomSource.m_216335_(700 + corner));
            helper.m_246336_(large.keySet().stream().mapToInt(Vec3i::m_123342_).max().orElseThrow()
                > small.keySet().stream().mapToInt(Vec3i::m_123342_).max().orElseThrow() + 3,
                "Large tree is not taller: " + id);
            helper.m_246336_(large.size() > small.size(), "Large canopy did not increase: " + id);
            for (BlockPos p : large.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            for (int x=0; x<2; x++) for (int z=0; z<2; z++) {
                final BlockPos p = base.m_7918_(x, 0, z);
                level.m_7731_(p.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
                // All four saplings start with the sapling property at 1, so advancing one corner
                // grows the tree at once.
                level.m_7731_(p, ((Block) set.plant().get()).m_49966_().m_61124_(SaplingBlock.f_55973_, 1), 2);
            }
            // corner bits pick the cell: corner&1 is the x offset and corner>>1 the z offset, so
            // 0, 1, 2 and 3 select (0,0), (1,0), (0,1) and (1,1); whichever is advanced, all four
            // cells must become log.
            final BlockPos selected = base.m_7918_(corner & 1, 0, corner >> 1);
            ((GardenSaplingBlock) set.plant().get())
                .m_222000_(level, selected, level.m_8055_(selected), RandomSource.m_216335_(700 + corner));
            for (int x=0; x<2; x++) for (int z=0; z<2; z++)
                helper.m_246336_(level.m_8055_(base.m_7918_(x, 0, z)).m_60713_(set.log().get()),
                    "Four saplings not consumed into 2x2 trunk from corner " + corner + " for " + id);
            for (BlockPos p : large.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }
        helper.m_177412_();
    }

    /// Large trees must still stop at walls without touching containers, and a
    /// square with a different sapling must leave the other saplings alone.
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void largeTreesStillStopAtWallsAndNeverConsumeDifferentSaplings(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos base = helper.m_177449_(new BlockPos(150, 230, 150));
        for (int x=-2; x<=2; x++) for (int z=-2; z<=2; z++)
            level.m_6325_((base.m_123341_() >> 4) + x, (base.m_123343_() >> 4) + z);
        for (String id : new String[] { "ginkgo", "banyan" }) {
            final FuduFlora.PlantSet set = FuduFlora.PLANTS.get(id);
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(base, id, RandomSource.m_216335_(93L), true);
            for (BlockPos p : plan.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            // A wall three blocks along x, 40 high and 51 wide, with a chest of 7 items set into
            // it at height 5.
            for (int y=0; y<40; y++) for (int z=-25; z<=25; z++)
                level.m_7731_(base.m_7918_(3, y, z), Blocks.f_50069_.m_49966_(), 2);
            final BlockPos chest = base.m_7918_(3, 5, 0);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
            ((ChestBlockEntity) level.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42415_, 7));
            for (int x=0; x<2; x++) for (int z=0; z<2; z++) {
                final BlockPos p = base.m_7918_(x, 0, z);
                level.m_7731_(p.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
                level.m_7731_(p, ((Block) set.plant().get()).m_49966_(), 2);
            }
            helper.m_246336_(GardenTrees.grow(level, base, id, RandomSource.m_216335_(93L)),
                "Large tree refused all growth beside wall");
            helper.m_246336_(((ChestBlockEntity) level.m_7702_(chest)).m_8020_(0).m_41613_() == 7,
                "Large tree damaged container");
            // Planned cells past the wall (x beyond base+3) must be empty; growth on the near side
            // is allowed.
            for (BlockPos p : plan.keySet()) if (p.m_123341_() > base.m_123341_() + 3)
                helper.m_246336_(level.m_8055_(p).m_60795_(), "Large tree resumed growth behind wall");
            for (BlockPos p : plan.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            for (int y=0; y<40; y++) for (int z=-25; z<=25; z++)
                level.m_7731_(base.m_7918_(3, y, z), Blocks.f_50016_.m_49966_(), 2);
        }

        final FuduFlora.PlantSet ginkgo = FuduFlora.PLANTS.get("ginkgo");
        final Block other = FuduFlora.PLANTS.get("plane").plant().get();
        // Mixed square: three ginkgo saplings and a plane sapling at (1,0,1). After growth the two
        // ginkgo cells beside base must still be saplings and the plane sapling unchanged, so the
        // large form needs four matching saplings.
        for (int x=0; x<2; x++) for (int z=0; z<2; z++)
            level.m_7731_(base.m_7918_(x, 0, z),
                x == 1 && z == 1 ? other.m_49966_() : ((Block) ginkgo.plant().get()).m_49966_(), 2);
        final Map<BlockPos, BlockState> plan = GardenTrees.plan(base, "ginkgo", RandomSource.m_216335_(94L));
        GardenTrees.grow(level, base, "ginkgo", RandomSource.m_216335_(94L));
        helper.m_246336_(level.m_8055_(base.m_122029_()).m_60713_(ginkgo.plant().get())
            && level.m_8055_(base.m_122019_()).m_60713_(ginkgo.plant().get())
            && level.m_8055_(base.m_122029_().m_122019_()).m_60713_(other),
            "Mixed square consumed unrelated saplings");
        for (BlockPos p : plan.keySet()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        helper.m_177412_();
    }

    /// A flamboyant canopy must be 15-35% blooming leaves, and random ticks
    /// must never change any tree's flowering or plain leaves.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void phoenixCanopyMixesBloomsAndPlainLeavesWithoutRandomFlowerCycles(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(2, 270, 2));
        // For seeds 0-7 the blooming share must lie strictly between 15% and 35%: 30 blooming and
        // 90 plain give 0.25 and pass, while 10 and 90 give 0.10 and fail.
        for (int seed=0; seed<8; seed++) {
            final Map<BlockPos, BlockState> plan = GardenTrees.plan(pos, "flamboyant", RandomSource.m_216335_(seed));
            final long bloom = plan.values().stream()
                .filter(s -> s.m_60713_(FuduFlora.PLANTS.get("flamboyant").leaves().get())).count();
            final long plain = plan.values().stream()
                .filter(s -> s.m_60713_(FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get())).count();
            helper.m_246336_(bloom > 0L && plain > 0L && bloom * 1.0 / (bloom + plain) > 0.15
                && bloom * 1.0 / (bloom + plain) < 0.35, "Phoenix canopy is not partially flowering");
        }
        for (Block block : new Block[] { FuduFlora.PLANTS.get("flamboyant").leaves().get(),
            FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get(),
            FuduFlora.PLANTS.get("golden_osmanthus").leaves().get(),
            FuduFlora.FLOWERING_LEAVES.get("golden_osmanthus").get(),
            FuduFlora.FLOWERING_LEAVES.get("silver_osmanthus").get() }) {
            // Each leaf block starts with a boolean property true and an integer property at 1,
            // then gets 100 random ticks with seeds 0-99; it must still be the same block.
            final BlockState state = block.m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true).m_61124_(LeavesBlock.f_54418_, 1);
            level.m_7731_(pos, state, 2);
            for (int tick=0; tick<100; tick++)
                block.m_213898_(level.m_8055_(pos), level, pos, RandomSource.m_216335_(tick));
            helper.m_246336_(level.m_8055_(pos).m_60713_(block), "Tree flower changed on random ticks");
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        helper.m_177412_();
    }

    /// The newer flowers are two-block plants that drop a single item from the
    /// lower half; marigolds are 1.5 blocks high and each has its dye recipe.
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void newFlowersUseTallPlantHalvesHeightAndSingleDrop(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(new BlockPos(2, 210, 2));
        level.m_7731_(pos.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
        for (String id : new String[] { "clivia", "purple_marigold", "white_marigold", "yellow_marigold" }) {
            final Block block = FuduFlora.FLOWERS.get(id).get();
            DoublePlantBlock.m_153173_(level, block.m_49966_(), pos, 3);
            final BlockState lower = level.m_8055_(pos);
            final BlockState upper = level.m_8055_(pos.m_7494_());
            helper.m_246336_(lower.m_60713_(block) && upper.m_60713_(block), "New flower missing half");
            // top is the upper half's shape maximum within its own cell, so 0.5 there means the
            // plant stands 1.5 blocks high.
            final double top = upper.m_60808_(level, pos.m_7494_()).m_83297_(Direction.Axis.Y);
            if (id.endsWith("_marigold"))
                helper.m_246336_(top == 0.5, "Marigold selection is not 1.5 blocks high");
            // Drops are computed without a block entity: the lower half must give exactly one
            // flower item and the upper half nothing.
            final List<ItemStack> drops = Block.m_49869_(lower, level, pos, null);
            final List<ItemStack> topDrops = Block.m_49869_(upper, level, pos.m_7494_(), null);
            helper.m_246336_(drops.size() == 1 && drops.get(0).m_41613_() == 1
                && drops.get(0).m_150930_(block.m_5456_()) && topDrops.isEmpty(),
                "Tall flower duplicates or loses drops");
            final Recipe<?> recipe = level.m_7465_()
                .m_44043_(new ResourceLocation("fudu_flora", id + "_dye")).orElseThrow();
            // Dye colour is orange for clivia, otherwise the text before the first underscore, so
            // purple_marigold maps to purple.
            final String dye = id.equals("clivia") ? "orange" : id.split("_")[0];
            helper.m_246336_(recipe.m_8043_(level.m_9598_())
                .m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", dye + "_dye"))),
                "New flower dye mismatch");
            level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        helper.m_177412_();
    }

    /// Natural spreading must only fill cells the habitat mask allows, the mask
    /// must cover about 35% of cells, and manual planting ignores it.
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void fixedHabitatLeavesClearingsAfterManyGenerationsAndAllowsManualPlanting(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos base = helper.m_177449_(new BlockPos(-100, 230, -150));
        final RuozhuBlock bamboo = (RuozhuBlock) BambooContent.RUOZHU.get();
        int eligible = 0;
        final List<BlockPos> area = new ArrayList<>();
        BlockPos clearing = null;
        // 20x20 = 400 cells, each given a base and a reset cell. Allowed cells are counted and
        // those with (x+z)%3 == 0 get a full four-stalk clump; the last refused cell is kept as
        // clearing.
        for (int x=0; x<20; x++) for (int z=0; z<20; z++) {
            final BlockPos p = base.m_7918_(x, 0, z);
            area.add(p);
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(p.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
            if (RuozhuHabitat.allows(level, p)) {
                eligible++;
                if ((x + z) % 3 == 0)
                    level.m_7731_(p, bamboo.m_49966_().m_61124_(RuozhuBlock.STEMS, 15), 2);
            } else {
                clearing = p;
            }
        }
        // 100 generations: each bamboo cell has its sprouts cleared so every stalk counts as
        // mature, then spreads once. Cells are visited in fixed order, so a clump made early in a
        // generation can spread later in that same generation.
        for (int generation=0; generation<100; generation++) for (BlockPos p : area) {
            final BlockState state = level.m_8055_(p);
            if (!state.m_60713_(bamboo)) continue;
            level.m_7731_(p, state.m_61124_(RuozhuBlock.SPROUTS, 0), 2);
            bamboo.spread(level, p, level.f_46441_);
        }
        int occupied = 0;
        for (BlockPos p : area) if (level.m_8055_(p).m_60713_(bamboo)) {
            occupied++;
            helper.m_246336_(RuozhuHabitat.allows(level, p), "Offspring filled a permanently reserved clearing");
        }
        // eligible must be 101 to 179 of 400 cells, about 25% to 45%, where 35% would be 140;
        // occupied cells may not exceed it.
        helper.m_246336_(eligible > 100 && eligible < 180 && occupied <= eligible,
            "Habitat density is not near 35% or occupied extra cells");
        for (int seed=0; seed<8; seed++) {
            int cells = 0;
            // 128x128 = 16384 coordinates per seed; 5001 to 6499 is about 30.5% to 39.7%, where
            // 35% would be about 5734.
            for (int x=-64; x<64; x++) for (int z=-64; z<64; z++)
                if (RuozhuHabitat.allows(seed, "minecraft:overworld", x, z)) cells++;
            helper.m_246336_(cells > 5000 && cells < 6500, "35% spatial mask failed seed " + seed);
        }
        final FakePlayer player = FakePlayerFactory.getMinecraft(level);
        final ItemStack stack = new ItemStack(BambooContent.SHOOT.get());
        // Manual placement targets the base under clearing and must succeed even though the
        // habitat refuses that cell; it relies on the area having at least one refused cell, since
        // clearing is otherwise null.
        final BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(clearing.m_7495_()), Direction.UP, clearing.m_7495_(), false);
        final BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
        helper.m_246336_(((BlockItem) stack.m_41720_()).m_40576_(context).m_19077_()
            && level.m_8055_(clearing).m_60713_(bamboo), "Manual planting was blocked by natural habitat mask");
        for (BlockPos p : area) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        helper.m_177412_();
    }

    /// Every tree shape must have exactly one wood block at ground level, and
    /// banyan aerial roots must hang from wood at five or more anchors whose
    /// count and positions vary between seeds.
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void ordinaryTreesHaveSingleBasesAndBanyanRootsVaryAlongBranches(GameTestHelper helper) {
        final Set<Integer> counts=new HashSet<>();
        final Set<String> patterns=new HashSet<>();
        // For every plant and seeds 0-4 the TreeShape voxels must hold exactly one wood voxel at y
        // = 0.
        for(var entry:FuduFlora.PLANTS.entrySet()) for(int seed=0;seed<5;seed++){
            final var set=entry.getValue();
            final List<TreeShape.Voxel> voxels=TreeShape.create(entry.getKey(), set.height(), set.radius(), set.shape(), set.shrub(), seed);
            final long base=voxels.stream().filter(v->v.wood()&&v.y()==0).count();
            helper.m_246336_(base==1L,"Ordinary tree still has a thick basal stump: "+entry.getKey());
            if(entry.getKey().equals("banyan")){
                final Set<String> logs=new HashSet<>();
                final Set<String> roots=new HashSet<>();
                // Voxels are keyed as "x,y,z" strings. An anchor is an aerial-root voxel with no
                // root directly above it, the top of a hanging chain, and the voxel above it must
                // be wood; anchors are grouped by x and z.
                for(var v:voxels) if(v.wood()) logs.add(v.x()+","+v.y()+","+v.z());
                else if(v.aerialRoot()) roots.add(v.x()+","+v.y()+","+v.z());
                final Set<String> anchors=new HashSet<>();
                for(var v:voxels) if(v.aerialRoot()&&!roots.contains(v.x()+","+(v.y()+1)+","+v.z())){
                    helper.m_246336_(logs.contains(v.x()+","+(v.y()+1)+","+v.z()),"Random root is not attached to wood");
                    anchors.add(v.x()+","+v.z());
                }
                // Each banyan seed needs at least 5 anchors, and across the five seeds both the
                // anchor count and the position set must take more than one value.
                helper.m_246336_(anchors.size()>=5,"Banyan still has only four roots");
                counts.add(anchors.size());
                patterns.add(anchors.toString());
            }
        }
        helper.m_246336_(counts.size()>1&&patterns.size()>1,"Banyan root count/positions are fixed");
        helper.m_177412_();
    }
}
