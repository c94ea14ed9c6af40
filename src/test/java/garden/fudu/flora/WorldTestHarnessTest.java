package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world test harness started through the launcher as the README says, with a filter switch. */
class WorldTestHarnessTest {
    @Test
    void roadOnlyRunRunsTheSixteenRoadTestsAndWritesTheResult(@TempDir Path dir) throws Exception {
        Process process = new ProcessBuilder(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dfudu.worldTest=true", "-Dfudu.roadOnly=true",
                "net.minecraftforge.fml.loading.Launcher", "--ticks", "2000"))
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "the harness did not end");
        String out = Files.readString(dir.resolve("out.txt"));
        assertTrue(out.contains("FUDU_WORLD_CHECK started 16 tests") && out.contains("(the server was halted)"), out);
        assertEquals("Packaged world tests=16; required failures=0; optional failures=0",
                Files.readString(dir.resolve("world-test-result.txt")).strip());
    }
}
