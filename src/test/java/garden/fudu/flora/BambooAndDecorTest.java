/*
 * Drives bamboo, armour, door, gate and vase behaviour through a TestWorld, using right clicks,
 * block breaks, random ticks and damage events posted to the Forge bus. Results are read back from
 * block state properties, block entities, dropped item entities and the counts of the stacks that
 * were used. The helper soil gives each test a planting spot on its own column. The helper drops
 * gathers the items lying around a position.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** Ruozhu bamboo and its armour, doors and gates, and vases, played through the stand-in level. */
class BambooAndDecorTest {
    /**
     * JUnit builds a new instance of the class for each test method by default, so every test
     * starts from its own TestWorld.
     */
    private final TestWorld world = new TestWorld();

    /**
     * Sets the block at y 63 and returns the cell above it at y 64; callers that need to click the
     * ground itself step back down from the returned position.
     */
    private BlockPos soil(int x, int z) {
        BlockPos pos = new BlockPos(x, 63, z);
        world.set(pos, Blocks.f_50493_.m_49966_());
        return pos.m_7494_();
    }

    /**
     * Counts item entities within 2 blocks of pos, so drops that scatter a little are still found;
     * around x 0 the box spans x -2 to 3.
     */
    private List<ItemEntity> drops(BlockPos pos) { return world.level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2)); }

    @Test
    void shootsGoIntoFreeQuartersOfOneBlock() {
        BlockPos pos = soil(0, 0);
        ItemStack shoots = new ItemStack(BambooContent.SHOOT.get(), 5);
        // The first click hits the soil's top face and the rest hit the clump, always with the
        // same stack of 5, so its remaining count shows how many shoots were taken.
        for (int i = 0; i < 5; i++) world.rightClick(shoots, i == 0 ? pos.m_7495_() : pos, Direction.UP);
        BlockState clump = world.state(pos);
        // STEMS and SPROUTS are four-bit masks, one bit per quarter, so 15 means all four bits are
        // set.
        assertEquals(15, clump.m_61143_(RuozhuBlock.STEMS), "four shoots fill the four quarters");
        assertEquals(15, clump.m_61143_(RuozhuBlock.SPROUTS));
        // Five clicks with a stack of five leave 1: four shoots went in and the fifth was refused.
        assertEquals(1, shoots.m_41613_(), "a full block takes no fifth shoot");
        assertTrue(world.level.m_7702_(pos) instanceof RuozhuRoot, "the base keeps a root");
    }

    @Test
    void clumpsGrowSpreadAndTakeBoneMeal() {
        BlockPos pos = soil(0, 20);
        // A single shoot leaves one sprout bit; the next assertion expects the first bone meal to
        // clear SPROUTS to 0 rather than grow the stem.
        world.rightClick(new ItemStack(BambooContent.SHOOT.get()), pos.m_7495_(), Direction.UP);
        world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        assertEquals(0, world.state(pos).m_61143_(RuozhuBlock.SPROUTS), "bone meal first promotes the sprout");
        // After three more bone meals the stem must reach three blocks above the base, so each
        // bone meal adds one block.
        for (int i = 0; i < 3; i++) world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        assertTrue(world.state(pos.m_6630_(3)).m_60713_(BambooContent.RUOZHU.get()), "then each bone meal extends the stem");
        // Soil goes under all 24 other cells of the 5 by 5 square around the base, so a new shoot
        // has ground in any direction.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) if (x != 0 || z != 0) world.set(pos.m_7918_(x, -1, z), Blocks.f_50493_.m_49966_());
        // A fixed seed makes the tick sequence the same on every run, so the loop either spreads
        // at the same tick each time or never does.
        RandomSource random = RandomSource.m_216335_(4);
        // The number of grown stem quarters before ticking; any later count above it means a new
        // shoot inside the same block.
        int before = Integer.bitCount(world.state(pos).m_61143_(RuozhuBlock.STEMS));
        boolean spread = false;
        // Up to 2000 random ticks on the base, stopping at the first sign of spread.
        for (int i = 0; i < 2000 && !spread; i++) {
            world.state(pos).m_222972_(world.level, pos, random);
            spread = Integer.bitCount(world.state(pos).m_61143_(RuozhuBlock.STEMS)) > before;
            // A new bamboo block on any of the four horizontal neighbours also counts as spread.
            for (Direction side : Direction.Plane.HORIZONTAL) spread |= world.state(pos.m_121945_(side)).m_60713_(BambooContent.RUOZHU.get());
        }
        assertTrue(spread, "random ticks at the base send out new shoots");
    }

    @Test
    void harvestDropsNodesAndShootsAndSproutsPrick() {
        BlockPos pos = soil(0, 40);
        ItemStack shoots = new ItemStack(BambooContent.SHOOT.get(), 2);
        world.rightClick(shoots, pos.m_7495_(), Direction.UP);
        world.rightClick(shoots, pos, Direction.UP);
        // The assertions below expect one grown stem and one sprout after this single bone meal on
        // two shoots.
        world.rightClick(new ItemStack(Items.f_42499_), pos, Direction.UP);
        world.player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_42387_));
        world.breakBlock(pos);
        List<ItemEntity> drops = drops(pos);
        // Counts are summed over every matching drop entity, since one item may land as several
        // entities.
        assertEquals(1, drops.stream().filter(e -> e.m_32055_().m_150930_(BambooContent.SHOOT.get())).mapToInt(e -> e.m_32055_().m_41613_()).sum(), "a hoe gives back the sprout");
        assertEquals(1, drops.stream().filter(e -> e.m_32055_().m_150930_(BambooContent.NODE.get())).mapToInt(e -> e.m_32055_().m_41613_()).sum(), "and a node per grown stem");
        // At x 4 this clump lies outside the box drops(pos) searches, which ends at x 3.
        BlockPos pricky = soil(4, 40);
        world.rightClick(new ItemStack(BambooContent.SHOOT.get()), pricky.m_7495_(), Direction.UP);
        world.player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        float health = world.player.m_21223_();
        world.player.f_8941_.startDestroyBlock(pricky);
        // Two destroy starts in a row with an empty hand, yet the health must drop by exactly 1,
        // not 2.
        world.player.f_8941_.startDestroyBlock(pricky);
        assertEquals(health - 1, world.player.m_21223_(), "bare hands are pricked once within 20 ticks");
    }

    @Test
    void bambooArmourChangesFireAndOtherDamage() {
        // Every armour type is equipped with the item named bamboo_ plus that type's name, so each
        // slot holds a bamboo piece.
        for (ArmorItem.Type type : ArmorItem.Type.values())
            world.player.m_8061_(type.m_266308_(), new ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation(FuduFlora.ID, "bamboo_" + type.m_266355_()))));
        DamageSources sources = world.player.m_269291_();
        // Posting the event straight to the bus runs the armour handler, and getAmount shows its
        // change without any damage being dealt.
        LivingDamageEvent fire = new LivingDamageEvent(world.player, sources.m_269387_(), 8);
        MinecraftForge.EVENT_BUS.post(fire);
        LivingDamageEvent other = new LivingDamageEvent(world.player, sources.m_269264_(), 8);
        MinecraftForge.EVENT_BUS.post(other);
        LivingDamageEvent arrow = new LivingDamageEvent(world.player, sources.source(net.minecraft.world.damagesource.DamageTypes.f_268739_), 8);
        MinecraftForge.EVENT_BUS.post(arrow);
        assertEquals(12F, fire.getAmount());
        assertEquals(4F, other.getAmount());
        assertEquals(8F, arrow.getAmount(), "projectiles are unchanged");
        world.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        LivingDamageEvent three = new LivingDamageEvent(world.player, sources.m_269264_(), 8);
        MinecraftForge.EVENT_BUS.post(three);
        // Four pieces give 50%: fire damage 8 rises to 12 and other damage 8 falls to 4. With the
        // head slot empty, three pieces cut 37.5%, so 8 becomes 5.
        assertEquals(5F, three.getAmount(), "each piece counts 12.5%");
    }

    @Test
    void woodDoorsAndTrapdoorsOpenByHandAndRedstone() {
        // soil returns the cell above the block it sets, so floor is that block itself, which is
        // then made stone.
        BlockPos floor = soil(0, 60).m_7495_();
        world.set(floor, Blocks.f_50069_.m_49966_());
        Block door = GardenDoors.DOORS.get("ginkgo").get();
        world.rightClick(new ItemStack(door), floor, Direction.UP);
        BlockPos lower = floor.m_7494_();
        assertEquals(DoubleBlockHalf.UPPER, world.state(lower.m_7494_()).m_61143_(DoorBlock.f_52730_), "the door places both halves");
        // Clicking the upper half by hand must open both halves, checked through the open property
        // of each.
        world.rightClick(ItemStack.f_41583_, lower.m_7494_(), Direction.NORTH);
        assertTrue(world.state(lower).m_61143_(DoorBlock.f_52727_) && world.state(lower.m_7494_()).m_61143_(DoorBlock.f_52727_), "both halves open by hand");
        BlockPos hatch = floor.m_122029_().m_122029_().m_122029_();
        world.set(hatch, GardenDoors.TRAPDOORS.get("duranta").get().m_49966_());
        // Setting the powered block beside the trapdoor is enough to open it; no click is made.
        world.set(hatch.m_122029_(), Blocks.f_50330_.m_49966_());
        assertTrue(world.state(hatch).m_61143_(TrapDoorBlock.f_57514_), "redstone opens the trapdoor");
    }

    @Test
    void palisadeGateIsTallAndTheBambooFenceJoinsItsSides() {
        BlockPos floor = soil(0, 80).m_7495_();
        world.set(floor, Blocks.f_50069_.m_49966_());
        // The player's facing is set before placing, which fixes the gate's facing and, from it,
        // the side where the fence goes.
        world.player.m_146922_(180);
        world.rightClick(new ItemStack(GardenDecor.BAMBOO_GATE.get()), floor, Direction.UP);
        BlockPos gate = floor.m_7494_();
        assertTrue(world.state(gate.m_7494_()).m_60713_(GardenDecor.BAMBOO_GATE.get()), "the gate stands two blocks tall");
        BlockState closed = world.state(gate);
        world.rightClick(ItemStack.f_41583_, gate, Direction.NORTH);
        BlockState open = world.state(gate);
        assertTrue(open.m_61143_(DoorBlock.f_52727_));
        // Compares the bounding boxes of the collision shapes before and after opening.
        assertFalse(closed.m_60812_(world.level, gate).m_83215_().equals(open.m_60812_(world.level, gate).m_83215_()), "opening swings the collision about the hinge");
        // A side of the gate taken from its facing; the fence is placed there and must link back
        // toward the gate, in the opposite direction.
        Direction along = closed.m_61143_(DoorBlock.f_52726_).m_122427_();
        world.set(gate.m_121945_(along).m_7495_(), Blocks.f_50069_.m_49966_());
        world.rightClick(new ItemStack(GardenDecor.BAMBOO_FENCE.get()), gate.m_121945_(along).m_7495_(), Direction.UP);
        assertTrue(world.state(gate.m_121945_(along)).m_61143_(FenceBlock.property(along.m_122424_())), "the fence joins the gate's side");
    }

    @Test
    void vasesTakeUpToFourFlowersGiveThemBackAndDropThemOnce() {
        BlockPos pos = soil(0, 100);
        // The vase stands on stone, which is later replaced with another block to take its support
        // away.
        world.set(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        world.set(pos, GardenDecor.VASE.get().m_49966_());
        ItemStack flowers = new ItemStack(FuduFlora.CUT_FLOWERS.get("duranta").get(), 5);
        // Five clicks with a stack of five: four flowers go in and the fifth is refused, leaving
        // 1.
        for (int i = 0; i < 5; i++) world.rightClick(flowers, pos, Direction.UP);
        VaseBlockEntity vase = (VaseBlockEntity) world.level.m_7702_(pos);
        assertEquals(4, vase.count());
        assertEquals(1, flowers.m_41613_(), "a full vase takes no fifth flower");
        // Sneaking with an empty hand takes one flower back; the flag is cleared right after so
        // later actions are not sneaking.
        world.player.m_20260_(true);
        world.rightClick(ItemStack.f_41583_, pos, Direction.UP);
        world.player.m_20260_(false);
        assertEquals(3, vase.count());
        assertTrue(world.player.m_150109_().m_18947_(FuduFlora.CUT_FLOWERS.get("duranta").get()) >= 1, "the last flower comes back");
        world.set(pos.m_7495_(), Blocks.f_50016_.m_49966_());
        // The three remaining flowers must appear once in total, summed over every drop entity
        // near the vase.
        int dropped = drops(pos).stream().filter(e -> e.m_32055_().m_150930_(FuduFlora.CUT_FLOWERS.get("duranta").get())).mapToInt(e -> e.m_32055_().m_41613_()).sum();
        assertEquals(3, dropped, "losing its support drops the flowers once");
    }
}
