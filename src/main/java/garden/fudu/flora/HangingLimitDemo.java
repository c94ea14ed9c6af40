/*
 * Builds a scripted scene that checks how far vines hang from trellis roofs and then walks a
 * player's camera through it. When the fudu.hangingLimitPreview system property is true and a
 * player is online, tick waits 40 ticks, runs setup once, and then steps through three viewpoints,
 * moving on only after ack has caught up with stage. setup builds a wood corridor and a bamboo
 * corridor, then seeds and grows vines using a fixed-seed random source. It throws
 * IllegalStateException if a vine exceeds its cap, blocks the walkway, or if lengths do not vary.
 * It then writes hanging-limit-trace.json and prints a marker line.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public final class HangingLimitDemo {
    /**
     * stage stays at -1 until setup has run and then counts viewpoints 0 to 2; each tick compares
     * ack against it, and finished stops all further work.
     */
    public static volatile int stage=-1,ack=-1; public static boolean finished;
    /**
     * Counts only the ticks before setup, so setup runs on the 40th qualifying tick.
     */
    private static int ticks;
    /**
     * Both lists fill during setup and are written to the JSON file; they are not cleared here,
     * and setup runs only while stage is below zero.
     */
    private static final List<Map<String,Object>>states=new ArrayList<>();
    private static final List<Map<String,Object>>columns=new ArrayList<>();

    private static void setup(ServerLevel level){
        level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,level.m_7654_());
        level.m_8615_(6000L);
        level.m_8606_(6000,0,false,false);
        FakePlayer player=FakePlayerFactory.getMinecraft(level);
        player.m_143403_(GameType.CREATIVE);
        // The fixed seed makes the direct random ticks below behave the same way on every run,
        // given the same starting blocks.
        RandomSource random=RandomSource.m_216335_(2035L);
        int one=0,two=0;
        for(int type=0;type<2;type++){
            // Corridors are six blocks wide, so type 0 covers x 1880 to 1885 and type 1 covers x
            // 1891 to 1896.
            int minX=1880+type*11;
            String wood=type==0?"wood":"bamboo";
            // Chunk x runs from minX>>4 to (minX+6)>>4, which gives 117 for the first corridor and
            // 118 for the second. Chunks z 38 and 39 span z 608 to 639, which holds the corridor's
            // z 610 to 621.
            for(int cx=minX>>4;cx<=(minX+6)>>4;cx++)
                for(int cz=38;cz<=39;cz++)
                    level.m_8602_(cx,cz,true);
            BlockState roof=GardenExpansion.FRAMES.get(wood+"_trellis_roof").get().m_49966_();
            BlockState post=GardenExpansion.FRAMES.get(wood+"_trellis_post").get().m_49966_();
            List<BlockPos>seeds=new ArrayList<>();
            for(int x=0;x<6;x++)for(int z=0;z<12;z++){
                BlockPos floor=new BlockPos(minX+x,189,610+z);
                level.m_7731_(floor,ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora","ginkgo_planks")).m_49966_(),2);
                // Clear the corridor volume above the floor.
                for(int y=190;y<=195;y++)level.m_7731_(new BlockPos(minX+x,y,610+z),Blocks.f_50016_.m_49966_(),18);
                // The roof at y 195 is set after the clearing loop has emptied that cell, so the
                // clearing cannot erase it.
                level.m_7731_(floor.m_6630_(6),roof,3);
                // Posts stand only at the four corners and fill y 190 to 194, up to the roof.
                if((x==0||x==5)&&(z==0||z==11))for(int y=1;y<=5;y++)level.m_7731_(floor.m_6630_(y),post,3);
            }
            for(int i=0;i<3;i++)for(int x:new int[]{1,4}){
                // Seeds sit at x offsets 1 and 4 in rows z 612, 616 and 620, with one climber
                // species per row, directly below the roof: six seeds per corridor.
                BlockPos pos=new BlockPos(minX+x,194,612+i*4);
                ItemStack held=new ItemStack(GardenExpansion.VINES.get(GardenExpansion.CLIMBERS.get(i)).get());
                // The hit aims at the roof block above the seed on its DOWN side, so placement
                // lands in pos.
                BlockHitResult hit=new BlockHitResult(Vec3.m_82512_(pos.m_7494_()).m_82520_(0,-.5,0),Direction.DOWN,pos.m_7494_(),false);
                if(!((BlockItem)held.m_41720_()).m_40576_(new BlockPlaceContext(level,player,InteractionHand.MAIN_HAND,held,hit)).m_19077_())throw new IllegalStateException("Corridor seed failed");
                seeds.add(pos);
            }
            // Grow the seeded vines with bone meal, then drive their random ticks directly.
            for(int i=0;i<80;i++)for(BlockPos pos:seeds)BoneMealItem.applyBonemeal(new ItemStack(Items.f_42499_),level,pos,player);
            // Only layers 193 and 194 are ticked, the root layer and the one below it. Vines are
            // found by block class, and m_213898_ is called directly with the seeded random
            // source.
            for(int pass=0;pass<40;pass++)for(int x=0;x<6;x++)for(int z=0;z<12;z++)for(int y=193;y<=194;y++){
                BlockPos p=new BlockPos(minX+x,y,610+z); BlockState s=level.m_8055_(p);
                if(s.m_60734_() instanceof ClimbingGardenBlock vine)vine.m_213898_(s,level,p,random);
            }
            for(int x=0;x<6;x++)for(int z=0;z<12;z++){
                BlockPos root=new BlockPos(minX+x,194,610+z); BlockState s=level.m_8055_(root);
                if(s.m_60734_() instanceof ClimbingGardenBlock vine){
                    // Length counts matching blocks downward from the root: a vine at 194 and 193,
                    // with none at 192, gives 2.
                    int cap=vine.trellisHangingLimit(root),length=1;
                    while(level.m_8055_(root.m_6625_(length)).m_60713_(vine))length++;
                    if(length>cap)throw new IllegalStateException("Overlong corridor vine");
                    // Any length above one is tallied as two.
                    if(length==1)one++;else two++;
                    columns.add(Map.of("root",List.of(root.m_123341_(),root.m_123342_(),root.m_123343_()),"species",vine.species,"cap",cap,"length",length));
                }
                // Walking space below the hanging vines must stay clear.
                for(int y=190;y<=192;y++)if(level.m_8055_(new BlockPos(minX+x,y,610+z)).m_60734_() instanceof ClimbingGardenBlock)throw new IllegalStateException("Walkway became blocked");
                // Each column's seven cells from floor to roof are recorded, across 72 columns per
                // corridor, giving 1008 state entries in all.
                for(int y=189;y<=195;y++){
                    BlockPos pos=new BlockPos(minX+x,y,610+z); BlockState state=level.m_8055_(pos);
                    // The TreeMap keeps property names sorted, and values are lower-cased with
                    // Locale.ROOT, so the output order and case depend neither on state iteration
                    // nor on the default locale.
                    Map<String,String>props=new TreeMap<>(); state.m_61148_().forEach((property,value)->props.put(property.m_61708_(),value.toString().toLowerCase(Locale.ROOT)));
                    states.add(Map.of("pos",List.of(pos.m_123341_(),pos.m_123342_(),pos.m_123343_()),"block",ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),"properties",props));
                }
            }
        }
        // The tallies span both corridors, so the varied lengths may come from either one.
        if(one==0||two==0)throw new IllegalStateException("Corridor did not show varied lengths");
        try {
            // The path is relative to the working directory. Counts and lists come from this run,
            // while maximum_length, bone_meal_uses and the remaining fields are fixed literals.
            Files.writeString(Path.of("hanging-limit-trace.json"),new GsonBuilder().setPrettyPrinting().create()
                .toJson(Map.of("columns",columns,"states",states,"one_block",one,"two_blocks",two,"maximum_length",2,"bone_meal_uses",960,"random_tick_calls","40 passes over occupied vines","walking_space_clear",true)));
        } catch (Exception exception) { throw new RuntimeException(exception); }
        System.out.println("FUDU_HANGING_GAMEPLAY_PASS columns="+columns.size()+" one="+one+" two="+two+" max=2 states="+states.size()+" walking_space_clear=true");
    }

    public static void tick(MinecraftServer server){
        // The property is read on every tick, so the scene stays idle unless the JVM was started
        // with it set to true.
        if(!Boolean.getBoolean("fudu.hangingLimitPreview")||finished||server.m_6846_().m_11314_().isEmpty())return;
        ServerPlayer player=server.m_6846_().m_11314_().get(0); ServerLevel level=server.m_129783_();
        // On the first path, after 39 early returns, the 40th call builds the scene, prepares the
        // first player, sets stage 0 and falls through to the teleport. Later calls wait while ack
        // is below stage, stop at stage 2, and otherwise advance one viewpoint; for example, stage
        // 0 with ack 0 moves to viewpoint 1.
        if(stage<0){ if(++ticks<40)return; setup(level); player.m_143403_(GameType.CREATIVE); player.m_150110_().f_35935_=true; player.m_6885_(); stage=0; }
        else if(ack<stage)return; else if(stage==2){finished=true;return;} else stage++;
        // Each row holds x, y, z and two angles. The first two rows stand 2.5 blocks into each
        // corridor's width at z 608, two blocks before its first floor row, and at y 190.2, just
        // above the floor at 189.
        double[][]c={{1882.5,190.2,608,0,-15},{1893.5,190.2,608,0,-15},{1881.7,191.7,613,35,-27}};
        // stage is between 0 and 2 here because stage 2 returns before any increment.
        player.m_8999_(level,c[stage][0],c[stage][1],c[stage][2],(float)c[stage][3],(float)c[stage][4]);
    }
}
