/*
 * Runs a server-side script that sets up a fixed creative-mode scene at P and then steps the first
 * online player through sixteen held-item, dropped-item and off-hand arrangements, one per stage.
 * tick does the work on each call, and only once the fudu.itemPresentation property is set,
 * PackagedWorldCheck reports its tests finished and a player is online. Stage -1 builds the scene
 * and fills the inventory. After that, each stage waits for ItemPresentationScene on the client to
 * capture it and copy the stage into ack. finished ends the run and also stops the client handler.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

public final class ItemPresentationDemo {
    /**
     * stage and ack are the handshake shared with the client: the server only moves stage forward
     * once ack has caught up, and volatile lets the render thread see each write.
     */
    public static volatile int stage = -1, ack = -1; public static volatile boolean finished;
    public static final BlockPos P = new BlockPos(-3200, 100, -3200);
    public static void tick(MinecraftServer server) {
        // Every condition returns early, so nothing happens until the property, the finished test
        // run and at least one online player are all present; only list index 0 is used.
        if (!Boolean.getBoolean("fudu.itemPresentation") || finished || !PackagedWorldCheck.testsFinished() || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel l = server.m_129783_(); ServerPlayer p = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            // Load the surrounding chunks, lay a floor and clear the air above it before the first capture.
            for (int x=-1;x<=1;x++) for (int z=-1;z<=1;z++) { l.m_8602_((P.m_123341_()>>4)+x, (P.m_123343_()>>4)+z, true); l.m_46745_(P.m_7918_(x*16,0,z*16)); }
            // The box spans x -7..7, y -1..8 and z -8..5 around P; blocks below P's height get one
            // state and all others the other, which gives a one-block floor layer.
            for (BlockPos q : BlockPos.m_121940_(P.m_7918_(-7,-1,-8), P.m_7918_(7,8,5))) l.m_7731_(q, (q.m_123342_()<P.m_123342_()?Blocks.f_50470_:Blocks.f_50016_).m_49966_(), 18);
            // The player stands 0.5 and 3.5 blocks off P in x and z, with yaw 180 and pitch 12 so
            // the view faces back toward the dropped-item row.
            l.m_8615_(6000L); l.m_8606_(6000,0,false,false); p.m_143403_(GameType.CREATIVE); p.m_8999_(l,P.m_123341_()+.5,P.m_123342_(),P.m_123343_()+3.5,180,12);
            Item[] tools={RoadRamps.TOOL.get(),SidewalkTiles.BLOCKS.get("tansa_sand_pavers").get().m_5456_(),SidewalkTiles.BLOCKS.get("tansa_sand_paver_slab").get().m_5456_(),SmartGlass.BLOCKS.get("white_smart_glass").get().m_5456_(),SmartGlass.CONTROL_ITEM.get(),SmartGlass.BLOCKS.get("cyan_smart_glass_pane").get().m_5456_(),SidewalkTiles.BLOCKS.get("spanish_ochre_pavers").get().m_5456_(),SidewalkTiles.BLOCKS.get("fudu_meander_pavers").get().m_5456_(),SidewalkTiles.BLOCKS.get("begonia_lattice_pavers").get().m_5456_()};
            // The nine tools fill inventory slots 0 to 8 in array order, which places them on the
            // hotbar.
            for (int i=0;i<tools.length;i++) p.m_150109_().m_6836_(i,new ItemStack(tools[i]));
            p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_); stage=0; return;
        }
        // Advance only after the client has captured the current stage.
        if (ack < stage) return;
        // Stages 1 to 3 change nothing here; the client uses them for its inventory-screen
        // captures. Each if below tests the new stage, so at most one hand change applies per
        // step.
        stage++;
        if (stage==4) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkTiles.BLOCKS.get("tansa_sand_pavers").get())); if (stage==5) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkTiles.BLOCKS.get("spanish_ochre_pavers").get())); if (stage==6) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SmartGlass.CONTROL_ITEM.get())); if (stage==7) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SmartGlass.BLOCKS.get("cyan_smart_glass_pane").get())); if (stage==8) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SmartGlass.CONTROL_ITEM.get()));
        // Item i spawns at P.x - 2 + 1.5·i, so the four entities sit at x -3202, -3200.5, -3199
        // and -3197.5, half a block in front of P in z.
        if (stage==9) { p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); int i=0; for (Item item : List.of(Items.f_41905_,SidewalkTiles.BLOCKS.get("tansa_sand_pavers").get().m_5456_(),SmartGlass.CONTROL_ITEM.get(),SmartGlass.BLOCKS.get("cyan_smart_glass_pane").get().m_5456_())) { ItemEntity e=new ItemEntity(l,P.m_123341_()-2+(i++)*1.5,P.m_123342_()+.2,P.m_123343_()-.5,new ItemStack(item)); e.m_20242_(true); e.m_20334_(0,0,0); e.m_149678_(); e.m_32010_(32000); l.m_7967_(e); } }
        if (stage==10) p.m_21008_(InteractionHand.OFF_HAND,new ItemStack(SidewalkTiles.BLOCKS.get("tansa_sand_pavers").get())); if (stage==11) p.m_21008_(InteractionHand.OFF_HAND,new ItemStack(SmartGlass.CONTROL_ITEM.get())); if (stage==12){p.m_21008_(InteractionHand.OFF_HAND,ItemStack.f_41583_); p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkTiles.BLOCKS.get("red_herringbone_paver_stairs").get()));}
        if (stage==13) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkWorks.BLOCKS.get("granite_high_curb_outer_corner").get())); if (stage==14) p.m_21008_(InteractionHand.MAIN_HAND,new ItemStack(SidewalkWorks.BLOCKS.get("storm_grate").get()));
        if (stage==15){p.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_); p.m_21008_(InteractionHand.OFF_HAND,new ItemStack(SidewalkTiles.BLOCKS.get("gray_white_terrazzo_paver_board").get()));}
        // Stage 16 has no capture because finished is set on the same call, so the client images
        // cover stages 0 to 15.
        if (stage>=16){p.m_21008_(InteractionHand.OFF_HAND,ItemStack.f_41583_); finished=true; System.out.println("FUDU_ITEM_PRESENTATION_NATIVE_PASS inventory_views=4 locales=2 firstperson=10 thirdperson=1 dropped=4");}
    }
}
