/*
 * Builds a server-side rockery preview and steps a player through eleven camera views of it, once
 * a player is online and the fudu.rockeryPreview system property is true. The volatile stage and
 * ack fields form a handshake with the client scene: tick advances stage only after ack has caught
 * up to it. Setup places stacked stones, arrangement presets, single moss stones and wood samples,
 * and records their positions. Stages 6 to 8 grow moss before the camera moves, and after stage 10
 * is acknowledged every recorded block is read back into a JSON trace and finished stops all
 * further work.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class RockeryExtensionDemo {
    /**
     * Current preview stage, -1 until setup has run; volatile so the value written by the server
     * tick is seen by the client scene that reads it.
     */
    public static volatile int stage = -1;
    /**
     * Highest stage the client has captured; tick waits while this is below stage.
     */
    public static volatile int ack = -1;
    public static boolean finished;
    /**
     * Server ticks counted before setup, so setup runs on the 40th tick that finds a player.
     */
    private static int ticks;
    /**
     * Bottom block of each placed stone or arrangement piece; save expands each one upward by the
     * stone's height.
     */
    private static final List<BlockPos> roots = new ArrayList<>();
    private static final List<BlockPos> wood = new ArrayList<>();
    /**
     * Origins of the four single stones that growMoss ticks.
     */
    private static final List<BlockPos> moss = new ArrayList<>();

    // Lays a floor one block below the origin and clears seven layers above it.
    private static void ground(ServerLevel level, BlockPos origin, int dx, int dz) {
        for (int x = -1; x <= dx; x++) for (int z = -1; z <= dz; z++) {
            level.m_7731_(origin.m_7918_(x, -1, z), Blocks.f_152544_.m_49966_(), 2);
            for (int y = 0; y < 7; y++) level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Places the stack through the item's own use path with a creative fake player, so placement
     * rules run as in play. Block items go through BlockItem placement and other items through
     * their own use method. Any unaccepted result throws, stopping the preview instead of leaving
     * a gap in the fixture.
     */
    private static void place(ServerLevel level, ServerPlayer player, BlockPos pos, ItemStack stack, int rotation) {
        var fake = FakePlayerFactory.getMinecraft(level);
        fake.m_143403_(GameType.CREATIVE);
        // Rotation counts quarter turns, e.g. 2 gives a yaw of 180 degrees.
        fake.m_146922_(rotation * 90);
        fake.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The hit is the top face of the block below pos, so placement puts the new block at pos
        // itself.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0, .5, 0), Direction.UP, pos.m_7495_(), false);
        UseOnContext ctx = new UseOnContext(level, fake, InteractionHand.MAIN_HAND, stack, hit);
        InteractionResult result = stack.m_41720_() instanceof BlockItem item
                ? item.m_40576_(new BlockPlaceContext(ctx)) : stack.m_41720_().m_6225_(ctx);
        if (!result.m_19077_()) throw new IllegalStateException("Rockery fixture item placement failed at " + pos);
    }

    /**
     * Index follows ScholarStones.KINDS order; callers pass 0 to 3, so at least four kinds must
     * exist.
     */
    private static ScholarStoneBlock stone(int index) {
        return (ScholarStoneBlock) ScholarStones.BLOCKS.get(ScholarStones.KINDS.get(index)).get();
    }

    private static void addWood(ServerLevel level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 3);
        wood.add(pos);
    }

    private static void setup(ServerLevel level, ServerPlayer player) {
        level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(0, level.m_7654_());
        level.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, level.m_7654_());
        level.m_8615_(6000L);
        level.m_8606_(6000, 0, false, false);
        // Chunk coordinates 109 to 113 by 36 to 44 span block x 1744 to 1823 and z 576 to 719, the
        // area holding the fixtures.
        for (int x = 109; x <= 113; x++) for (int z = 36; z <= 44; z++) level.m_8602_(x, z, true);
        player.m_143403_(GameType.CREATIVE);
        player.m_150110_().f_35935_ = true;
        player.m_6885_();

        // Every ordered pair of the first four kinds as a two-stone stack, each stone turned by
        // its own index, on origins five blocks apart; e.g. a=2, b=1 gives origin (1770, 190,
        // 605).
        for (int a = 0; a < 4; a++) for (int b = 0; b < 4; b++) {
            BlockPos origin = new BlockPos(1760 + a * 5, 190, 600 + b * 5);
            ground(level, origin, 3, 3);
            place(level, player, origin, new ItemStack(stone(a)), a);
            roots.add(origin);
            // The upper stone starts at the bottom stone's height so the two sit flush.
            BlockPos top = origin.m_6630_(stone(a).height());
            place(level, player, top, new ItemStack(stone(b)), b);
            roots.add(top);
        }

        int column = 0;
        for (var entry : ScholarStones.ARRANGEMENTS.entrySet()) {
            BlockPos origin = new BlockPos(1760 + column++ * 7, 190, 635);
            ground(level, origin, 5, 4);
            place(level, player, origin, new ItemStack(entry.getValue().get()), 0);
            // Roots come from the arrangement's piece list at rotation 0, the same rotation the
            // preset was placed with.
            for (var piece : ScholarStoneArrangementItem.ARRANGEMENTS.get(entry.getKey()))
                roots.add(ScholarStoneArrangementItem.offset(origin, piece, 0));
        }

        // Four single stones turned 180 degrees, three blocks apart, also tracked for moss growth.
        for (int i = 0; i < 4; i++) {
            BlockPos origin = new BlockPos(1760 + i * 3, 190, 658);
            ground(level, origin, 2, 3);
            place(level, player, origin, new ItemStack(stone(i)), 2);
            roots.add(origin);
            moss.add(origin);
        }

        // This counter shadows the wood list field; addWood still appends to the static list.
        int wood = 0;
        for (String type : new String[]{"banyan", "camphor", "crape_myrtle", "flamboyant", "ginkgo", "golden_rain",
                "magnolia", "osmanthus", "plane", "scholar", "white_poplar", "zelkova"}) {
            // Four samples per row: e.g. index 6 gives x 1760 + 2*6 = 1772 and z 686 + 1*7 = 693.
            BlockPos origin = new BlockPos(1760 + (wood % 4) * 6, 190, 686 + (wood / 4) * 7);
            wood++;
            ground(level, origin, 4, 4);
            var blocks = ForgeRegistries.BLOCKS;
            Block plank = blocks.getValue(new ResourceLocation("fudu_flora", type + "_planks"));
            Block stairs = blocks.getValue(new ResourceLocation("fudu_flora", type + "_stairs"));
            Block slab = blocks.getValue(new ResourceLocation("fudu_flora", type + "_slab"));
            for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) addWood(level, origin.m_7918_(x, y, 2), plank.m_49966_());
            // If the stairs or slab lookup does not give a stair or slab block, the planks state
            // takes its place.
            addWood(level, origin, stairs instanceof StairBlock ? stairs.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH) : plank.m_49966_());
            addWood(level, origin.m_122030_(2), slab instanceof SlabBlock ? slab.m_49966_() : plank.m_49966_());
        }
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    // Runs real random ticks under a forced thunderstorm until every moss stone reaches the target level.
    private static void growMoss(ServerLevel level, int index) {
        level.m_8606_(0, 6000, true, true);
        level.m_46734_(1.0F);
        level.m_46707_(1.0F);
        // Seeded per target level, so each moss stage replays the same random ticks.
        RandomSource random = RandomSource.m_216335_(420 + index);
        for (BlockPos pos : moss) {
            ScholarStoneBlock block = (ScholarStoneBlock) level.m_8055_(pos).m_60734_();
            int tries = 0;
            // At most 100 random ticks per stone, stopping once moss reaches the target.
            while (level.m_8055_(pos).m_61143_(ScholarStoneBlock.MOSS) < index && tries++ < 100)
                block.m_213898_(level.m_8055_(pos), level, pos, random);
            // Requires an exact match, so both a stone that never grew and one that overshot the
            // target stop the preview.
            if (level.m_8055_(pos).m_61143_(ScholarStoneBlock.MOSS) != index)
                throw new IllegalStateException("Storm did not grow real moss at " + pos);
        }
        level.m_8606_(6000, 0, false, false);
        level.m_46734_(0.0F);
        level.m_46707_(0.0F);
        System.out.println("FUDU_ROCKERY_STORM_STAGE stage=" + index + " actual_random_tick=true");
    }

    private static void camera(ServerPlayer player, int stage) {
        // Each row is x, y, z, yaw, pitch for one stage; stages 5 to 8 share one view so the moss
        // levels compare from the same angle.
        double[][] views = {{1768,197,586,0,17},{1757.5,193,605,-28,25},{1767,195,619,0,16},{1764.5,193,630.5,-28,20},{1770.5,192.5,630.5,-34,20},
                {1764.5,192,668,180,13},{1764.5,192,668,180,13},{1764.5,192,668,180,13},{1764.5,192,668,180,13},{1770,199,670,0,20},{1758.5,191.7,688.3,-28,12}};
        var v = views[stage];
        player.m_8999_(player.m_284548_(), v[0], v[1], v[2], (float) v[3], (float) v[4]);
    }

    private static Map<String, Object> state(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        var properties = new TreeMap<String, String>();
        // A TreeMap orders properties by name, so the trace lists them in the same order each run.
        state.m_61148_().forEach((property, value) -> properties.put(property.m_61708_(), value.toString().toLowerCase(Locale.ROOT)));
        return Map.of("pos", List.of(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                "block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), "properties", properties);
    }

    private static void save(ServerLevel level) {
        var stones = new ArrayList<Map<String, Object>>();
        var woods = new ArrayList<Map<String, Object>>();
        for (BlockPos pos : roots) {
            // The cast requires each root to still hold a ScholarStoneBlock when the trace is
            // taken.
            ScholarStoneBlock block = (ScholarStoneBlock) level.m_8055_(pos).m_60734_();
            for (int y = 0; y < block.height(); y++) stones.add(state(level, pos.m_6630_(y)));
        }
        for (BlockPos pos : wood) woods.add(state(level, pos));
        // Read from the mod's metadata, with an empty string when no authors entry exists.
        Object author = ModList.get().getModContainerById("fudu_flora").orElseThrow()
                .getModInfo().getConfig().getConfigElement("authors").orElse("");
        try {
            // Written relative to the working directory; any I/O failure is rethrown unchecked.
            Files.writeString(Path.of("rockery-extension-trace.json"), new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                    "stone_roots", roots.size(), "stone_states", stones, "wood_states", woods,
                    "author", author,
                    "placement", "BlockItem.place and ScholarStoneArrangementItem.useOn",
                    "moss_progression", "actual randomTick during forced thunder; accelerated only for preview")));
        } catch (Exception exception) { throw new RuntimeException(exception); }
        System.out.println("FUDU_ROCKERY_GAMEPLAY_PASS roots=" + roots.size() + " stone_states=" + stones.size()
                + " wood_states=" + woods.size() + " presets=3");
    }

    // Advances one preview stage each time the client has acknowledged the current one.
    public static void tick(MinecraftServer server) {
        if (!Boolean.getBoolean("fudu.rockeryPreview") || finished || server.m_6846_().m_11314_().isEmpty()) return;
        ServerLevel level = server.m_129783_();
        // Only the first listed player is set up and moved.
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        if (stage < 0) {
            if (++ticks < 40) return;
            setup(level, player);
            stage = 0;
            camera(player, stage);
            return;
        }
        // Until the client has captured the current stage, the server holds it.
        if (ack < stage) return;
        if (stage == 10) {
            save(level);
            finished = true;
            return;
        }
        stage++;
        // Stages 6, 7 and 8 grow moss to levels 1, 2 and 3 before the view moves, so stage 5 shows
        // level 0.
        if (stage >= 6 && stage <= 8) growMoss(level, stage - 5);
        camera(player, stage);
    }
}
