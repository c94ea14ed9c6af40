/*
 * Game tests that check every door and trapdoor from GardenDoors against vanilla wooden behaviour:
 * recipe yield, tags, fuel, two-half placement, manual and redstone opening, hinge pairing, loot,
 * support removal, shapes and waterlogging. Three private helpers set up each case: clear rebuilds
 * a small work area, player returns the level's fake player with fixed settings, and place runs a
 * real item-use placement through it. Every test loops over the wood families and finishes with
 * h.m_177412_ only after all of its assertions pass.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class DoorGameTests {
    /**
     * Writes one block state into a 5x5 footprint at heights 0 to 3 above c, then lays a second
     * state across the same footprint at height -1. This gives a placement at c a fresh floor
     * below it and room above for the upper half of a door.
     */
    private static void clear(ServerLevel level, BlockPos c) { for (int x=-2; x<=2; x++) for (int z=-2; z<=2; z++) for (int y=0; y<=3; y++) level.m_7731_(c.m_7918_(x,y,z), Blocks.f_50016_.m_49966_(), 2); for(int x=-2;x<=2;x++) for(int z=-2;z<=2;z++) level.m_7731_(c.m_7918_(x,-1,z), Blocks.f_50069_.m_49966_(), 2); }
    /**
     * The fake player comes from a factory that hands back one shared instance per level, so its
     * ability flag and its 180F rotation are set again on every call. This keeps placement and
     * interaction inputs the same across calls.
     */
    private static FakePlayer player(ServerLevel level) { FakePlayer p = FakePlayerFactory.getMinecraft(level); p.m_150110_().f_35937_ = false; p.m_146922_(180F); return p; }
    /**
     * Gives the fake player two items and uses them against the top face of the block below pos,
     * hitting 0.24 off centre along x at half height. The assertions require the use to succeed,
     * the block to appear at pos, and the stack to drop from 2 to 1, so exactly one item is
     * consumed.
     */
    private static void place(GameTestHelper h, Block block, BlockPos pos) { ServerLevel level=h.m_177100_(); FakePlayer p=player(level); ItemStack stack=new ItemStack(block,2); p.m_21008_(InteractionHand.MAIN_HAND, stack); BlockHitResult hit=new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0.24D,0.50D,0.0D), Direction.UP, pos.m_7495_(), false); BlockPlaceContext ctx=new BlockPlaceContext(level,p,InteractionHand.MAIN_HAND,stack,hit); h.m_246336_(((BlockItem) block.m_5456_()).m_40576_(ctx).m_19077_() && level.m_8055_(pos).m_60713_(block), "BlockItem placement failed: " + block); h.m_246336_(stack.m_41613_()==1, "Placement consumed wrong item count"); }

    /**
     * A door recipe fills 2 columns by 3 rows of planks and must yield 3; a trapdoor recipe fills
     * 3 columns by 2 rows and must yield 2. Slots are indexed y*3+x, so a door fills slots
     * 0,1,3,4,6,7 and a trapdoor fills slots 0 to 5.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allTwentyWoodcraftRecipesTagsAndFuelMatchVanilla(GameTestHelper h) {
        // The menu only backs the transient crafting grids built below; recipe matching itself
        // goes through the level's recipe manager.
        ServerLevel level=h.m_177100_(); FakePlayer player=player(level); CraftingMenu menu=new CraftingMenu(0,player.m_150109_(), ContainerLevelAccess.m_39289_(level,h.m_177449_(BlockPos.f_121853_)));
        // The loop walks WOODS and looks each name up in both maps, so this also requires ten
        // families in each map.
        h.m_246336_(GardenDoors.DOORS.size()==10 && GardenDoors.TRAPDOORS.size()==10,"Missing wood families");
        for(String wood:GardenDoors.WOODS) for(boolean trap:new boolean[]{false,true}){
            Block product=(trap?GardenDoors.TRAPDOORS:GardenDoors.DOORS).get(wood).get(); Block planks=ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora",wood+"_planks"));
            TransientCraftingContainer grid=new TransientCraftingContainer(menu,3,3); for(int y=0;y<(trap?2:3);y++) for(int x=0;x<(trap?3:2);x++) grid.m_6836_(y*3+x,new ItemStack(planks));
            // orElseThrow makes a missing recipe fail the test with an exception instead of a
            // failed assertion.
            CraftingRecipe recipe=level.m_7465_().m_44015_(RecipeType.f_44107_,grid,level).orElseThrow(); ItemStack result=recipe.m_5874_(grid,level.m_9598_());
            h.m_246336_(result.m_150930_(product.m_5456_()) && result.m_41613_()==(trap?2:3),"Incorrect six-plank recipe: "+wood+" trap="+trap);
            BlockState state=product.m_49966_(); h.m_246336_(state.m_204336_(trap?BlockTags.f_13102_:BlockTags.f_13095_) && state.m_204336_(BlockTags.f_144280_),"Missing wooden/axe tags");
            h.m_246336_(new ItemStack(product).m_204117_(trap?ItemTags.f_13178_:ItemTags.f_13173_),"Missing item wood tags");
            // Each product's burn time must equal that of the matching vanilla block,
            // Blocks.f_50216_ for trapdoors and Blocks.f_50154_ for doors. The last test uses the
            // same two blocks as its shape references.
            int mod=ForgeHooks.getBurnTime(new ItemStack(product),RecipeType.f_44108_), vanilla=ForgeHooks.getBurnTime(new ItemStack(trap?Blocks.f_50216_:Blocks.f_50154_),RecipeType.f_44108_);
            h.m_246336_(mod==vanilla,"Fuel differs from wooden vanilla block");
        }
        h.m_177412_();
    }

    /**
     * Placing the lower half must also create an upper half of the same block. Clicking the upper
     * half must then open both halves, and closing through the lower half must close both.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void actualDoorsPlaceTwoHalvesAndManualOpeningSynchronizes(GameTestHelper h) {
        ServerLevel level=h.m_177100_(); BlockPos pos=h.m_177449_(new BlockPos(5,195,5));
        for(Map.Entry<String,RegistryObject<Block>> e:GardenDoors.DOORS.entrySet()){
            clear(level,pos); Block door=e.getValue().get(); place(h,door,pos);
            h.m_246336_(level.m_8055_(pos).m_61143_(DoorBlock.f_52730_)==DoubleBlockHalf.LOWER && level.m_8055_(pos.m_7494_()).m_60713_(door) && level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52730_)==DoubleBlockHalf.UPPER,"Door halves missing");
            BlockHitResult hit=new BlockHitResult(Vec3.m_82512_(pos.m_7494_()),Direction.NORTH,pos.m_7494_(),false);
            // The interaction targets the upper half, so a pass shows that the state change
            // reaches the lower half too.
            InteractionResult result=level.m_8055_(pos.m_7494_()).m_60664_(level,player(level),InteractionHand.MAIN_HAND,hit);
            h.m_246336_(result.m_19077_() && level.m_8055_(pos).m_61143_(DoorBlock.f_52727_) && level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_),"Clicking upper door did not open both halves");
            ((DoorBlock) door).m_153165_(null,level,level.m_8055_(pos),pos,false);
            h.m_246336_(!level.m_8055_(pos).m_61143_(DoorBlock.f_52727_) && !level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_),"Door failed to close both halves");
        } clear(level,pos); h.m_177412_();
    }

    /**
     * For each wood and kind, a state is set one block to the side with update flag 3, which the
     * assertions treat as a power source. The block must then open and report powered, and after
     * that neighbour is replaced it must close.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void doorsAndTrapdoorsRespondToRedstoneAndRelease(GameTestHelper h) {
        ServerLevel level=h.m_177100_(); BlockPos pos=h.m_177449_(new BlockPos(5,205,5));
        for(String wood:GardenDoors.WOODS) for(boolean trap:new boolean[]{false,true}){
            clear(level,pos); Block block=(trap?GardenDoors.TRAPDOORS:GardenDoors.DOORS).get(wood).get(); place(h,block,pos); level.m_7731_(pos.m_122029_(),Blocks.f_50330_.m_49966_(),3);
            BlockState open=level.m_8055_(pos);
            // Doors and trapdoors keep these flags in different properties, so each check picks
            // the property by kind. Both the open flag and the second flag must be true.
            h.m_246336_((trap?open.m_61143_(TrapDoorBlock.f_57514_):open.m_61143_(DoorBlock.f_52727_)) && (trap?open.m_61143_(TrapDoorBlock.f_57516_):open.m_61143_(DoorBlock.f_52729_)),"Power did not open block: "+wood);
            // Only doors have an upper half, and it must open together with the lower one.
            if(!trap) h.m_246336_(level.m_8055_(pos.m_7494_()).m_61143_(DoorBlock.f_52727_),"Power left upper door closed");
            level.m_7731_(pos.m_122029_(),Blocks.f_50016_.m_49966_(),3); h.m_246336_(!(trap?level.m_8055_(pos).m_61143_(TrapDoorBlock.f_57514_):level.m_8055_(pos).m_61143_(DoorBlock.f_52727_)),"Block stayed open after power released");
        } clear(level,pos); h.m_177412_();
    }

    /**
     * Checks that a second door placed beside a door facing NORTH with a LEFT hinge picks a RIGHT
     * hinge. It also checks that loot comes only from the lower half and that removing the floor
     * removes both halves.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void pairedDoorHingesLootAndSupportRemovalRemainVanilla(GameTestHelper h) {
        ServerLevel level=h.m_177100_(); BlockPos pos=h.m_177449_(new BlockPos(5,215,5));
        for(Map.Entry<String,RegistryObject<Block>> e:GardenDoors.DOORS.entrySet()){
            clear(level,pos); Block door=e.getValue().get(); place(h,door,pos);
            // Both halves are rewritten directly with the same facing and hinge, so the neighbour
            // seen by the next placement is known no matter how place oriented the first door.
            BlockState leftLower=level.m_8055_(pos).m_61124_(DoorBlock.f_52726_,Direction.NORTH).m_61124_(DoorBlock.f_52728_,DoorHingeSide.LEFT);
            level.m_7731_(pos,leftLower,2); level.m_7731_(pos.m_7494_(),leftLower.m_61124_(DoorBlock.f_52730_,DoubleBlockHalf.UPPER),2);
            place(h,door,pos.m_122029_()); h.m_246336_(level.m_8055_(pos.m_122029_()).m_61143_(DoorBlock.f_52728_)==DoorHingeSide.RIGHT,"Adjacent door did not choose matching double-door hinge");
            // Loot is computed for each half with no entity. Exactly one door item from the lower
            // half and nothing from the upper half means a broken door yields one item in total.
            List<ItemStack> lower=Block.m_49869_(level.m_8055_(pos),level,pos,null), upper=Block.m_49869_(level.m_8055_(pos.m_7494_()),level,pos.m_7494_(),null);
            h.m_246336_(lower.size()==1 && lower.get(0).m_150930_(door.m_5456_()) && lower.get(0).m_41613_()==1 && upper.isEmpty(),"Door duplicates/misses loot across halves");
            // Update flag 3 is used here so that removing the floor can remove both door halves.
            level.m_7731_(pos.m_7495_(),Blocks.f_50016_.m_49966_(),3); h.m_246336_(level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_(),"Door floated after support removal");
        } clear(level,pos); h.m_177412_();
    }

    /**
     * For each wood, every possible door and trapdoor state is copied onto the matching vanilla
     * block and their shapes are compared. Wet trapdoors must keep water and zero flammability,
     * stay wet when opened by hand, and drop a single item.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void stateShapesWaterloggingAndTrapdoorLootRemainVanilla(GameTestHelper h) {
        ServerLevel level=h.m_177100_(); BlockPos pos=h.m_177449_(new BlockPos(5,225,5)); clear(level,pos);
        for(String wood:GardenDoors.WOODS){
            Block door=GardenDoors.DOORS.get(wood).get(), trap=GardenDoors.TRAPDOORS.get(wood).get();
            // m_152465_ carries the mod state's property values onto the vanilla door, so every
            // combination of facing, hinge, half and open is compared. The comparison uses the
            // value m_83215_ derives from each shape.
            for(BlockState s:door.m_49965_().m_61056_()){ BlockState v=Blocks.f_50154_.m_152465_(s); h.m_246336_(s.m_60808_(level,pos).m_83215_().equals(v.m_60808_(level,pos).m_83215_()),"Door collision changed with facing/hinge/open state"); }
            // For states where f_57517_ is true, the trapdoor must report a water fluid and a
            // flammability of 0 from its UP face.
            for(BlockState s:trap.m_49965_().m_61056_()){ BlockState v=Blocks.f_50216_.m_152465_(s); h.m_246336_(s.m_60808_(level,pos).m_83215_().equals(v.m_60808_(level,pos).m_83215_()),"Trapdoor shape differs from vanilla"); if(s.m_61143_(TrapDoorBlock.f_57517_)) h.m_246336_(s.m_60819_().m_205070_(FluidTags.f_13131_) && trap.getFlammability(s,level,pos,Direction.UP)==0,"Wet trapdoor lost water/fire protection"); }
            // The use call is made on the wet state that was just written, so the assertion below
            // reads the result from the level.
            BlockState wet=trap.m_49966_().m_61124_(TrapDoorBlock.f_57517_,true); level.m_7731_(pos,wet,2); wet.m_60664_(level,player(level),InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(pos),Direction.UP,pos,false));
            h.m_246336_(level.m_8055_(pos).m_61143_(TrapDoorBlock.f_57514_) && level.m_8055_(pos).m_61143_(TrapDoorBlock.f_57517_),"Wet trapdoor lost water during manual opening");
            List<ItemStack> drops=Block.m_49869_(level.m_8055_(pos),level,pos,null); h.m_246336_(drops.size()==1 && drops.get(0).m_150930_(trap.m_5456_()) && drops.get(0).m_41613_()==1,"Trapdoor loot incorrect");
            // This loop does not call clear, so pos is reset here before the next wood places its
            // trapdoor.
            level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
        } clear(level,pos); h.m_177412_();
    }
}
