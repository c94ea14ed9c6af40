/*
 * Game tests check the wood families through real mechanics: crafting via a crafting menu,
 * survival placement, block use, tags, fuel and flammability against vanilla, and bone-meal growth
 * into logs. Each test except the recipe test builds its own cleared plot far from the test
 * structure with plot, using distinct indexes so the plots never overlap. craft and place drive a
 * fake player and are shared across tests. Each test ends by marking success, the last one from a
 * delayed callback.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tests register under the fudu_flora namespace; with prefixing off, the template name "empty" is
 * used as written.
 */
@GameTestHolder("fudu_flora") @PrefixGameTestTemplate(false)
public final class WoodSetGameTests {
    static Block block(String id){return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora",id));}
    /**
     * Plot n is centred at x 34008+48n, so plot 3 sits at 34152. Forcing the 3 by 3 chunks around
     * it covers the area from -7 to 7, which is cleared to 12 layers of air over a floor placed
     * one below. The 48-block spacing keeps neighbouring plots apart.
     */
    private static BlockPos plot(ServerLevel l,int n){BlockPos p=new BlockPos(34008+n*48,220,34008);for(int x=-1;x<=1;x++)for(int z=-1;z<=1;z++)l.m_8602_((p.m_123341_()>>4)+x,(p.m_123343_()>>4)+z,true);for(int x=-7;x<=7;x++)for(int z=-7;z<=7;z++){for(int y=0;y<12;y++)l.m_7731_(p.m_7918_(x,y,z),Blocks.f_50016_.m_49966_(),18);l.m_7731_(p.m_7918_(x,-1,z),Blocks.f_50440_.m_49966_(),2);}return p;}
    /**
     * Fills a 3 by 3 grid row by row into slot y*3+x, one item per cell. 'S' cells get the stick
     * stack and any other non-space cell gets the planks stack, so {"PSP","PSP"} puts sticks in
     * slots 1 and 4. orElseThrow fails the test when no crafting recipe matches, and passing a log
     * as planks tests the log recipe.
     */
    private static ItemStack craft(GameTestHelper h,String[]pattern,ItemStack planks,ItemStack stick){var l=h.m_177100_();var player=FakePlayerFactory.getMinecraft(l);var menu=new CraftingMenu(0,player.m_150109_(),ContainerLevelAccess.m_39289_(l,h.m_177449_(BlockPos.f_121853_)));var grid=new TransientCraftingContainer(menu,3,3);for(int y=0;y<pattern.length;y++)for(int x=0;x<pattern[y].length();x++){char c=pattern[y].charAt(x);if(c!=' ')grid.m_6836_(y*3+x,(c=='S'?stick:planks).m_255036_(1));}var recipe=l.m_7465_().m_44015_(RecipeType.f_44107_,grid,l).orElseThrow();return recipe.m_5874_(grid,l.m_9598_());}
    /**
     * Clicks the top of the block below p as a survival fake player holding held, so held shrinks
     * in place. Only success is asserted here; callers check the remaining count.
     */
    private static void place(GameTestHelper h,BlockPos p,ItemStack held){var l=h.m_177100_();var player=FakePlayerFactory.getMinecraft(l);player.m_143403_(GameType.SURVIVAL);player.m_20260_(false);player.m_146922_(180F);player.m_21008_(InteractionHand.MAIN_HAND,held);var hit=new BlockHitResult(Vec3.m_82512_(p.m_7495_()).m_82520_(0.24,0.5,0),Direction.UP,p.m_7495_(),false);h.m_246336_(((BlockItem)held.m_41720_()).m_40576_(new BlockPlaceContext(l,player,InteractionHand.MAIN_HAND,held,hit)).m_19077_(),"Survival item placement failed");}

    /**
     * For each added family, one log must give four matching planks. One item per filled cell must
     * then give 4 stairs, 6 slabs, 3 fences and 1 gate, and outputs counts four recipes per
     * family. The list size checks run once, after the loop.
     */
    @GameTest(m_177046_="empty",m_177042_=120)
    public static void allEightLogsCraftMatchingPlanksAndEveryNewBuildingPart(GameTestHelper h){int outputs=0;for(String w:GardenWoodSets.ADDED){var planks=craft(h,new String[]{"P"},new ItemStack(block(w+"_log")),ItemStack.f_41583_);h.m_246336_(planks.m_150930_(block(w+"_planks").m_5456_())&&planks.m_41613_()==4,"Wrong log-to-plank conversion "+w);String[]parts={"stairs","slab","fence","fence_gate"};String[][]patterns={{"P  ","PP ","PPP"},{"PPP"},{"PSP","PSP"},{"SPS","SPS"}};int[] count={4,6,3,1};for(int i=0;i<parts.length;i++){var result=craft(h,patterns[i],planks,new ItemStack(Items.f_42398_));h.m_246336_(result.m_150930_(block(w+"_"+parts[i]).m_5456_())&&result.m_41613_()==count[i],"Incorrect building recipe "+w+" "+parts[i]);outputs++;}}h.m_246336_(BambooContent.WOODWORK.size()==72&&GardenDoors.DOORS.size()==18&&GardenDoors.TRAPDOORS.size()==18,"Incomplete material lists");System.out.println("FUDU_WOOD_RECIPES_PASS logs=8 building_recipes="+outputs+" families=18");h.m_177412_();}

    /**
     * Covers every family in ALL. Planks need the generic plank and axe tags and must craft the
     * vanilla 2 by 2 item. Each part must match, in burn time and flammability, the vanilla block
     * chosen by the switch, whose default branch covers planks. p from plot 0 only serves as the
     * position for the flammability query.
     */
    @GameTest(m_177046_="empty",m_177042_=100)
    public static void allEighteenPlanksWorkInVanillaRecipesAndHaveMatchingFuelAndFireRules(GameTestHelper h){var l=h.m_177100_();BlockPos p=plot(l,0);for(String w:GardenWoodSets.ALL){var b=block(w+"_planks");ItemStack stack=new ItemStack(b);h.m_246336_(stack.m_204117_(ItemTags.f_13168_)&&b.m_49966_().m_204336_(BlockTags.f_13090_)&&b.m_49966_().m_204336_(BlockTags.f_144280_),"Missing generic plank or axe tag "+w);h.m_246336_(craft(h,new String[]{"PP","PP"},stack,ItemStack.f_41583_).m_150930_(Items.f_41960_),"Planks cannot make a vanilla crafting table "+w);for(String part:List.of("planks","stairs","slab","fence","fence_gate")){Block material=block(w+"_"+part);Block vanilla=switch(part){case"stairs"->Blocks.f_50086_;case"slab"->Blocks.f_50398_;case"fence"->Blocks.f_50132_;case"fence_gate"->Blocks.f_50192_;default->Blocks.f_50705_;};h.m_246336_(ForgeHooks.getBurnTime(new ItemStack(material),RecipeType.f_44108_)==ForgeHooks.getBurnTime(new ItemStack(vanilla),RecipeType.f_44108_),"Wood fuel differs from vanilla "+w+" "+part);BlockState s=material.m_49966_();h.m_246336_(material.getFlammability(s,l,p,Direction.UP)==vanilla.getFlammability(vanilla.m_49966_(),l,p,Direction.UP),"Flammability differs from vanilla "+part);}}System.out.println("FUDU_WOOD_TAGS_PASS families=18 vanilla_crafting=true fuel=true");h.m_177412_();}

    /**
     * One position is reused for every family, so water is set again before each placement and the
     * spot is cleared at the end. Stairs from a 2-stack must keep the water and use one item. A
     * first slab must waterlog, and a second on the same spot must make a dry double slab and
     * empty the stack. Drops computed with no block entity must be one stack of two slabs.
     */
    @GameTest(m_177046_="empty",m_177042_=120)
    public static void newStairsWaterlogAndDoubleSlabsDropExactlyTwoItems(GameTestHelper h){var l=h.m_177100_();BlockPos p=plot(l,1);for(String w:GardenWoodSets.ADDED){l.m_7731_(p,Blocks.f_49990_.m_49966_(),2);var stairs=block(w+"_stairs");var held=new ItemStack(stairs,2);place(h,p,held);BlockState s=l.m_8055_(p);h.m_246336_(s.m_60713_(stairs)&&s.m_61143_(StairBlock.f_56844_)&&held.m_41613_()==1,"Stair placement lost water or item count "+w);l.m_7731_(p,Blocks.f_49990_.m_49966_(),2);var slab=block(w+"_slab");held=new ItemStack(slab,2);place(h,p,held);h.m_246336_(l.m_8055_(p).m_61143_(SlabBlock.f_56354_),"New slab cannot waterlog");place(h,p,held);s=l.m_8055_(p);h.m_246336_(s.m_61143_(SlabBlock.f_56353_)==SlabType.DOUBLE&&!s.m_61143_(SlabBlock.f_56354_)&&held.m_41619_(),"Double slab placement duplicated items or retained water");var drops=Block.m_49869_(s,l,p,null);h.m_246336_(drops.size()==1&&drops.get(0).m_150930_(slab.m_5456_())&&drops.get(0).m_41613_()==2,"Double slab has incorrect loot");l.m_7731_(p,Blocks.f_50016_.m_49966_(),2);}h.m_177412_();}

    /**
     * Flag 3 triggers neighbour updates, which recompute fence connections and gate power. The new
     * fence must join the vanilla fence beside it, then a north-facing gate in that spot. The gate
     * is opened by hand, powered by a block set beside it, and must close once that block becomes
     * air again.
     */
    @GameTest(m_177046_="empty",m_177042_=120)
    public static void newFencesConnectToVanillaWoodAndGatesOpenByHandAndRedstone(GameTestHelper h){var l=h.m_177100_();BlockPos p=plot(l,2);var player=h.m_177368_();for(String w:GardenWoodSets.ADDED){for(BlockPos q:List.of(p,p.m_122029_(),p.m_122029_().m_122012_()))l.m_7731_(q,Blocks.f_50016_.m_49966_(),3);var fence=block(w+"_fence");l.m_7731_(p,fence.m_49966_(),3);l.m_7731_(p.m_122029_(),Blocks.f_50132_.m_49966_(),3);h.m_246336_(l.m_8055_(p).m_61143_(FenceBlock.f_52310_),"New fence does not join vanilla fence "+w);var gate=block(w+"_fence_gate");l.m_7731_(p.m_122029_(),gate.m_49966_().m_61124_(FenceGateBlock.f_54117_,Direction.NORTH),3);h.m_246336_(l.m_8055_(p).m_61143_(FenceBlock.f_52310_),"New fence does not join gate "+w);l.m_8055_(p.m_122029_()).m_60664_(l,player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(p.m_122029_()),Direction.UP,p.m_122029_(),false));h.m_246336_(l.m_8055_(p.m_122029_()).m_61143_(FenceGateBlock.f_53341_),"Gate cannot open by hand");l.m_7731_(p.m_122029_().m_122012_(),Blocks.f_50330_.m_49966_(),3);h.m_246336_(l.m_8055_(p.m_122029_()).m_61143_(FenceGateBlock.f_53342_),"Gate ignores redstone");l.m_7731_(p.m_122029_().m_122012_(),Blocks.f_50016_.m_49966_(),3);h.m_246336_(!l.m_8055_(p.m_122029_()).m_61143_(FenceGateBlock.f_53341_),"Gate failed to close when power released");}h.m_177412_();}

    /**
     * Six plots, 3 to 8, are cleared first, and the checks run in a callback 10 ticks later that
     * also marks success. Families 2 to 7 of ADDED are treated as shrubs: each takes two bone meal
     * uses, each using one of two items, and must then be its own log. A survival axe breaks the
     * log, a matching item entity must lie within 2 blocks, and the log must craft into matching
     * planks.
     */
    @GameTest(m_177046_="empty",m_177042_=160)
    public static void allSixWoodyShrubsProvideSurvivalLogsForTheNewPlanks(GameTestHelper h){var l=h.m_177100_();List<BlockPos>plots=new ArrayList<>();for(int n=0;n<6;n++)plots.add(plot(l,3+n));h.m_177306_(10,()->{int i=0;for(String w:GardenWoodSets.ADDED.subList(2,8)){BlockPos p=plots.get(i++);var player=FakePlayerFactory.getMinecraft(l);player.m_143403_(GameType.SURVIVAL);player.m_20260_(false);var plant=FuduFlora.PLANTS.get(w).plant().get();l.m_7731_(p,plant.m_49966_(),3);for(int k=0;k<2;k++){ItemStack meal=new ItemStack(Items.f_42499_,2);h.m_246336_(BoneMealItem.applyBonemeal(meal,l,p,player)&&meal.m_41613_()==1,"Shrub bone meal chain failed "+w);}h.m_246336_(l.m_8055_(p).m_60713_(block(w+"_log")),"Woody shrub did not grow its own log "+w);player.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(Items.f_42386_));h.m_246336_(player.f_8941_.m_9280_(p),"Survival axe cannot collect shrub log");h.m_246336_(l.m_45976_(ItemEntity.class,new AABB(p).m_82400_(2)).stream().anyMatch(e->e.m_32055_().m_150930_(block(w+"_log").m_5456_())),"Survival log drop missing "+w);h.m_246336_(craft(h,new String[]{"P"},new ItemStack(block(w+"_log")),ItemStack.f_41583_).m_150930_(block(w+"_planks").m_5456_()),"Shrub log cannot enter its wood chain");}System.out.println("FUDU_WOOD_SHRUB_CHAIN_PASS species=6 survival_logs=true planks=true");h.m_177412_();});}
}
