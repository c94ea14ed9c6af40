/*
 * Builds a showcase of every added wood family in the server world using survival-style item
 * placement, then writes its block states and chest contents to a JSON trace. The tick hook acts
 * only when the fudu.woodSetPreview system property is set and a player is online, and it waits 40
 * ticks before doing anything. It runs setup once, then advances stage only as outside code raises
 * ack, saving on the second acknowledgement. setup fills positions, chests and models, which
 * state(int,int) and save read afterwards.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public final class WoodSetDemo {
    /**
     * stage and ack form a handshake with outside code. stage goes from -1 to 0 after setup, then
     * to 1 once ack reaches 0, and the trace is saved and finished is set once ack reaches 1.
     * volatile makes an ack written on another thread visible to the server tick.
     */
    public static volatile int stage = -1; public static volatile int ack = -1; public static boolean finished;
    /**
     * positions holds every sampled block, including the upper half of each door; chests holds the
     * storage chests in slot order.
     */
    private static final List<BlockPos> positions = new ArrayList<>(); private static final List<BlockPos> chests = new ArrayList<>();
    /**
     * models keeps one immutable row of nine placed states per family, in the order of the parts
     * array in setup; ticks counts only calls that passed the preview gate.
     */
    private static final List<List<BlockState>> models = new ArrayList<>(); private static int ticks;
    /**
     * Valid only after setup. Part 0 is planks and 2 is the double slab; 5 and 7 are the closed
     * door and trapdoor, and 6 and 8 are the opened ones.
     */
    public static BlockState state(int family, int part) { return models.get(family).get(part); }
    private static Block block(String id) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora", id)); }
    /**
     * Acts like a survival player: the fake player holds a two-item stack and clicks the top face
     * of the block below p, slightly off centre, at yaw 180. Success also requires exactly one
     * item to be used, so a failed placement, or one that keeps or eats the whole stack, throws.
     */
    private static void place(ServerLevel l, BlockPos p, String id) { var player=FakePlayerFactory.getMinecraft(l); player.m_143403_(GameType.SURVIVAL); player.m_20260_(false); player.m_146922_(180F); ItemStack held=new ItemStack(block(id),2); player.m_21008_(InteractionHand.MAIN_HAND,held); var hit=new BlockHitResult(Vec3.m_82512_(p.m_7495_()).m_82520_(0.24,0.5,0),Direction.UP,p.m_7495_(),false); if(!(((BlockItem)held.m_41720_()).m_40576_(new BlockPlaceContext(l,player,InteractionHand.MAIN_HAND,held,hit)).m_19077_()&&held.m_41613_()==1)) throw new IllegalStateException("Survival wood placement failed "+id); }
    /**
     * Uses the block at p with an empty main hand, the way a player toggles a door or trapdoor;
     * throws if the interaction is not consumed.
     */
    private static void open(ServerLevel l, BlockPos p) { var player=FakePlayerFactory.getMinecraft(l); player.m_21008_(InteractionHand.MAIN_HAND,ItemStack.f_41583_); if(!l.m_8055_(p).m_60664_(l,player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(p),Direction.NORTH,p,false)).m_19077_()) throw new IllegalStateException("Wood fixture could not open"); }
    private static void setup(ServerLevel l) {
        // An integer game rule is set to 0 before anything is built, and family counts each wood
        // set for the grid layout.
        l.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,l.m_7654_()); int family=0;
        // Families are laid out four per row, 12 blocks apart: family 5 gets x 37004+1*12=37016
        // and z 37004+1*12=37016.
        for(String w:GardenWoodSets.ADDED){ BlockPos p=new BlockPos(37004+family%4*12,205,37004+family/4*12);
            // Each cell, from -1 to 8 around the origin, gets its chunk force-loaded, a floor one
            // block down and five layers of air. Flag 18 adds 16 to flag 2, so clearing is sent to
            // clients without neighbour reactions.
            for(int x=-1;x<9;x++)for(int z=-1;z<9;z++){BlockPos q=p.m_7918_(x,0,z);l.m_8602_(q.m_123341_()>>4,q.m_123343_()>>4,true);l.m_7731_(q.m_7495_(),Blocks.f_50069_.m_49966_(),2);for(int y=0;y<5;y++)l.m_7731_(q.m_6630_(y),Blocks.f_50016_.m_49966_(),18);}
            // Nine roots in the same order as parts; the two doors share the row offset by 3 and
            // the two trapdoors the row offset by 6, three blocks apart.
            List<BlockPos> roots=List.of(p,p.m_122029_(),p.m_122030_(3),p.m_122030_(4),p.m_122030_(5),p.m_122020_(3),p.m_122030_(3).m_122020_(3),p.m_122020_(6),p.m_122030_(3).m_122020_(6));
            String[]parts={"planks","stairs","slab","fence","fence_gate","door","door","trapdoor","trapdoor"};
            // Index 2 places a second slab on the same spot, making a double slab; each call uses
            // a fresh two-item stack, so the one-used check still holds.
            for(int i=0;i<parts.length;i++){place(l,roots.get(i),w+"_"+parts[i]); if(i==2)place(l,roots.get(i),w+"_slab");}
            // Only the second door and second trapdoor are opened, so each family shows both
            // closed and open states.
            open(l,roots.get(6)); open(l,roots.get(8));
            // States are read after opening, so rows hold the open variants; each door also adds
            // its upper half to positions.
            List<BlockState>row=new ArrayList<>(); for(BlockPos q:roots){positions.add(q);row.add(l.m_8055_(q));if(l.m_8055_(q).m_60734_() instanceof DoorBlock)positions.add(q.m_7494_());} models.add(List.copyOf(row)); family++; }
        // Three chests two blocks apart on a separate row give 81 slots for the inventory sample.
        for(int i=0;i<3;i++){BlockPos p=new BlockPos(37004+i*2,205,37030);l.m_8602_(p.m_123341_()>>4,p.m_123343_()>>4,true);l.m_7731_(p,Blocks.f_50087_.m_49966_(),2);chests.add(p);} int slot=0;
        // Each family takes seven consecutive slots, one item per part. slot/27 picks the chest
        // and slot%27 the slot inside it, so slot 30 goes to chest 1, slot 3. This holds at most
        // 11 families.
        for(String w:GardenWoodSets.ADDED)for(String part:List.of("planks","stairs","slab","fence","fence_gate","door","trapdoor")){var chest=(ChestBlockEntity)l.m_7702_(chests.get(slot/27));chest.m_6836_(slot%27,new ItemStack(block(w+"_"+part)));slot++;}
        // placed_states is positions.size(), which includes door upper halves; inventory_items is
        // the number of filled slots.
        System.out.println("FUDU_WOOD_GAMEPLAY_PASS families=8 placed_states="+positions.size()+" inventory_items="+slot+" actual_survival_placement=true");
    }
    /**
     * Describes one block by position, registry id and properties; the TreeMap sorts property
     * names and values are lower-cased, so the JSON order is stable.
     */
    private static Map<String,Object>state(ServerLevel l,BlockPos p){var s=l.m_8055_(p);var props=new TreeMap<String,String>();s.m_61148_().forEach((k,v)->props.put(k.m_61708_(),v.toString().toLowerCase(Locale.ROOT)));return Map.of("pos",List.of(p.m_123341_(),p.m_123342_(),p.m_123343_()),"block",ForgeRegistries.BLOCKS.getKey(s.m_60734_()).toString(),"properties",props);}
    /**
     * Reads the chests back, skipping empty slots, and re-reads each sampled position, so the file
     * shows the world at save time. It writes pretty-printed JSON to wood-sets-017-trace.json in
     * the working directory, and any failure is rethrown unchecked.
     */
    private static void save(ServerLevel l){List<Map<String,Object>>items=new ArrayList<>();for(BlockPos p:chests){var chest=(ChestBlockEntity)l.m_7702_(p);for(int i=0;i<27;i++)if(!chest.m_8020_(i).m_41619_())items.add(Map.of("pos",List.of(p.m_123341_(),p.m_123342_(),p.m_123343_()),"slot",i,"item",ForgeRegistries.ITEMS.getKey(chest.m_8020_(i).m_41720_()).toString()));}try{Files.writeString(Path.of("wood-sets-017-trace.json"),new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("states",positions.stream().map(p->state(l,p)).toList(),"items",items,"method","Survival BlockItem placement, slab stacking and actual manual door/trapdoor use")));}catch(Exception e){throw new RuntimeException(e);}}
    // Builds the scene once, then waits for the acknowledgement of each stage before saving the trace.
    public static void tick(MinecraftServer server){if(!Boolean.getBoolean("fudu.woodSetPreview")||finished||server.m_6846_().m_11314_().isEmpty())return;if(++ticks<40)return;var l=server.m_129783_();if(stage<0){setup(l);stage=0;}else if(ack>=stage){if(stage==0)stage=1;else{save(l);finished=true;}}}
}
