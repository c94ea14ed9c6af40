/*
 * Implements the road tool item, which keeps a road outline in its stack tag. The tag holds two
 * edge lists of points plus flags for the active side, curve mode, material sampling, the source
 * material and the dimension. Using the tool on a block on the server appends a surface point to
 * the active edge, and right-clicking in air toggles the active edge. Sneaking on the client opens
 * RoadClient's screen. action applies numbered commands to the held tool, from building and
 * undoing through RoadBuilder to editing points and flags, and edits are written back through
 * edges.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class RoadTool extends Item {
    public RoadTool() { super(new Item.Properties().m_41487_(1)); }

    /**
     * Each row is a compound with double X, Y and Z values; the result is a fresh ArrayList that
     * callers may modify.
     */
    private static List<Vec3> read(CompoundTag tag, String key) {
        var list = new ArrayList<Vec3>();
        // 10 = compound tag type
        for (Tag row : tag.m_128437_(key, 10)) {
            var point = (CompoundTag) row;
            list.add(new Vec3(point.m_128459_("X"), point.m_128459_("Y"), point.m_128459_("Z")));
        }
        return list;
    }

    private static void write(CompoundTag tag, String key, List<Vec3> points) {
        var list = new ListTag();
        for (var point : points) {
            var row = new CompoundTag();
            row.m_128347_("X", point.f_82479_);
            row.m_128347_("Y", point.f_82480_);
            row.m_128347_("Z", point.f_82481_);
            list.add(row);
        }
        tag.m_128365_(key, list);
    }

    // 9 = list tag type
    public static List<Vec3> left(CompoundTag tag) {
        return tag.m_128425_("LeftPoints", 9)
                ? read(tag, "LeftPoints") : RoadGeometry.side(read(tag, "Points"), false);
    }

    public static List<Vec3> right(CompoundTag tag) {
        return tag.m_128425_("RightPoints", 9)
                ? read(tag, "RightPoints") : RoadGeometry.side(read(tag, "Points"), true);
    }

    /**
     * Writes both edges and drops Points, so later reads use the stored edges instead of deriving
     * them.
     */
    public static void edges(CompoundTag tag, List<Vec3> left, List<Vec3> right) {
        write(tag, "LeftPoints", left);
        write(tag, "RightPoints", right);
        tag.m_128473_("Points");
    }

    /**
     * Interleaves the two edges index by index, then appends the longer side's remainder: left
     * [L0,L1,L2] with right [R0] gives L0, R0, L1, L2. The point limit and the distance check in
     * m_6225_ both work on this list.
     */
    public static List<Vec3> points(CompoundTag tag) {
        var left = left(tag);
        var right = right(tag);
        var points = new ArrayList<Vec3>();
        for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
            if (i < left.size()) points.add(left.get(i));
            if (i < right.size()) points.add(right.get(i));
        }
        return points;
    }

    /**
     * The reverse direction stores one combined list and removes both edges, so left and right
     * fall back to deriving sides from it.
     */
    public static void points(CompoundTag tag, List<Vec3> p) {
        tag.m_128473_("LeftPoints");
        tag.m_128473_("RightPoints");
        write(tag, "Points", p);
    }

    public static boolean rightSide(CompoundTag tag) {
        return tag.m_128471_("RightSide");
    }

    public static Component sideName(CompoundTag tag) {
        return RoadText.t(rightSide(tag) ? "side.right" : "side.left");
    }

    public static List<Vec3> active(CompoundTag tag) {
        return rightSide(tag) ? right(tag) : left(tag);
    }

    /**
     * Curve mode and sampling are on by default; each turns off only when its Straight or
     * SingleMaterial flag is stored as true.
     */
    public static boolean curve(CompoundTag tag) {
        return !tag.m_128471_("Straight");
    }

    public static boolean sample(CompoundTag tag) {
        return !tag.m_128471_("SingleMaterial");
    }

    /**
     * Reads the material saved by m_6225_ at the first point, resolved through the block registry;
     * without it, the default state of Blocks.f_50069_ is used.
     */
    public static BlockState source(CompoundTag tag) {
        return tag.m_128441_("Material")
                ? NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(),
                        tag.m_128469_("Material"))
                : Blocks.f_50069_.m_49966_();
    }

    /**
     * Flips the active side and returns the summary line with both edge sizes.
     */
    public static Component toggleSide(CompoundTag tag) {
        tag.m_128379_("RightSide", !rightSide(tag));
        return RoadText.t("selection", sideName(tag), left(tag).size(), right(tag).size());
    }

    /**
     * Turns a clicked block into a point at its horizontal centre, on its top surface.
     */
    public static Vec3 blockPoint(BlockGetter level, BlockPos pos) {
        BlockState surface = level.m_8055_(pos);
        // A block that RoadMaterials.mark accepts is not used as the surface; the block at the
        // adjusted position is measured instead.
        if (RoadMaterials.mark(surface)) {
            pos = pos.m_7495_();
            surface = level.m_8055_(pos);
        }
        var shape = surface.m_60808_(level, pos);
        // An empty shape counts as a full block. Otherwise the top is capped at 1.0 and rounded to
        // sixteenths: a shape top of 0.53 becomes round(8.48)/16 = 0.5.
        double top = shape.m_83281_() ? 1.0 : Math.min(1.0, shape.m_83297_(Direction.Axis.Y));
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + Math.round(top * 16.0) / 16.0, pos.m_123343_() + 0.5);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Only a player's main-hand use is handled; anything else passes.
        if (context.m_43723_() == null || context.m_43724_() != InteractionHand.MAIN_HAND)
            return InteractionResult.PASS;
        // Sneak-use opens the editing screen on the client and leaves the tag unchanged.
        if (context.m_43723_().m_6144_()) {
            if (context.m_43725_().f_46443_)
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> RoadClient.open(context.m_43722_().m_41784_(), Component.m_237119_()));
            return InteractionResult.m_19078_(context.m_43725_().f_46443_);
        }
        // Tag changes happen only on the server; the client just reports success.
        if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        var player = (ServerPlayer) context.m_43723_();
        var tag = context.m_43722_().m_41784_();
        var dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // A point from another dimension first clears both edges, so an outline never spans
        // dimensions.
        if (tag.m_128441_("Dimension") && !dimension.equals(tag.m_128461_("Dimension"))) {
            edges(tag, List.of(), List.of());
            player.m_5661_(RoadText.t("dimension_reset"), false);
        }
        var all = points(tag);
        // The limit counts both edges together, so no point is accepted once 24 are stored.
        if (all.size() >= 24) {
            player.m_5661_(RoadText.t("point_limit"), true);
            return InteractionResult.CONSUME;
        }
        var appearance = RoadMaterials.appearance(context.m_43725_(), context.m_8083_());
        // The first point fixes the source material, and only a block that RoadMaterials.usable
        // accepts can start a road.
        if (all.isEmpty()) {
            if (!RoadMaterials.usable(context.m_43725_(), context.m_8083_())) {
                player.m_5661_(RoadText.t("first_material"), true);
                return InteractionResult.CONSUME;
            }
            tag.m_128365_("Material", NbtUtils.m_129202_(appearance));
        }
        var point = blockPoint(context.m_43725_(), context.m_8083_());
        // A new point must lie within 256 by m_82554_ of the first combined point, which is the
        // first left point whenever the left edge has one.
        if (!all.isEmpty() && point.m_82554_(all.get(0)) > 256.0) {
            player.m_5661_(RoadText.t("error.distance"), true);
            return InteractionResult.CONSUME;
        }
        var left = left(tag);
        var right = right(tag);
        var active = rightSide(tag) ? right : left;
        // Only the last point of the active edge is compared, so a repeat elsewhere on that edge
        // or on the other edge is still accepted.
        if (!active.isEmpty() && active.get(active.size() - 1).equals(point)) {
            player.m_5661_(RoadText.t("duplicate"), true);
            return InteractionResult.CONSUME;
        }
        // active is the same list object as left or right, so the append lands in the list that
        // edges writes back.
        active.add(point);
        edges(tag, left, right);
        tag.m_128359_("Dimension", dimension);
        // The stack tag was changed in place, so the inventory and the container are notified of
        // the change.
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.m_5661_(RoadText.t("point_added", sideName(tag), active.size()), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        var stack = player.m_21120_(hand);
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(stack);
        // Sneaking opens the screen on the client; otherwise the server toggles the active side
        // and shows the new summary.
        if (player.m_6144_()) {
            if (level.f_46443_)
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> RoadClient.open(stack.m_41784_(), Component.m_237119_()));
        } else if (!level.f_46443_) {
            player.m_5661_(toggleSide(stack.m_41784_()), true);
            player.m_150109_().m_6596_();
            ((ServerPlayer) player).f_36095_.m_38946_();
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        var tag = stack.m_41784_();
        // The tooltip shows the active side and both edge sizes, then four fixed help lines.
        lines.add(RoadText.t("selection", sideName(tag), left(tag).size(), right(tag).size()));
        for (String key : List.of("help.switch", "help.pick", "help.edges", "help.fit"))
            lines.add(RoadText.t(key));
    }

    /**
     * Runs a numbered command on the tool held in the main hand. Bad input is reported by throwing
     * RoadText.Failure, whose text RoadText.errorText recovers.
     */
    public static Component action(ServerPlayer player, int action) {
        var stack = player.m_21205_();
        if (!stack.m_150930_(RoadRamps.TOOL.get()))
            throw RoadText.error("error.hold_tool");
        var tag = stack.m_41784_();
        var left = left(tag);
        var right = right(tag);
        var active = rightSide(tag) ? right : left;
        switch (action) {
            case 0 -> {
                var dimension = player.m_9236_().m_46472_().m_135782_().toString();
                // Building requires the stored dimension to match the player's current one, so an
                // outline saved elsewhere is refused.
                if (!dimension.equals(tag.m_128461_("Dimension")))
                    throw RoadText.error("error.dimension");
                return RoadBuilder.build(player, left, right, curve(tag), sample(tag), source(tag));
            }
            case 1 -> { return RoadBuilder.undo(player); }
            case 2 -> {
                edges(tag, List.of(), List.of());
                return RoadText.t("cleared");
            }
            case 3 -> {
                tag.m_128379_("Straight", !tag.m_128471_("Straight"));
                return RoadText.t("curve_changed");
            }
            case 4 -> {
                tag.m_128379_("SingleMaterial", !tag.m_128471_("SingleMaterial"));
                return RoadText.t("material_changed");
            }
            case 5 -> {
                // On an empty edge, nothing is removed but the removal message is still returned.
                if (!active.isEmpty()) {
                    active.remove(active.size() - 1);
                    edges(tag, left, right);
                }
                return RoadText.t("point_removed", sideName(tag));
            }
            // Moves the last active point up for 6 or down for 7 by 1/16 block; removing and
            // re-adding keeps it last, so y 64.5 becomes 64.5625 for action 6.
            case 6, 7 -> {
                if (!active.isEmpty()) {
                    var point = active.remove(active.size() - 1);
                    active.add(point.m_82520_(0.0D, action == 6 ? 1.0D / 16.0D : -1.0D / 16.0D, 0.0D));
                    edges(tag, left, right);
                }
                return RoadText.t("height_changed", sideName(tag));
            }
            case 8 -> { return toggleSide(tag); }
            // Any code outside 0 to 8 is rejected with a translated error.
            default -> throw RoadText.error("error.invalid_action");
        }
    }

}
