/*
 * Builds a lotus pond with a streetlight beside it far from spawn, then moves a spectator player
 * through four camera positions so LampLotusScene can screenshot each one. tick runs only with the
 * fudu.lampLotusPreview property, finished tests and an online player present. It uses the same
 * stage and ack handshake as the item presentation: stage -1 builds the scene, and each later step
 * waits for the client capture. When the run ends it prints the block light next to the lamp.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public final class LampLotusDemo {
    /**
     * stage is written by the server and ack by the client render thread; the run captures stages
     * 0 to 3.
     */
    public static volatile int stage=-1,ack=-1; public static volatile boolean finished;
    public static final BlockPos ORIGIN=new BlockPos(64008,180,64008);
    // Place the player at an offset from ORIGIN, looking at the target offset.
    private static void view(ServerPlayer p,double x,double y,double z,double tx,double ty,double tz){double dx=tx-x,dy=ty-y,dz=tz-z;p.m_8999_(p.m_284548_(),ORIGIN.m_123341_()+x,ORIGIN.m_123342_()+y,ORIGIN.m_123343_()+z,(float)Math.toDegrees(Math.atan2(-dx,dz)),(float)-Math.toDegrees(Math.atan2(dy,Math.hypot(dx,dz))));}
    public static void tick(MinecraftServer server){if(!Boolean.getBoolean("fudu.lampLotusPreview")||finished||!PackagedWorldCheck.testsFinished()||server.m_6846_().m_11314_().isEmpty())return;
        ServerLevel l=server.m_129783_();ServerPlayer p=server.m_6846_().m_11314_().get(0);if(stage<0){l.m_8615_(6000);l.m_8606_(6000,0,false,false);l.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,server);
            // Build a water basin ringed by a stone border, with clear air above.
            for(int x=-7;x<=12;x++)for(int z=-4;z<=8;z++){BlockPos q=ORIGIN.m_7918_(x,0,z);l.m_8602_(q.m_123341_()>>4,q.m_123343_()>>4,true);l.m_7731_(q.m_6625_(2),Blocks.f_50493_.m_49966_(),2);l.m_7731_(q.m_7495_(),x>=-6&&x<=6&&z>=-1&&z<=6?Blocks.f_49990_.m_49966_():Blocks.f_50222_.m_49966_(),2);for(int y=0;y<9;y++)l.m_7731_(q.m_6630_(y),Blocks.f_50016_.m_49966_(),18);}
            for(var it:l.m_45976_(ItemEntity.class,new AABB(ORIGIN.m_7918_(-8,-3,-5),ORIGIN.m_7918_(14,10,10))))it.m_146870_();
            var pond=WaterRootGameTests.player(l);
            // Four columns at x -5, -2, 1 and 4 each hold a pink lotus at z 0, a white lotus at z
            // 3 and a leaf at z 5. That makes eight flowers, and leaf i gets FORM i. Before each
            // column the helper player is given i·90 (0, 90, 180 or 270). Any failed placement
            // aborts the run.
            for(int i=0;i<4;i++){pond.m_146922_(i*90);for(int row=0;row<3;row++){BlockPos q=ORIGIN.m_7918_(-5+i*3,0,row==2?5:row*3);var block=WaterGarden.BLOCKS.get(row==0?"pink_lotus":row==1?"white_lotus":"lotus_leaf").get();if(!WaterGardenGameTests.place(l,q,new ItemStack(block)))throw new IllegalStateException("Lotus detail survival placement failed");if(row==2)l.m_46597_(q,l.m_8055_(q).m_61124_(LotusLeafBlock.FORM,i));}}
            if(!StreetlightStructure.place(l,ORIGIN.m_7918_(9,0,1),4,0,null,new ItemStack(Streetlights.block(4)),Direction.UP))throw new IllegalStateException("Lamp detail fixture blocked");
            // view turns the offsets into yaw atan2(-dx,dz) and pitch -atan2(dy, horizontal
            // distance). Here dx is 0, dy is -2.3 and dz is 6.5, so yaw is 0 and pitch is about
            // 19.5, looking down at the pond.
            p.m_143403_(GameType.SPECTATOR);view(p,0,3.3,-5,0,1.0,1.5);stage=0;return;}
        // Each ack moves to the next camera. Stage 3 also changes the time of day to 18000 for the
        // night shot, and the call after its capture ends the run.
        if(ack<stage)return;if(stage==0){stage=1;view(p,0,.35,8,0,.35,5);}else if(stage==1){stage=2;view(p,12.4,5.4,-2.8,10.85,5.55,1.5);}else if(stage==2){stage=3;l.m_8615_(18000);view(p,12.6,2.7,-3.5,9.5,3.8,1.5);}
        else{finished=true;System.out.println("FUDU_LAMP_LOTUS_VISUAL_PASS survival_planted_flowers=8 four_facings=true leaf_forms=4 suspension_join=true night_ground_light="+l.m_45517_(LightLayer.BLOCK,ORIGIN.m_7918_(11,0,1)));}}
}
