/*
 * Runs the client asset and language checks and the natural-world checks by switching them on as
 * the game does. Client checks go through PreviewsTest.session, and the dedicated-server checks
 * through fudu.* system properties. Each test then reads the result files the checks write and the
 * lines they print. Tests that swap System.err, System.out, the active Language or system
 * properties restore them in finally blocks, so a failing run does not leak into later tests. The
 * English test checks texts directly with en_us installed.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** The client's asset and language checks and the natural-world checks, started by their switches as in the game. */
class ClientChecksTest {
    /**
     * Reads a result file from the working directory; a missing file fails the test with a message
     * naming it instead of an IOException.
     */
    private static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        } catch (IOException e) {
            throw new AssertionError(file + " was not written", e);
        }
    }

    @Test
    void assetCheckReportsTheMissingModelsAndThePavingAuditStopsAtTheFirstPaver() {
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // System.err is captured because the paving audit's first failure is looked for there; it
        // is restored in finally even if the session throws.
        System.setErr(new PrintStream(logged, true, StandardCharsets.UTF_8));
        List<String> lines;
        try {
            // Runs a client session with the assetTest switch and keeps its printed lines for the
            // summary check below.
            lines = PreviewsTest.session(false, 20, "assetTest");
        } finally {
            System.setErr(err);
        }
        String result = read("client-asset-result.txt");
        // The first line must start with Checked; on failure the message shows that line.
        assertTrue(result.startsWith("Checked "), result.lines().findFirst().orElse(""));
        // Entries are matched with a newline on each side, so each must be a whole line of the
        // result.
        assertTrue(result.contains("\nfudu_flora:plane_log#axis=y\n"), "a block state without a baked model is listed");
        assertTrue(result.contains("\nMissing item JSON fudu_flora:ginkgo_sapling\n"), "an item without its model file is listed");
        assertTrue(result.contains("Item presentation: java.lang.IllegalStateException: Vanilla model transforms not ready"));
        // Every state bakes to the missing model; the road's and the lamps' states hold the mod's wrappers of it.
        assertTrue(result.contains("\nTexture fudu_flora:road_ramp#map_color=0\n") && result.contains("\nTexture fudu_flora:canopy_streetlight#"));
        BlockRenderDispatcher blocks = Minecraft.m_91087_().m_91289_();
        // Even though every state bakes to the missing model, the dispatcher must return the mod's
        // wrapper types for the road ramp and the streetlight part.
        assertInstanceOf(RoadBakedModel.class, blocks.m_110910_(RoadRamps.BLOCK.get().m_49966_()));
        assertInstanceOf(StreetlightBakedModel.class, blocks.m_110910_(Streetlights.PART.get().m_49966_()));
        assertFalse(result.contains("Missing bamboo armour texture"), "the armour's texture ships");
        // The same Checked summary is printed with the FUDU_ASSET_CHECK prefix, so it appears in
        // the session output as well as in the file.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("FUDU_ASSET_CHECK Checked ")));
        // The audit runs on the client after the bake; with no paver model it stops at its first rule and writes no result.
        assertTrue(logged.toString(StandardCharsets.UTF_8).contains("Paving repeats layers: Block{fudu_flora:tansa_sand_pavers}"));
        // The test does not delete this file first, so one left over from an earlier run would
        // fail the check.
        assertFalse(Files.exists(Path.of("paving-culling-audit.txt")));
    }

    @Test
    void languageAuditRunsFromTheTitleScreenThroughChineseAndTheFallbackLocales() {
        List<String> lines = PreviewsTest.session(false, 80, "languageTest");
        String result = read("language-audit-result.txt");
        // The result must open with the zh_cn section, hold the Chinese container-in-the-way text
        // and end with failures=0; on failure the whole result is shown.
        assertTrue(result.startsWith("zh_cn: keys=") && result.contains("wire=有容器挡路：") && result.endsWith("\nfailures=0\n"), result);
        // The pass line fixes what the audit reports: 4 locales, 12 layouts and 4 screenshots,
        // with fallback and nested wire components both true.
        assertTrue(lines.contains("FUDU_LANGUAGE_AUDIT_PASS locales=4 fallback=true nested_wire_components=true layouts=12 screenshots=4"));
        assertFalse(Minecraft.m_91087_().isRunning(), "the audit stops the client");
    }

    @Test
    void englishNamesEveryKeyTheCodeShows() {
        Launcher.load(Dist.DEDICATED_SERVER);
        Language english = ClientLanguage.m_264420_(Minecraft.m_91087_().m_91098_(), List.of("en_us"), false);
        Language before = Language.m_128107_();
        // The current Language is saved and replaced by en_us built from the client's resources,
        // then restored in finally.
        Language.m_128114_(english);
        try {
            for (GardenCreativeTabs.Category category : GardenCreativeTabs.Category.values())
                assertTrue(Component.m_237115_("itemGroup.fudu_flora." + category.key).getString().startsWith("Fudu Flora: "));
            // Checks argument substitution: the nested side text and the numbers 1 and 5 each land
            // in their own slot.
            assertEquals("Editing the left side: left 1 points, right 5 points",
                RoadText.t("selection", RoadText.t("side.left"), 1, 5).getString());
            // The 12 is passed in as given, not computed from 4 by 3 here.
            assertEquals("Selected 4 by 3 (12 blocks)", PavingTool.text("selected", 4, 3, 12).getString());
            assertEquals("A container is in the way: " + Component.m_237115_("block.minecraft.chest").getString(),
                RoadText.t("error.container", Component.m_237115_("block.minecraft.chest")).getString());
            assertEquals("Tabby Cat", Component.m_237115_("variant.fudu_flora.cat." + GardenAnimals.CountryCat.COATS[0]).getString());
            assertEquals("Selected: Any action", Component.m_237110_("message.fudu_flora.teaser_select", CatTeaserItem.actionName(0)).getString());
            // Every item's name, as its tooltip and inventory slot show it, and every block's name.
            for (RegistryObject<Item> item : FuduFlora.ITEMS.getEntries()) {
                String name = new ItemStack(item.get()).m_41786_().getString();
                // An unresolved name shows the key itself, which starts with item. or block., and
                // the failure message is that name.
                assertFalse(name.startsWith("item.") || name.startsWith("block."), name);
            }
            for (RegistryObject<Block> block : FuduFlora.BLOCKS.getEntries()) assertFalse(block.get().m_49954_().getString().startsWith("block."), block.getId().toString());
            PavingClient.Panel panel = new PavingClient.Panel(new CompoundTag(), PavingTool.text("select"));
            panel.m_6575_(Minecraft.m_91087_(), 640, 360);
            // Builds the paving panel over an empty tag at 640 by 360 and looks for a button whose
            // label starts with Material A: Tansa Gray.
            assertTrue(panel.m_6702_().stream().anyMatch(child -> child instanceof Button button && button.m_6035_().getString().startsWith("Material A: Tansa Gray")));
            List<Component> tooltip = new ArrayList<>();
            // The tooltip is filled with a null level and an empty stack; its first line must
            // state the space the stone needs.
            ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora", "large_stepping_stone")).m_7373_(ItemStack.f_41583_, null, tooltip, TooltipFlag.NORMAL);
            assertEquals("Needs a 2 by 3 space", tooltip.get(0).getString());
            // The two sides lie 36 blocks apart on x, more than the 32-block limit, so sections
            // must throw RoadText.Failure carrying the width text.
            RoadText.Failure wide = assertThrows(RoadText.Failure.class, () -> RoadGeometry.sections(List.of(new Vec3(0, 64, 0), new Vec3(0, 64, 8)),
                List.of(new Vec3(36, 64, 0), new Vec3(36, 64, 8)), false));
            assertEquals("The road must be between half a block and 32 blocks wide", wide.text.getString());
        } finally {
            Language.m_128114_(before);
        }
    }

    @Test
    void naturalChecksEachReportTheirMissingTestDimension() {
        for (String file : List.of("world-test-result.txt", "natural-world-result.txt")) {
            try {
                // Old result files are deleted first, so the reads below only see what this run
                // wrote.
                Files.deleteIfExists(Path.of(file));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each check is switched on through a fudu. system property of the same name before the
        // server starts, and cleared in finally.
        List<String> switches = List.of("worldTest", "flowerOnly", "naturalTest", "vanillaNaturalTest", "gardenNaturalTest", "plantNaturalTest", "waterNaturalTest");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured because the dimension checks print their FAIL lines there.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        switches.forEach(name -> System.setProperty("fudu." + name, "true"));
        try {
            Launcher.load(Dist.DEDICATED_SERVER);
            MinecraftServer server = Launcher.startServer(1L);
            // Ticks the server up to 400 times, stopping early once it is no longer running.
            for (int tick = 0; tick < 400 && server.isRunning(); tick++) server.tick();
            Launcher.stopServer(server);
        } finally {
            switches.forEach(name -> System.clearProperty("fudu." + name));
            System.setOut(out);
        }
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();
        // An exact match: the file holds just the one FAIL line naming the missing test dimension.
        assertEquals("Natural chunk generation FAIL: java.lang.IllegalStateException: Missing private natural-generation test dimension\n",
            read("natural-world-result.txt"));
        for (String line : List.of("FUDU_GARDEN_NATURAL_FAIL java.lang.IllegalStateException: Missing private natural tree dimension: forest",
                "FUDU_POND_NATURAL_FAIL java.lang.IllegalStateException: Missing test dimension swamp",
                "FUDU_PLANT_NATURAL_FAIL java.lang.IllegalStateException: Missing disposable plant dimension plains",
                "FUDU_VANILLA_NATURAL_FAIL java.lang.IllegalStateException: Missing private biome: forest"))
            assertTrue(lines.contains(line), line);
        // The five failed checks count among the required failures of the world test's result.
        String result = read("world-test-result.txt");
        // Pulls the number after required failures= out of the whole result; (?s) lets .* run
        // across lines.
        int failed = Integer.parseInt(result.replaceAll("(?s).*required failures=(\\d+);.*", "$1"));
        // Each line after the first counts as one failed test.
        int failedTests = (int) result.lines().skip(1).count();
        // For example, 2 listed lines require failures=7.
        assertEquals(failedTests + 5, failed, result);
    }
}
