/*
 * Scripted visual preview that runs from the server tick only when the system property
 * fudu.steppingPreview is true and a player is online. After a 40-tick delay it builds a pond
 * fixture at ORIGIN and places one stepping stone of each of three sizes at each of four moss
 * stages through the item placement path. It random-ticks each stone until the wanted moss stage
 * is reached. It then moves the first player through three spectator viewpoints, advancing only
 * once ack has caught up with stage. Finally it writes the states of every probed position to a
 * JSON file and stops.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class SteppingStoneDemo {
    /**
     * volatile, so writes from another thread are seen here. stage is -1 before setup, 0 after it
     * and 1 to 3 for the viewpoints; tick waits while ack is below stage.
     */
    public static volatile int stage = -1, ack = -1;
    public static boolean finished;
    /**
     * Never reset, so the 40-tick delay applies only before the first step; afterwards every call
     * proceeds.
     */
    private static int ticks;
    public static final BlockPos ORIGIN = new BlockPos(48008, 205, 48008);
    /**
     * Final state of each of the 12 stones, in placement order: moss stage outer, size inner.
     */
    static final List<BlockState> display = new ArrayList<>();
    /**
     * Wide stones add one position per occupied cell, so this can hold more than 12 entries.
     */
    private static final List<BlockPos> probes = new ArrayList<>();

    private static void setup(ServerLevel l) {
        l.m_8615_(6000);
        l.m_8606_(6000, 0, false, false);
        l.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, l.m_7654_());
        // A 25 × 27 column area; each column's chunk is forced, so the same chunk is requested
        // many times.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 14; z++) {
            var p = ORIGIN.m_7918_(x, 0, z);
            l.m_8602_(p.m_123341_() >> 4, p.m_123343_() >> 4, true);
            l.m_7731_(p.m_6625_(2), Blocks.f_50129_.m_49966_(), 2);
            // Inside |x| < 11 and -11 < z < 13 the layer below is water; the border ring gets the
            // other block.
            l.m_7731_(p.m_7495_(), Math.abs(x) < 11 && z > -11 && z < 13
                    ? Blocks.f_49990_.m_49966_() : Blocks.f_50440_.m_49966_(), 2);
            for (int y = 0; y < 5; y++)
                l.m_7731_(p.m_6630_(y), Blocks.f_50016_.m_49966_(), 18);
        }
        var ids = new String[] {"pond_stepping_stone", "medium_stepping_stone", "large_stepping_stone"};
        var xs = new int[] {-8, -2, 5};
        var random = RandomSource.m_216335_(4717);
        // Rows sit at z = -9, -3, 3 and 9; for example, moss 2 with size 1 goes at ORIGIN + (-2,
        // -1, 3).
        for (int moss = 0; moss < 4; moss++) for (int size = 0; size < 3; size++) {
            var p = ORIGIN.m_7918_(xs[size], -1, -9 + moss * 6);
            Block b = WaterGarden.BLOCKS.get(ids[size]).get();
            var stack = new ItemStack(b);
            // The placement must succeed and use up the stack; any other outcome aborts setup.
            if (!SteppingStoneGameTests.place(l, p, stack, Direction.SOUTH) || !stack.m_41619_())
                throw new IllegalStateException("Stepping-stone Survival fixture failed");
            // Random-tick the stone until it reaches the wanted moss stage.
            for (int i = 0; i < 2000 && l.m_8055_(p).m_61143_(SteppingStoneMoss.MOSS) < moss; i++)
                b.m_213898_(l.m_8055_(p), l, p, random);
            if (l.m_8055_(p).m_61143_(SteppingStoneMoss.MOSS) != moss)
                throw new IllegalStateException("Moss stage failed");
            display.add(l.m_8055_(p));
            if (b instanceof WideSteppingStoneBlock wide)
                for (int i = 0; i < wide.count(); i++)
                    probes.add(WideSteppingStoneBlock.offset(p, i, Direction.SOUTH));
            else probes.add(p);
        }
        // Printed only after all 12 stones pass both checks, with the probe count as states.
        System.out.println("FUDU_STEPPING_GAMEPLAY_PASS sizes=3 stages=4 states=" + probes.size()
                + " survival_placement=true random_tick_moss=true");
    }

    /**
     * Property names are sorted by the TreeMap and their values lower-cased, so the output order
     * does not depend on property order; any write failure is rethrown unchecked.
     */
    private static void save(ServerLevel l) {
        var states = new ArrayList<Map<String, Object>>();
        for (var p : probes) {
            var s = l.m_8055_(p);
            var properties = new TreeMap<String, String>();
            s.m_61148_().forEach((k, v) -> properties.put(k.m_61708_(),
                    v.toString().toLowerCase(Locale.ROOT)));
            states.add(Map.of("pos", List.of(p.m_123341_(), p.m_123342_(), p.m_123343_()),
                    "block", ForgeRegistries.BLOCKS.getKey(s.m_60734_()).toString(),
                    "properties", properties));
        }
        try {
            // The relative path resolves against the process working directory, and an existing
            // file is overwritten.
            Files.writeString(Path.of("stepping-stones-017-trace.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                            "states", states,
                            "method", "Survival BlockItem placements; real randomTick moss progression")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.steppingPreview") || finished
                || server.m_6846_().m_11314_().isEmpty()) return;
        if (++ticks < 40) return;
        var l = server.m_129783_();
        // Setup takes a whole tick on its own, and the next step still needs ack to reach 0 first.
        if (stage < 0) {
            setup(l);
            stage = 0;
            return;
        }
        if (ack < stage) return;
        // Each stage switches the first listed player to spectator again, then moves them to that
        // stage's view relative to ORIGIN.
        if (stage < 3) {
            stage++;
            ServerPlayer viewer = server.m_6846_().m_11314_().get(0);
            viewer.m_143403_(GameType.SPECTATOR);
            if (stage == 1) viewer.m_8999_(l, ORIGIN.m_123341_() - 13, ORIGIN.m_123342_() + 13,
                    ORIGIN.m_123343_() - 18, -38, 42);
            if (stage == 2) viewer.m_8999_(l, ORIGIN.m_123341_() + 4, ORIGIN.m_123342_() - 2.15,
                    ORIGIN.m_123343_() + 3, 0, 0);
            if (stage == 3) viewer.m_8999_(l, ORIGIN.m_123341_() - 1, ORIGIN.m_123342_() + 1.6,
                    ORIGIN.m_123343_() + 1, 0, 45);
            return;
        }
        // Reached only after ack reaches 3; finished then makes every later call return at once.
        save(l);
        finished = true;
    }
}
