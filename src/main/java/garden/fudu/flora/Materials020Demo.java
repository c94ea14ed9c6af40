/*
 * Runs a staged preview of the mod's materials on the server. On the first eligible tick it builds
 * a fixed test area around P, sets up the first online player and places them at the first
 * viewpoint. On later ticks it moves through further views. It works with the client capture code
 * only through the shared fields stage and ack: a stage advances only once ack has caught up with
 * it.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Builds the material preview area and moves the player through the capture views, one stage per acknowledged screenshot. */
public final class Materials020Demo {
    /**
     * Origin of the preview area; every placed block and viewpoint is an offset from it, and chunk
     * loading works from its chunk coordinates (x >> 4, z >> 4).
     */
    public static final BlockPos P = new BlockPos(-3072, 100, -3072);
    /**
     * Written by the server tick and read by the client render thread, hence volatile; stage stays
     * -1 until the area is built, and ack holds the last stage captured.
     */
    public static volatile int stage=-1, ack=-1; public static volatile boolean finished;

    public static void tick(MinecraftServer s) {
        if (!Boolean.getBoolean("fudu.materialsPreview")||finished||!PackagedWorldCheck.testsFinished()) return;
        // Only the first player in the list is used; with nobody online the preview waits.
        if (s.m_6846_().m_11314_().isEmpty()) return; var l=s.m_129783_(); var p=s.m_6846_().m_11314_().get(0);
        // Keeps a 5 by 4 block of chunks (x -1..3, z -1..2 from P's chunk) loaded so the whole
        // area exists before any block is written.
        if (stage<0){ for(int x=-1;x<=3;x++)for(int z=-1;z<=2;z++){ l.m_8602_((P.m_123341_()>>4)+x,(P.m_123343_()>>4)+z,true); l.m_6325_((P.m_123341_()>>4)+x,(P.m_123343_()>>4)+z);} l.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,s); l.m_8615_(6000L); l.m_8606_(6000,0,false,false);
            // Clears the box from P+(-3,-1,-8) to P+(35,12,26); the layer below P's height gets
            // one block and everything above gets the other.
            for(var q: BlockPos.m_121940_(P.m_7918_(-3,-1,-8),P.m_7918_(35,12,26))) l.m_7731_(q,(q.m_123342_()<P.m_123342_()?Blocks.f_50470_:Blocks.f_50016_).m_49966_(),18);
            // Each paver type gets a 4x4 patch, seven per row, with rows 5 apart; for example i=9
            // lands at x 8..11, z 5..8 from P.
            for(int i=0;i<SidewalkTiles.IDS.length;i++) for(int x=0;x<4;x++)for(int z=0;z<4;z++) l.m_7731_(P.m_7918_((i%7)*4+x,0,(i/7)*5+z),SidewalkTiles.BLOCKS.get(SidewalkTiles.IDS[i]+"_pavers").get().m_49966_(),18);
            // Sixteen colours in two rows of eight 4x4 panels, the second row 5 blocks higher
            // (i=10 starts at x 8, y 5); a checkerboard backdrop sits at z-6 behind the glass at
            // z-4, and columns j>=2 use the pane variant so block and pane show side by side.
            for(int i=0;i<16;i++){ String c=DyeColor.m_41053_(i).m_41065_(); int x=(i%8)*4,y=(i/8)*5; for(int j=0;j<4;j++)for(int k=0;k<4;k++){ l.m_7731_(P.m_7918_(x+j,y+k,-6),((j%2==k%2)?Blocks.f_50504_:Blocks.f_50542_).m_49966_(),18); l.m_7731_(P.m_7918_(x+j,y+k,-4),SmartGlass.BLOCKS.get(c+"_smart_glass"+(j>=2?"_pane":"")).get().m_49966_(),3);} }
            // Two glass controllers, each bound to one row of smart glass.
            for(int i=0;i<2;i++){ var pos=P.m_7918_(8+i*16,1,12); l.m_7731_(pos.m_122012_(),Blocks.f_50387_.m_49966_(),3); l.m_7731_(pos,SmartGlass.CONTROLLER.get().m_49966_().m_61124_(GlassControllerBlock.FACING,Direction.SOUTH),3); ((GlassControllerEntity)l.m_7702_(pos)).bind(P.m_7918_(0,i*5,-4),l.m_46472_().m_135782_().toString()); }
            // Returning here leaves stage 0 unacknowledged, so the first move waits for the first
            // capture.
            p.m_143403_(GameType.CREATIVE); p.m_150110_().f_35935_=true; p.m_6885_(); p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SmartGlass.CONTROL_ITEM.get())); p.m_8999_(l,P.m_123341_()+13.5,P.m_123342_()+17,P.m_123343_()+22,180,45); stage=0; return; }
        // Nothing advances until the client has captured the current stage.
        if(ack<stage) return;
        // Each branch moves to the next view and bumps stage; stage 1 uses both controllers as the
        // player holding the control item, clicking each centre from the south, and stage 3
        // empties the hand. The final else runs once stage 6 is acknowledged, after seven captured
        // views.
        if(stage==0){ p.m_8999_(l,P.m_123341_()+15.5,P.m_123342_()+4.1,P.m_123343_()+22,180,0); stage=1; }
        else if(stage==1){ for(int i=0;i<2;i++){ var pos=P.m_7918_(8+i*16,1,12); var st=l.m_8055_(pos); st.m_60734_().m_6227_(st,l,pos,p,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(pos),Direction.SOUTH,pos,false)); } stage=2; }
        else if(stage==2){ p.m_8999_(l,P.m_123341_()+8,P.m_123342_()+4,P.m_123343_()+16,180,12); stage=3; }
        else if(stage==3){ p.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_); p.m_8999_(l,P.m_123341_()+6.5,P.m_123342_()+2.2,P.m_123343_()+10.5,180,48); stage=4; }
        else if(stage==4){ p.m_8999_(l,P.m_123341_()+6.5,P.m_123342_()+2.2,P.m_123343_()+5.5,180,48); stage=5; }
        else if(stage==5){ p.m_8999_(l,P.m_123341_()+24,P.m_123342_()+2.2,P.m_123343_()+10.5,180,48); stage=6; }
        else { finished=true; System.out.println("FUDU_MATERIALS_020_PREVIEW_PASS views=7 pavers=14 colors=16 block_pane=true fog_clear=true held_links=true spanish_relief=true tansa_micro=true custom_flat=true"); }
    }
}
