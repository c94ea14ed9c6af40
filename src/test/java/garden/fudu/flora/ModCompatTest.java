/*
 * Exercises the hooks that the compat mixins and reflection bridges call for Distant Horizons,
 * Axiom, Iris, Xaero's map and MishangUC, using a server-side TestWorld and a client joined
 * through RoadTest. Helpers place a style 0 lamp on stone and compute its world cells from
 * StreetlightGeometry.plan. They can then copy those cells to the client, or put the lamp's root
 * and tag into Axiom's clipboard and replay the rasterizer's per-sample calls. Several pieces of
 * static state are shared across tests: the loaded-mod list, the DhApi delayed fields, Iris's
 * current pack, the road session and the client. leave resets them after every test. The Axiom
 * path tests follow one call order: beginPath, beginRaster, pathRotation and sample for each
 * sample, endRaster, completePath, then planFor.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.moulberry.axiom.clipboard.Clipboard;
import com.moulberry.axiom.clipboard.ClipboardObject;
import com.moulberry.axiom.clipboard.Selection;
import com.moulberry.axiom.clipboard.SelectionBuffer;
import com.moulberry.axiom.render.regions.ChunkedBlockRegion;
import com.moulberry.axiom.tools.path.PathTool;
import com.moulberry.axiom.world_modification.CompressedBlockEntity;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.rendering.EDhApiBlockMaterial;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiCustomRenderRegister;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderableBoxGroup;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.render.DhApiRenderableBox;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import pers.solid.mishang.uc.block.RoadMarkBlock;
import xaero.map.MapWriter;

/**
 * Compat with other mods: the hooks the compat mixins and the reflection bridges call, called as they call
 * them. The other mods are not here: the test plays their part with the few API classes the bridges reach.
 */
class ModCompatTest {
    /**
     * Built per test instance, so with JUnit's default per-method lifecycle each test starts from
     * an empty world.
     */
    private final TestWorld world = new TestWorld();

    @AfterEach
    void leave() {
        RoadTest.leaveClient();
        RoadBuilder.clearSession();
        // Only the Distant Horizons test adds this id; removing it keeps the loaded guard false
        // for the test that expects no mod to be loaded.
        ModList.get().modIds().remove("distanthorizons");
        // Clearing the factory and the world proxy stops a later StreetlightDh tick from reaching
        // this test's anonymous register.
        DhApi.Delayed.customRenderObjectFactory = null;
        DhApi.Delayed.worldProxy = null;
        Iris.currentPack = null;
    }

    /** A lamp of style 0 placed by the player on stone; its root. */
    private BlockPos lamp(BlockPos ground) {
        // The item is used against the top face of the stone at ground, and the returned position
        // is where root and cells later look for the lamp's block entity.
        world.set(ground, Blocks.f_50069_.m_49966_());
        world.rightClick(new ItemStack(Streetlights.block(0)), ground, Direction.UP);
        return ground.m_7494_();
    }

    /**
     * The cast fails if another kind of block entity stands at pos; an empty position gives null.
     */
    private StreetlightEntity root(Level level, BlockPos pos) { return (StreetlightEntity) level.m_7702_(pos); }

    private Set<BlockPos> cells(BlockPos root) {
        Set<BlockPos> cells = new HashSet<>();
        // Plan offsets are relative to the root and depend on the entity's step. Adding each
        // offset to root turns the plan into the world positions the lamp occupies.
        for (BlockPos offset : StreetlightGeometry.plan(0, root(world.level, root).step).cells().keySet()) cells.add(root.m_121955_(offset));
        return cells;
    }

    /** The client receives the lamp's blocks and block entities, as the server sends them. */
    private void sendToClient(Set<BlockPos> cells) {
        // Reads the joined client's level, so joinClient must have run first.
        Level client = Minecraft.m_91087_().f_91073_;
        for (BlockPos pos : cells) {
            // The block state goes in first so that the client has a block entity at pos for the
            // next line to load into.
            client.m_7731_(pos, world.state(pos), 3);
            // The client entity is loaded from the server entity's saved tag, which carries the
            // lamp's identity and step across.
            client.m_7702_(pos).m_142466_(world.level.m_7702_(pos).m_187480_());
        }
    }

    /** What the rasterizer mixin does for one path sample copied from the clipboard's source cell to target. */
    private static void sample(ChunkedBlockRegion source, ChunkedBlockRegion result, BlockPos from, BlockPos target) {
        // Reads the sample's state from the clipboard region at the source cell, as the rasterizer
        // would before writing it.
        BlockState state = StreetlightAxiomPath.source(source, from.m_123341_(), from.m_123342_(), from.m_123343_());
        result.addBlockWithoutDirty(target.m_123341_(), target.m_123342_(), target.m_123343_(), state);
        // Recording comes after the block is written into result, so StreetlightAxiomPath sees the
        // target already filled when it ties the sample to its lamp.
        StreetlightAxiomPath.record(result, target.m_123341_(), target.m_123342_(), target.m_123343_(), state);
    }

    /** Copies the lamp at root into Axiom's clipboard: its root block in the source region, its tag in the clipboard. */
    private ChunkedBlockRegion clipboard(BlockPos root) {
        ChunkedBlockRegion source = new ChunkedBlockRegion();
        // Only the root block is copied, so any cell the path produces beyond the root comes from
        // the plan and not from the clipboard.
        source.blocks.put(root, world.state(root));
        Long2ObjectMap<CompressedBlockEntity> tags = new Long2ObjectOpenHashMap<>();
        // The tag map is keyed by the root's packed position, the same key the path code looks up
        // when it reads a sample's lamp data.
        tags.put(root.m_121878_(), CompressedBlockEntity.compress(world.level.m_7702_(root).m_187480_(), new ByteArrayOutputStream()));
        Clipboard.INSTANCE.clipboard = new ClipboardObject(tags);
        return source;
    }

    @Test
    void theMixinConfigListsEveryCompatMixinOnItsSide() throws Exception {
        JsonObject config;
        // The config is read from the test classpath; if the resource were absent, the reader
        // would get null and the test would fail there.
        try (InputStream in = getClass().getResourceAsStream("/fudu_flora.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("garden.fudu.flora.compat.mixin", config.get("package").getAsString());
        List<String> common = new ArrayList<>(), client = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(e -> common.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        assertTrue(common.contains("AxiomLightTimersMixin"));
        // The compat mixins that touch client-only code must sit in the client list so that a
        // dedicated server never applies them.
        assertTrue(client.containsAll(List.of("AquariumBlockMixin", "AquariumVertexMixin", "AxiomPathPreviewMixin", "AxiomPathRasterizerMixin",
                "AxiomPathTessellatorMixin", "AxiomPathToolMixin", "AxiomRegionAccess", "AxiomSelectionMixin", "LandscapeShaderMixin", "RoadXaeroMixin")));
        // A name in both lists would be applied on both sides, so the two lists are checked to be
        // disjoint.
        for (String name : client) assertFalse(common.contains(name), name);
        // The game never loads a mixin as a class: each is a class file that Mixin reads.
        for (String name : common) assertNotNull(getClass().getResource("/garden/fudu/flora/compat/mixin/" + name + ".class"), name);
        for (String name : client) assertNotNull(getClass().getResource("/garden/fudu/flora/compat/mixin/" + name + ".class"), name);
    }

    /** Far lamps become the box groups handed to Distant Horizons, hidden while the real lamp is loaded. */
    @Test
    void farLampsBecomeDistantHorizonsBoxGroups() {
        // The lamp is placed before the client joins, so the client level lacks its blocks until
        // sendToClient; to the client it stays a far lamp until then.
        BlockPos root = lamp(new BlockPos(300, 63, 300));
        Minecraft mc = RoadTest.joinClient(world);
        // Adding the mod container is what turns StreetlightDh's loaded check on.
        ModList.get().add(new ModContainer("distanthorizons", null));
        List<Group> drawn = new ArrayList<>();
        IDhApiCustomRenderRegister register = new IDhApiCustomRenderRegister() {
            // The register records each group handed over and removes groups by id, matching
            // Group's key-hash id.
            @Override public void add(IDhApiRenderableBoxGroup group) { drawn.add((Group) group); }
            @Override public void remove(long id) { drawn.removeIf(g -> g.getId() == id); }
        };
        IDhApiLevelWrapper overworld = new IDhApiLevelWrapper() {
            // The client level is presented as the overworld, which is the level that
            // StreetlightDh hangs its groups on.
            @Override public Object getWrappedMcObject() { return mc.f_91073_; }
            @Override public String getDimensionName() { return "minecraft:overworld"; }
            @Override public IDhApiCustomRenderRegister getRenderRegister() { return register; }
        };
        DhApi.Delayed.worldProxy = () -> List.of(overworld);
        DhApi.Delayed.customRenderObjectFactory = (key, origin, boxes) -> new Group(key, boxes);

        // Twenty client ticks give StreetlightDh time to see the delayed API as ready before the
        // server tick registers the lamp.
        clientTicks(20);
        assertTrue(StreetlightDh.ready());
        // One server tick records the lamp as one entry; the next client ticks turn it into
        // groups.
        world.tick(1);
        assertEquals(1, StreetlightDh.entryCount());
        clientTicks(20);
        UUID id = root(world.level, root).identity;
        // Each lamp yields two groups keyed by its identity: the "false" group holds the unlit
        // boxes, and the "true" group holds the luminous boxes at block light 15.
        assertEquals(List.of("fudu_flora:streetlight/" + id + "/false", "fudu_flora:streetlight/" + id + "/true"), drawn.stream().map(g -> g.key).toList());
        long luminous = StreetlightGeometry.STYLES.get(0).boxes().stream().filter(StreetlightGeometry.Box::luminous).count();
        assertEquals(luminous, drawn.get(1).boxes.size());
        assertTrue(drawn.get(1).boxes.stream().allMatch(b -> b.material == EDhApiBlockMaterial.ILLUMINATED));
        assertEquals(15, drawn.get(1).blockLight);
        assertTrue(drawn.stream().allMatch(g -> g.active));

        // Sending only the root is enough for StreetlightDh to treat the lamp as loaded and
        // deactivate both groups.
        sendToClient(Set.of(root));
        clientTicks(20);
        assertTrue(drawn.stream().noneMatch(g -> g.active), "hidden while the real lamp is loaded");
        // Leaving the level takes every group back from DH.
        mc.f_91073_ = null;
        clientTicks(1);
        assertTrue(drawn.isEmpty());
        assertFalse(StreetlightDh.ready());
    }

    private static void clientTicks(int ticks) {
        // Each call stands for the end phase of one client tick, which is the phase that
        // StreetlightDh does its work in.
        for (int i = 0; i < ticks; i++) StreetlightDh.tick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Records what StreetlightDh sets on a group. The id is the key's hash, so remove(long) finds
     * groups by key, and the sky light, SSAO and post-render calls are ignored.
     */
    static final class Group implements IDhApiRenderableBoxGroup {
        final String key;
        final List<DhApiRenderableBox> boxes;
        boolean active;
        int blockLight;
        Group(String key, List<DhApiRenderableBox> boxes) { this.key = key; this.boxes = boxes; }
        @Override public long getId() { return key.hashCode(); }
        @Override public void setActive(boolean active) { this.active = active; }
        @Override public void setBlockLight(int light) { blockLight = light; }
        @Override public void setSkyLight(int light) {}
        @Override public void setSsaoEnabled(boolean enabled) {}
        @Override public void setPostRenderFunc(Consumer<Object> function) {}
    }

    /** Axiom's setBuffer with part of a lamp selected grows the selection to the whole lamp. */
    @Test
    void aPartialAxiomSelectionOfALampGrowsToTheWholeLamp() {
        BlockPos root = lamp(new BlockPos(60, 63, 60));
        Set<BlockPos> cells = cells(root);
        RoadTest.joinClient(world);
        // Selection growth reads the client level, so every cell must be on the client before
        // setBuffer runs.
        sendToClient(cells);
        SelectionBuffer partial = new SelectionBuffer(Set.of(root));
        // The selection holds only the root; after the call, the installed buffer holds every cell
        // of the lamp.
        Selection.setBuffer(partial);
        assertEquals(cells, Selection.buffer.cells);
    }

    /** A selection that misses the lamp, or a lamp missing a part on the client, is left as it is. */
    @Test
    void selectionsAwayFromALampOrOfAnIncompleteLampStayAsTheyAre() {
        BlockPos root = lamp(new BlockPos(60, 63, 60));
        Set<BlockPos> cells = cells(root);
        RoadTest.joinClient(world);
        sendToClient(cells);
        SelectionBuffer away = new SelectionBuffer(Set.of(root.m_122030_(6)));
        Selection.setBuffer(away);
        // With nothing to grow, the same buffer object is installed, and assertSame checks that
        // identity rather than equal contents.
        assertSame(away, Selection.buffer);

        // Picks the cell with the largest y, then replaces it on the client only, so the
        // server-side lamp stays whole.
        BlockPos top = cells.stream().max((a, b) -> Integer.compare(a.m_123342_(), b.m_123342_())).orElseThrow();
        Minecraft.m_91087_().f_91073_.m_7731_(top, Blocks.f_50016_.m_49966_(), 3);
        SelectionBuffer partial = new SelectionBuffer(Set.of(root));
        Selection.setBuffer(partial);
        assertSame(partial, Selection.buffer);
    }

    /** After an Axiom paste the lamps and fixtures in the pasted sections get their day/night timers again. */
    @Test
    void pastedLampsAndFixturesGetTheirTimersReArmed() {
        BlockPos root = lamp(new BlockPos(80, 63, 80));
        BlockPos fixture = new BlockPos(84, 64, 84);
        // Any registered landscape light serves as the fixture; the first in the map is taken.
        Block light = LandscapeLights.LIGHTS.values().iterator().next().get();
        world.set(fixture.m_7495_(), Blocks.f_50069_.m_49966_());
        world.set(fixture, light.m_49966_());
        // A tick after placement lets the lamp and the fixture arm their timers as usual.
        world.tick(1);
        // Axiom writes the pasted blocks straight into the sections: no timer is armed.
        world.level.m_183326_().m_193234_(new net.minecraft.world.level.levelgen.structure.BoundingBox(64, 0, 64, 95, 127, 95));
        world.tick(1);
        assertFalse(world.level.m_183326_().m_183582_(fixture, light));

        Long2ObjectOpenHashMap<Object> buffer = new Long2ObjectOpenHashMap<>();
        // Keys are section coordinates, the block coordinates shifted right by 4. For the fixture
        // (84, 64, 84) this gives (5, 4, 5). The lamp at x and z 80 also gives 5 there, so both
        // may share one key, and put then keeps it once.
        for (BlockPos pos : List.of(root, fixture)) buffer.put(new BlockPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4).m_121878_(), new Object());
        // The bridge re-arms timers for lamps and fixtures in the pasted sections, and the next
        // tick makes them visible to the checks.
        AxiomLightTimers.pasted(buffer, world.level);
        world.tick(1);
        assertTrue(world.level.m_183326_().m_183582_(fixture, light));
        assertTrue(world.level.m_183326_().m_183582_(root, world.state(root).m_60734_()));
    }

    /** Lamps sampled along an Axiom path are planned whole, with continuous half-degree headings; the preview shows each cell's part. */
    @Test
    void lampsSampledAlongAPathArePlannedWholeAndPreviewedByCell() {
        BlockPos from = lamp(new BlockPos(60, 63, 60));
        StreetlightEntity source = root(world.level, from);
        ChunkedBlockRegion clip = clipboard(from), result = new ChunkedBlockRegion();
        PathTool tool = new PathTool(result);
        StreetlightAxiomPath.beginPath(tool);
        StreetlightAxiomPath.beginRaster(result);
        List<BlockPos> targets = List.of(new BlockPos(100, 64, 100), new BlockPos(110, 64, 104), new BlockPos(120, 64, 110));
        // Rotations 0.3, 0.6 and 0.9 set each sample's heading before its sample call, as the path
        // tool does for each point.
        for (int i = 0; i < 3; i++) {
            StreetlightAxiomPath.pathRotation(0.3 * (i + 1));
            sample(clip, result, from, targets.get(i));
        }
        StreetlightAxiomPath.endRaster();
        StreetlightAxiomPath.completePath(tool);

        StreetlightPathPlan.Result plan = StreetlightAxiomPath.planFor(tool);
        assertEquals(3, plan.lamps());
        // These turns match 0.3, 0.6 and 0.9 radians in half-degree units, rounded: 0.3 × 360/π ≈
        // 34.4 gives 34, 0.6 gives about 68.8 and so 69, and 0.9 gives about 103.1 and so 103.
        int[] turns = {34, 69, 103};
        Set<UUID> identities = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            BlockPos target = targets.get(i);
            // The turn is added to the source lamp's own step and wrapped by normalize, so a copy
            // keeps its heading relative to the source.
            int angle = StreetlightGeometry.normalize(source.step + turns[i]);
            // The target cell carries the sampled lamp's tag; every other cell of that lamp must
            // repeat its identity and angle.
            UUID identity = plan.cells().get(target).tag().m_128342_("Identity");
            identities.add(identity);
            for (BlockPos offset : StreetlightGeometry.plan(0, angle).cells().keySet()) {
                BlockPos pos = target.m_121955_(offset);
                assertInstanceOf(StreetlightBlock.class, result.blocks.get(pos).m_60734_(), pos.toString());
                assertEquals(angle, plan.cells().get(pos).tag().m_128451_("Angle"));
                assertEquals(identity, plan.cells().get(pos).tag().m_128342_("Identity"));
                // The preview of this cell draws the lamp's part at its offset.
                assertTrue(StreetlightAxiomPreview.begin(result, pos));
                assertEquals(new StreetlightModelData.Part(0, angle, offset, pos, identity), StreetlightAxiomPreview.part());
                StreetlightAxiomPreview.end();
            }
        }
        assertEquals(3, identities.size());
        // Each pasted lamp gets a new identity, so no copy shares the source lamp's identity.
        assertFalse(identities.contains(source.identity));
        // A cell holding no planned lamp part makes begin return false, and part stays null.
        assertFalse(StreetlightAxiomPreview.begin(result, new BlockPos(100, 90, 100)));
        assertNull(StreetlightAxiomPreview.part());
        // The metadata call fills the block-entity map with one compressed tag per planned cell;
        // decompressing the tag gives back the plan's tag.
        Long2ObjectMap<?> metadata = StreetlightAxiomPath.metadata(tool, new Long2ObjectOpenHashMap<>());
        assertEquals(plan.cells().size(), metadata.size());
        assertEquals(plan.cells().get(targets.get(2)).tag(), ((CompressedBlockEntity) metadata.get(targets.get(2).m_121878_())).decompress());
    }

    /** Touching samples of one lamp collapse to one lamp; a sample without its path rotation is refused. */
    @Test
    void touchingSamplesCollapseAndASampleWithoutRotationIsRefused() {
        BlockPos from = lamp(new BlockPos(60, 63, 60));
        ChunkedBlockRegion clip = clipboard(from), result = new ChunkedBlockRegion();
        PathTool tool = new PathTool(result);
        StreetlightAxiomPath.beginPath(tool);
        StreetlightAxiomPath.beginRaster(result);
        StreetlightAxiomPath.pathRotation(0.5);
        sample(clip, result, from, new BlockPos(100, 64, 100));
        // The second sample lies one block from the first, so the two lamps would overlap. The
        // plan keeps one lamp and counts the other as collapsed.
        sample(clip, result, from, new BlockPos(101, 64, 100));
        StreetlightAxiomPath.endRaster();
        StreetlightAxiomPath.completePath(tool);
        assertEquals(1, StreetlightAxiomPath.planFor(tool).lamps());
        assertEquals(1, StreetlightAxiomPath.planFor(tool).collapsedSamples());

        ChunkedBlockRegion other = new ChunkedBlockRegion();
        StreetlightAxiomPath.beginRaster(other);
        // A new raster on which no pathRotation has been called has no heading for its sample, and
        // the sample is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> sample(clip, other, from, new BlockPos(130, 64, 130)));
        StreetlightAxiomPath.endRaster();
        // A NaN rotation cannot give a heading and is rejected outright.
        assertThrows(IllegalArgumentException.class, () -> StreetlightPathPlan.pathAngle(0, 0, 0, Double.NaN));
    }

    /** With a pack named like Euphoria, Iris's block ids get the emissive material of every lit fixture state. */
    @Test
    void litFixtureStatesGetEuphoriaEmissiveIds() {
        // Only the pack name is looked at; a name containing Euphoria turns the extension on.
        Iris.currentPack = "ComplementaryReimagined + EuphoriaPatches_1.3";
        Block red = LandscapeLights.LIGHTS.values().stream().map(RegistryObject::get)
                .filter(b -> ((LandscapeLights.Fixture) b).color.equals("red")).findFirst().orElseThrow();
        BlockState lit = red.m_49966_().m_61124_(BlockStateProperties.f_61443_, true);
        Object2IntOpenHashMap<BlockState> ids = new Object2IntOpenHashMap<>();
        // An id Iris already assigned is left alone, and the loop skips that state when checking
        // added ids.
        ids.put(lit, 7);
        Object2IntMap<BlockState> extended = LandscapeShaderSupport.extend(ids);
        assertEquals(7, extended.getInt(lit));
        Map<String, Integer> expected = Map.of("green", 21012, "blue", 21018, "yellow", 21008, "red", 21004);
        for (RegistryObject<Block> light : LandscapeLights.LIGHTS.values()) {
            for (BlockState state : light.get().m_49965_().m_61056_()) {
                if (state == lit) continue;
                boolean on = state.m_61143_(BlockStateProperties.f_61443_);
                // Only lit states get an id; unlit fixture states stay out of the map.
                assertEquals(on, extended.containsKey(state));
                if (on) assertEquals(expected.get(((LandscapeLights.Fixture) light.get()).color), extended.getInt(state));
            }
        }
        for (RegistryObject<Block> light : NightscapeLights.LIGHTS.values()) {
            BlockState on = light.get().m_49966_().m_61124_(BlockStateProperties.f_61443_, true);
            // Nightscape fixtures use one id for warm white and one for every other colour.
            assertEquals(((NightscapeLights.Fixture) light.get()).color.equals("warm_white") ? 21000 : 10412, extended.getInt(on));
        }
        // Another pack, or none, leaves Iris's map as it is.
        Iris.currentPack = "BSL_v8.2";
        // For another pack, and for no pack, extend hands back the very map it was given.
        assertSame(ids, LandscapeShaderSupport.extend(ids));
        Iris.currentPack = null;
        assertSame(ids, LandscapeShaderSupport.extend(ids));
    }

    /** A road over dirt, built with the road tool's builder by the creative player. */
    private void road() {
        // A 12 by 8 dirt floor at y 63 gives the road plan material to read under both edges.
        for (int x = 0; x < 12; x++) for (int z = 0; z < 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50493_.m_49966_());
        world.creative();
        // The two point lists run along z 1.5 and z 5.5 from x 1.5 to 9.5, bounding a road strip
        // over the dirt.
        RoadBuilder.build(world.player, List.of(new Vec3(1.5, 64, 1.5), new Vec3(9.5, 64, 1.5)),
                List.of(new Vec3(1.5, 64, 5.5), new Vec3(9.5, 64, 5.5)), false, true, Blocks.f_50069_.m_49966_());
    }

    /** RD7: Xaero's map writer, asking what a framed block shows, gets the road cell's dominant material. */
    @Test
    void aRoadCellAnswersItsDominantMaterialToTheMap() {
        road();
        MapWriter writer = new MapWriter();
        BlockPos cell = new BlockPos(5, 63, 3), plain = new BlockPos(0, 63, 0);
        assertSame(RoadRamps.BLOCK.get(), world.state(cell).m_60734_());
        // The road cell is a framed block, so the map writer is given its dominant material, dirt,
        // instead of the frame.
        assertEquals(Blocks.f_50493_.m_49966_(), writer.unpackFramedBlocks(world.state(cell), world.level, cell));
        // A block that is not a road cell comes back as the same state object.
        assertSame(world.state(plain), writer.unpackFramedBlocks(world.state(plain), world.level, plain));
    }

    /** RD8: a MishangUC road mark is a decal on the material below: the tool reads the block under it and the road keeps the mark. */
    @Test
    void aRoadMarkIsADecalOnTheMaterialBelow() {
        for (int x = 0; x < 12; x++) for (int z = 0; z < 8; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50493_.m_49966_());
        // The mark block is built locally, placed at y 64 over the dirt floor, and checked to
        // count as a mark.
        BlockState arrow = new RoadMarkBlock(BlockBehaviour.Properties.m_284310_().m_60910_()) {}.m_49966_();
        BlockPos mark = new BlockPos(4, 64, 3);
        world.set(mark, arrow);
        assertTrue(RoadMaterials.mark(arrow));
        assertFalse(RoadMaterials.mark(Blocks.f_50493_.m_49966_()));
        ItemStack tool = new ItemStack(RoadRamps.TOOL.get());
        // Right-clicking the mark with the road tool records the block under it, dirt, as the
        // source and the mark's centre, (4.5, 64, 3.5), as the first left point.
        world.rightClick(tool, mark, Direction.UP);
        assertEquals(Blocks.f_50493_.m_49966_(), RoadTool.source(tool.m_41784_()));
        assertEquals(List.of(new Vec3(4.5, 64, 3.5)), RoadTool.left(tool.m_41784_()));

        // plan computes the road without building it, so cells and cleared positions can be
        // inspected in a world the plan has not changed.
        RoadBuilder.Plan plan = RoadBuilder.plan(world.level, List.of(new Vec3(1.5, 64, 1.5), new Vec3(9.5, 64, 1.5)),
                List.of(new Vec3(1.5, 64, 5.5), new Vec3(9.5, 64, 5.5)), false, true, Blocks.f_50069_.m_49966_());
        RoadCell under = plan.cells().get(mark.m_7495_());
        assertEquals(Blocks.f_50493_.m_49966_(), under.dominant());
        assertTrue(under.decals().stream().anyMatch(d -> d.state() == arrow));
        // The mark position is cleared so that the plan can lay the arrow as a decal on the cell
        // below.
        assertTrue(plan.cleared().contains(mark));
    }

    /** With none of the other mods loaded, each compat path stays off as its guard says. */
    @Test
    void withNoneOfTheModsLoadedEachCompatPathStaysOff() {
        // Each of these ids must be unloaded, or a guard could be open for a reason unrelated to
        // the code under test.
        for (String mod : List.of("distanthorizons", "axiom", "sodium", "embeddium", "rubidium", "iris", "oculus", "xaeroworldmap", "mishanguc"))
            assertFalse(ModList.get().isLoaded(mod), mod);
        lamp(new BlockPos(300, 63, 300));
        RoadTest.joinClient(world);
        // Forty client ticks with a far lamp still build no group, since StreetlightDh never
        // becomes ready.
        clientTicks(40);
        assertFalse(StreetlightDh.ready());
        assertEquals(0, StreetlightDh.groupCount());
        // No Sodium block render has bound a tank: pushes go through unchanged.
        assertFalse(AquariumShaderMaterial.beforeVertices(new Object[4], new Object()));
        AquariumShaderMaterial.afterQuad();
        // No shader pack: Iris's ids are left as they are.
        Object2IntOpenHashMap<BlockState> ids = new Object2IntOpenHashMap<>();
        assertSame(ids, LandscapeShaderSupport.extend(ids));
        // A paste buffer the bridge cannot read is logged, never thrown.
        AxiomLightTimers.pasted(new Object(), world.level);
    }
}
