/*
 * Drives a client-side preview that captures reference screenshots while WaterGardenDemo moves
 * through its stages, and only when the system property fudu.waterGardenPreview is true. tick
 * keeps the Preview screen open for stages 0 to 2 and closes it from stage 3 on. The render-tick
 * handler waits for each new stage to settle, saves one numbered PNG page and records the stage in
 * WaterGardenDemo.ack. Preview lays out a grid of tiles for the current stage, and each tile sizes
 * its block model to fit before the shared block renderer draws it.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class WaterGardenScene {
    /**
     * Stage that frames and ready belong to; starting at -1 makes the first stage seen reset them.
     */
    private static int observed = -1;
    private static int frames;
    private static long ready;

    public static void tick(Minecraft mc) {
        // Nothing happens until a level and a player exist and the demo has a non-negative stage
        // that is not finished.
        if(!Boolean.getBoolean("fudu.waterGardenPreview")||mc.f_91073_==null||mc.f_91074_==null||WaterGardenDemo.stage<0||WaterGardenDemo.finished)return;
        // A new Preview is opened only when another screen is showing, so the preview is not
        // rebuilt every tick; from stage 3 on it is closed and option flag f_92062_ is set.
        if(WaterGardenDemo.stage<3){if(!(mc.f_91080_ instanceof Preview))mc.m_91152_(new Preview());}
        else{if(mc.f_91080_ instanceof Preview)mc.m_91152_(null);mc.f_91066_.f_92062_=true;}
        // A minimized window would produce empty captures, so bring it back
        long w=mc.m_91268_().m_85439_();if(GLFW.glfwGetWindowAttrib(w,GLFW.GLFW_ICONIFIED)==GLFW.GLFW_TRUE)GLFW.glfwRestoreWindow(w);
    }

    @SubscribeEvent public static void rendered(TickEvent.RenderTickEvent e){
        if(!Boolean.getBoolean("fudu.waterGardenPreview")||e.phase!=TickEvent.Phase.END)return;
        // Stages 0 to 8 become pages 1 to 9, and each stage is captured once, because ack equals s
        // after its screenshot.
        int s=WaterGardenDemo.stage;if(s<0||s>8||WaterGardenDemo.ack>=s)return;Minecraft mc=Minecraft.m_91087_();
        // A stage change restarts the wait, so both 140 frames and 4000 ms must pass: at 200 fps
        // the 140 frames take 0.7 s, but capture still waits the full 4 s.
        if(observed!=s){observed=s;frames=0;ready=System.currentTimeMillis()+4000;}
        // Because of short-circuiting, frames only advance while m_91265_ returns null; stage 0 is
        // saved as water-garden-017-page-1.png.
        if(mc.m_91265_()!=null||++frames<140||System.currentTimeMillis()<ready)return;Screenshot.m_92295_(mc.f_91069_,"water-garden-017-page-"+(s+1)+".png",mc.m_91385_(),c->{});
        // Setting ack last makes later render ticks for this stage return at the ack check.
        System.out.println("FUDU_POND_CAPTURE page="+(s+1));WaterGardenDemo.ack=s;
    }

    /**
     * Screen for stages 0 to 2; its render method reads WaterGardenDemo.stage every frame to
     * choose the page layout.
     */
    private static class Preview extends Screen {
        Preview(){super(Component.m_237113_("Water garden"));}
        @Override public boolean m_7043_(){return false;}
        /**
         * Draws one block model at GUI point (x,y) with scale s; Y is scaled by -s so that up in
         * block space is up on screen, and the pitch-then-minus-28-degree turn is the same
         * rotation tile uses to measure bounds.
         */
        private void block(GuiGraphics g,BlockState state,float x,float y,float s,float pitch){
            PoseStack p=g.m_280168_();p.m_85836_();p.m_252880_(x,y,160);p.m_85841_(s,-s,s);p.m_252781_(Axis.f_252529_.m_252977_(pitch));p.m_252781_(Axis.f_252436_.m_252977_(-28));
            Minecraft mc=Minecraft.m_91087_();MultiBufferSource.BufferSource b=mc.m_91269_().m_110104_();
            mc.m_91289_().m_110912_(state,p,b,15728880,OverlayTexture.f_118083_);
            // Lotus blocks are shown together with the root block beneath them
            if(state.m_60734_() instanceof LotusFlowerBlock||state.m_60734_() instanceof LotusLeafBlock){BlockState root=WaterGarden.LOTUS_ROOT.get().m_49966_().m_61124_(LotusRootBlock.KIND,
                    LotusRootBlock.kind(state.m_60734_()))
                    .m_61124_(LotusRootBlock.FACING,state.m_61143_(PondFlowerBlock.FACING));
                // A leaf passes its FORM to the root when the state has that property, so the root
                // drawn one block below matches the leaf.
                if(state.m_61138_(LotusLeafBlock.FORM))root=root.m_61124_(LotusRootBlock.FORM,state.m_61143_(LotusLeafBlock.FORM));
                // The nested push keeps the one-block drop local to the root draw.
                p.m_85836_();p.m_252880_(0,-1,0);
                mc.m_91289_().m_110912_(root,p,b,15728880,OverlayTexture.f_118083_);p.m_85849_();}
            // Two-block plants and tall lotus flowers also get their upper half one block up; only
            // the final pop undoes this shift.
            if(state.m_60734_() instanceof WatersidePlantBlock||state.m_60734_() instanceof LotusFlowerBlock&&state.m_61143_(LotusFlowerBlock.TALL)){p.m_252880_(0,1,0);BlockState top=state.m_61124_(DoublePlantBlock.f_52858_,DoubleBlockHalf.UPPER);
                // The upper half is drawn with WATERLOGGED false wherever the state has that
                // property.
                if(top.m_61138_(WatersidePlantBlock.WATERLOGGED))top=top.m_61124_(WatersidePlantBlock.WATERLOGGED,false);
                mc.m_91289_().m_110912_(top,p,b,15728880,OverlayTexture.f_118083_);}
            // Flushing here draws the queued geometry while the scissor that tile set is still
            // active, before the next tile changes it.
            b.m_109911_();p.m_85849_();
        }
        /**
         * Draws a labelled card at (x,y) of size w by h and fits block s into the area below the
         * label strip.
         */
        private void tile(GuiGraphics g,BlockState s,float x,float y,float w,float h,float pitch,String label){
            g.m_280509_((int)x+2,(int)y+1,(int)(x+w)-2,(int)(y+h)-2,0xFFFAF8EF);g.m_280056_(f_96547_,label,(int)x+6,(int)y+5,0x5A6451,false);
            // Model height in blocks: 2 for the same two-block cases that block draws an upper
            // half for, otherwise 1.
            float top=!(s.m_60734_() instanceof WatersidePlantBlock)&&!(s.m_60734_() instanceof LotusFlowerBlock&&s.m_61143_(LotusFlowerBlock.TALL))?1:2;
            // Fit the rotated block bounds into the tile
            Matrix4f r=new Matrix4f().rotateX((float)Math.toRadians(pitch)).rotateY((float)Math.toRadians(-28));float minX=100,minY=100,maxX=-100,maxY=-100,floor=s.m_60734_() instanceof LotusFlowerBlock||
                    s.m_60734_() instanceof LotusLeafBlock?-1:s.m_60734_() instanceof PondFlowerBlock?-.1F:0;
            // Projects the eight corners of a box (x and z 0..1, y from floor to top) through the
            // rotation and keeps the 2D extent; floor is -1 for lotus so the root below fits, and
            // -0.1 for pond flowers.
            for(float xx:new float[]{0,1})for(float yy:new float[]{floor,top})for(float zz:new float[]{0,1}){Vector3f v=r.transformPosition(new Vector3f(xx,yy,zz));minX=Math.min(minX,v.x);maxX=Math.max(maxX,v.x);minY=Math.min(minY,v.y);maxY=Math.max(maxY,v.y);}
            // The extent is fitted into the card minus 18 px of width and 22 px of height, then
            // shrunk to 83 percent: for a 100 by 80 card and an extent of 1.5 by 2, min(54.7, 29)
            // × 0.83 ≈ 24.1. cx and cy centre the extent below the 13 px label strip, and cy adds
            // because block flips Y.
            float scale=Math.min((w-18)/(maxX-minX),(h-22)/(maxY-minY))*.83F,cx=x+w/2-scale*(minX+maxX)/2,cy=y+13+(h-13)/2+scale*(minY+maxY)/2;
            // The scissor clips the model to the card interior below the label, so a large model
            // cannot spill into the cards next to it.
            g.m_280588_((int)x+3,(int)y+14,(int)(x+w)-3,(int)(y+h)-3);block(g,s,cx,cy,scale,pitch);g.m_280618_();}
        /**
         * Stage 0 draws the shrub page, stage 2 the leaf and lily page, and any other stage the
         * water garden page.
         */
        @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){Lighting.setupForFlatItems();g.m_280509_(0,0,f_96543_,f_96544_,0xFFE8E6D8);
            boolean shrubs=WaterGardenDemo.stage==0,leaves=WaterGardenDemo.stage==2;
            g.m_280056_(f_96547_,"Fudu Flora 0.1.7 / "+(shrubs?"Shrub canopy correction":leaves?"Leaves and lily facings":"Water garden"),10,8,0x344331,false);
            g.m_280056_(f_96547_,shrubs?"Separate views / flowers on top and upper sides":leaves?"Four leaf forms / four saved lily directions":"Native 16x16 / two-block lotus / grounded stones",10,21,0x59614D,false);
            // Leaf page: four columns, with leaf forms in the top row at pitch 45 and lily facings
            // below at pitch 55, labelled with their FACING name.
            if(leaves){float cw=(f_96543_-24)/4f,ch=(f_96544_-60)/2f;String[] labels=new String[]{"floating leaf","raised leaf","rolled leaf","torn leaf"};
                for(int i=0;i<4;i++){tile(g,WaterGardenDemo.leafForms.get(i),12+i*cw,46,cw,ch,45,labels[i]);BlockState f=WaterGardenDemo.lilyFacings.get(i);tile(g,f,12+i*cw,46+ch,cw,ch,55,f.m_61143_(PondFlowerBlock.FACING).getName());}}
            else if(shrubs){float cw=(f_96543_-24)/4f,ch=(f_96544_-56)/4f;for(int i=0;i<4;i++){String id=GardenExpansion.SHRUBS.get(i);float x=12+i*cw;
                    g.m_280056_(f_96547_,id.replace('_',' '),(int)x,38,0x344331,false);BlockState s=GardenExpansion.BUSHES.get(id).get().m_49966_().m_61124_(GardenShrubBlock.MATURE,true);
                    tile(g,s,x,52,cw,ch,70,"Top");tile(g,s,x,52+ch,cw,ch,8,"Side");tile(g,s,x,52+ch*2,cw,ch,-65,"Underside");
                    BlockState pot=FuduFlora.POTTED.get(id+"_shrub").get().m_49966_().m_61124_(GardenShrubBlock.MATURE,true);tile(g,pot,x,52+ch*3,cw,ch,35,"Potted");}}
            else{float cw=(f_96543_-24)/4f,ch=(f_96544_-45)/2f;for(int i=0;i<8;i++){String id=i<6?WaterGarden.PLANTS.get(i):i==6?"pond_stepping_stone":"pond_edging";float x=12+(i%4)*cw,y=40+(i/4)*ch;
            // The edging card shows the state with EAST and SOUTH set.
            BlockState s=i<6?WaterGardenDemo.pond.get(i):WaterGarden.BLOCKS.get(id).get().m_49966_();if(i==7)s=s.m_61124_(PondStoneBlock.EAST,true).m_61124_(PondStoneBlock.SOUTH,true);
            String label=switch(id){case "pond_stepping_stone"->"stepping stone";case "pond_edging"->"pond edging";case "pink_water_lily"->"pink lily";case "white_water_lily"->"white lily";default->id.replace('_', ' ');};
            // The top row uses pitch 35 and the lower row pitch 20.
            tile(g,s,x,y,cw,ch,i<4?35:20,label);}}}
    }
}
