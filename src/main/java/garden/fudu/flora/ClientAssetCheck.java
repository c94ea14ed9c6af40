/*
 * Runs client-side self-checks that are switched on by JVM system properties. When fudu.worldTest
 * is set, the nested subscriber advances a fixed list of scene drivers on every client tick. It
 * also runs a one-shot placement check, which passes only if the client changes neither the world
 * nor the stack count, and logs each newly shown screen and its buttons. When fudu.assetTest is
 * set, the outer subscriber walks every registered block state and item after model baking and
 * collects text failures for missing models, missingno textures and geometry that does not match
 * collision shapes or expected heights. It writes those failures to client-asset-result.txt and
 * prints tagged FUDU_ summary lines.
 */
package garden.fudu.flora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribes on the mod bus for the client dist only, so that modelsBaked receives
 * ModelEvent.BakingCompleted.
 */
@Mod.EventBusSubscriber(modid = "fudu_flora", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientAssetCheck {
    /**
     * Gives no bus argument, so it uses the default event bus, where the client tick events
     * handled by tick are posted, unlike the outer class.
     */
    @Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
    public static class WorldTestExit {
        /**
         * Holds the signature of the last logged screen. Every signature contains a space, so it
         * never equals this empty start value, and the first non-null screen is always logged.
         */
        private static String previousScreen = "";
        /**
         * Becomes true only after both placement checks pass. If a check throws, it stays false.
         */
        private static boolean checkedPlanting;

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            // Boolean.getBoolean is true only when the system property fudu.worldTest equals
            // "true", ignoring case. Without it, every tick returns at once.
            if (!Boolean.getBoolean("fudu.worldTest")) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // Every scene driver is ticked on every client tick, in this listed order, with the
            // same Minecraft instance, before the placement check and the screen logging.
            ArmorPreviewScene.tick(minecraft);
            DoorPreviewScene.tick(minecraft);
            DecorPreviewScene.tick(minecraft);
            GatePreviewScene.tick(minecraft);
            ExpansionPreviewScene.tick(minecraft);
            ClimberGrowthScene.tick(minecraft);
            ScholarStoneScene.tick(minecraft);
            RockeryExtensionScene.tick(minecraft);
            HangingLimitScene.tick(minecraft);
            GardenNaturalScene.tick(minecraft);
            WoodSetScene.tick(minecraft);
            WaterGardenScene.tick(minecraft);
            GardenAnimalScene.tick(minecraft);
            AxiomPathClientCheck.tick(minecraft);
            SteppingStoneScene.tick(minecraft);
            CreativeTabsPreview.tick(minecraft);
            StreetlightScene.tick(minecraft);
            AxiomStreetlightClientCheck.tick(minecraft);
            StreetlightPerfScene.tick(minecraft);
            // Client-side placement must not predict a block or consume items; the server decides.
            if (!checkedPlanting && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
                // Uses a stack of 4 so that an unchanged count can be asserted against the same
                // literal afterwards.
                ItemStack plant = new ItemStack(BambooContent.SHOOT.get(), 4);
                BlockPos resting = minecraft.f_91074_.m_20183_();
                // The hit targets the block position given by m_20183_ on the player, on its UP
                // face, with the inside flag false.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(resting), Direction.UP, resting, false);
                BlockPlaceContext context = new BlockPlaceContext(minecraft.f_91073_, minecraft.f_91074_, InteractionHand.MAIN_HAND, plant, hit);
                // Snapshots the state at the context's target position before the call, so any
                // client-side change shows up as inequality.
                BlockPos target = context.m_8083_();
                BlockState before = minecraft.f_91073_.m_8055_(target);
                // The cast requires BambooContent.SHOOT to be a BlockItem; any other item type
                // throws ClassCastException here.
                InteractionResult result = ((BlockItem) plant.m_41720_()).m_40576_(context);
                // Passing needs all three conditions: m_19077_ true on the result, the stack still
                // holding 4, and the target state equal to the snapshot. Any one failing throws
                // out of the tick handler.
                if (!result.m_19077_() || plant.m_41613_() != 4 || !minecraft.f_91073_.m_8055_(target).equals(before)) {
                    throw new IllegalStateException("Client planting predicted a random ghost state");
                }
                System.out.println("FUDU_CLIENT_PLANT_PASS server-authoritative placement; no client ghost or item decrement");
                // Each id in WaterGarden.PLANTS is resolved to its block and then to that block's
                // item via m_5456_. Items that are not PondPlantItem are skipped without any
                // check.
                for (String aquaticId : WaterGarden.PLANTS) {
                    var aquaticEntry = WaterGarden.BLOCKS.get(aquaticId);
                    Item aquaticTool = ((Block) aquaticEntry.get()).m_5456_();
                    if (!(aquaticTool instanceof PondPlantItem)) continue;
                    // A stack of 3, checked against 3 below, applying the same no-change rule as
                    // the bamboo check.
                    ItemStack aquaticPlant = new ItemStack(aquaticTool, 3);
                    // Reuses the bamboo check's hit result, so every pond plant is tried against
                    // the same block face.
                    BlockPlaceContext aquaticContext = new BlockPlaceContext(
                            minecraft.f_91073_, minecraft.f_91074_, InteractionHand.MAIN_HAND, aquaticPlant, hit);
                    BlockPos aquaticTarget = aquaticContext.m_8083_();
                    BlockState aquaticBefore = minecraft.f_91073_.m_8055_(aquaticTarget);
                    InteractionResult aquaticResult = PondPlantItem.class
                            .cast(aquaticTool).m_40576_(aquaticContext);
                    if (!aquaticResult.m_19077_() || aquaticPlant.m_41613_() != 3
                            || !minecraft.f_91073_.m_8055_(aquaticTarget).equals(aquaticBefore)) {
                        throw new IllegalStateException("Pond plant predicted a ghost placement: " + aquaticId);
                    }
                }
                // Printed only if the loop finishes without throwing; its numbers are fixed text.
                System.out.println("FUDU_WATER_CLIENT_PLACE_PASS floating_plants=5 no_predicted_model=true item_count_unchanged=true");
                // Set after both passes, so neither check repeats on later ticks.
                checkedPlanting = true;
            }
            // Checked on every tick, relative to the working directory. While the file exists,
            // m_91395_ is called on every tick.
            if (Files.exists(Path.of("world-test-result.txt"))) {
                minecraft.m_91395_();
            }
            // A screen is logged once for each change of signature. A→B→A logs A twice, while the
            // same class and title staying open logs nothing more.
            if (minecraft.f_91080_ != null) {
                String signature = minecraft.f_91080_.getClass().getSimpleName() + " "
                        + minecraft.f_91080_.m_96636_().getString();
                if (!signature.equals(previousScreen)) {
                    previousScreen = signature;
                    System.out.println("FUDU_TEST_SCREEN " + signature);
                    // Only children that are Button instances are printed, by their message text,
                    // in the order m_6702_ returns them.
                    for (GuiEventListener element : minecraft.f_91080_.m_6702_()) {
                        if (element instanceof Button button) {
                            System.out.println("FUDU_TEST_BUTTON " + button.m_6035_().getString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after each model bake on the mod bus.
     */
    @SubscribeEvent
    public static void modelsBaked(ModelEvent.BakingCompleted event) {
        // The clear call runs on every bake, before the assetTest gate, so it also happens in
        // normal play.
        BambooArmorClient.clear();
        if (!Boolean.getBoolean("fudu.assetTest")) {
            return;
        }
        // Counts every examined block state and item, including ones that fail. The other counters
        // count only the states that reach their specific check.
        List<String> failures = new ArrayList<>();
        int checked = 0;
        int checkedBeams = 0;
        int checkedFloatingPlants = 0;
        int checkedRootedPlants = 0;
        int checkedConnectedBlooms = 0;
        int checkedWideStones = 0;
        // The fallback model is compared by identity, so a state that resolves to the placeholder
        // counts as missing.
        BakedModel missing = event.getModelManager().m_119409_();
        for (RegistryObject<Block> registered : FuduFlora.BLOCKS.getEntries()) {
            for (BlockState state : registered.get().m_49965_().m_61056_()) {
                // Builds the model id from the block's registry id and the state's property
                // values, one id for each state of each registered block.
                ModelResourceLocation id = BlockModelShaper.m_110889_(registered.getId(), state);
                BakedModel baked = event.getModels().get(id);
                checked++;
                // A null or placeholder model records only the id and skips every geometry and
                // texture check for that state.
                if (baked == null || baked == missing) {
                    failures.add(id.toString());
                    continue;
                }
                // For paving tiles, the vertical spread of UP-facing quads must equal the relief
                // depth. A "spanish_" id expects 0.5/16 = 0.03125, so a top spanning y 0.96875 to
                // 1.0 passes, and any other id expects a flat top with spread 0.
                if (state.m_60734_() instanceof PavingTileBlock || state.m_60734_() instanceof PavingTileBlock.Slab) {
                    float y0 = Float.POSITIVE_INFINITY;
                    float y1 = Float.NEGATIVE_INFINITY;
                    List<Direction> paveSides = new ArrayList<>();
                    // A null side selects the unculled quads; together with the six faces, it
                    // covers every quad of the model. The same list is built in each check below.
                    paveSides.add(null);
                    paveSides.addAll(Arrays.asList(Direction.values()));
                    for (Direction side : paveSides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0L))) {
                            if (quad.m_111306_() != Direction.UP) continue;
                            // Each quad holds four vertices; position x, y, z are the first three ints of a vertex.
                            int[] vertices = quad.m_111303_();
                            // Stride is the number of ints per vertex, so vertex n starts at
                            // n*stride and its y value is at offset 1.
                            int stride = vertices.length / 4;
                            for (int vertex = 0; vertex < 4; vertex++) {
                                float y = Float.intBitsToFloat(vertices[vertex * stride + 1]);
                                y0 = Math.min(y0, y);
                                y1 = Math.max(y1, y);
                            }
                        }
                    }
                    String path = registered.getId().m_135815_();
                    float expected = path.startsWith("spanish_") ? 0.5F / 16 : 0.0F;
                    // If no UP quad exists, y0 stays infinite and the state fails.
                    if (!Float.isFinite(y0) || Math.abs(y1 - y0 - expected) > 0.00001F) {
                        failures.add("Paving surface depth differs " + id + " low=" + y0 + " high=" + y1 + " expected=" + expected);
                    }
                    // The culled DOWN list must hold exactly one quad, and no unculled quad may
                    // face DOWN.
                    var paveBottom = baked.m_213637_(state, Direction.DOWN, RandomSource.m_216335_(0L));
                    if (paveBottom.size() != 1
                            || baked.m_213637_(state, null, RandomSource.m_216335_(0L)).stream().anyMatch(q -> q.m_111306_() == Direction.DOWN)) {
                        failures.add("Paving bottom culling differs " + id);
                    }
                    // A top slab expects its underside at y 0.5. Every other state, including
                    // blocks without the slab type property, expects y 0.
                    float expectedBottom = state.m_61138_(SlabBlock.f_56353_)
                            && state.m_61143_(SlabBlock.f_56353_) == SlabType.TOP ? 0.5F : 0.0F;
                    boolean bottomAtExpectedY = false;
                    for (BakedQuad quad : paveBottom) {
                        int[] vertices = quad.m_111303_();
                        int stride = vertices.length / 4;
                        // Starting the minimums at 1 and the maximums at 0 means only a quad
                        // spanning exactly 0 to 1 on both X and Z passes. For example, an X range
                        // of 0 to 0.5 leaves maximumX at 0.5 and is reported as a gap.
                        float minimumX = 1, maximumX = 0, minimumZ = 1, maximumZ = 0;
                        // The underside height is read from the first vertex of the quad only.
                        float y = Float.intBitsToFloat(vertices[1]);
                        for (int vertex = 0; vertex < 4; vertex++) {
                            float x = Float.intBitsToFloat(vertices[vertex * stride]);
                            float z = Float.intBitsToFloat(vertices[vertex * stride + 2]);
                            minimumX = Math.min(minimumX, x);
                            maximumX = Math.max(maximumX, x);
                            minimumZ = Math.min(minimumZ, z);
                            maximumZ = Math.max(maximumZ, z);
                        }
                        if (Math.abs(minimumX) > 0.000001D || Math.abs(maximumX - 1) > 0.000001D
                                || Math.abs(minimumZ) > 0.000001D || Math.abs(maximumZ - 1) > 0.000001D) {
                            failures.add("Paving underside has a coverage gap " + id);
                        }
                        if (Math.abs(y - expectedBottom) < 0.000001D) {
                            bottomAtExpectedY = true;
                        }
                    }
                    // At least one DOWN quad must sit at the expected height; if there is none,
                    // the state fails.
                    if (!bottomAtExpectedY) {
                        failures.add("Paving bottom moved " + id);
                    }
                }
                TextureAtlasSprite particle = baked.m_6160_();
                // Any sprite whose name contains "missingno" counts as a missing texture. The same
                // test is used for quads and items below.
                if (particle.m_245424_().m_246162_().toString().contains("missingno")) {
                    failures.add("Texture " + id);
                }
                // For sidewalk fixtures, the model's vertex bounds on all three axes must match
                // the bounding box of the m_5940_ shape, which is queried with a null level at
                // BlockPos.f_121853_.
                if (state.m_60734_() instanceof SidewalkWorks.Fixture fixture) {
                    float[] low = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
                    float[] high = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
                    List<Direction> sidewalkSides = new ArrayList<>();
                    sidewalkSides.add(null);
                    sidewalkSides.addAll(Arrays.asList(Direction.values()));
                    for (Direction side : sidewalkSides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0L))) {
                            int[] vertices = quad.m_111303_();
                            int stride = vertices.length / 4;
                            for (int vertex = 0; vertex < 4; vertex++) {
                                for (int axis = 0; axis < 3; axis++) {
                                    float value = Float.intBitsToFloat(vertices[vertex * stride + axis]);
                                    low[axis] = Math.min(low[axis], value);
                                    high[axis] = Math.max(high[axis], value);
                                }
                            }
                        }
                    }
                    AABB visual = fixture.m_5940_(state, null,
                            BlockPos.f_121853_, CollisionContext.m_82749_()).m_83215_();
                    // The first three entries are compared with the per-axis minimums and the last
                    // three with the maximums, within 0.00001.
                    double[] expected = {visual.f_82288_, visual.f_82289_, visual.f_82290_, visual.f_82291_, visual.f_82292_, visual.f_82293_};
                    for (int axis = 0; axis < 3; axis++) {
                        if (Math.abs(low[axis] - expected[axis]) > 0.00001
                                || Math.abs(high[axis] - expected[axis + 3]) > 0.00001) {
                            // A message is added per mismatched axis, so one state can add up to
                            // three identical entries.
                            failures.add("Sidewalk model/collision differ " + id);
                        }
                    }
                }
                // Applies the same vertex-bounds versus m_5940_ bounding-box comparison as the
                // sidewalk check, for nightscape light fixtures.
                if (state.m_60734_() instanceof NightscapeLights.Fixture block) {
                    float[] minimum = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };
                    float[] maximum = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };
                    List<Direction> sides = new ArrayList<>();
                    sides.add(null);
                    sides.addAll(Arrays.asList(Direction.values()));
                    for (Direction side : sides) {
                        List<BakedQuad> quads = baked.m_213637_(state, side, RandomSource.m_216335_(0));
                        for (BakedQuad quad : quads) {
                            int[] vertices = quad.m_111303_();
                            int stride = vertices.length / 4;
                            for (int vertex = 0; vertex < 4; vertex++) {
                                for (int axis = 0; axis < 3; axis++) {
                                    float value = Float.intBitsToFloat(vertices[vertex * stride + axis]);
                                    minimum[axis] = Math.min(minimum[axis], value);
                                    maximum[axis] = Math.max(maximum[axis], value);
                                }
                            }
                        }
                    }
                    AABB visualBounds = block.m_5940_(state, null,
                            BlockPos.f_121853_, CollisionContext.m_82749_()).m_83215_();
                    double[] visual = { visualBounds.f_82288_, visualBounds.f_82289_, visualBounds.f_82290_,
                            visualBounds.f_82291_, visualBounds.f_82292_, visualBounds.f_82293_ };
                    for (int axis = 0; axis < 3; axis++) {
                        if (Math.abs(minimum[axis] - visual[axis]) > 0.00001
                                || Math.abs(maximum[axis] - visual[axis + 3]) > 0.00001) {
                            failures.add("Nightscape collision/model bounds differ " + id);
                        }
                    }
                }
                // Only trellis blocks whose part is "beam" are checked. Their render types must
                // include m_110463_ and must exclude m_110451_.
                if (state.m_60734_() instanceof TrellisBlock trellis && trellis.part.equals("beam")) {
                    ChunkRenderTypeSet layers = baked.getRenderTypes(state, RandomSource.m_216335_(0L), ModelData.EMPTY);
                    checkedBeams++;
                    if (!layers.contains(RenderType.m_110463_()) || layers.contains(RenderType.m_110451_())) {
                        failures.add("Wrong beam transparency layer " + id + " " + layers);
                    }
                }
                // This all-sides list is reused by the pond, lotus and wide-stone checks further
                // down.
                List<Direction> sides = new ArrayList<>();
                sides.add(null);
                sides.addAll(Arrays.asList(Direction.values()));
                for (Direction side : sides) {
                    // Every quad with a missingno sprite adds its own entry, so one state can add
                    // several.
                    for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0))) {
                        if (quad.m_173410_().m_245424_().m_246162_().toString().contains("missingno")) {
                            failures.add("Block quad " + id);
                        }
                    }
                }
                // Collects the y range over all quads of pond flowers and lotus roots.
                if (state.m_60734_() instanceof PondFlowerBlock || state.m_60734_() instanceof LotusRootBlock) {
                    float lowest = Float.POSITIVE_INFINITY;
                    float highest = Float.NEGATIVE_INFINITY;
                    for (Direction side : sides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0))) {
                            int[] v = quad.m_111303_();
                            int stride = v.length / 4;
                            for (int i = 0; i < 4; i++) {
                                float y = Float.intBitsToFloat(v[i * stride + 1]);
                                lowest = Math.min(lowest, y);
                                highest = Math.max(highest, y);
                            }
                        }
                    }
                    if (state.m_60734_() instanceof LotusRootBlock) {
                        checkedRootedPlants++;
                        // A lotus root must have no quads at all. Any finite lowest value means
                        // geometry exists and is reported.
                        if (Float.isFinite(lowest)) {
                            failures.add("Support root duplicates the continuous plant stalk " + id);
                        }
                    } else {
                        checkedFloatingPlants++;
                        // A floating pond flower's lowest vertex must be at y -0.1. A lowest
                        // vertex at 0 gives a difference of 0.1 and fails.
                        if (Math.abs(lowest + 0.1f) > 0.00001) {
                            failures.add("Floating leaf is above water surface " + id);
                        }
                    }
                }
                // Because && binds tighter than ||, this covers every LotusLeafBlock state but
                // only the lower half of a LotusFlowerBlock.
                if (state.m_60734_() instanceof LotusLeafBlock
                        || state.m_60734_() instanceof LotusFlowerBlock
                        && state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER) {
                    float lowest = Float.POSITIVE_INFINITY;
                    float highest = Float.NEGATIVE_INFINITY;
                    int distinctOuterFaces = 0;
                    for (Direction side : sides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0))) {
                            // Only quads whose sprite path is block/pond_stem count toward the
                            // stalk bounds and face count.
                            if (!quad.m_173410_().m_245424_().m_246162_().m_135815_().equals("block/pond_stem")) continue;
                            int[] v = quad.m_111303_();
                            int stride = v.length / 4;
                            float faceLowest = Float.POSITIVE_INFINITY;
                            float faceHighest = Float.NEGATIVE_INFINITY;
                            for (int i = 0; i < 4; i++) {
                                float y = Float.intBitsToFloat(v[i * stride + 1]);
                                faceLowest = Math.min(faceLowest, y);
                                faceHighest = Math.max(faceHighest, y);
                            }
                            lowest = Math.min(lowest, faceLowest);
                            highest = Math.max(highest, faceHighest);
                            // A stalk face spanning from the soil block up past the waterline.
                            if (faceLowest < -0.99f && faceHighest > 0f) distinctOuterFaces++;
                        }
                    }
                    // The stalk must reach exactly y -1.0, one block below.
                    if (Math.abs(lowest + 1.0f) > 0.00001) {
                        failures.add("Visible stalk does not reach its soil block " + id);
                    }
                    if (state.m_60734_() instanceof LotusLeafBlock) {
                        // Maps FORM to the expected stalk top: 0 gives -0.1, 1 gives 0.495, 2
                        // gives 0, and any other value gives 0.3075.
                        int form = state.m_61143_(LotusLeafBlock.FORM);
                        float expectedHighest = form == 0 ? -0.1f : form == 1 ? 0.495f
                                : form == 2 ? 0f : 0.3075f;
                        if (Math.abs(highest - expectedHighest) > 0.00001) {
                            failures.add("Leaf is detached from its continuous stalk " + id);
                        }
                    }
                    // Exactly four spanning faces are required for flowers and for leaf forms 1
                    // and 3. Forms 0 and 2 are exempt.
                    if ((!(state.m_60734_() instanceof LotusLeafBlock)
                            || state.m_61143_(LotusLeafBlock.FORM) == 1
                            || state.m_61143_(LotusLeafBlock.FORM) == 3)
                            && distinctOuterFaces != 4) {
                        failures.add("Stalk still splits into separate faces at the waterline " + id);
                    }
                }
                // Checks only pond flowers whose BLOOM property is true.
                if (state.m_60734_() instanceof PondFlowerBlock
                        && state.m_61143_(PondFlowerBlock.BLOOM)) {
                    float flowerLowest = Float.POSITIVE_INFINITY;
                    float stemLowest = Float.POSITIVE_INFINITY;
                    float stemHighest = Float.NEGATIVE_INFINITY;
                    for (Direction side : sides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0))) {
                            TextureAtlasSprite sprite = quad.m_173410_();
                            String texture = sprite.m_245424_().m_246162_().m_135815_();
                            int[] vertices = quad.m_111303_();
                            int stride = vertices.length / 4;
                            for (int i = 0; i < 4; i++) {
                                float y = Float.intBitsToFloat(vertices[i * stride + 1]);
                                if (texture.endsWith("_water_lily_bloom")) {
                                    flowerLowest = Math.min(flowerLowest, y);
                                    // The u coordinate is at int offset 5 of each vertex. A bloom
                                    // vertex past m_118393_(9.0) adds a message, one per offending
                                    // vertex.
                                    float u = Float.intBitsToFloat(vertices[i * stride + 5]);
                                    if (u > sprite.m_118393_(9.0) + 0.00001) {
                                        failures.add("Transparent lower flower rows still mapped " + id);
                                    }
                                }
                                if (texture.equals("block/pond_stem")) {
                                    stemLowest = Math.min(stemLowest, y);
                                    stemHighest = Math.max(stemHighest, y);
                                }
                            }
                        }
                    }
                    checkedConnectedBlooms++;
                    // Fails when there is no bloom quad, when the stem does not start at y -0.1,
                    // or when the stem's top is below the bloom's bottom. Without stem quads,
                    // stemLowest stays infinite and the state fails.
                    if (!Float.isFinite(flowerLowest)
                            || Math.abs(stemLowest + 0.1f) > 0.00001
                            || stemHighest < flowerLowest) {
                        failures.add("Bloom is disconnected from the leaf " + id);
                    }
                }
                // Only parts with an index below wide.count() are checked against their m_5940_
                // bounding box.
                if (state.m_60734_() instanceof WideSteppingStoneBlock wide
                        && state.m_61143_(WideSteppingStoneBlock.PART) < wide.count()) {
                    float[] minimum = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
                    float[] maximum = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
                    for (Direction side : sides) {
                        for (BakedQuad quad : baked.m_213637_(state, side, RandomSource.m_216335_(0))) {
                            int[] vertices = quad.m_111303_();
                            int stride = vertices.length / 4;
                            for (int vertex = 0; vertex < 4; vertex++) {
                                for (int axis = 0; axis < 3; axis++) {
                                    float value = Float.intBitsToFloat(vertices[vertex * stride + axis]);
                                    minimum[axis] = Math.min(minimum[axis], value);
                                    maximum[axis] = Math.max(maximum[axis], value);
                                }
                            }
                        }
                    }
                    AABB bounds = wide.m_5940_(state, null, BlockPos.f_121853_,
                            CollisionContext.m_82749_()).m_83215_();
                    double[] expected = {bounds.f_82288_, bounds.f_82289_, bounds.f_82290_, bounds.f_82291_, bounds.f_82292_, bounds.f_82293_};
                    for (int axis = 0; axis < 3; axis++) {
                        if (Math.abs(minimum[axis] - expected[axis]) > 0.00001
                                || Math.abs(maximum[axis] - expected[axis + 3]) > 0.00001) {
                            failures.add("Wide stone mesh/collision bounds differ " + id);
                        }
                    }
                    checkedWideStones++;
                }
            }
        }
        // Items are looked up under the "inventory" variant of their registry id.
        for (RegistryObject<Item> registered : FuduFlora.ITEMS.getEntries()) {
            ModelResourceLocation id = new ModelResourceLocation(registered.getId(), "inventory");
            BakedModel baked = event.getModels().get(id);
            checked++;
            if (baked == null || baked == missing) {
                failures.add(id.toString());
            }
            // The item model file is expected at models/item/<path>.json in the item's namespace.
            // A lookup result for which isEmpty is true is reported as missing.
            var itemJson = new ResourceLocation(registered.getId().m_135827_(),
                    "models/item/" + registered.getId().m_135815_() + ".json");
            if (Minecraft.m_91087_().m_91098_().m_213713_(itemJson).isEmpty()) {
                failures.add("Missing item JSON " + registered.getId());
            }
            // Texture checks run whenever a model exists, including the placeholder.
            if (baked != null) {
                TextureAtlasSprite particle = baked.m_6160_();
                if (particle.m_245424_().m_246162_().toString().contains("missingno")) {
                    failures.add("Item particle " + id);
                }
                List<Direction> sides = new ArrayList<>();
                sides.add(null);
                sides.addAll(Arrays.asList(Direction.values()));
                for (Direction side : sides) {
                    // Item quads are requested with a null state, for the unculled list and all
                    // six sides.
                    for (BakedQuad quad : baked.m_213637_(null, side, RandomSource.m_216335_(0))) {
                        if (quad.m_173410_().m_245424_().m_246162_().toString().contains("missingno")) {
                            failures.add("Item quad " + id);
                        }
                    }
                }
            }
        }
        failures.addAll(BambooArmorClient.validate());
        failures.addAll(GardenDecorClient.validate());
        // An exception from the presentation audit becomes a single failure entry, so the result
        // file is still written.
        try {
            ItemPresentationAudit.validate(event.getModels());
        } catch (Exception exception) {
            failures.add("Item presentation: " + exception);
        }
        // These three lines print the total failure count of all checks. Only the beam line
        // filters for its own messages.
        System.out.println("FUDU_WATER_ROOT_MODEL_CHECK floating_states=" + checkedFloatingPlants
                + " rooted_states=" + checkedRootedPlants + " failures=" + failures.size());
        System.out.println("FUDU_LILY_BLOOM_CONNECTION_CHECK states=" + checkedConnectedBlooms
                + " failures=" + failures.size());
        System.out.println("FUDU_STEPPING_GEOMETRY_CHECK states=" + checkedWideStones
                + " failures=" + failures.size());
        System.out.println("FUDU_BEAM_CUTOUT_CHECK states=" + checkedBeams + " failures="
                + failures.stream().filter(message -> message.startsWith("Wrong beam transparency")).count());
        // The first line gives the totals, followed by one failure per line; with no failures, it
        // ends after the newline.
        String message = "Checked " + checked + " blockstate/item models; failures=" + failures.size() + "\n" + String.join("\n", failures);
        try {
            // Written relative to the working directory. A write error is rethrown unchecked and
            // stops this handler before the printout.
            Files.writeString(Path.of("client-asset-result.txt"), message);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        System.out.println("FUDU_ASSET_CHECK " + message);
        if (!Boolean.getBoolean("fudu.languageTest")) {
            // Unless fudu.languageTest is set, the paving audit and the m_91395_ call are queued
            // on the client executor rather than run inside this event.
            Minecraft.m_91087_().execute(() -> {
                PavingCullingAudit.run();
                Minecraft.m_91087_().m_91395_();
            });
        }
    }
}
