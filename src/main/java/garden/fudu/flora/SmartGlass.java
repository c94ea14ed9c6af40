/*
 * Registers a fog-switchable glass block and pane for every dye color, plus a controller block,
 * its item and its block entity type. It also turns a clicked piece of glazing into a "sheet": a
 * breadth-first flood fill over face-adjacent glazing of any color or shape, capped at MAX_CELLS.
 * `toggle` builds that sheet, checks the player may edit every cell, and writes one shared FOGGED
 * value to all of them. `register` must run before the deferred registers resolve their suppliers,
 * since CONTROLLER, CONTROL_ITEM and ENTITY stay null until it runs.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SmartGlass {
    /**
     * Shared by Glass and Pane, so one toggle can switch mixed sheets; both constructors default
     * it to true, so newly placed glazing starts fogged.
     */
    public static final BooleanProperty FOGGED = BooleanProperty.m_61465_("fogged");
    /**
     * Insertion-ordered map filled by add, two entries per dye color (glass, then pane), so
     * iteration follows the DyeColor order.
     */
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();

    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "fudu_flora");
    public static RegistryObject<Block> CONTROLLER;
    public static RegistryObject<Item> CONTROL_ITEM;
    public static RegistryObject<BlockEntityType<GlassControllerEntity>> ENTITY;

    public static final int MAX_CELLS = 4096;

    private SmartGlass() {
    }

    /**
     * The item and block-entity suppliers call CONTROLLER.get() lazily, so they only work once the
     * block registry has resolved the controller.
     */
    public static void register() {
        for (DyeColor color : DyeColor.values()) {
            String id = color.m_7912_();
            add(id + "_smart_glass", () -> new Glass(color));
            add(id + "_smart_glass_pane", () -> new Pane(color));
        }
        CONTROLLER = FuduFlora.BLOCKS.register("smart_glass_controller", GlassControllerBlock::new);
        CONTROL_ITEM = FuduFlora.ITEMS.register("smart_glass_controller",
                () -> new GlassControllerItem(CONTROLLER.get()));
        ENTITY = ENTITIES.register("smart_glass_controller", () -> BlockEntityType.Builder
                .m_155273_(GlassControllerEntity::new, CONTROLLER.get())
                .m_58966_(null));
    }

    /**
     * The BlockItem supplier reads b.get() when the item is created, not now, so the block must be
     * registered first, which the order of the two register calls ensures.
     */
    private static void add(String id, Supplier<Block> factory) {
        RegistryObject<Block> b = FuduFlora.BLOCKS.register(id, factory);
        BLOCKS.put(id, b);
        FuduFlora.ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()));
    }

    public static boolean glazing(BlockState s) {
        return s.m_60734_() instanceof Glass || s.m_60734_() instanceof Pane;
    }

    /**
     * Precondition: glazing(s) must be true; for any other block the Pane cast throws
     * ClassCastException.
     */
    public static DyeColor color(BlockState s) {
        return s.m_60734_() instanceof Glass g ? g.color : ((Pane) s.m_60734_()).color;
    }

    /**
     * On failure cells is empty and error holds a key suffix for message ("unloaded", "missing" or
     * "large"). On success error is null and cells holds at least the anchor.
     */
    public record Sheet(List<BlockPos> cells, String error) {
    }

    /**
     * Positions enter seen before their block is read, so each neighbor is inspected once even
     * when several cells border it, and non-glazing neighbors are never revisited.
     */
    public static Sheet sheet(Level level, BlockPos anchor) {
        if (!level.m_46805_(anchor)) return new Sheet(List.of(), "unloaded");
        var start = level.m_8055_(anchor);
        if (!glazing(start)) return new Sheet(List.of(), "missing");
        var seen = new HashSet<BlockPos>();
        var pending = new ArrayDeque<BlockPos>();
        var cells = new ArrayList<BlockPos>();
        pending.add(anchor.m_7949_());
        seen.add(anchor.m_7949_());
        while (!pending.isEmpty()) {
            var p = pending.removeFirst();
            cells.add(p);
            // The size is checked after adding, so a sheet of exactly 4096 cells passes and the
            // 4097th dequeued cell aborts the scan.
            if (cells.size() > MAX_CELLS) return new Sheet(List.of(), "large");
            for (var d : Direction.values()) {
                var q = p.m_121945_(d);
                // Neighbors failing this first check are skipped, while those that pass it but are
                // not loaded abort the whole scan, even if they would not be glazing.
                if (!level.m_46739_(q)) continue;
                if (!level.m_46805_(q)) return new Sheet(List.of(), "unloaded");
                if (seen.add(q) && glazing(level.m_8055_(q))) pending.addLast(q);
            }
        }
        return new Sheet(List.copyOf(cells), null);
    }

    /**
     * Returns true only when the sheet was changed; every failure reports a key to the player and
     * writes nothing.
     */
    static boolean toggle(ServerLevel level, BlockPos anchor, Player player) {
        var sheet = sheet(level, anchor);
        if (sheet.error() != null) {
            message(player, sheet.error());
            return false;
        }
        // The check rejects the whole sheet if even one cell fails, so a sheet crossing into
        // protected ground is never partly toggled.
        if (!player.m_36326_() || sheet.cells().stream().anyMatch(cell -> !level.m_7966_(player, cell))) {
            message(player, "protected");
            return false;
        }
        // The new value is the inverse of the anchor's alone, so a mixed sheet becomes uniform;
        // for example, a fogged anchor clears every cell.
        boolean fogged = !level.m_8055_(anchor).m_61143_(FOGGED);
        for (var p : sheet.cells())
            level.m_7731_(p, level.m_8055_(p).m_61124_(FOGGED, fogged), 3);
        // The cell count is passed as an argument, for example "message.fudu_flora.glass.clear"
        // with 12.
        player.m_5661_(Component.m_237110_("message.fudu_flora.glass."
                + (fogged ? "fogged" : "clear"), sheet.cells().size()), true);
        return true;
    }

    static void message(Player p, String key) {
        p.m_5661_(Component.m_237115_("message.fudu_flora.glass." + key), true);
    }

    public static final class Glass extends GlassBlock {
        final DyeColor color;

        Glass(DyeColor c) {
            super(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_).mapColor(c).m_60978_(0.5F).m_60955_());
            color = c;
            m_49959_(m_49966_().m_61124_(FOGGED, true));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(FOGGED);
        }

        /**
         * A face toward the same glass with equal FOGGED is hidden. Toward other blocks, including
         * other colors (each color is a separate block), the superclass decides; a same-block
         * neighbor with a different FOGGED keeps the face, so the fog boundary shows.
         */
        @Override
        public boolean skipRendering(BlockState s, BlockState other, Direction d) {
            return other.m_60713_(this) && other.m_61143_(FOGGED) == s.m_61143_(FOGGED)
                    || super.skipRendering(s, other, d) && !other.m_60713_(this);
        }
    }

    public static final class Pane extends IronBarsBlock {
        final DyeColor color;

        Pane(DyeColor c) {
            super(BlockBehaviour.Properties.m_60926_(Blocks.GLASS_PANE).mapColor(c).m_60978_(0.5F).m_60955_());
            color = c;
            m_49959_(m_49966_().m_61124_(FOGGED, true));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            // The super call keeps the pane's own connection properties; FOGGED is added alongside
            // them.
            super.m_7926_(b);
            b.m_61104_(FOGGED);
        }

        /**
         * Unlike Glass, a pane hides a face only toward the same pane block with equal FOGGED, and
         * only where the superclass also agrees.
         */
        @Override
        public boolean skipRendering(BlockState s, BlockState other, Direction d) {
            return other.m_60713_(this) && s.m_61143_(FOGGED) == other.m_61143_(FOGGED)
                    && super.skipRendering(s, other, d);
        }
    }
}
