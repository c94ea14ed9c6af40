/*
 * Starts the game launcher in a separate JVM, using the current classpath and the world-test
 * property, then checks what it prints and the result file it writes in a temporary working
 * directory. Each test goes through run, which waits until the child process ends or five minutes
 * pass, and then returns the whole console output.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world test harness started through the launcher as the README says: a packaged game unless Forge's game tests are on. */
class WorldTestHarnessTest {
    private static String run(Path dir, int ticks, String... properties) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dfudu.worldTest=true"));
        command.addAll(List.of(properties));
        command.addAll(List.of("net.minecraftforge.fml.loading.Launcher", "--ticks", String.valueOf(ticks)));
        // Standard error is merged into standard output and sent to out.txt in the working
        // directory, so the file holds everything the launcher printed; world-test-result.txt is
        // read from that same directory.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "the harness did not end");
        return Files.readString(dir.resolve("out.txt"));
    }

    @Test
    void roadOnlyRunRunsTheSixteenRoadTestsAndWritesTheResult(@TempDir Path dir) throws Exception {
        String out = run(dir, 2000, "-Dfudu.roadOnly=true");
        assertTrue(out.contains("FUDU_WORLD_CHECK started 16 tests") && out.contains("(the server was halted)"), out);
        assertEquals("Packaged world tests=16; required failures=0; optional failures=0",
                Files.readString(dir.resolve("world-test-result.txt")).strip());
    }

    /** The packaged game registers the mod's test classes itself; a development run has Forge register them. */
    @Test
    void aPackagedGameRunsTheSameTestsAsADevelopmentRun(@TempDir Path dir) throws Exception {
        // Both runs share one directory, so the first run's output is read into packaged before
        // the second run overwrites out.txt.
        String packaged = run(dir, 1), development = run(dir, 1, "-Dforge.enableGameTest=true");
        assertTrue(packaged.contains("FUDU_WORLD_CHECK started 250 tests"), packaged);
        assertTrue(development.contains("FUDU_WORLD_CHECK started 250 tests"), development);
    }
}
