/*
 * Drives a staged worldgen test, one step per call to check, across six private dimensions named
 * after forest and jungle biomes. Each step loads one chunk of an eight-chunk-wide region. Every
 * 16 chunks it collects the garden tree samples recorded by NaturalGardenTreeFeature in that
 * region and checks that vanilla trees also generated, that the trunks are still logs and that the
 * crowns are still leaves. In preview mode it then moves the first player to three camera spots,
 * waiting each time for the client to store the stage in ack. The results end up in
 * garden-natural-trace.json, which a view-only run can load instead of generating the chunks
 * again.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

public final class GardenNaturalCheck {
    /**
     * The index into this array is the pass's progress, so the order decides which passes are
     * picked as views at indices 1, 2 and 5.
     */
    static final String[] BIOMES = {"forest","flower_forest","birch_forest","old_growth_birch_forest","jungle","sparse_jungle"};
    /**
     * First chunk coordinate of the loaded region on both axes, that is block 3072.
     */
    static final int START = 192;
    /**
     * Shared with the client scene: stage is the camera view the server has set up, and ack is the
     * last one the client captured. Volatile, because they are read and written on different
     * threads.
     */
    public static volatile int stage = -1;
    public static volatile int ack = -1;
    /**
     * Where the camera was placed. The client waits until the player is near this point before
     * capturing.
     */
    public static volatile String cameraDimension;
    public static volatile double cameraX;
    public static volatile double cameraY;
    public static volatile double cameraZ;
    private static int biome;
    private static int chunks;
    private static int started;
    private static int failures;
    private static boolean done;
    /**
     * Holds one entry per finished biome pass, and these are written to the trace.
     */
    private static final List<Map<String,Object>> results=new ArrayList<>();
    private static final List<NaturalGardenTreeFeature.Sample> samples=new ArrayList<>();
    /**
     * Three samples chosen as camera subjects, indexed by stage.
     */
    private static final List<NaturalGardenTreeFeature.Sample> views=new ArrayList<>();

    public static int failures() {
        return failures;
    }

    private static ServerLevel level(MinecraftServer server,String name) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,new ResourceLocation(name)));
    }

    /**
     * True when the sample lies in this dimension inside the first chunks chunks, counted row by
     * row. For example, with chunks equal to 16 and a base at block 3090, 3100, the offsets are dx
     * 1 and dz 1, giving index 9, which is less than 16.
     */
    private static boolean requested(NaturalGardenTreeFeature.Sample sample,String dimension,int chunks) {
        int dx=Math.floorDiv(sample.base().m_123341_(),16)-START,dz=Math.floorDiv(sample.base().m_123343_(),16)-START;
        return sample.dimension().equals(dimension)&&dx>=0&&dx<8&&dz>=0&&dz*8+dx<chunks;
    }

    /**
     * Places the first player so that the sample's tree is in view. Callers make sure a player is
     * online.
     */
    private static void camera(MinecraftServer server,int index) {
        NaturalGardenTreeFeature.Sample sample=views.get(index);
        ServerLevel level=level(server,sample.dimension());
        ServerPlayer player=server.m_6846_().m_11314_().get(0);
        // Fixes the time and the weather so that every view is lit the same way.
        level.m_8615_(6000L);
        level.m_8606_(6000,0,false,false);
        player.m_143403_(GameType.SPECTATOR);
        player.m_150110_().f_35935_=true;
        player.m_6885_();
        BlockPos p=sample.base();
        // The camera stands 45 blocks lower on both x and z, a horizontal distance of sqrt(4050),
        // about 63.6 blocks, and faces yaw -45, toward positive x and z, which is where the tree
        // is.
        int x=p.m_123341_()-45,z=p.m_123343_()-45;
        // The camera sits 42 above the base or 40 above the surface at its column, whichever is
        // higher, so that terrain does not block the view.
        double y=Math.max(p.m_123342_()+42,level.m_6924_(Heightmap.Types.WORLD_SURFACE,x,z)+40);
        double target=p.m_123342_()+FuduFlora.PLANTS.get(sample.species()).height()*.60;
        // Pitch aims the eye, 1.62 above the feet, at 60 percent of the tree's height. For
        // example, with a base at 70, a height of 10 and a surface at 72, y is 112, the drop to 76
        // is 37.62, and the pitch is about 30.6 degrees downward.
        float pitch=(float)Math.toDegrees(Math.atan2(y+1.62-target,Math.sqrt(4050)));
        player.m_8999_(level,x,y,z,-45,pitch);
        player.m_20242_(true);
        player.m_150110_().f_35935_=true;
        player.m_6885_();
        cameraDimension=sample.dimension();
        cameraX=x;
        cameraY=y;
        cameraZ=z;
    }

    private static void loadSavedViews() {
        try {
            JsonObject data=JsonParser.parseString(Files.readString(Path.of("garden-natural-trace.json"))).getAsJsonObject();
            var trees=data.getAsJsonArray("trees"); var states=data.getAsJsonArray("states");
            // The saved states list holds three probes per tree, namely base, block above and
            // leaf, so the leaf of tree i is at i*3+2.
            for(int i=0;i<trees.size();i++){var tree=trees.get(i).getAsJsonObject();var p=tree.getAsJsonArray("base");var leaf=states.get(i*3+2).getAsJsonObject().getAsJsonArray("pos");
                samples.add(new NaturalGardenTreeFeature.Sample(tree.get("dimension").getAsString(),new BlockPos(p.get(0).getAsInt(),p.get(1).getAsInt(),p.get(2).getAsInt()),tree.get("species").getAsString(),tree.get("large").getAsBoolean(),new BlockPos(leaf.get(0).getAsInt(),leaf.get(1).getAsInt(),leaf.get(2).getAsInt())));}
            for(var entry:data.getAsJsonArray("biomes")){var b=entry.getAsJsonObject(); results.add(Map.of("biome",b.get("biome").getAsString(),"chunks",b.get("chunks").getAsInt(),"garden_trees",b.get("garden_trees").getAsInt(),"vanilla_trees_generated",b.get("vanilla_trees_generated").getAsInt()));}
            // For each view forest, a ginkgo is preferred, then any sample there. A forest with no
            // sample throws, and check reports this as a failure.
            for(String forest:new String[]{"flower_forest","birch_forest","sparse_jungle"}) views.add(samples.stream().filter(sample->sample.dimension().equals("fudu_garden_natural:"+forest)).filter(sample->sample.species().equals("ginkgo")).findFirst().orElseGet(()->samples.stream().filter(sample->sample.dimension().equals("fudu_garden_natural:"+forest)).findFirst().orElseThrow()));
            // positions come from the saved trace, so no biome is generated again
            biome=BIOMES.length;
            System.out.println("FUDU_GARDEN_RECAPTURE saved_positions="+samples.size()+" no_tree_placement=true");
        } catch(Exception e){
            throw new IllegalStateException("Cannot load saved natural tree views",e);
        }
    }

    /**
     * Property names are sorted by the TreeMap, so each probe is written in a stable order.
     */
    private static Map<String,Object> state(ServerLevel level,BlockPos pos) {
        var state=level.m_8055_(pos); Map<String,String> props=new TreeMap<>();
        state.m_61148_().forEach((property,value)->props.put(property.m_61708_(),value.toString().toLowerCase(Locale.ROOT)));
        return Map.of("dimension",level.m_46472_().m_135782_().toString(),"pos",List.of(pos.m_123341_(),pos.m_123342_(),pos.m_123343_()),"block",ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),"properties",props);
    }

    private static void save(MinecraftServer server) {
        List<Map<String,Object>> probes=new ArrayList<>(),trees=new ArrayList<>();
        for(var sample:samples){ServerLevel level=level(server,sample.dimension());
            // Three probes are added per sample in this order, which loadSavedViews depends on.
            probes.add(state(level,sample.base()));probes.add(state(level,sample.base().m_7494_()));probes.add(state(level,sample.leaf()));
            trees.add(Map.of("dimension",sample.dimension(),"base",List.of(sample.base().m_123341_(),sample.base().m_123342_(),sample.base().m_123343_()),"species",sample.species(),"large",sample.large()));}
        try {Files.writeString(Path.of("garden-natural-trace.json"),new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("biomes",results,"trees",trees,"states",probes,"generation","normal noise chunk generation via registered biome modifier; no manual tree placement")));}catch(Exception e){throw new RuntimeException(e);}
        System.out.println("FUDU_GARDEN_NATURAL_PASS biomes=6 trees="+samples.size()+" probes="+probes.size());
    }

    /**
     * Returns false while work remains and true once the run has finished or failed, and every
     * later call then returns true at once. Any exception sets failures to 1 and ends the run.
     */
    public static boolean check(MinecraftServer server) {
        if(done) return true;
        try {
            // Loads the saved views only before any pass has run, so a call made partway through
            // never reloads them.
            if(Boolean.getBoolean("fudu.gardenNaturalViewOnly")&&biome==0&&samples.isEmpty()) loadSavedViews();
            if(biome<BIOMES.length){String biomeName=BIOMES[biome];String dimension="fudu_garden_natural:"+biomeName;ServerLevel level=level(server,dimension);
                if(level==null) throw new IllegalStateException("Missing private natural tree dimension: "+biomeName);
                if(chunks==0) { // vanilla tree count before this biome's chunks are generated
                    started=VanillaTrees.WORLDGEN.get();
                    // Sets this game rule to 0 in the dimension before its first chunk loads.
                    level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,server);
                }
                // chunks are loaded row by row in an eight-chunk-wide region starting at START
                level.m_6325_(START+chunks%8,START+chunks/8); chunks++;
                System.out.println("FUDU_GARDEN_NATURAL_CHUNK biome="+biomeName+" chunks="+chunks);
                if(chunks%16!=0) return false; // check only after every 16 loaded chunks
                final int generatedChunks=chunks;
                // The final index is copied because the lambda needs a variable that does not
                // change.
                var found=NaturalGardenTreeFeature.SAMPLES.stream().filter(sample->requested(sample,dimension,generatedChunks)).toList();
                if(found.size()<2&&chunks<64) return false; // keep loading until two trees are found or 64 chunks are loaded
                if(found.isEmpty()) throw new IllegalStateException("No Fudu tree generated in "+biomeName+" after "+chunks+" chunks");
                int vanilla=VanillaTrees.WORLDGEN.get()-started;
                // A pass also fails if the vanilla tree counter did not move while its chunks
                // loaded.
                if(vanilla==0) throw new IllegalStateException("No original vanilla tree generation in "+biomeName);
                // Each sample is checked again after the later chunks load, so trees cleared by
                // neighbouring generation are caught.
                for(var sample:found){if(!level.m_8055_(sample.base()).m_60713_(FuduFlora.PLANTS.get(sample.species()).log().get())) throw new IllegalStateException("Natural trunk disappeared"); if(!(level.m_8055_(sample.leaf()).m_60734_() instanceof LeavesBlock)) throw new IllegalStateException("Natural crown missing");}
                samples.addAll(found);
                results.add(Map.of("biome",biomeName,"chunks",chunks,"garden_trees",found.size(),"vanilla_trees_generated",vanilla));
                System.out.println("FUDU_GARDEN_BIOME_PASS biome="+biomeName+" chunks="+chunks+" garden="+found.size()+" vanilla="+vanilla);
                // Indices 1, 2 and 5 are flower_forest, birch_forest and sparse_jungle, the three
                // camera stages in order.
                if(biome==1||biome==2||biome==5) views.add(found.stream().filter(sample->sample.species().equals("ginkgo")).findFirst().orElse(found.get(0)));
                // chunks is reset so that the next pass records its own starting count of vanilla
                // trees.
                chunks=0; biome++; return false;
            }
            if(Boolean.getBoolean("fudu.gardenNaturalPreview") && !server.m_6846_().m_11314_().isEmpty()) {
                // Stages move forward only after the client sets ack for the current stage, and
                // they stop after stage 2, which is the third view.
                if(stage<0){camera(server,0);stage=0;return false;}
                if(ack<stage)return false;
                if(stage<2){camera(server,stage+1);stage++;return false;}
            }
            save(server);
            // Undoes the gravity change from camera and puts the player into creative mode.
            if(!server.m_6846_().m_11314_().isEmpty()){ServerPlayer player=server.m_6846_().m_11314_().get(0);player.m_20242_(false);player.m_143403_(GameType.CREATIVE);}
            done=true;
        } catch(Exception error) { failures=1;done=true;System.out.println("FUDU_GARDEN_NATURAL_FAIL "+error); }
        return done;
    }
}
