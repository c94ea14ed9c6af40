/*
 * Loads named stone layouts from a bundled JSON resource once, when the class initializes, and
 * places a whole layout of scholar stones when the item is used on a block. Each piece's offset
 * and facing is turned by a rotation taken from the use context. Every block of every stone is
 * checked, then each stone's support is checked, before the world is touched. On the server all
 * blocks are then set together and a Forge multi-block place event is fired; a cancelled event
 * restores the saved snapshots. Otherwise each stone root is refreshed so its connection flags see
 * its neighbours, and one item is used.
 */
package garden.fudu.flora;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

public final class ScholarStoneArrangementItem extends Item {
    /**
     * One stone in a layout: kind selects the block from ScholarStones.BLOCKS, x/y/z offset it
     * from the clicked position, and turns adds quarter turns to its facing.
     */
    public record Piece(String kind, int x, int y, int z, int turns) {
    }

    /**
     * Built during class initialization, so a bad resource makes the class itself fail to load;
     * keys keep file order, and a repeated id replaces the earlier layout.
     */
    public static final Map<String, List<Piece>> ARRANGEMENTS = read();
    public final String arrangement;

    public ScholarStoneArrangementItem(String arrangement) {
        super(new Properties().m_41487_(16));
        this.arrangement = arrangement;
    }

    /**
     * Expects an object whose "arrangements" array holds entries with an "id" and a "parts" array
     * of five-element arrays [kind, x, y, z, turns]; a missing resource or malformed entry ends in
     * the same IllegalStateException.
     */
    private static Map<String, List<Piece>> read() {
        try (InputStreamReader reader = new InputStreamReader(
                ScholarStoneArrangementItem.class.getResourceAsStream(
                        "/assets/fudu_flora/scholar_stone_arrangements.json"),
                StandardCharsets.UTF_8)) {
            Map<String, List<Piece>> result = new LinkedHashMap<>();
            for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonArray("arrangements")) {
                JsonObject stones = entry.getAsJsonObject();
                List<Piece> parts = new ArrayList<>();
                for (JsonElement part : stones.getAsJsonArray("parts")) {
                    JsonArray fields = part.getAsJsonArray();
                    parts.add(new Piece(fields.get(0).getAsString(), fields.get(1).getAsInt(),
                            fields.get(2).getAsInt(), fields.get(3).getAsInt(), fields.get(4).getAsInt()));
                }
                result.put(stones.get("id").getAsString(), List.copyOf(parts));
            }
            return Collections.unmodifiableMap(result);
        } catch (Exception e) {
            throw new IllegalStateException("Missing stone arrangements", e);
        }
    }

    /**
     * Each step maps (x, z) to (-z, x) while y is kept; for example (2, 1) becomes (-1, 2) after
     * one step and (-2, -1) after two, and a rotation of zero or less leaves the offset unchanged.
     */
    public static BlockPos offset(BlockPos anchor, Piece piece, int rotation) {
        int x = piece.x;
        int z = piece.z;
        // Rotate the horizontal offset a quarter turn per step.
        for (int rotate = 0; rotate < rotation; rotate++) {
            int next = -z;
            z = x;
            x = next;
        }
        return anchor.m_7918_(x, piece.y, z);
    }

    public static ScholarStoneBlock stone(Piece piece) {
        return (ScholarStoneBlock) ScholarStones.BLOCKS.get(piece.kind).get();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext use) {
        BlockPlaceContext context = new BlockPlaceContext(use);
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos anchor = context.m_8083_();
        // EAST gives 1, SOUTH 2, WEST 3 and anything else 0, so the same count turns both every
        // offset and every facing.
        int rotation = ScholarStoneBlock.turns(context.m_8125_().m_122424_());
        // Insertion order fixes the order of snapshots and block sets, and a put that returns an
        // earlier state shows two pieces overlapping, which fails the whole use.
        Map<BlockPos, BlockState> placed = new LinkedHashMap<>();
        List<BlockPos> rooted = new ArrayList<>();
        for (Piece piece : ARRANGEMENTS.get(arrangement)) {
            BlockPos root = offset(anchor, piece, rotation);
            ScholarStoneBlock stone = stone(piece);
            BlockState rootState = stone.m_49966_().m_61124_(ScholarStoneBlock.FACING,
                    ScholarStoneBlock.DIRECTIONS[(piece.turns + rotation) % 4]);
            rooted.add(root);
            // A tall stone adds a LOWER entry at its root and an UPPER entry one block above; a
            // short stone adds only the LOWER one.
            for (int height = 0; height < stone.height(); height++) {
                BlockPos pos = root.m_6630_(height);
                BlockState state = rootState.m_61124_(ScholarStoneBlock.HALF,
                        height == 0 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
                // Any single failing block returns FAIL before anything is changed, so a layout is
                // placed whole or not at all.
                if (placed.put(pos, state) != null || level.m_151570_(pos)
                        || !level.m_6857_().m_61937_(pos) || !level.m_8055_(pos).m_60629_(
                        BlockPlaceContext.m_43644_(context, pos, Direction.UP))
                        || !level.m_6425_(pos).m_76178_()
                        || player != null && !player.m_36204_(pos, Direction.UP, context.m_43722_())) {
                    return InteractionResult.FAIL;
                }
            }
        }
        // Support is checked only after every block is planned, so a stone resting on another
        // stone of the same layout is judged against that planned state rather than what is in the
        // world now.
        for (BlockPos root : rooted) {
            BlockPos below = root.m_7495_();
            BlockState support = placed.getOrDefault(below, level.m_8055_(below));
            if (!ScholarStoneBlock.top(support)
                    && !support.m_60783_(level, below, Direction.UP)) {
                return InteractionResult.FAIL;
            }
        }
        if (!level.f_46443_) {
            // Snapshots are taken before any block is set, so they hold the blocks that are about
            // to be replaced.
            List<BlockSnapshot> snapshots = new ArrayList<>();
            for (BlockPos pos : placed.keySet()) {
                snapshots.add(BlockSnapshot.create(level.m_46472_(), level, pos));
            }
            // The neighbour-notifying loop further down runs only once the event has let the
            // placement stand.
            placed.forEach((pos, state) -> level.m_7731_(pos, state, 2));
            if (ForgeEventFactory.onMultiBlockPlace(player, snapshots, context.m_43719_())) {
                // Placement was cancelled: restore the previous blocks in reverse order.
                boolean restoring = level.restoringBlockSnapshots;
                level.restoringBlockSnapshots = true;
                try {
                    for (int i = snapshots.size() - 1; i >= 0; i--) {
                        snapshots.get(i).restore(true, false);
                    }
                } finally {
                    level.restoringBlockSnapshots = restoring;
                }
                return InteractionResult.FAIL;
            }
            // Roots are refreshed only after all blocks exist, so links between stones of the same
            // layout are found; refresh also rewrites each tall stone's upper half.
            for (BlockPos pos : rooted) {
                ((ScholarStoneBlock) level.m_8055_(pos).m_60734_()).refresh(level, pos);
            }
            for (BlockPos pos : placed.keySet()) {
                level.m_46672_(pos, level.m_8055_(pos).m_60734_());
            }
            level.m_5594_(null, anchor, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0F, 0.85F);
            // With no player the stack always shrinks.
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Adds the same single translated line for every stack.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.fudu_flora.scholar_stone_arrangement"));
    }
}
