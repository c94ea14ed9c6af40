/*
 * Checks the garden's randomized block behaviour and its game rules in a TestWorld. Random ticks
 * are driven with fixed-seed RandomSource objects and capped loops, so results repeat from run to
 * run and a loop that never succeeds still ends. The tests cover leaf litter drying, turning the
 * grass below into nutrient dirt and rotting away, piling up to four, nutrient dirt regrowing
 * grass or being tilled, bone meal sowing short flowers on grass, and the game rules' defaults,
 * command bounds and clamping on load.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PinkPetalsBlock;
import org.junit.jupiter.api.Test;

/** Leaf litter, nutrient soil, grass bone meal and the garden game rules. */
class LitterAndRulesTest {
    private final TestWorld world = new TestWorld();

    /**
     * The state is read again on every pass because the block can change type, as when fresh
     * litter dries, and the next tick must run the new block's logic. It stops early when done is
     * true and otherwise runs all 5000 ticks.
     */
    private void randomTicksUntil(BlockPos pos, java.util.function.BooleanSupplier done) {
        RandomSource random = RandomSource.m_216335_(5);
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) world.state(pos).m_222972_(world.level, pos, random);
    }

    @Test
    void litterDriesEnrichesTheDirtBelowAndRotsAway() {
        BlockPos soil = new BlockPos(0, 63, 0);
        world.set(soil, Blocks.f_50440_.m_49966_());
        var pair = LeafLitterContent.TYPES.get("ginkgo");
        world.set(soil.m_7494_(), pair.fresh().get().m_49966_());
        // Each phase has its own loop. The second still ticks the litter, not the soil, until the
        // block below becomes DIRT, so the litter is what converts the ground.
        randomTicksUntil(soil.m_7494_(), () -> world.state(soil.m_7494_()).m_60713_(pair.dry().get()));
        assertTrue(world.state(soil.m_7494_()).m_60713_(pair.dry().get()), "fresh litter dries");
        randomTicksUntil(soil.m_7494_(), () -> world.state(soil).m_60713_(LeafLitterContent.DIRT.get()));
        assertTrue(world.state(soil).m_60713_(LeafLitterContent.DIRT.get()), "dry litter turns the grass into nutrient dirt");
        randomTicksUntil(soil.m_7494_(), () -> world.state(soil.m_7494_()).m_60795_());
        assertTrue(world.state(soil.m_7494_()).m_60795_(), "and then is gone");
    }

    @Test
    void litterPilesUpToFourAndRefusesBoneMeal() {
        BlockPos soil = new BlockPos(0, 63, 20);
        // Stone underneath, so only placement stacking is tested and no soil change.
        world.set(soil, Blocks.f_50069_.m_49966_());
        Block fresh = LeafLitterContent.TYPES.get("plane").fresh().get();
        ItemStack litter = new ItemStack(fresh, 6);
        world.rightClick(litter, soil, Direction.UP);
        // Five clicks in all (one on the stone, four on the pile); the pile stops at 4 and 6 - 4 =
        // 2 items remain, so one click took nothing.
        for (int i = 0; i < 4; i++) world.rightClick(litter, soil.m_7494_(), Direction.UP);
        assertEquals(4, world.state(soil.m_7494_()).m_61143_(PinkPetalsBlock.f_271373_));
        assertEquals(2, litter.m_41613_(), "a pile of four takes no more");
        int amount = world.state(soil.m_7494_()).m_61143_(PinkPetalsBlock.f_271373_);
        // The same amount before and after shows bone meal leaves the pile unchanged.
        world.rightClick(new ItemStack(Items.f_42499_), soil.m_7494_(), Direction.UP);
        assertEquals(amount, world.state(soil.m_7494_()).m_61143_(PinkPetalsBlock.f_271373_), "bone meal does nothing to litter");
    }

    @Test
    void nutrientDirtRegrowsGrassInTheLightAndTillsToNutrientFarmland() {
        BlockPos dirt = new BlockPos(0, 63, 40);
        world.set(dirt, LeafLitterContent.DIRT.get().m_49966_());
        randomTicksUntil(dirt, () -> world.state(dirt).m_60713_(Blocks.f_50440_));
        assertTrue(world.state(dirt).m_60713_(Blocks.f_50440_), "uncovered nutrient dirt grows grass again");
        BlockPos covered = new BlockPos(4, 63, 40);
        world.set(covered, LeafLitterContent.DIRT.get().m_49966_());
        world.set(covered.m_7494_(), Blocks.f_50069_.m_49966_());
        // A condition that is never true makes this run all 5000 ticks, the full chance to regrow.
        randomTicksUntil(covered, () -> false);
        assertTrue(world.state(covered).m_60713_(LeafLitterContent.DIRT.get()), "covered nutrient dirt does not");
        BlockPos tilled = new BlockPos(8, 63, 40);
        world.set(tilled, LeafLitterContent.DIRT.get().m_49966_());
        // The hoe (Items.f_42387_) on the top face gives nutrient farmland; the FarmBlock property
        // read below is 7.
        world.rightClick(new ItemStack(Items.f_42387_), tilled, Direction.UP);
        assertTrue(world.state(tilled).m_60713_(LeafLitterContent.FARMLAND.get()), "a hoe tills it into nutrient farmland");
        assertEquals(7, world.state(tilled).m_61143_(net.minecraft.world.level.block.FarmBlock.f_53243_));
    }

    @Test
    void boneMealOnGrassSowsShortGardenFlowers() {
        BlockPos center = new BlockPos(0, 63, 60);
        // 9 by 9 grass so that every cell in the 7 by 7 area scanned has grass under it.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) world.set(center.m_7918_(x, 0, z), Blocks.f_50440_.m_49966_());
        boolean sown = false;
        // Sowing is a chance, so up to 30 tries. Before each try the cell above the centre is
        // cleared again so bone meal can act on the grass; what earlier tries grew stays.
        for (int i = 0; i < 30 && !sown; i++) {
            world.set(center.m_7494_(), Blocks.f_50016_.m_49966_());
            world.rightClick(new ItemStack(Items.f_42499_), center, Direction.UP);
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
                for (String flower : GardenPlantHabitats.SHORT_FLOWERS)
                    sown |= world.state(center.m_7918_(x, 1, z)).m_60713_(FuduFlora.FLOWERS.get(flower).get());
        }
        assertTrue(sown, "grass bone meal sometimes sows a short garden flower nearby");
    }

    @Test
    void gameRulesExistWithDefaultsAndKeepTheirBounds() throws CommandSyntaxException {
        // A new GameRules object holds the defaults: TREES true, LEAVES and WITHER 80.
        GameRules fresh = new GameRules();
        assertTrue(fresh.m_46207_(GardenRules.TREES));
        assertEquals(80, fresh.m_46215_(GardenRules.LEAVES));
        assertEquals(80, fresh.m_46215_(GardenRules.WITHER));
        CommandDispatcher<CommandSourceStack> dispatcher = world.server.m_129892_().m_82094_();
        // The source is given permission level 4 so the gamerule command can run.
        CommandSourceStack source = world.server.m_129893_().m_81325_(4).m_81324_();
        dispatcher.execute("gamerule fuduLeafWitherSpeed 0", source);
        assertEquals(0, world.level.m_46469_().m_46215_(GardenRules.WITHER));
        RandomSource random = RandomSource.m_216335_(1);
        boolean any = false;
        // At speed 0, none of 1000 draws with the same seeded random returns true.
        for (int i = 0; i < 1000; i++) any |= GardenRules.chance(world.level, GardenRules.WITHER, random, 1, false);
        assertFalse(any, "speed 0 turns the effect off");
        dispatcher.execute("gamerule fuduLeafWitherSpeed 100", source);
        // At speed 100 the loop stops as soon as one draw succeeds, with at most 1000 draws.
        for (int i = 0; i < 1000 && !any; i++) any |= GardenRules.chance(world.level, GardenRules.WITHER, random, 8, false);
        assertTrue(any, "chance reads the value set");
        // 101 is above the rule's bound, so the command fails when parsed and no value is set.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("gamerule fuduLeafWitherSpeed 101", source));
        CompoundTag saved = new CompoundTag();
        // Saved values are strings, as in the game rules tag, so both an out-of-range number and
        // text that is not a number can be written.
        saved.m_128359_("fuduLeafFallSpeed", "150");
        saved.m_128359_("fuduLeafWitherSpeed", "abc");
        GameRules loaded = new GameRules(new Dynamic<>(NbtOps.f_128958_, saved));
        assertEquals(100, loaded.m_46215_(GardenRules.LEAVES), "stored values are clamped to 100");
        assertEquals(80, loaded.m_46215_(GardenRules.WITHER), "text that does not parse falls back to 80");
    }
}
