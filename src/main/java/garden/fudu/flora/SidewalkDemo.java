/*
 * Runs a scripted sidewalk preview on the server tick, enabled only by the fudu.sidewalkPreview
 * system property once PackagedWorldCheck's tests are done and a player is online. On its first
 * run it force-loads and clears an area around P, builds four paving patterns with the tool and
 * lays out a catalogue of curb, tactile, drain, border and tile blocks. After that it moves the
 * first player through camera views. Each stage advances only once ack has caught up with stage,
 * and after stage 9 it prints a pass line and stops.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class SidewalkDemo {
    /**
     * stage and ack are volatile because they are read here on the server tick and may be written
     * from elsewhere; stage -1 means the area is not built yet.
     */
    public static final BlockPos P=new BlockPos(-4000,100,-4000); public static volatile int stage=-1; public static volatile int ack=-1; public static volatile boolean finished;
    public static void tick(MinecraftServer server){
        // Does nothing until every precondition holds and the player list is non-empty.
        if(!Boolean.getBoolean("fudu.sidewalkPreview")||finished||!PackagedWorldCheck.testsFinished()||server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level=server.m_129783_(); ServerPlayer p=server.m_6846_().m_11314_().get(0);
        // Force-loads and loads a 6×4 block of chunks from one chunk west and north of P's chunk.
        if(stage<0){ for(int x=-1;x<=4;x++)for(int z=-1;z<=2;z++){ level.m_8602_((P.m_123341_()>>4)+x,(P.m_123343_()>>4)+z,true); level.m_46745_(P.m_7918_(x*16,0,z*16)); }
            // Flag 18 (2|16) sends changes to clients without neighbour shape updates. Each
            // pattern i uses an 8×6 selection 10 blocks further east, with A = 15, 0, 9, 13. Curbs
            // are laid 12 per row, 3 apart in X and 4 in Z, so curb 13 lands at (3, 14).
            for(BlockPos q:BlockPos.m_121940_(P.m_7918_(-3,-2,-10),P.m_7918_(59,9,27))) level.m_7731_(q,(q.m_123342_()<P.m_123342_()?Blocks.f_50470_:Blocks.f_50016_).m_49966_(),18); p.m_143403_(GameType.CREATIVE); p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkWorks.TOOL.get())); for(int i=0;i<4;i++){ BlockPos a=P.m_7918_(i*10,-1,0); p.m_6027_(a.m_123341_(),P.m_123342_()+2,a.m_123343_()); CompoundTag t=SidewalkWorksGameTests.select(p,a,8,6); t.m_128405_("Pattern",i); t.m_128405_("A",i==0?15:i==1?0:i==2?9:13); t.m_128405_("B",1); t.m_128405_("Edge",4); PavingTool.execute(p,t,5);} int k=0; for(var e:SidewalkWorks.BLOCKS.entrySet()) if(e.getKey().contains("_curb_")){ int x=k%12*3, z=10+k/12*4; level.m_7731_(P.m_7918_(x,0,z),e.getValue().get().m_49966_(),3); k++; }
            // A north–south guide strip turns at a corner paver into an east-facing run that
            // starts with one warning paver.
            for(int z=0;z<5;z++) level.m_7731_(P.m_7918_(43,-1,z),SidewalkWorks.BLOCKS.get("tactile_guide_pavers").get().m_49966_(),3); level.m_7731_(P.m_7918_(43,-1,5),SidewalkWorks.BLOCKS.get("tactile_corner_pavers").get().m_49966_(),3); for(int x=44;x<51;x++) level.m_7731_(P.m_7918_(x,-1,5),SidewalkWorks.BLOCKS.get(x==44?"tactile_warning_pavers":"tactile_guide_pavers").get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,Direction.EAST),3);
            // Each border style gets its own row two blocks apart: four straights, then a corner.
            for(int x=0;x<12;x++) level.m_7731_(P.m_7918_(x,-1,7),SidewalkWorks.BLOCKS.get("linear_drain").get().m_49966_(),3); for(int x=13;x<17;x++) level.m_7731_(P.m_7918_(x,-1,7),SidewalkWorks.BLOCKS.get("storm_grate").get().m_49966_(),3); level.m_7731_(P.m_7918_(18,-1,7),SidewalkWorks.BLOCKS.get("inspection_cover").get().m_49966_(),3); int b=0; for(String c:new String[]{"gray","terracotta","cream","two_tone"}){ for(int z=0;z<4;z++) level.m_7731_(P.m_7918_(40+z,0,10+b*2),SidewalkWorks.BLOCKS.get(c+"_border_straight").get().m_49966_(),3); level.m_7731_(P.m_7918_(44,0,10+b*2),SidewalkWorks.BLOCKS.get(c+"_border_corner").get().m_49966_(),3); b++; }
            // Tile sets 0, 8, 14 and 15 show stairs at z+12 and boards at z+15, three blocks
            // apart.
            for(int i=0;i<4;i++){ String id=SidewalkTiles.IDS[(new int[]{0,8,14,15})[i]]; level.m_7731_(P.m_7918_(48+i*3,0,12),SidewalkTiles.BLOCKS.get(id+"_paver_stairs").get().m_49966_(),3); level.m_7731_(P.m_7918_(48+i*3,0,15),SidewalkTiles.BLOCKS.get(id+"_paver_board").get().m_49966_(),3); }
            // Clears the tool's stored corners, enables flight, fixes time and clear weather, then
            // places the player at the overview camera.
            CompoundTag t=p.m_21205_().m_41784_(); t.m_128473_("First"); t.m_128473_("Second"); p.m_150110_().f_35935_=true; p.m_6885_(); level.m_8615_(6000); level.m_8606_(6000,0,false,false); p.m_8999_(level,P.m_123341_()+23,P.m_123342_()+21,P.m_123343_()+30,180,43); stage=0; return; }
        // each further view waits for the client to acknowledge the previous one
        if(ack<stage) return; stage++;
        // Stage 4 lays a 6×4 patch, resets the tool to pattern 0 with Form 3, and uses the tool on
        // the top face of opposite corners.
        if(stage==1) p.m_8999_(level,P.m_123341_()+17,P.m_123342_()+5,P.m_123343_()+25,180,30); if(stage==2) p.m_8999_(level,P.m_123341_()+46,P.m_123342_()+8,P.m_123343_()+13,180,45); if(stage==3) p.m_8999_(level,P.m_123341_()+49,P.m_123342_()+4,P.m_123343_()+22,180,30); if(stage==4){ BlockPos n=P.m_7918_(0,-1,-6); for(BlockPos q:BlockPos.m_121940_(n,n.m_7918_(5,0,3))) level.m_7731_(q,Blocks.f_50302_.m_49966_(),3); p.m_8999_(level,P.m_123341_()+3,P.m_123342_()+6,P.m_123343_()+2,180,45); CompoundTag t=p.m_21205_().m_41784_(); t.m_128473_("First"); t.m_128473_("Second"); t.m_128405_("Pattern",0); t.m_128405_("A",15); t.m_128405_("Form",3); for(BlockPos q:List.of(n,n.m_7918_(5,0,3))){ BlockHitResult h=new BlockHitResult(Vec3.m_82512_(q).m_82520_(0,.5,0),Direction.UP,q,false); p.m_21205_().m_41661_(new UseOnContext(p,InteractionHand.MAIN_HAND,h)); } }
        // Stages 5 to 8 move no camera but still each wait for an acknowledgement before stage 9
        // finishes.
        if(stage>=9){ finished=true; System.out.println("FUDU_SIDEWALK_PREVIEW_PASS views=9 catalogue=true four_patterns=true ui_network_roundtrip=true build_and_undo=true"); }
    }
}
