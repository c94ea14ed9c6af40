package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.ClientStart;
import org.junit.jupiter.api.Test;

/**
 * The preview families of the world test, each played as the game plays it: a single-player client
 * with -Dfudu.worldTest and the family's switch, its scene built on the integrated server and
 * shown on the client, until the world test's result is written and the client stops. The three
 * flower-streetlight game tests (fudu.flowerOnly) run beside each preview.
 */
class PreviewsTest {
    /**
     * Plays one session with the given fudu.* switches set (or, with world false, starts the client
     * on its title screen) and returns what it printed.
     */
    static List<String> session(boolean world, int maxTicks, String... switches) {
        for (String file : List.of("world-test-result.txt", "client-asset-result.txt", "language-audit-result.txt",
                "paving-culling-audit.txt", "natural-world-result.txt")) {
            try {
                Files.deleteIfExists(Path.of(file));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        for (String name : switches) System.setProperty("fudu." + name, "true");
        try {
            if (world) ClientStart.play(1L, maxTicks); else ClientStart.run(maxTicks);
        } finally {
            for (String name : switches) System.clearProperty("fudu." + name);
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text.lines().toList();
    }

    /**
     * The world test ends every preview: its result is written and the client stops on it. Each
     * preview is a new game in the game, so its world check counts its ticks from zero here too.
     */
    static List<String> preview(String... switches) {
        try {
            java.lang.reflect.Field elapsed = PackagedWorldCheck.class.getDeclaredField("elapsedTicks");
            elapsed.setAccessible(true);
            elapsed.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String[] all = new String[switches.length + 2];
        all[0] = "worldTest";
        all[1] = "flowerOnly";
        System.arraycopy(switches, 0, all, 2, switches.length);
        List<String> lines = session(true, 6000, all);
        assertTrue(Files.exists(Path.of("world-test-result.txt")), "the world test wrote its result");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("FUDU_WORLD_CHECK Packaged world tests=3;")), "the world test ended the run");
        return lines;
    }

    static String last(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).reduce((a, b) -> b).orElse("(no " + prefix + " line)");
    }

    @Test
    void screenPreviewsOpenTheirScreensOnTheClientAndPassWithoutPictures() {
        List<String> decor = preview("decorPreview");
        assertTrue(decor.contains("FUDU_VASE_CLIENT_SYNC_PASS styles=5 mixed_flowers=4"), "the vases reached the client level");
        assertTrue(decor.contains("FUDU_DECOR_RENDER No screenshot: nothing is drawn (garden-decor-in-game-models.png)"));
        assertEquals("FUDU_SAPLING_RENDER_PASS placed potted and inventory styles=11", last(decor, "FUDU_SAPLING_RENDER"));
        assertTrue(last(preview("gatePreview"), "FUDU_GATE_RENDER").startsWith("FUDU_GATE_RENDER_PASS"));
        assertTrue(last(preview("doorPreview"), "FUDU_DOOR_RENDER").startsWith("FUDU_DOOR_RENDER_PASS"));
        assertTrue(last(preview("armorPreview"), "FUDU_ARMOR_RENDER").startsWith("FUDU_ARMOR_RENDER_PASS"));
        assertEquals("FUDU_EXPANSION_RENDER_PASS phase=5", last(preview("expansionPreview"), "FUDU_EXPANSION_RENDER_PASS"));
    }

    @Test
    void gameplayPreviewsBuildOnTheServerAndTheClientCapturesEachStage() {
        List<String> climbers = preview("climberGrowthPreview");
        assertEquals("FUDU_GROWTH_WORLD_CAPTURE stage=8", last(climbers, "FUDU_GROWTH_WORLD_CAPTURE"));
        assertTrue(last(climbers, "FUDU_GROWTH_GAMEPLAY").startsWith("FUDU_GROWTH_GAMEPLAY_PASS specimens=6"));
        assertTrue(last(preview("stonePreview"), "FUDU_STONE_GAMEPLAY").startsWith("FUDU_STONE_GAMEPLAY_PASS roots=52"));
        assertTrue(last(preview("rockeryPreview"), "FUDU_ROCKERY_GAMEPLAY").startsWith("FUDU_ROCKERY_GAMEPLAY_PASS"));
        List<String> hanging = preview("hangingLimitPreview");
        assertTrue(last(hanging, "FUDU_HANGING_GAMEPLAY").startsWith("FUDU_HANGING_GAMEPLAY_PASS"));
        assertEquals("FUDU_HANGING_CAPTURE stage=2", last(hanging, "FUDU_HANGING_CAPTURE"));
    }

    @Test
    void streetlightPreviewDrivesTheWrenchScreenThroughTheServer() {
        List<String> lines = preview("streetlightPreview");
        assertTrue(lines.contains("FUDU_TEST_SCREEN StreetlightScreen Streetlight Rotation"), "the wrench opened its menu screen on the client");
        assertTrue(lines.contains("FUDU_STREETLIGHT_GUI_NETWORK_PASS input=123.5 server_step=247 parts_synchronized=true"));
        assertTrue(lines.contains("FUDU_STREETLIGHT_NATIVE_UI_PASS text_input=true slider_drag=true saved_reopen=true invalid_input=true"));
        assertTrue(last(lines, "FUDU_STREETLIGHT_DEMO").startsWith("FUDU_STREETLIGHT_DEMO_PASS"));
    }

    @Test
    void previewsAfterTheGameTestsCaptureEachViewOnTheRenderTick() {
        List<String> lines = preview("lampLotusPreview");
        assertTrue(last(lines, "FUDU_LAMP_LOTUS").startsWith("FUDU_LAMP_LOTUS_VISUAL_PASS survival_planted_flowers=8"));
    }
}
