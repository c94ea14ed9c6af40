/*
 * Runs a timed client-side capture sequence for the road preview. On each render tick it reads the
 * stage from RoadDemo and runs that stage's setup once. It then waits a fixed delay, runs the
 * stage checks, saves a screenshot and writes the stage back to RoadDemo.ack. The static fields
 * carry this progress between frames. Stage 3 warms road meshes and checks that a chunk rebuild
 * adds no mesh builds, and stage 5 opens the xaeroworldmap screen and samples its writer through
 * reflection; a failed check throws out of the handler.
 */
package garden.fudu.flora;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class RoadScene {
    /**
     * observed marks the stage whose setup has run and requested the stage already captured;
     * starting both at -1 lets stage 0 count as new.
     */
    private static int observed = -1, requested = -1;
    private static long builds;
    private static long since;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // Everything below runs only while the fudu.roadSafetyPreview property is not true. Even
        // then it needs fudu.roadPreview true, the END phase, and RoadDemo.finished still false.
        if (!Boolean.getBoolean("fudu.roadSafetyPreview")) {
        if (!Boolean.getBoolean("fudu.roadPreview") || event.phase != TickEvent.Phase.END
                || RoadDemo.finished) return;
        var mc = Minecraft.m_91087_();
        var stage = RoadDemo.stage;
        // Also waits until the stage has been neither acknowledged by RoadDemo nor captured here.
        if (stage < 0 || mc.f_91073_ == null || mc.f_91074_ == null
                || mc.m_91265_() != null || RoadDemo.ack >= stage || requested == stage) return;

        if (observed != stage) {
            observed = stage;
            since = System.currentTimeMillis();
            mc.f_91066_.f_92062_ = true;
            // The counter is read after warming, so any builds caused by the following rebuild
            // request show up as a difference at capture time.
            if (stage == 3) {
                warmLoadedRoads(mc);
                builds = RoadBakedModel.builds;
                mc.f_91060_.m_109818_();
                System.out.println("FUDU_ROAD_REBUILD_REQUEST meshes=" + builds);
            }
            if (stage == 4) {
                mc.f_91066_.f_92062_ = false;
                RoadClient.open(mc.f_91074_.m_21205_().m_41784_(),
                        RoadText.t("selection", RoadText.t("side.left"), 1, 5));
            }
            if (stage == 5) {
                mc.m_91152_(null);
                if (ModList.get().isLoaded("xaeroworldmap")) openMap(mc);
            }
        }

        // Settle time counted from the stage's first frame: 6.5 s, or 14 s for stage 5 while the
        // map is open.
        if (System.currentTimeMillis() - since < (stage == 5 ? 14_000 : 6_500)) return;
        if (RoadBakedModel.builds == 0L)
            throw new IllegalStateException("Road chunk mesh never compiled");
        // Passes only if the rebuild reused the warmed meshes: 12 warmed and still 12 at capture
        // passes, while 13 throws.
        if (stage == 3) {
            if (RoadBakedModel.builds != builds)
                throw new IllegalStateException("Chunk reload rebuilt cached road meshes");
            System.out.println("FUDU_ROAD_REBUILD_PASS warmed_meshes=" + builds
                    + " additional_mesh_builds=0 chunk_rebuild=true");
        }
        if (stage == 5 && ModList.get().isLoaded("xaeroworldmap")) checkMap(mc);
        Screenshot.m_92295_(mc.f_91069_, "road-ramp-019-" + stage + ".png",
                mc.m_91385_(), message -> {});
        // Recording the stage on both sides stops a second capture of it and lets RoadDemo move
        // on.
        requested = stage;
        RoadDemo.ack = stage;
        // Stages 4 and 5 opened a screen during setup, and it is closed after the shot.
        if (stage == 4 || stage == 5) mc.m_91152_(null);
        System.out.println("FUDU_ROAD_CAPTURE stage=" + stage + " meshes=" + RoadBakedModel.builds);
        } // end of safety-preview guard
    }

    private static void warmLoadedRoads(Minecraft mc) {
        int cells = 0;
        // Scans 30 chunks around the chunk holding RoadDemo.P, at x offsets -1 to 4 and z offsets
        // -1 to 3; >> 4 turns block coordinates into chunk coordinates. Results that are not a
        // LevelChunk are skipped.
        for (int x = -1; x <= 4; x++) for (int z = -1; z <= 3; z++) {
            var chunk = mc.f_91073_.m_6522_((RoadDemo.P.m_123341_() >> 4) + x,
                    (RoadDemo.P.m_123343_() >> 4) + z, ChunkStatus.f_62326_, false);
            if (!(chunk instanceof LevelChunk full)) continue;
            for (var entity : full.m_62954_().values())
                if (entity instanceof RoadEntity road) {
                    RoadBakedModel.mesh(road.cell);
                    cells++;
                }
        }
        System.out.println("FUDU_ROAD_WARMUP loaded_cells=" + cells);
    }

    private static Object processor(Minecraft mc) throws ReflectiveOperationException {
        Object session = Class.forName("xaero.map.WorldMapSession")
                .getMethod("getCurrentSession").invoke(null);
        return session.getClass().getMethod("getMapProcessor").invoke(session);
    }

    private static void openMap(Minecraft mc) {
        try {
            Object proc = processor(mc);
            Class<?> gui = Class.forName("xaero.map.gui.GuiMap");
            // Uses the first public constructor with four parameters; if there is none,
            // orElseThrow throws outside the reflective catch below.
            Constructor<?> ctor = Arrays.stream(gui.getConstructors())
                    .filter(c -> c.getParameterCount() == 4).findFirst().orElseThrow();
            mc.f_91066_.f_92062_ = false;
            mc.m_91152_((Screen) ctor.newInstance(null, null, proc, mc.f_91074_));
            Method zoom = gui.getDeclaredMethod("changeZoom", double.class, int.class);
            zoom.setAccessible(true);
            // changeZoom is private, so it is made accessible and then called eight times on the
            // screen just set.
            for (int i = 0; i < 8; i++) zoom.invoke(mc.f_91080_, 1.0D, 0);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Xaero preview could not open", exception);
        }
    }

    private static void checkMap(Minecraft mc) {
        try {
            Object proc = processor(mc);
            Field field = proc.getClass().getDeclaredField("mapWriter");
            field.setAccessible(true);
            Object writer = field.get(proc);
            Class<?> cls = Class.forName("xaero.map.MapWriter");
            Method unwrap = cls.getDeclaredMethod("unpackFramedBlocks",
                    BlockState.class, Level.class, BlockPos.class);
            unwrap.setAccessible(true);
            int checked = 0;
            for (BlockPos p : RoadDemo.CELLS) {
                if (!(mc.f_91073_.m_7702_(p) instanceof RoadEntity road)) continue;
                Object result = unwrap.invoke(writer, mc.f_91073_.m_8055_(p), mc.f_91073_, p);
                // Compares by reference with dominant(). Positions without a RoadEntity are
                // skipped and not counted.
                if (result != road.cell.dominant())
                    throw new IllegalStateException("Xaero sampled wrong material");
                checked++;
            }
            // At least 100 matching cells are required, so a mostly empty area cannot pass on a
            // few samples.
            if (checked < 100) throw new IllegalStateException("Too few Xaero road samples");
            System.out.println("FUDU_ROAD_XAERO_PASS material_samples=" + checked
                    + " native_writer=true");
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException(exception);
        }
    }
}
