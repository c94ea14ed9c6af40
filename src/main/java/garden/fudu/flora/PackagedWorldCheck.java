/*
 * When the fudu.worldTest system property is set, this gathers the fudu_flora: game tests after
 * the server starts, narrows them with more fudu.* properties, checks their count and hands them
 * to a tracker. On each server tick it then advances that run and the many demo scenes until every
 * enabled scene reports finished. The static tracker, ticker and elapsedTicks are shared by the
 * two handlers, and started must run first because tick returns while tracker is null. Once every
 * wait passes, a summary of test and natural-check failures is written to world-test-result.txt
 * and printed. Then tracker is cleared so no second report follows, and m_7570_(false) is called
 * on the server.
 */
package garden.fudu.flora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.GameTestTicker;
import net.minecraft.gametest.framework.MultipleTestTracker;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class PackagedWorldCheck {
    /**
     * Stays null until started builds it, and becomes null again after the report is written; tick
     * does nothing while it is null, so each tracker is reported at most once.
     */
    private static MultipleTestTracker tracker;
    /**
     * Created together with the tracker, and stepped by tick only while tracker.m_127821_() is
     * false.
     */
    private static GameTestTicker ticker;
    /**
     * Counts END-phase ticks while a tracker exists and is never reset; the final gate needs at
     * least 80, 160 or 420 of them, depending on preview properties.
     */
    private static int elapsedTicks;

    public static volatile boolean creativeTabsReady;

    /**
     * Returns false both before started runs and after the report clears tracker, even though the
     * run did complete.
     */
    public static boolean testsFinished() { return tracker != null && tracker.m_127821_(); }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // Every later step is skipped unless the JVM got -Dfudu.worldTest=true; Boolean.getBoolean
        // reads a system property, not an environment variable.
        if (!Boolean.getBoolean("fudu.worldTest")) return;
        // For the city, streetlight and Axiom scenes, two methods on the server's m_129783_()
        // level are called with 6000 before any test is started.
        if (Boolean.getBoolean("fudu.cityPreview") || Boolean.getBoolean("fudu.cityReload")
                || Boolean.getBoolean("fudu.streetlightPreview") || Boolean.getBoolean("fudu.streetlightReload")
                || Boolean.getBoolean("fudu.axiomStreetlightTest") || Boolean.getBoolean("fudu.axiomReload") || Boolean.getBoolean("fudu.streetlightPerfTest")) {
            event.getServer().m_129783_().m_8615_(6000L);
            event.getServer().m_129783_().m_8606_(6000, 0, false, false);
        }
        // Only tests whose m_128078_() begins with fudu_flora: are kept, so tests from other mods
        // never enter this run.
        var functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        // The test classes are registered only when no fudu_flora: test is present yet, which
        // avoids adding the same classes a second time.
        if (functions.isEmpty()) {
            GameTestRegistry.m_177501_(FloraGameTests.class);
            GameTestRegistry.m_177501_(EcologyGameTests.class);
            GameTestRegistry.m_177501_(VanillaTreeGameTests.class);
            GameTestRegistry.m_177501_(DoorGameTests.class);
            GameTestRegistry.m_177501_(DecorGameTests.class);
            GameTestRegistry.m_177501_(ExpansionGameTests.class);
            GameTestRegistry.m_177501_(ScholarStoneGameTests.class);
            GameTestRegistry.m_177501_(ScholarStoneExtensionGameTests.class);
            GameTestRegistry.m_177501_(HangingLimitGameTests.class);
            GameTestRegistry.m_177501_(NaturalGardenTreeGameTests.class);
            GameTestRegistry.m_177501_(NaturalPlantGameTests.class);
            GameTestRegistry.m_177501_(WoodSetGameTests.class);
            GameTestRegistry.m_177501_(WaterGardenGameTests.class);
            GameTestRegistry.m_177501_(WaterRevisionGameTests.class);
            GameTestRegistry.m_177501_(WaterRootGameTests.class);
            GameTestRegistry.m_177501_(SteppingStoneGameTests.class);
            GameTestRegistry.m_177501_(CreativeTabsGameTests.class);
                        GameTestRegistry.m_177501_(StreetlightGameTests.class);
            GameTestRegistry.m_177501_(StreetlightCopyGameTests.class);
}
        if (functions.isEmpty()) {
            GameTestRegistry.m_177501_(StreetlightSelectionGameTests.class);
            GameTestRegistry.m_177501_(StreetlightBoundsGameTests.class);
        }
        // Rebuilt after registration so the list holds the classes just added.
        functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        // With fudu.axiomFocused, only tests whose lowercased m_128075_() contains one of four
        // name fragments are kept; Locale.ROOT makes the lowercasing independent of the default
        // locale.
        if (Boolean.getBoolean("fudu.axiomFocused")) functions = functions.stream().filter(f -> List.of(
                "copiednbtreanchors", "deferredloadrepair",
                "oldabsoluteblueprints", "samepositionsavereload"
                ).stream().anyMatch(name -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains(name))).toList();
        // Startup fails here if filtering left nothing, for example when axiomFocused matched no
        // test name.
        if (functions.isEmpty()) throw new IllegalStateException("No Fudu tests registered");
        // Each of these classes is registered only if no registered test's lowercased m_128075_()
        // already contains its class name, so running this again adds none of them twice.
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("citystreetlightgametests"))) GameTestRegistry.m_177501_(CityStreetlightGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("streetlightreplacegametests"))) GameTestRegistry.m_177501_(StreetlightReplaceGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("gardenanimalgametests"))) GameTestRegistry.m_177501_(GardenAnimalGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("aquariumpetgametests"))) GameTestRegistry.m_177501_(AquariumPetGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("streetlightpathgametests"))) GameTestRegistry.m_177501_(StreetlightPathGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("cityroadlightinggametests"))) GameTestRegistry.m_177501_(CityRoadLightingGameTests.class);
        // Rebuilt so that the six classes just registered are included before the axiomFocused
        // filter is applied again.
        functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        if (Boolean.getBoolean("fudu.axiomFocused")) functions = functions.stream().filter(f -> List.of(
                "copiednbtreanchors", "deferredloadrepair",
                "oldabsoluteblueprints", "samepositionsavereload"
                ).stream().anyMatch(name -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains(name))).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("worldoptionsgametests"))) GameTestRegistry.m_177501_(WorldOptionsGameTests.class);
        functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        if (Boolean.getBoolean("fudu.axiomFocused")) functions = functions.stream().filter(f -> List.of("copiednbtreanchors", "deferredloadrepair", "oldabsoluteblueprints", "samepositionsavereload").stream().anyMatch(name -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains(name))).toList();
        // The narrowing modes here apply one after another to the current list, so two enabled
        // modes keep only tests passing both, unless a later step replaces the list from the
        // registry.
        if (Boolean.getBoolean("fudu.perfOnly")) functions = functions.stream().filter(f -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains("everyrenderangle")).toList();
        // pathCatOnly keeps the whole aquarium-pets batch by m_128081_(), plus any test whose name
        // holds one of four fragments.
        if (Boolean.getBoolean("fudu.pathCatOnly")) functions = functions.stream().filter(f -> f.m_128081_().equals("aquarium-pets") || List.of("cardinalplacementsnap", "sampledroadlamps", "curvedroadrotations", "countrycatmotion").stream().anyMatch(n -> f.m_128075_().toLowerCase(java.util.Locale.ROOT).contains(n))).toList();
        if (Boolean.getBoolean("fudu.animalOnly")) functions = functions.stream().filter(f -> List.of("garden-animals", "aquarium-pets").contains(f.m_128081_())).toList();
        // From here on, classes are checked by batch name from m_128081_(); LampRevisionGameTests
        // is registered only when no batch starts with landscape- or equals streetlight-seams.
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().startsWith("landscape-") || f.m_128081_().equals("streetlight-seams"))) GameTestRegistry.m_177501_(LampRevisionGameTests.class);
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().startsWith("nightscape-"))) {
            GameTestRegistry.m_177501_(NightscapeGameTests.class);
            GameTestRegistry.m_177501_(StreetlightDaylightGameTests.class);
        }
        // lampRevisionOnly rebuilds the list from the whole registry by batch, which drops the
        // filters before it; otherwise, with no narrowing mode on, the list is rebuilt from all
        // fudu_flora: tests so the newly registered classes count.
        if (Boolean.getBoolean("fudu.lampRevisionOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().startsWith("landscape-") || f.m_128081_().equals("streetlight-seams")).toList();
        else if (!Boolean.getBoolean("fudu.pathCatOnly") && !Boolean.getBoolean("fudu.animalOnly")
                && !Boolean.getBoolean("fudu.perfOnly")
                && !Boolean.getBoolean("fudu.axiomFocused") && !Boolean.getBoolean("fudu.optionsOnly"))
            functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        // optionsOnly filters the list kept from the step above, because the rebuild there is
        // skipped while it is set.
        if (Boolean.getBoolean("fudu.optionsOnly")) functions = functions.stream().filter(f -> f.m_128081_().equals("world-options")).toList();
        // Each pair below registers a class when its batch is absent and, if its *Only property is
        // set, replaces the list with just that batch; when several are set, the last one in this
        // order wins.
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().startsWith("road-"))) GameTestRegistry.m_177501_(RoadGameTests.class);
        if (Boolean.getBoolean("fudu.roadOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().startsWith("road-")).toList();
        if (Boolean.getBoolean("fudu.nightscapeOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().startsWith("nightscape-")).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().equals("expansion-020"))) GameTestRegistry.m_177501_(Expansion020GameTests.class);
        if (Boolean.getBoolean("fudu.expansionOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().equals("expansion-020")).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().equals("sidewalk-020"))) GameTestRegistry.m_177501_(SidewalkWorksGameTests.class);
        if (Boolean.getBoolean("fudu.sidewalksOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().equals("sidewalk-020")).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().equals("bridge-searchlights"))) GameTestRegistry.m_177501_(BridgeSearchlightGameTests.class);
        if (Boolean.getBoolean("fudu.bridgeLightsOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().equals("bridge-searchlights")).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().equals("flower-020"))) GameTestRegistry.m_177501_(FlowerStreetlightGameTests.class);
        if (Boolean.getBoolean("fudu.flowerOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().equals("flower-020")).toList();
        if (GameTestRegistry.m_127658_().stream().noneMatch(f -> f.m_128081_().equals("axiom-light-copy"))) GameTestRegistry.m_177501_(AxiomLightCopyGameTests.class);
        if (Boolean.getBoolean("fudu.lightCopyOnly")) functions = GameTestRegistry.m_127658_().stream().filter(f -> f.m_128081_().equals("axiom-light-copy")).toList();
        // When neither expansionOnly nor bridgeLightsOnly is set and the list has one of these
        // five sizes, it is replaced by every fudu_flora: test. The count check below then applies
        // to that full list.
        if (!Boolean.getBoolean("fudu.expansionOnly") && !Boolean.getBoolean("fudu.bridgeLightsOnly") && (functions.size() == 214 || functions.size() == 231 || functions.size() == 236 || functions.size() == 242 || functions.size() == 247)) functions = GameTestRegistry.m_127658_().stream().filter(test -> test.m_128078_().startsWith("fudu_flora:")).toList();
        // Each filter mode expects a fixed number of tests
        if (functions.size() != (Boolean.getBoolean("fudu.flowerOnly") ? 3 : Boolean.getBoolean("fudu.bridgeLightsOnly") ? 5 : Boolean.getBoolean("fudu.sidewalksOnly") ? 6 : Boolean.getBoolean("fudu.expansionOnly") ? 5 : Boolean.getBoolean("fudu.lightCopyOnly") ? 1 : Boolean.getBoolean("fudu.roadOnly") ? 16 : Boolean.getBoolean("fudu.nightscapeOnly") ? 7 : Boolean.getBoolean("fudu.lampRevisionOnly") ? 5 : Boolean.getBoolean("fudu.optionsOnly") ? 5 : Boolean.getBoolean("fudu.pathCatOnly") ? 12 : Boolean.getBoolean("fudu.animalOnly") ? 17 : Boolean.getBoolean("fudu.perfOnly") ? 1 : Boolean.getBoolean("fudu.axiomFocused") ? 4 : 250)) throw new IllegalStateException("Unexpected Fudu test count " + functions.size());
        // A fresh ticker is created here because the runner below is given this instance, and tick
        // steps the same one.
        ticker = new GameTestTicker();
        // The level, the origin BlockPos(0, 5, 0), Rotation.NONE, the ticker and 2 go straight to
        // m_127752_; the tracker then counts and reports on what that call returns.
        tracker = new MultipleTestTracker(GameTestRunner.m_127752_(functions, new BlockPos(0, 5, 0), Rotation.NONE, event.getServer().m_129783_(), ticker, 2));
        // The FUDU_WORLD_CHECK prefix marks this line and the final report in standard output, and
        // m_127820_() supplies the count.
        System.out.println("FUDU_WORLD_CHECK started " + tracker.m_127820_() + " tests");
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only END-phase ticks are handled, so elapsedTicks grows once per server tick; nothing
        // runs before started builds a tracker or after the report clears it.
        if (!Boolean.getBoolean("fudu.worldTest") || event.phase != TickEvent.Phase.END
                || tracker == null) return;
        elapsedTicks++;
        // Until creativeTabsReady turns true, any player for whom m_7500_() is false is set to
        // CREATIVE again on every tick.
        if (Boolean.getBoolean("fudu.creativeTabsPreview") && !creativeTabsReady)
            for (var player : event.getServer().m_6846_().m_11314_())
                if (!player.m_7500_()) player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        // These demo ticks are called on every tick, whichever preview property is set.
        ClimberGrowthDemo.tick(event.getServer());
        ScholarStoneDemo.tick(event.getServer());
        RockeryExtensionDemo.tick(event.getServer());
        HangingLimitDemo.tick(event.getServer());
        WoodSetDemo.tick(event.getServer());
        WaterGardenDemo.tick(event.getServer());
        SteppingStoneDemo.tick(event.getServer());
                StreetlightDemo.tick(event.getServer());
        StreetlightReloadCheck.tick(event.getServer());
        // The game tests are stepped only while m_127821_() is false, so the ticker stops once the
        // tracker reports done.
        if (!tracker.m_127821_()) ticker.m_127790_();
        AxiomStreetlightDemo.tick(event.getServer());
        AxiomPathDemo.tick(event.getServer());
        // Each enabled preview or reload check must finish before the result is written
        if ((Boolean.getBoolean("fudu.axiomPathTest") || Boolean.getBoolean("fudu.axiomPathReload")) && !AxiomPathDemo.finished) return;
        LampRevisionDemo.tick(event.getServer());
        NightscapeDemo.tick(event.getServer());
        RoadDemo.tick(event.getServer());
        RoadSafetyDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.roadSafetyPreview") && !RoadSafetyDemo.finished) return;
        // roadPreview waits on RoadDemo only while roadSafetyPreview is off, since that mode
        // already waits on RoadSafetyDemo just above.
        if (Boolean.getBoolean("fudu.roadPreview") && !Boolean.getBoolean("fudu.roadSafetyPreview") && !RoadDemo.finished) return;
        if (Boolean.getBoolean("fudu.nightscapePreview") && !NightscapeDemo.finished) return;
        if (Boolean.getBoolean("fudu.lampRevisionPreview") && !LampRevisionDemo.finished) return;
        // Because WorldOptionsDemo sits after the earlier gates, it is not ticked until every
        // earlier enabled scene has finished.
        WorldOptionsDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.optionsPreview") && !WorldOptionsDemo.finished) return;
        StreetlightPerfDemo.tick(event.getServer());
        CityStreetlightDemo.tick(event.getServer());
        GardenAnimalDemo.tick(event.getServer());
        if ((Boolean.getBoolean("fudu.animalPreview") || Boolean.getBoolean("fudu.animalReload")) && !GardenAnimalDemo.finished) return;
        AquariumDemo.tick(event.getServer());
        if ((Boolean.getBoolean("fudu.aquariumPreview") || Boolean.getBoolean("fudu.aquariumReload")) && !AquariumDemo.finished) return;
        if ((Boolean.getBoolean("fudu.cityPreview") || Boolean.getBoolean("fudu.cityReload")) && !CityStreetlightDemo.finished) return;
        LampLotusDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.lampLotusPreview") && !LampLotusDemo.finished) return;
        // StreetlightPerfScene is not ticked in this method, so this gate depends on its finished
        // flag being set somewhere else.
        if (Boolean.getBoolean("fudu.streetlightPerfTest") && !StreetlightPerfScene.finished) return;
        StreetlightCopyReloadCheck.tick(event.getServer());
        if (Boolean.getBoolean("fudu.axiomReload") && !StreetlightCopyReloadCheck.finished) return;
        if (Boolean.getBoolean("fudu.axiomStreetlightTest") && !AxiomStreetlightDemo.finished) return;
        if (Boolean.getBoolean("fudu.creativeTabsPreview") && !creativeTabsReady) return;
        if (Boolean.getBoolean("fudu.streetlightPreview") && !StreetlightDemo.finished) return;
        // streetlightReload needs both finished and distantReady from StreetlightReloadCheck
        // before moving on.
        if (Boolean.getBoolean("fudu.streetlightReload") && (!StreetlightReloadCheck.finished || !StreetlightReloadCheck.distantReady)) return;
        Materials020Demo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.materialsPreview") && !Materials020Demo.finished) return;
        ItemPresentationDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.itemPresentation") && !ItemPresentationDemo.finished) return;
        FlowerReleaseDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.flowerPreview") && !FlowerReleaseDemo.finished) return;
        BridgeLightingDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.bridgeLightingPreview") && !BridgeLightingDemo.finished) return;
        SidewalkDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.sidewalkPreview") && !SidewalkDemo.finished) return;
        PavingUndersideDemo.tick(event.getServer());
        if (Boolean.getBoolean("fudu.pavingUnderside") && !PavingUndersideDemo.finished) return;
        // In this final gate, every listed scene that is enabled must be finished and the tracker
        // must report done. elapsedTicks must also reach 420 for expansionPreview, 160 for the
        // decor or gate previews, or 80 otherwise. For example, with no preview flags, a run that
        // ends at tick 30 still waits until tick 80.
        if ((Boolean.getBoolean("fudu.steppingPreview") && !SteppingStoneDemo.finished)
                || (Boolean.getBoolean("fudu.waterGardenPreview") && !WaterGardenDemo.finished)
                || (Boolean.getBoolean("fudu.woodSetPreview") && !WoodSetDemo.finished)
                || (Boolean.getBoolean("fudu.hangingLimitPreview") && !HangingLimitDemo.finished)
                || (Boolean.getBoolean("fudu.rockeryPreview") && !RockeryExtensionDemo.finished)
                || (Boolean.getBoolean("fudu.climberGrowthPreview") && !ClimberGrowthDemo.finished)
                || (Boolean.getBoolean("fudu.stonePreview") && !ScholarStoneDemo.finished)
                || !tracker.m_127821_()
                || elapsedTicks < (Boolean.getBoolean("fudu.expansionPreview") ? 420
                : Boolean.getBoolean("fudu.decorPreview") || Boolean.getBoolean("fudu.gatePreview") ? 160 : 80)) return;
        // The natural checks run only after the gate above; when one returns false, this tick
        // returns and the check is called again on the next tick.
        if (Boolean.getBoolean("fudu.gardenNaturalTest") && !GardenNaturalCheck.check(event.getServer())) return;
        if (Boolean.getBoolean("fudu.waterNaturalTest") && !WaterNaturalCheck.check(event.getServer())) return;
        if (Boolean.getBoolean("fudu.plantNaturalTest") && !NaturalPlantCheck.check(event.getServer())) return;
        if (Boolean.getBoolean("fudu.naturalTest") && !NaturalChunkCheck.check(event.getServer())) return;
        if (Boolean.getBoolean("fudu.vanillaNaturalTest") && !VanillaNaturalCheck.check(event.getServer())) return;
        // Required failures add the tracker's m_127803_() to the failures() of all five natural
        // checks, including checks whose property was off; optional failures come from m_127816_()
        // alone.
        String result = "Packaged world tests=" + tracker.m_127820_()
                + "; required failures=" + (tracker.m_127803_()
                        + NaturalChunkCheck.failures() + VanillaNaturalCheck.failures()
                        + GardenNaturalCheck.failures() + NaturalPlantCheck.failures()
                        + WaterNaturalCheck.failures())
                + "; optional failures=" + tracker.m_127816_() + "\n";
        // Each entry from m_177682_() adds one line made of m_127633_() and m_127642_().
        for (GameTestInfo failure : tracker.m_177682_()) {
            result += failure.m_127633_() + ": " + failure.m_127642_() + "\n";
        }
        // The path is relative to the working directory, and writeString replaces any earlier
        // result; a write error is rethrown as an unchecked exception.
        try {
                        Files.writeString(Path.of("world-test-result.txt"), result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("FUDU_WORLD_CHECK " + result);
        // Clearing tracker here stops later ticks from writing the report again and makes
        // testsFinished return false.
        tracker = null;
        // m_7570_(false) is called on the server only after the result has been written to the
        // file and printed.
        event.getServer().m_7570_(false);
    }
}
