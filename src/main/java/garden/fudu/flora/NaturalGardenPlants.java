/*
 * Places small clusters of garden plants during world generation. Each call works in one
 * chunk-aligned 16x16 area and finds surface spots in vanilla biomes. It picks one species from
 * the habitat pool of the first such spot and plants up to four flowers, two shrubs or one
 * climber, keeping later plants near the first. plant and climber check soil, space and survival
 * before every write, and record logs each success to SAMPLES when the natural-plant test is on.
 */
package garden.fudu.flora;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** World-gen feature that scatters small groups of garden plants in vanilla biomes. */
public final class NaturalGardenPlants extends Feature<NoneFeatureConfiguration> {
    /**
     * One successful placement as logged for the test run; the position is stored immutable.
     */
    public record Sample(String dimension,String species,String kind,BlockPos pos){}
    /**
     * Concurrent because features may generate on several threads at once.
     */
    static final Queue<Sample> SAMPLES=new ConcurrentLinkedQueue<>();
    public NaturalGardenPlants(){ super(NoneFeatureConfiguration.f_67815_); }
    /**
     * A spot is usable only inside build height and where the region allows writing.
     */
    static boolean writable(WorldGenLevel l,BlockPos p){ return !l.m_151570_(p)&&l.m_180807_(p); }
    /**
     * Empty means writable, free of fluid, and either air or one of two replaceable blocks.
     */
    static boolean empty(WorldGenLevel l,BlockPos p){ if(!writable(l,p))return false; BlockState s=l.m_8055_(p); return s.m_60819_().m_76178_()&&(s.m_60795_()||s.m_60713_(Blocks.f_50034_)||s.m_60713_(Blocks.f_50035_)); }
    /**
     * Soil is judged by the block underneath: it must be in the tag but not the one excluded
     * block.
     */
    static boolean soil(WorldGenLevel l,BlockPos p){ BlockState s=l.m_8055_(p.m_7495_()); return s.m_204336_(BlockTags.f_144274_)&&!s.m_60713_(Blocks.f_152549_); }
    /**
     * Logs only when the test property is on and the region's dimension is in the
     * fudu_plant_natural namespace.
     */
    static void record(WorldGenLevel l,BlockPos p,GardenPlantHabitats.Entry e){ if(Boolean.getBoolean("fudu.plantNaturalTest")&&l instanceof WorldGenRegion r&&r.m_6018_().m_46472_().m_135782_().m_135827_().equals("fudu_plant_natural")) SAMPLES.add(new Sample(r.m_6018_().m_46472_().m_135782_().toString(),e.species(),e.kind().name(),p.m_7949_())); }
    /**
     * Returns false with nothing written unless the spot is empty and on soil; climbers then take
     * their own path.
     */
    public static boolean plant(WorldGenLevel level,BlockPos p,GardenPlantHabitats.Entry e,RandomSource r){ if(!soil(level,p)||!empty(level,p)) return false;
        if(e.kind()==GardenPlantHabitats.Kind.CLIMBER) return climber(level,p,e,r);
        BlockState selected=e.block().m_49966_(); boolean tall=selected.m_60734_() instanceof DoublePlantBlock;
        // Double plants also need the block above to be empty.
        if(!selected.m_60710_(level,p)||(tall&&!empty(level,p.m_7494_()))) return false;
        // Shrubs are placed mature two times in three.
        if(e.kind()==GardenPlantHabitats.Kind.SHRUB) selected=selected.m_61124_(GardenShrubBlock.MATURE,r.m_188503_(3)!=0);
        level.m_7731_(p,tall?selected.m_61124_(DoublePlantBlock.f_52858_,DoubleBlockHalf.LOWER):selected,18);
        // Each written half gets a block tick scheduled one tick later.
        if(tall) level.m_7731_(p.m_7494_(),selected.m_61124_(DoublePlantBlock.f_52858_,DoubleBlockHalf.UPPER),18); level.m_186460_(p,e.block(),1); if(tall) level.m_186460_(p.m_7494_(),e.block(),1); record(level,p,e); return true; }
    /**
     * Wisteria accepts only the first tag as support; other species also take the second tag or
     * the listed block.
     */
    static boolean naturalAnchor(WorldGenLevel l,BlockPos p,String species){ BlockState s=l.m_8055_(p); return s.m_204336_(BlockTags.f_13106_)||(!species.equals("wisteria")&&(s.m_204336_(BlockTags.f_13061_)||s.m_60713_(Blocks.f_50079_))); }
    /**
     * Starts from a random side and tries all four in turn; the first side with support beside
     * both the spot and the block above is used.
     */
    private static boolean climber(WorldGenLevel l,BlockPos p,GardenPlantHabitats.Entry e,RandomSource r){ int start=r.m_188503_(4); Direction[] names={Direction.NORTH,Direction.EAST,Direction.SOUTH,Direction.WEST};
        for(int k=0;k<4;k++){ Direction d=names[(start+k)%4]; if(!naturalAnchor(l,p.m_121945_(d),e.species())||!naturalAnchor(l,p.m_7494_().m_121945_(d),e.species())||!empty(l,p.m_7494_())) continue;
            BlockState base=e.block().m_49966_().m_61124_(ClimbingGardenBlock.BLOOM,r.m_188499_());
            // The climb goes 2 to 5 blocks above the base, with REACH counting up from 1, and
            // stops early at the first blocked spot, missing support or failed survival check.
            l.m_7731_(p,base,18); l.m_186460_(p,e.block(),1); int len=2+r.m_188503_(4);
            for(int y=1;y<=len;y++){ BlockPos q=p.m_6630_(y); if(!empty(l,q)||!naturalAnchor(l,q.m_121945_(d),e.species())) break; BlockState s=base.m_61124_(ClimbingGardenBlock.FACE,AttachFace.WALL).m_61124_(ClimbingGardenBlock.FACING,d).m_61124_(ClimbingGardenBlock.REACH,y); if(!s.m_60710_(l,q)) break; l.m_7731_(q,s,18); l.m_186460_(q,e.block(),1); }
            // Only the first overhang found gets a hanging drape.
            for(int y=4;y<=10;y++){ for(int dx=-3;dx<=3;dx++)for(int dz=-3;dz<=3;dz++){ if(Math.abs(dx)+Math.abs(dz)<2) continue; BlockPos q=p.m_7918_(dx,y,dz); if(!empty(l,q)||!l.m_8055_(q.m_7494_()).m_204336_(BlockTags.f_13106_)) continue; int h=1+r.m_188503_(2); for(int v=0;v<h;v++){ BlockPos a=q.m_6625_(v); if(!empty(l,a)) break; BlockState s=base.m_61124_(ClimbingGardenBlock.FACE,AttachFace.CEILING).m_61124_(ClimbingGardenBlock.THIN,v==0).m_61124_(ClimbingGardenBlock.REACH,6+v); if(!s.m_60710_(l,a)) break; l.m_7731_(a,s,18); l.m_186460_(a,e.block(),1); } record(l,p,e); return true; } }
            // The drape search before this scans 4 to 10 blocks up within three blocks, skipping
            // the centre column and its four neighbours, for an empty spot under a first-tag
            // block, and hangs 1 or 2 pieces, the top one THIN, with REACH 6 and 7. Reaching here
            // means no such spot was found, yet the climber still counts as planted.
            record(l,p,e); return true; }
        // No side had the support needed.
        return false; }
    /**
     * A quarter of calls place nothing. floorDiv keeps the area chunk-aligned for negative
     * coordinates: x=-5 gives -16, not 0.
     */
    @Override public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> c){ WorldGenLevel l=c.m_159774_(); RandomSource r=c.m_225041_(); if(r.m_188503_(4)==0)return false; int cx=Math.floorDiv(c.m_159777_().m_123341_(),16)*16,cz=Math.floorDiv(c.m_159777_().m_123343_(),16)*16; GardenPlantHabitats.Entry first=null; int x=0,z=0,count=0;
        // Up to 24 tries: until a plant succeeds they sample the whole chunk, and after that they
        // stay within ±3 of the first plant. The species is fixed at the first vanilla-biome
        // surface spot even if that plant fails, and each later spot's biome pool must contain it.
        for(int i=0;i<24;i++){ int px=first!=null&&count!=0?x+r.m_188503_(7)-3:cx+r.m_188503_(16),pz=first!=null&&count!=0?z+r.m_188503_(7)-3:cz+r.m_188503_(16); BlockPos g=NaturalGardenTreeFeature.surface(l,px,pz); if(g==null)continue; ResourceLocation biome=l.m_204166_(g).m_203543_().map(ResourceKey::m_135782_).orElse(null); if(biome==null||!biome.m_135827_().equals("minecraft"))continue; if(first==null)first=GardenPlantHabitats.choose(biome.m_135815_(),r); if(first==null)return false; if(!allowed(biome.m_135815_(),first.species())||!plant(l,g,first,r)) continue; if(count++==0){x=px;z=pz;} if(count>=(switch(first.kind()){case FLOWER->4;case SHRUB->2;case CLIMBER->1;}))break; }
        return count>0; }
    /**
     * A biome with no pool allows no species.
     */
    private static boolean allowed(String biome,String species){ return GardenPlantHabitats.POOLS.getOrDefault(biome,List.of()).stream().anyMatch(e->e.species().equals(species)); }
}
