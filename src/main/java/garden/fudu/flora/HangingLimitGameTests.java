/*
 * Game tests that plant climbing vines under trellis roofs, drive growth with bone meal and growth
 * ticks, and check that each hanging chain stops at the depth returned by trellisHangingLimit for
 * its top position. Each test works at fixed far-off coordinates, forces the chunk loaded and
 * clears the column to air before placing a roof block one above the top cell. The tests check
 * four things: across frames, species and positions the limit must come out as both one and two;
 * the limit must survive an NBT round trip of the top block; older chains longer than the limit
 * are kept but must not extend; and a canopy must spread over a 5×5 roof while leaving the space
 * below each limit empty.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class HangingLimitGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void allSpeciesAndFramesStopAtStableOneOrTwoAfterRepeatedBoneMealAndTicks(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); Player player = helper.m_177368_();
        int one = 0, two = 0, cases = 0;
        // Runs each frame and species twelve times, moving the top cell three blocks along x each
        // run, because the limit is computed from the position and the final check needs both a
        // one and a two to appear.
        for(String frame : new String[]{"wood", "bamboo"}) for(String species : GardenExpansion.CLIMBERS) for(int run=0; run<12; run++) {
            // Forces the chunk holding the top cell loaded; for example run 11 gives x = 25033,
            // whose chunk x is 25033 >> 4 = 1564.
            BlockPos top = new BlockPos(25000 + run*3, 220, 25000); level.m_8602_(top.m_123341_() >> 4, top.m_123343_() >> 4, true);
            var vine = (ClimbingGardenBlock)GardenExpansion.VINES.get(species).get();
            for(int y=0; y<15; y++) level.m_7731_(top.m_6625_(y), Blocks.f_50016_.m_49966_(), 2);
            BlockState roof = GardenExpansion.FRAMES.get(frame + "_trellis_roof").get().m_49966_(); level.m_7731_(top.m_7494_(), roof, 3);
            // Aims the hit at the roof block's centre lowered by half a block, which is its
            // underside, with a DOWN face, so the vine item places into the cell directly below
            // the roof.
            ItemStack stack = new ItemStack(vine); BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(top.m_7494_()).m_82520_(0,-.5,0), Direction.DOWN, top.m_7494_(), false);
            helper.m_246336_(((BlockItem)stack.m_41720_()).m_40576_(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit)).m_19077_(), "Underside planting failed");
            // Eighty rounds of bone meal on the top cell, each followed by a tick of the top three
            // cells with a seed of 51 + 3·age + y (for example age 2, y 1 gives 58), so every run
            // is repeatable; only cells that hold the vine are ticked.
            for(int age=0; age<80; age++) { BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_), level, top, player); for(int y=0; y<3; y++) { BlockPos p=top.m_6625_(y); if(level.m_8055_(p).m_60713_(vine)) vine.m_213898_(level.m_8055_(p), level, p, RandomSource.m_216335_(51L + age*3 + y)); } }
            // Any limit other than one is counted as two.
            int cap = vine.trellisHangingLimit(top); if(cap==1) one++; else two++;
            // Every cell above the limit must hold the vine, and every cell from the limit down to
            // depth 12 must be air.
            for(int y=0; y<cap; y++) helper.m_246336_(level.m_8055_(top.m_6625_(y)).m_60713_(vine), "Allowed hanging segment never grew");
            for(int y=cap; y<13; y++) helper.m_246336_(level.m_8055_(top.m_6625_(y)).m_60795_(), "Repeated growth exceeded the fixed cap");
            helper.m_246336_(level.m_8055_(top.m_7494_()).equals(roof), "Growth changed the lattice");
            // Writes the top block state to NBT, reads it back through the level's block registry
            // and sets it again, then the limit must not change.
            CompoundTag tag = NbtUtils.m_129202_(level.m_8055_(top)); BlockState loaded = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), tag); level.m_7731_(top, loaded, 3);
            helper.m_246336_(cap == vine.trellisHangingLimit(top), "Reload changed the hanging cap"); cases++;
        }
        helper.m_246336_(one > 0 && two > 0, "No varied hanging lengths");
        System.out.println("FUDU_HANGING_CAP_PASS cases=" + cases + " one=" + one + " two=" + two);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacyLongChainsRemainButStopExtendingAndStayShortAfterPruning(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos top = new BlockPos(25200, 220, 25000); level.m_8602_(top.m_123341_() >> 4, top.m_123343_() >> 4, true); RandomSource random = RandomSource.m_216335_(970L);
        for(String species : GardenExpansion.CLIMBERS) {
            var vine = (ClimbingGardenBlock)GardenExpansion.VINES.get(species).get(); for(int y=0;y<14;y++) level.m_7731_(top.m_6625_(y), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(top.m_7494_(), GardenExpansion.FRAMES.get("wood_trellis_roof").get().m_49966_(), 3);
            // Builds a seven-segment ceiling chain whose REACH equals each segment's depth and
            // with BLOOM set, which is longer than any limit the first test accepts.
            for(int y=0;y<7;y++) level.m_7731_(top.m_6625_(y), vine.m_49966_().m_61124_(ClimbingGardenBlock.FACE, AttachFace.CEILING).m_61124_(ClimbingGardenBlock.REACH,y).m_61124_(ClimbingGardenBlock.BLOOM,true),3);
            // Grows all seven segments and applies bone meal at the top for sixty rounds, using
            // one seeded random for every species.
            for(int age=0;age<60;age++) { for(int y=0;y<7;y++) { BlockPos p=top.m_6625_(y); vine.grow(level,p,level.m_8055_(p),random);} BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_), level, top, helper.m_177368_()); }
            for(int y=0;y<7;y++) helper.m_246336_(level.m_8055_(top.m_6625_(y)).m_60713_(vine), "Existing planted decoration was deleted");
            helper.m_246336_(level.m_8055_(top.m_6625_(7)).m_60795_(), "Legacy tail kept extending");
            // Breaks the segment at the limit depth without drops; the checks that follow expect
            // that segment and every one below it to be air.
            int cap = vine.trellisHangingLimit(top); level.m_46961_(top.m_6625_(cap), false);
            for(int age=0;age<80;age++) BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_), level, top, helper.m_177368_());
            for(int y=cap;y<13;y++) helper.m_246336_(level.m_8055_(top.m_6625_(y)).m_60795_(), "Pruned decoration grew long again");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void supportedCanopyStillSpreadsAndKeepsWalkingSpaceBelow(GameTestHelper helper) {
        // The + binds before >>, so the second call loads the chunk that holds the far corner of
        // the 5×5 area.
        ServerLevel level = helper.m_177100_(); BlockPos origin = new BlockPos(25400, 220, 25000); level.m_8602_(origin.m_123341_() >> 4, origin.m_123343_() >> 4, true); level.m_8602_(origin.m_123341_() + 4 >> 4, origin.m_123343_() + 4 >> 4, true); RandomSource random = RandomSource.m_216335_(104L);
        for(String frame : new String[]{"wood", "bamboo"}) for(String species : GardenExpansion.CLIMBERS) {
            var vine = (ClimbingGardenBlock)GardenExpansion.VINES.get(species).get();
            // Clears nine cells below each of the 25 roof columns and places the chosen roof one
            // block above the origin layer.
            for(int x=0;x<5;x++) for(int z=0;z<5;z++) { for(int y=0;y<9;y++) level.m_7731_(origin.m_7918_(x,-y,z), Blocks.f_50016_.m_49966_(), 2); level.m_7731_(origin.m_7918_(x,1,z), GardenExpansion.FRAMES.get(frame + "_trellis_roof").get().m_49966_(), 3); }
            // Starts from a single vine at the origin corner, which must then spread to all 25
            // cells.
            vine.hang(level, origin, 0, true);
            // Ticks only the top two layers of each column, 250 times, so growth must come from
            // the roof layer itself.
            for(int age=0;age<250;age++) for(int x=0;x<5;x++) for(int z=0;z<5;z++) for(int y=0;y<2;y++) { BlockPos p=origin.m_7918_(x,-y,z); BlockState state=level.m_8055_(p); if(state.m_60713_(vine)) vine.grow(level,p,state,random); }
            for(int x=0;x<5;x++) for(int z=0;z<5;z++) {
                BlockPos roof=origin.m_7918_(x,0,z); helper.m_246336_(level.m_8055_(roof).m_60713_(vine), "Canopy could not spread across supported roof");
                // Below each roof cell, every depth from that cell's own limit down to 7 must be
                // air.
                int cap=vine.trellisHangingLimit(roof); for(int y=cap;y<8;y++) helper.m_246336_(level.m_8055_(roof.m_6625_(y)).m_60795_(), "Corridor walking space filled with vines");
            }
        }
        System.out.println("FUDU_HANGING_CORRIDOR_PASS species=3 materials=2 roof_cells_each=25 lower_space_clear=true");
        helper.m_177412_();
    }
}
