/*
 * Places, breaks, blooms and grows flowers, pots, climbing vines and trellises through the
 * player's clicks and direct random ticks in a TestWorld. Each test works in its own x/z area (z
 * 0, 20, 40 and so on) on ground made by ground(), and with JUnit's default per-method instances
 * every test also gets a new world field. Growth that depends on chance is driven by calling the
 * random tick with a fixed RandomSource seed inside loops capped at 200 or 400 iterations, so a
 * run gives the same result every time and cannot loop forever. Bloom and drape results are read
 * back from block state properties such as FACE, REACH and BLOOM.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Display flowers, pots, climbing plants and trellises, played through the stand-in level. */
class FlowersAndClimbersTest {
    private final TestWorld world = new TestWorld();

    /**
     * Sets a block at y 63 that the flowers accept as soil and returns it; plants go on its top
     * face, one block above.
     */
    private BlockPos ground(int x, int z) {
        BlockPos pos = new BlockPos(x, 63, z);
        world.set(pos, Blocks.f_50440_.m_49966_());
        return pos;
    }

    private ItemStack item(Block block) { return new ItemStack(block.m_5456_()); }

    @Test
    void flowersPlaceAsOneOrTwoBlocksAndBreakWithoutSupport() {
        BlockPos lily = ground(0, 0);
        // Clicking the top face of the ground puts the single-block lily directly above it.
        world.rightClick(item(FuduFlora.FLOWERS.get("peace_lily").get()), lily, Direction.UP);
        assertTrue(world.state(lily.m_7494_()).m_60713_(FuduFlora.FLOWERS.get("peace_lily").get()));
        BlockPos marigold = ground(4, 0);
        Block tall = FuduFlora.FLOWERS.get("yellow_marigold").get();
        world.rightClick(item(tall), marigold, Direction.UP);
        // A tall flower fills two blocks: LOWER just above the ground and UPPER two above.
        assertEquals(DoubleBlockHalf.LOWER, world.state(marigold.m_7494_()).m_61143_(DoublePlantBlock.f_52858_));
        assertEquals(DoubleBlockHalf.UPPER, world.state(marigold.m_6630_(2)).m_61143_(DoublePlantBlock.f_52858_));
        // The upper half's outline tops out at 0.5 or less, half a block.
        assertTrue(world.state(marigold.m_6630_(2)).m_60808_(world.level, marigold.m_6630_(2)).m_83215_().f_82292_ <= 0.5, "the upper half has the short outline");
        // Clearing the upper half also removes the lower one, since each half needs its partner.
        world.set(marigold.m_6630_(2), Blocks.f_50016_.m_49966_());
        assertTrue(world.state(marigold.m_7494_()).m_60795_(), "a half without its partner breaks");
        // Swapping the soil for stone removes the flower above it.
        world.set(lily, Blocks.f_50069_.m_49966_());
        assertTrue(world.state(lily.m_7494_()).m_60795_(), "a flower without soil breaks");
    }

    @Test
    void boneMealReBloomsAndCopiesFlowers() {
        BlockPos single = ground(0, 20);
        // Sets the non-flowering cyclamen directly, so the first bone meal has something to make
        // bloom.
        world.set(single.m_7494_(), FuduFlora.NONFLOWERING_FLOWERS.get("cyclamen").get().m_49966_());
        world.rightClick(new ItemStack(Items.f_42499_), single.m_7494_(), Direction.UP);
        assertTrue(world.state(single.m_7494_()).m_60713_(FuduFlora.FLOWERS.get("cyclamen").get()), "a plain cyclamen blooms");
        world.rightClick(new ItemStack(Items.f_42499_), single.m_7494_(), Direction.UP);
        // On a flower already in bloom, bone meal drops exactly one item within a block of it
        // instead of changing its state.
        assertEquals(1, world.level.m_45976_(ItemEntity.class, new AABB(single.m_7494_()).m_82400_(1)).size(), "a flowering one drops a copy");
        BlockPos tall = ground(4, 20);
        // Both halves of the non-flowering daylily are placed at once; the bone meal then targets
        // the upper half.
        DoublePlantBlock.m_153173_(world.level, FuduFlora.NONFLOWERING_FLOWERS.get("daylily").get().m_49966_(), tall.m_7494_(), 3);
        world.rightClick(new ItemStack(Items.f_42499_), tall.m_6630_(2), Direction.UP);
        assertTrue(world.state(tall.m_7494_()).m_60713_(FuduFlora.FLOWERS.get("daylily").get()) && world.state(tall.m_6630_(2)).m_60713_(FuduFlora.FLOWERS.get("daylily").get()),
            "both halves of a tall flower bloom together");
    }

    @Test
    void everyPlantGoesIntoAPotAndPotsTakeBoneMeal() {
        BlockPos pot = ground(0, 40).m_7494_();
        // The pot is reset to an empty pot each time, and the plant is read back from each potted
        // block, so every POTTED entry is checked with its own plant.
        for (var entry : FuduFlora.POTTED.entrySet()) {
            world.set(pot, Blocks.f_50276_.m_49966_());
            Block plant = ((net.minecraft.world.level.block.FlowerPotBlock) entry.getValue().get()).m_53560_();
            world.rightClick(item(plant), pot, Direction.UP);
            assertTrue(world.state(pot).m_60713_(entry.getValue().get()), entry.getKey());
        }
        world.set(pot, FuduFlora.POTTED.get("clivia_nonflowering").get().m_49966_());
        // The flag is set only for the bone-meal click and cleared after it, so the potted test
        // runs with it on.
        world.player.m_20260_(true);
        world.rightClick(new ItemStack(Items.f_42499_), pot, Direction.UP);
        world.player.m_20260_(false);
        assertTrue(world.state(pot).m_60713_(FuduFlora.POTTED.get("clivia").get()), "bone meal makes a potted flower bloom");
    }

    @Test
    void climbersGrowOnFloorWallAndCeilingAndNeedSupport() {
        Block wisteria = GardenExpansion.VINES.get("wisteria").get();
        BlockPos floor = ground(0, 60);
        world.rightClick(item(wisteria), floor, Direction.UP);
        // Clicking a floor top gives a FLOOR vine.
        assertEquals(AttachFace.FLOOR, world.state(floor.m_7494_()).m_61143_(ClimbingGardenBlock.FACE));
        BlockPos wall = new BlockPos(10, 70, 60);
        world.set(wall, Blocks.f_50069_.m_49966_());
        world.rightClick(item(wisteria), wall, Direction.EAST);
        BlockState onWall = world.state(wall.m_122029_());
        // A vine put on the east face of a wall gets FACE WALL and FACING WEST.
        assertTrue(onWall.m_61143_(ClimbingGardenBlock.FACE) == AttachFace.WALL && onWall.m_61143_(ClimbingGardenBlock.FACING) == Direction.WEST);
        world.rightClick(item(wisteria), wall, Direction.DOWN);
        // Clicking the underside gives a CEILING vine below the block.
        assertEquals(AttachFace.CEILING, world.state(wall.m_7495_()).m_61143_(ClimbingGardenBlock.FACE));
        world.rightClick(item(wisteria), new BlockPos(20, 80, 60), Direction.UP);
        // A click at 20, 80, 60 with no block to hold the vine places nothing above it.
        assertTrue(world.state(new BlockPos(20, 81, 60)).m_60795_(), "no vine without support");
        world.set(wall, Blocks.f_50016_.m_49966_());
        // Removing the wall removes both vines attached to it.
        assertTrue(world.state(wall.m_122029_()).m_60795_() && world.state(wall.m_7495_()).m_60795_(), "vines fall with their support");
    }

    @Test
    void climbersBloomAndClimbByRandomTicks() {
        Block rose = GardenExpansion.VINES.get("climbing_rose").get();
        BlockPos wall = new BlockPos(0, 70, 80);
        // A four-high column of stone gives the vine a wall to climb.
        for (int y = 0; y < 4; y++) world.set(wall.m_6630_(y), Blocks.f_50069_.m_49966_());
        world.rightClick(item(rose), wall, Direction.EAST);
        BlockPos vine = wall.m_122029_();
        RandomSource random = RandomSource.m_216335_(11);
        // Random ticks continue until a new vine block appears above, at most 400 of them.
        for (int i = 0; i < 400 && !world.state(vine.m_7494_()).m_60713_(rose); i++) world.state(vine).m_222972_(world.level, vine, random);
        assertTrue(world.state(vine.m_7494_()).m_60713_(rose), "the vine climbs its wall");
        // The grown block one above the start has REACH 1, one step from its root.
        assertEquals(1, world.state(vine.m_7494_()).m_61143_(ClimbingGardenBlock.REACH));
        boolean bloomed = false;
        for (int i = 0; i < 400 && !bloomed; i++) {
            world.state(vine).m_222972_(world.level, vine, random);
            bloomed = world.state(vine).m_61143_(ClimbingGardenBlock.BLOOM);
        }
        assertTrue(bloomed, "lit vines come into bloom");
        BlockPos dark = new BlockPos(0, 70, 90);
        world.set(dark, Blocks.f_50069_.m_49966_());
        world.rightClick(item(rose), dark, Direction.EAST);
        world.set(dark.m_122029_().m_6630_(3), Blocks.f_50069_.m_49966_());
        // Stone directly above the vine and two further up keeps it dark, so 200 random ticks
        // bring no bloom.
        world.set(dark.m_122029_().m_6630_(1), Blocks.f_50069_.m_49966_());
        for (int i = 0; i < 200; i++) world.state(dark.m_122029_()).m_222972_(world.level, dark.m_122029_(), random);
        assertFalse(world.state(dark.m_122029_()).m_61143_(ClimbingGardenBlock.BLOOM), "no bloom below light 7");
    }

    @Test
    void boneMealBloomsFirstThenFeedsTheFarthestTip() {
        Block trumpet = GardenExpansion.VINES.get("trumpet_vine").get();
        BlockPos wall = new BlockPos(0, 70, 100);
        for (int y = 0; y < 6; y++) world.set(wall.m_6630_(y), Blocks.f_50069_.m_49966_());
        world.rightClick(item(trumpet), wall, Direction.EAST);
        BlockPos vine = wall.m_122029_();
        // The first bone meal only sets BLOOM and adds no block above.
        world.rightClick(new ItemStack(Items.f_42499_), vine, Direction.UP);
        assertTrue(world.state(vine).m_61143_(ClimbingGardenBlock.BLOOM) && world.state(vine.m_7494_()).m_60795_(), "the first bone meal only blooms it");
        world.rightClick(new ItemStack(Items.f_42499_), vine, Direction.UP);
        world.rightClick(new ItemStack(Items.f_42499_), vine, Direction.UP);
        assertTrue(world.state(vine.m_6630_(2)).m_60713_(trumpet), "later bone meal grows the tip of the vine");
        // After two more bone meals the tip stands two above the root with REACH 2.
        assertEquals(2, world.state(vine.m_6630_(2)).m_61143_(ClimbingGardenBlock.REACH));
    }

    @Test
    void aBloomingCeilingWisteriaDrapesFlowersOnARandomTickWithinTheTrellisLimit() {
        Block wisteria = GardenExpansion.VINES.get("wisteria").get();
        BlockPos glass = new BlockPos(0, 80, 140);
        world.set(glass, Blocks.f_50058_.m_49966_());
        world.rightClick(item(wisteria), glass, Direction.DOWN);
        BlockPos vine = glass.m_7495_();
        // BLOOM is set directly, so a single random tick with seed 1 is enough to make the drape.
        world.set(vine, world.state(vine).m_61124_(ClimbingGardenBlock.BLOOM, true));
        assertTrue(world.state(vine.m_7495_()).m_60795_());
        world.state(vine).m_222972_(world.level, vine, RandomSource.m_216335_(1));
        assertTrue(world.state(vine.m_7495_()).m_60713_(GardenExpansion.WISTERIA_HANGING.get()), "the blooming vine drapes flowers");
        // Clearing BLOOM also removes the drape below.
        world.set(vine, world.state(vine).m_61124_(ClimbingGardenBlock.BLOOM, false));
        assertTrue(world.state(vine.m_7495_()).m_60795_(), "the drape goes with its bloom");
        // Under a trellis roof the drape is one more hanging block, so a chain at its limit gets none.
        ClimbingGardenBlock block = (ClimbingGardenBlock) wisteria;
        BlockPos top = new BlockPos(8, 80, 140);
        world.set(top.m_7494_(), GardenExpansion.FRAMES.get("wood_trellis_roof").get().m_49966_());
        // The chain is built hanging down from top, and tip is its last block at top minus (limit
        // - 1), so the chain is exactly at its limit.
        int limit = block.trellisHangingLimit(top);
        for (int y = 0; y < limit; y++) block.hang(world.level, top.m_6625_(y), y, true);
        BlockPos tip = top.m_6625_(limit - 1);
        world.state(tip).m_222972_(world.level, tip, RandomSource.m_216335_(1));
        assertTrue(world.state(tip.m_7495_()).m_60795_(), "no drape beyond the hanging limit");
    }

    @Test
    void trellisTakesAVineItemAndRoofsDrapeWisteria() {
        Block post = GardenExpansion.FRAMES.get("wood_trellis_post").get();
        Block roof = GardenExpansion.FRAMES.get("wood_trellis_roof").get();
        BlockPos base = ground(0, 120).m_7494_();
        world.set(base, post.m_49966_());
        world.set(base.m_7494_(), post.m_49966_());
        ItemStack vines = item(GardenExpansion.VINES.get("wisteria").get());
        vines.setCount(2);
        // Clicking a post with a stack of 2 plants the frame and uses one item, leaving 1.
        world.rightClick(vines, base, Direction.NORTH);
        assertTrue(TrellisVines.matches(world.state(base), "wisteria") && vines.m_41613_() == 1, "the frame takes the plant and one item");
        // A second plant on the planted post is refused, and the frame keeps wisteria.
        world.rightClick(new ItemStack(GardenExpansion.VINES.get("climbing_rose").get()), base, Direction.NORTH);
        assertTrue(TrellisVines.matches(world.state(base), "wisteria"), "a planted frame keeps its plant");
        RandomSource random = RandomSource.m_216335_(3);
        // Random ticks with seed 3 continue until the upper post is planted, at most 400 of them.
        for (int i = 0; i < 400 && !TrellisVines.planted(world.state(base.m_7494_())); i++) world.state(base).m_222972_(world.level, base, random);
        assertTrue(TrellisVines.matches(world.state(base.m_7494_()), "wisteria"), "the plant climbs from post to post");
        BlockPos roofPos = base.m_7494_().m_122029_();
        world.set(roofPos, roof.m_49966_());
        // Attaching wisteria to the roof with true, then calling flowers, must hang
        // WISTERIA_HANGING below the roof.
        TrellisVines.attach(world.level, roofPos, "wisteria", 1, true);
        TrellisVines.flowers(world.level, roofPos, world.state(roofPos));
        assertTrue(world.state(roofPos.m_7495_()).m_60713_(GardenExpansion.WISTERIA_HANGING.get()), "a blooming wisteria roof drapes flowers");
        // Resetting the roof to its plain state and waiting 2 ticks removes the drape below.
        world.set(roofPos, roof.m_49966_());
        world.tick(2);
        assertTrue(world.state(roofPos.m_7495_()).m_60795_(), "the drape goes with its bloom");
    }
}
