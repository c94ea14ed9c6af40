/*
 * Checks on the server that water garden plants appear through ordinary generation in two test
 * dimensions, swamp first and then river. The caller invokes check repeatedly until it returns
 * true. Each call does one step: it loads one more chunk, waits, or validates the samples that
 * WaterGardenFeature recorded for the current dimension, and biome, chunks and settle carry
 * progress between calls. Validated states go into probes, and a summary for each biome goes into
 * results; after both pass, a JSON trace is written. Any exception sets failures to 1 and ends the
 * run.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class WaterNaturalCheck {
    /**
     * biome is 0 for swamp, 1 for river and 2 when both have passed; settle is -1 while chunks
     * load and counts down waiting calls afterwards.
     */
    private static int biome,chunks,settle=-1,failures;
    private static boolean done;private static final List<Map<String,Object>> probes=new ArrayList<>(),results=new ArrayList<>();private static final Set<String> species=new HashSet<>();
    public static int failures(){return failures;}
    /**
     * Returns false while steps remain and true once done, including after a failure; callers read
     * failures() to tell the two apart.
     */
    public static boolean check(MinecraftServer server){if(done)return true;try{
        if(biome<2){String name=biome==0?"swamp":"river";String dimension="fudu_water_natural:"+name+"_v4";ServerLevel level=server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,new ResourceLocation(dimension)));if(level==null)throw new IllegalStateException("Missing test dimension "+name);
            // Load chunks in batches of 64 before looking at the placed samples
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0,server);int startX=Integer.getInteger("fudu.waterNaturalStartX",224);if((settle<0&&chunks%64!=0)||chunks==0){level.m_6325_(startX+(chunks%8),232+(chunks/8));chunks++;return false;}
            // After each batch of 64, another batch follows while fewer than 3 samples exist, or,
            // in the swamp, fewer than 7 distinct species; at 384 chunks (48 rows) it goes on with
            // what it has.
            var placed=WaterGardenFeature.SAMPLES.stream().filter(s->s.dimension().equals(dimension)).toList();if(settle<0&&(placed.size()<3||biome==0&&placed.stream().map(WaterGardenFeature.Sample::species).distinct().count()<7)&&chunks<384){level.m_6325_(startX+(chunks%8),232+(chunks/8));chunks++;return false;}
            // Each sample's chunk (block coordinates shifted right by 4) is passed to m_8602_ with
            // true, and then 50 more calls return false; the post-decrement leaves settle at -1
            // afterwards.
            if(settle<0){for(var s:placed)level.m_8602_(s.pos().m_123341_()>>4,s.pos().m_123343_()>>4,true);settle=50;return false;}if(settle-->0)return false;
            // A sample whose block has changed is skipped and not counted, but one still in place
            // that fails m_60710_ or WaterGarden.eligible fails the whole run.
            int alive=0;for(var sample:placed){BlockPos p=sample.pos();BlockState s=level.m_8055_(p);if(!s.m_60713_(WaterGarden.BLOCKS.get(sample.species()).get()))continue;if(!s.m_60710_(level,p)||!WaterGarden.eligible(level.m_7328_(),p))throw new IllegalStateException("Invalid natural water plant "+sample);
                // A lotus needs a lotus root directly below that also passes m_60710_; the root is
                // recorded with property names and lowercased values in sorted order.
                species.add(sample.species());alive++;int height=s.m_60734_() instanceof DoublePlantBlock?2:1;if(s.m_60734_() instanceof LotusFlowerBlock||s.m_60734_() instanceof LotusLeafBlock){BlockPos q=p.m_7495_();BlockState root=level.m_8055_(q);if(!root.m_60713_(WaterGarden.LOTUS_ROOT.get())||!root.m_60710_(level,q))throw new IllegalStateException("Natural lotus has no soil root");var props=new TreeMap<String,String>();root.m_61148_().forEach((k,v)->props.put(k.m_61708_(),v.toString().toLowerCase(Locale.ROOT)));probes.add(Map.of("dimension",dimension,"pos",List.of(q.m_123341_(),q.m_123342_(),q.m_123343_()),"block","fudu_flora:lotus_root","properties",props));}
                // Each half of a double plant must be the same block and pass m_60710_, and each
                // half is recorded.
                for(int y=0;y<height;y++){BlockPos q=p.m_6630_(y);BlockState st=level.m_8055_(q);if(!st.m_60713_(s.m_60734_())||!st.m_60710_(level,q))throw new IllegalStateException("Invalid plant half");var props=new TreeMap<String,String>();st.m_61148_().forEach((k,v)->props.put(k.m_61708_(),v.toString().toLowerCase(Locale.ROOT)));probes.add(Map.of("dimension",dimension,"pos",List.of(q.m_123341_(),q.m_123342_(),q.m_123343_()),"block",ForgeRegistries.BLOCKS.getKey(st.m_60734_()).toString(),"properties",props));}}
            // A biome with no surviving plants fails; otherwise progress resets for the next
            // dimension.
            if(alive==0)throw new IllegalStateException("No natural water plants in "+name);results.add(Map.of("biome",name,"chunks",chunks,"plants",alive));System.out.println("FUDU_POND_BIOME_PASS biome="+name+" chunks="+chunks+" plants="+alive);biome++;chunks=0;settle=-1;return false;}
        // species holds only the ids of samples that survived validation.
        Files.writeString(Path.of("water-natural-017-trace.json"),new GsonBuilder().setPrettyPrinting().create().toJson(Map.of("biomes",results,"states",probes,"observed_species",species,"generation","normal noise chunk decoration through registered biome modifier; no manual planting")));
        System.out.println("FUDU_POND_NATURAL_PASS biomes=2 states="+probes.size()+" species="+species.size());done=true;
    }catch(Exception e){failures=1;done=true;System.out.println("FUDU_POND_NATURAL_FAIL "+e);}return done;}
}
