/*
 * Checks against a started server that the mod's behaviour shows up through ordinary game actions.
 * Leaves drop litter onto the ground below, nutrient farmland speeds wheat and is used up by a
 * ripe harvest, pandas accept the bamboo items, and bone meal grows reshaped trees while the
 * garden rule is on. Most tests set game rules or blocks through TestWorld, advance the server
 * tick by tick and read back block states or counters. Each test works at its own x range, away
 * from the others.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The mod's mixins, applied at the start, join its ecology, panda and vanilla tree code to the game's own calls. */
class VanillaHooksTest {
    /**
     * A new instance for each test method, as JUnit creates by default.
     */
    private final TestWorld world = new TestWorld();

    /** Every block of a section gets about one random tick each server tick. */
    private void fastRandomTicks() { world.level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(4096, world.server); }

    /**
     * Litter is looked for six blocks below the leaves, just above the grass set seven below, as
     * either the fresh or the dry block of that leaf type.
     */
    private boolean littered(BlockPos leaves, String type) {
        BlockState below = world.state(leaves.m_6625_(6));
        return below.m_60713_(LeafLitterContent.TYPES.get(type).fresh().get()) || below.m_60713_(LeafLitterContent.TYPES.get(type).dry().get());
    }

    /** Oak leaves a player placed, and the garden's own leaves, drop their litter on the ground below. */
    @Test
    void leavesDropLitterOnTheGroundBelow() {
        // The random tick speed rule is set to 4096, as many as the blocks in a 16 by 16 by 16
        // section.
        fastRandomTicks();
        BlockPos oak = new BlockPos(300, 70, 0), ginkgo = new BlockPos(310, 70, 0);
        // Both leaf blocks get the same property set, so only their type differs.
        world.set(oak, Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true));
        world.set(ginkgo, FuduFlora.PLANTS.get("ginkgo").leaves().get().m_49966_().m_61124_(LeavesBlock.f_54419_, true));
        for (BlockPos leaves : List.of(oak, ginkgo)) world.set(leaves.m_6625_(7), Blocks.f_50440_.m_49966_());
        // Up to 400 ticks, stopping as soon as both leaves have littered.
        for (int i = 0; i < 400 && !(littered(oak, "oak") && littered(ginkgo, "ginkgo")); i++) world.tick(1);
        assertTrue(littered(oak, "oak") && littered(ginkgo, "ginkgo"), world.state(oak.m_6625_(6)) + ", " + world.state(ginkgo.m_6625_(6)));
    }

    /** Wheat on nutrient farmland grows about twice as fast as on plain farmland. */
    @Test
    void cropsOnNutrientFarmlandGrowAboutTwiceAsFast() {
        fastRandomTicks();
        CropBlock wheat = (CropBlock) Blocks.f_50092_;
        BlockPos[] crops = {new BlockPos(320, 64, 0), new BlockPos(324, 64, 0)};
        // Index 0 is plain farmland at moisture 7; index 1 is the nutrient farmland.
        BlockState[] soils = {Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7), LeafLitterContent.FARMLAND.get().m_49966_()};
        int[] steps = new int[2];
        for (int tick = 0; tick < 400; tick++) {
            int[] before = new int[2];
            for (int i = 0; i < 2; i++) {
                // The crop is replanted at age 0 with its soil reset, at the start and whenever it
                // reports itself ripe, so growth keeps being counted for all 400 ticks.
                if (tick == 0 || wheat.m_52307_(world.state(crops[i]))) {
                    world.set(crops[i], wheat.m_52289_(0));
                    world.set(crops[i].m_7495_(), soils[i]);
                }
                before[i] = world.state(crops[i]).m_61143_(CropBlock.f_52244_);
            }
            world.tick(1);
            // Only the age gained during this tick is added, so a replant never counts as lost
            // growth.
            for (int i = 0; i < 2; i++) steps[i] += world.state(crops[i]).m_61143_(CropBlock.f_52244_) - before[i];
        }
        // Plain must gain more than 40 steps, and nutrient more than 1.5 times plain using integer
        // division: plain 50 needs nutrient of at least 76.
        assertTrue(steps[0] > 40 && steps[1] > steps[0] * 3 / 2, "plain " + steps[0] + ", nutrient " + steps[1]);
    }

    /** Breaking a ripe crop uses up nutrient farmland; breaking an unripe one does not. */
    @Test
    void breakingARipeCropUsesUpNutrientFarmland() {
        BlockPos ripe = new BlockPos(340, 64, 0), young = new BlockPos(344, 64, 0);
        for (BlockPos crop : List.of(ripe, young)) world.set(crop.m_7495_(), LeafLitterContent.FARMLAND.get().m_49966_());
        // Age 7 for the ripe crop and age 3 for the young one.
        world.set(ripe, ((CropBlock) Blocks.f_50092_).m_52289_(7));
        world.set(young, ((CropBlock) Blocks.f_50092_).m_52289_(3));
        world.breakBlock(ripe);
        world.breakBlock(young);
        BlockState soil = world.state(ripe.m_7495_());
        // A ripe harvest turns nutrient farmland into plain farmland at moisture 7.
        assertTrue(soil.m_60713_(Blocks.f_50093_) && soil.m_61143_(FarmBlock.f_53243_) == 7, "plain wet farmland: " + soil);
        assertTrue(world.state(young.m_7495_()).m_60713_(LeafLitterContent.FARMLAND.get()), "an unripe crop leaves the soil fertile");
    }

    /** A panda takes bamboo nodes and ruozhu shoots as it takes bamboo, and follows a player who holds them. */
    @Test
    void pandasTakeNodesAndShootsAndFollowThem() {
        Panda panda = EntityType.f_20507_.m_20615_(world.level), baby = EntityType.f_20507_.m_20615_(world.level);
        panda.m_6034_(3.5, 64, 0.5);
        baby.m_6034_(-3.5, 64, 0.5);
        // The cub starts at age -24000; feeding it must raise that number.
        baby.m_146762_(-24000);
        world.level.m_7967_(panda);
        world.level.m_7967_(baby);
        ItemStack nodes = new ItemStack(BambooContent.NODE.get(), 2), shoots = new ItemStack(BambooContent.SHOOT.get(), 2);
        world.player.m_21008_(InteractionHand.MAIN_HAND, nodes);
        world.player.interactOn(panda, InteractionHand.MAIN_HAND);
        // A node puts the adult in love mode and uses up one of the two.
        assertTrue(panda.m_27593_() && nodes.m_41613_() == 1, "a node is breeding food");
        world.player.m_21008_(InteractionHand.MAIN_HAND, shoots);
        world.player.interactOn(baby, InteractionHand.MAIN_HAND);
        assertTrue(baby.m_146764_() > -24000 && shoots.m_41613_() == 1, "a shoot feeds a cub");
        // A stone floor from x -8 to 8 lets the cub, standing at x -3.5, walk toward the player.
        for (int x = -8; x <= 8; x++) for (int z = -2; z <= 2; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        double away = baby.m_20280_(world.player);
        // After 20 ticks the cub must have closed in by more than 2 on the distance measured
        // before.
        world.tick(20);
        assertTrue(baby.m_20280_(world.player) < away - 2, "the cub follows the shoots");
        assertFalse(panda.m_6898_(new ItemStack(Items.f_42526_)), "other food stays refused");
    }

    private BlockPos plot(int x) {
        BlockPos base = new BlockPos(x, 64, 0);
        // Grass in a 17 by 17 square one block below base.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) world.set(base.m_7918_(dx, -1, dz), Blocks.f_50440_.m_49966_());
        return base;
    }

    /** Bone meal grows oak and birch saplings into the garden's shape while the rule is on, and into the plain vanilla tree with it off. */
    @Test
    void boneMealGrowsVanillaSaplingsInTheGardenShapeOnlyWhileTheRuleIsOn() {
        // x grows by 40 before each of the four plots, so the trees grow at 440, 480, 520 and 560.
        int x = 400;
        for (boolean rule : new boolean[] {true, false}) for (Block sapling : List.of(Blocks.f_50746_, Blocks.f_50748_)) {
            world.level.m_46469_().m_46170_(GardenRules.TREES).m_46246_(rule, world.server);
            BlockPos pos = plot(x += 40);
            world.set(pos, sapling.m_49966_());
            // The counter is read before growth, so the check below sees only this tree's effect.
            int reshaped = VanillaTrees.SAPLINGS.get();
            // At most 50 bone meal uses, stopping once the sapling block is gone.
            for (int i = 0; i < 50 && world.state(pos).m_60713_(sapling); i++) world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
            int beside = 0, leaves = 0;
            for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-8, 0, -8), pos.m_7918_(8, 20, 8))) {
                BlockState state = world.state(p);
                // Counts logs outside the trunk's own column; only the garden's shape has any.
                if (state.m_204336_(BlockTags.f_13106_) && (p.m_123341_() != pos.m_123341_() || p.m_123343_() != pos.m_123343_())) beside++;
                // Counts leaves with a distance below 7 and the flag cleared that was set on the
                // placed leaves in the litter test.
                if (state.m_60734_() instanceof LeavesBlock && state.m_61143_(LeavesBlock.f_54418_) < 7 && !state.m_61143_(LeavesBlock.f_54419_)) leaves++;
            }
            assertTrue(world.state(pos).m_204336_(BlockTags.f_13106_) && leaves > 10, sapling + " grew a tree: " + leaves + " leaves");
            assertEquals(rule, beside > 0, "branches beside the trunk only in the garden's shape: " + beside);
            // The counter rises by exactly one with the rule on and stays the same with it off.
            assertEquals(rule ? reshaped + 1 : reshaped, VanillaTrees.SAPLINGS.get());
        }
    }
}
