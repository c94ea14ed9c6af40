/*
 * Runs an automated preview that opens a sequence of screens, each drawing real block, pot and
 * item models of the mod's plants, and saves a screenshot of each one. tick is meant to be called
 * repeatedly and keeps the shared static phase and frame counters. Whenever the current screen is
 * not a Preview it opens one for the current phase, and after 45 calls it captures the image named
 * for that phase and moves on. Preview picks one drawing method by phase; each method lays out a
 * grid of cells from the screen size and draws models through the shared block helper under its
 * own transform. System properties choose which range of phases runs.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ExpansionPreviewScene {
    /**
     * Starting phase. The foliage run begins at 9, so it produces only the two foliage screenshots
     * (phases 9 and 10 against a limit of 11); every other run starts at 0.
     */
    private static int phase = Boolean.getBoolean("fudu.foliagePreview") ? 9 : 0;
    /**
     * Counts tick calls spent on the current phase and is reset to 0 after each screenshot.
     */
    private static int frames;

    /**
     * Exclusive end of the phase range. Foliage wins when both properties are set and gives 11;
     * pixel gives 9, covering phases 0 to 8; the default of 6 covers phases 0 to 5, the first six
     * names in the file table.
     */
    private static int limit() {
        return Boolean.getBoolean("fudu.foliagePreview") ? 11
                : Boolean.getBoolean("fudu.pixelPreview") ? 9 : 6;
    }

    // Shows each preview screen for 45 frames, saves a screenshot of it and moves on to the next phase.
    public static void tick(Minecraft mc) {
        // Nothing happens unless the expansion preview property is set and both client fields are
        // non-null. Once phase reaches limit(), every later call returns here, so the run ends
        // after its last screenshot.
        if (!Boolean.getBoolean("fudu.expansionPreview")
                || mc.f_91073_ == null || mc.f_91074_ == null || phase >= limit()) return;
        // If something else has replaced the preview, it is opened again without resetting frames,
        // so the count carries on.
        if (!(mc.f_91080_ instanceof Preview)) mc.m_91152_(new Preview(phase));
        // The capture happens on the 45th call for a phase; earlier calls only let the screen
        // render.
        if (++frames < 45) return;
        // Indexed by phase, so this order must match the phase numbers dispatched in render; the
        // 11 names cover phases 0 to 10.
        String[] files = {"expansion-plants-015.png", "climbing-trellises-015.png",
            "new-trees-015.png", "inventory-flowers-015.png", "shrub-collision-015.png",
            "trellis-junctions-015.png", "native-saplings-015.png", "native-herbs-015.png",
            "native-climbers-015.png", "foliage-plain-016.png", "foliage-flowering-016.png"};
        Screenshot.m_92295_(mc.f_91069_, files[phase], mc.m_91385_(), message -> {});
        // Writes one marker line to standard output for each captured phase.
        System.out.println("FUDU_EXPANSION_RENDER_PASS phase=" + phase);
        frames = 0;
        // The next screen opens at once, and because the counter was just reset it also gets 45
        // calls before its capture.
        if (++phase < limit()) mc.m_91152_(new Preview(phase));
    }

    /**
     * One screen per phase. The phase is fixed at construction, so advancing to the next phase
     * means building a new Preview.
     */
    private static class Preview extends Screen {
        private final int phase;
        /**
         * Holds tree plans for phase 2 only. It stays empty in every other phase, and only trees()
         * reads it.
         */
        private final List<Map<BlockPos, BlockState>> trees = new ArrayList<>();

        Preview(int phase) {
            super(Component.m_237113_("Garden expansion 0.1.6"));
            this.phase = phase;
            // The plans are built once here rather than every frame, so each frame of phase 2
            // draws the same two block maps. Crape myrtle is index 0 and magnolia index 1, which
            // matches the names array in trees().
            if (phase == 2) {
                for (String key : List.of("crape_myrtle", "magnolia")) {
                    trees.add(GardenTrees.plan(BlockPos.f_121853_, key, net.minecraft.util.RandomSource.m_216335_(11)));
                }
            }
        }

        @Override public boolean m_7043_() { return false; }

        // Renders a single block model at full brightness, offset within the current pose.
        private void block(GuiGraphics g, BlockState s, double x, double y, double z) {
            PoseStack pose = g.m_280168_();
            // The offset is scoped to this one call, so a caller can place several blocks by
            // whole-block offsets inside a single shared transform.
            pose.m_85836_();
            pose.m_85837_(x, y, z);
            // Geometry is queued into the same buffer object that callers flush after each group,
            // and every model gets the same constant light argument.
            f_96541_.m_91289_().m_110912_(s, pose,
                    f_96541_.m_91269_().m_110104_(), 15728880, OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            Lighting.m_84931_();
            // An opaque background covers the whole screen, then the title is drawn; both come
            // before any model.
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xffe8e7dc);
            g.m_280056_(f_96547_, "Fudu Flora 0.1.6 / Actual Minecraft model render", 9, 8, 0x3e4a38, false);
            // Phases 9 and above fall through to foliage, and flowering is used only on phase 10.
            if (phase == 0) plants(g);
            else if (phase == 1) trellises(g);
            else if (phase == 2) trees(g);
            else if (phase == 3) inventory(g);
            else if (phase == 4) shrubs(g);
            else if (phase == 5) junctions(g);
            else if (phase == 6) nativeSaplings(g);
            else if (phase == 7) nativeHerbs(g);
            else if (phase == 8) nativeClimbers(g);
            else foliage(g, phase == 10);
            // Final flush for anything the phase method left queued.
            f_96541_.m_91269_().m_110104_().m_109911_();
        }

        private void foliage(GuiGraphics g, boolean flowering) {
            g.m_280056_(f_96547_, "Four distinct leaf families / " + (flowering
                    ? "flowering" : "plain foliage, no flowers"), 9, 25, 0x3e4a38, false);
            String[] keys = {"crape_myrtle", "magnolia", "gardenia",
                "blue_hydrangea", "pink_hydrangea", "white_hydrangea"};
            // Three columns by two rows inside an 8-pixel side margin and a 43-pixel header. At
            // 480 by 270 each cell is about 154.7 by 111 pixels.
            float cw = (f_96543_ - 16) / 3f;
            float ch = (f_96544_ - 48) / 2f;
            for (int i = 0; i < 6; i++) {
                String key = keys[i];
                float x = 8 + (i % 3) * cw, y = 43 + (i / 3) * ch;
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2,
                        (int) (y + ch) - 3, 0xfff9f7ed);
                g.m_280056_(f_96547_, key.replace('_', ' '), (int) x + 6, (int) y + 5, 0x3e4a38, false);
                // The first two keys are trees and are shown with leaf blocks. The other four are
                // bushes, whose MATURE flag follows flowering.
                boolean tree = i < 2;
                BlockState state = tree
                        ? (flowering ? FuduFlora.FLOWERING_LEAVES.get(key).get().m_49966_()
                        : FuduFlora.PLANTS.get(key).leaves().get().m_49966_())
                        : GardenExpansion.BUSHES.get(key).get().m_49966_()
                                .m_61124_(GardenShrubBlock.MATURE, flowering);
                var pose = g.m_280168_();
                // Scale is in pixels per block. With cw of 154.7 a block is about 38.7 pixels
                // wide, so the two leaf blocks drawn side by side span about half the cell.
                float scale = cw * 0.25f;
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.19f, y + ch - 22, 150);
                // Y is scaled negatively so that a model's up direction points up on screen, where
                // GUI y grows downward.
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(17));
                pose.m_252781_(Axis.f_252436_.m_252977_(-24));
                block(g, state, 0, 0, 0);
                block(g, state, 1, 0, 0);
                // The leaf models are flushed while their transform is still in place.
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                // Trees use key plus _sapling and bushes use key plus _shrub; only the bush pots
                // get MATURE set.
                BlockState pot = FuduFlora.POTTED
                        .get(key + (tree ? "_sapling" : "_shrub")).get().m_49966_();
                if (!tree) pot = pot.m_61124_(GardenShrubBlock.MATURE, flowering);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.78f, y + ch - 22, 150);
                pose.m_85841_(25, -25, 25);
                pose.m_252781_(Axis.f_252529_.m_252977_(12));
                pose.m_252781_(Axis.f_252436_.m_252977_(-24));
                block(g, pot, 0, 0, 0);
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                pose.m_85836_();
                // The inventory icon goes in the cell's top-right corner at 1.4 times size.
                pose.m_252880_(x + cw - 32, y + 22, 200);
                pose.m_85841_(1.4f, 1.4f, 1.4f);
                g.m_280480_(new net.minecraft.world.item.ItemStack(state.m_60734_()), 0, 0);
                pose.m_85849_();
            }
        }

        private void artCell(GuiGraphics g, BlockState state, BlockState pot,
                float x, float y, float cw, float ch, String label) {
            g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2, (int) (y + ch) - 3, 0xfff9f7ed);
            g.m_280056_(f_96547_, label, (int) x + 6, (int) y + 5, 0x3e4a38, false);
            var pose = g.m_280168_();
            // Double plants are two blocks tall, so their height factor is smaller. For example,
            // with cw 232 and ch 111 a single plant gets min(78.9, 49.4) = 49.4, and a double
            // plant gets min(78.9, 32.7) = 32.7.
            float scale = Math.min(cw * 0.34f, (ch - 35) * (
                    state.m_60734_() instanceof DoublePlantBlock ? 0.43f : 0.65f));
            pose.m_85836_();
            pose.m_252880_(x + cw * 0.10f, y + ch - 23, 150);
            pose.m_85841_(scale, -scale, scale);
            pose.m_252781_(Axis.f_252529_.m_252977_(10));
            pose.m_252781_(Axis.f_252436_.m_252977_(-25));
            block(g, state, 0, 0, 0);
            // The upper half is drawn one block higher so the whole plant shows.
            if (state.m_60734_() instanceof DoublePlantBlock) {
                block(g, state.m_61124_(DoublePlantBlock.f_52858_,
                        net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
                        0, 1, 0);
            }
            f_96541_.m_91269_().m_110104_().m_109911_();
            pose.m_85849_();
            pose.m_85836_();
            pose.m_252880_(x + cw * 0.55f, y + ch - 23, 150);
            // The pot is drawn at 85 percent of the plant's scale, to the right of the plant.
            pose.m_85841_(scale * 0.85f, -scale * 0.85f, scale * 0.85f);
            pose.m_252781_(Axis.f_252529_.m_252977_(12));
            pose.m_252781_(Axis.f_252436_.m_252977_(-25));
            block(g, pot, 0, 0, 0);
            f_96541_.m_91269_().m_110104_().m_109911_();
            pose.m_85849_();
            pose.m_85836_();
            pose.m_252880_(x + cw - 30, y + 25, 200);
            pose.m_85841_(1.4f, 1.4f, 1.4f);
            g.m_280480_(new net.minecraft.world.item.ItemStack(state.m_60734_()), 0, 0);
            pose.m_85849_();
            g.m_280056_(f_96547_, "placed / pot / item", (int) x + 6, (int) (y + ch - 14), 0x3e4a38, false);
        }

        private void nativeSaplings(GuiGraphics g) {
            g.m_280056_(f_96547_, "Native 16x16 / actual placed, potted and inventory models",
                    9, 25, 0x3e4a38, false);
            // Two by two grid, with the same margins and header as the foliage layout.
            float cw = (f_96543_ - 16) / 2f, ch = (f_96544_ - 48) / 2f;
            for (int i = 0; i < 4; i++) {
                String key = i == 0 ? "crape_myrtle" : i == 1 ? "magnolia" : i == 2 ? "oak" : "birch";
                // The first two cells use the mod's saplings and pots; the last two use fixed
                // vanilla blocks, and the label prefix is chosen by the same index test.
                BlockState state = i < 2
                        ? FuduFlora.PLANTS.get(key).plant().get().m_49966_()
                        : (i == 2 ? Blocks.f_50746_ : Blocks.f_50748_).m_49966_();
                BlockState pot = i < 2
                        ? FuduFlora.POTTED.get(key + "_sapling").get().m_49966_()
                        : (i == 2 ? Blocks.POTTED_OAK_SAPLING
                        : Blocks.POTTED_BIRCH_SAPLING).m_49966_();
                artCell(g, state, pot, 8 + (i % 2) * cw, 43 + (i / 2) * ch, cw, ch,
                        (i < 2 ? "Fudu / " : "Vanilla / ") + key.replace('_', ' '));
            }
        }

        private void nativeHerbs(GuiGraphics g) {
            g.m_280056_(f_96547_, "Native 16x16 / flowering and non-flowering herbs",
                    9, 25, 0x3e4a38, false);
            float cw = (f_96543_ - 16) / 3f, ch = (f_96544_ - 48) / 2f;
            String[] keys = {"purple_iris", "blue_iris", "daylily"};
            for (int row = 0; row < 2; row++) for (int i = 0; i < 3; i++) {
                // Row 0 is flowering and row 1 non-flowering. The block map is chosen by row but
                // looked up by the base key, while the pot key and the label carry the
                // _nonflowering suffix.
                String key = keys[i] + (row == 0 ? "" : "_nonflowering");
                artCell(g, (row == 0 ? FuduFlora.FLOWERS : FuduFlora.NONFLOWERING_FLOWERS)
                        .get(keys[i]).get().m_49966_(),
                        FuduFlora.POTTED.get(key).get().m_49966_(),
                        8 + i * cw, 43 + row * ch, cw, ch, key.replace('_', ' '));
            }
        }

        private void nativeClimbers(GuiGraphics g) {
            g.m_280056_(f_96547_, "Native 16x16 / wall vines, hanging growth and potted plants",
                    9, 25, 0x3e4a38, false);
            // A single row of three columns, each running the full height below the header.
            float cw = (f_96543_ - 16) / 3f, ch = f_96544_ - 48;
            for (int i = 0; i < 3; i++) {
                String key = GardenExpansion.CLIMBERS.get(i);
                float x = 8 + i * cw, y = 43;
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2, f_96544_ - 5, 0xfff9f7ed);
                g.m_280056_(f_96547_, key.replace('_', ' '), (int) x + 6, (int) y + 5, 0x3e4a38, false);
                var pose = g.m_280168_();
                // For example, at 480 by 270, cw is 154.7 and ch is 222, so the scale is min(51.0,
                // 68.8) = 51.0.
                float scale = Math.min(cw * 0.33f, (ch - 50) / 2.5f);
                BlockState vine = GardenExpansion.VINES.get(key).get().m_49966_()
                        .m_61124_(ClimbingGardenBlock.BLOOM, true);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.09f, f_96544_ - 55, 150);
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252436_.m_252977_(-10));
                // Two wall-attached vine blocks are stacked at the left.
                for (int yy = 0; yy < 2; yy++) {
                    block(g, vine.m_61124_(ClimbingGardenBlock.FACE, net.minecraft.world.level
                            .block.state.properties.AttachFace.WALL), 0, yy, 0);
                }
                // A ceiling-hung pair sits 1.4 blocks to the right, and only its upper block has
                // THIN set.
                for (int yy = 0; yy < 2; yy++) {
                    block(g, vine.m_61124_(ClimbingGardenBlock.FACE,
                            net.minecraft.world.level.block.state.properties.AttachFace.CEILING)
                            .m_61124_(ClimbingGardenBlock.THIN, yy == 1), 1.4, yy, 0);
                }
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.65f, f_96544_ - 20, 150);
                // The pot uses a fixed scale of 32 whatever the cell size.
                pose.m_85841_(32, -32, 32);
                pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                block(g, FuduFlora.POTTED.get(key).get().m_49966_(), 0, 0, 0);
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                pose.m_85836_();
                pose.m_252880_(x + cw - 35, y + 28, 200);
                pose.m_85841_(1.6f, 1.6f, 1.6f);
                g.m_280480_(new net.minecraft.world.item.ItemStack(GardenExpansion.VINES.get(key).get()), 0, 0);
                pose.m_85849_();
            }
        }

        private void inventory(GuiGraphics g) {
            g.m_280056_(f_96547_, "All 18 harvested flowers / actual inventory item rendering",
                    9, 27, 0x3e4a38, false);
            var entries = new ArrayList<>(FuduFlora.CUT_FLOWERS.entrySet());
            // Six columns by three rows, filled row by row in the map's iteration order, so 18
            // entries fill the grid exactly.
            float cw = (f_96543_ - 16) / 6f, ch = (f_96544_ - 52) / 3f;
            for (int i = 0; i < entries.size(); i++) {
                var e = entries.get(i);
                float x = 8 + (i % 6) * cw, y = 45 + (i / 6) * ch;
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2,
                        (int) (y + ch) - 3, 0xfff9f7ed);
                // Items are 16 pixels, so the scale fits the cell height but is capped at 3. With
                // ch of 72.7 the fit would be 3.29, so the cap applies.
                float scale = Math.min(3f, (ch - 20) / 16f);
                g.m_280168_().m_85836_();
                // The left offset of 8 times scale centres the scaled 16-pixel item in the cell.
                g.m_280168_().m_252880_(x + cw / 2 - 8 * scale, y + 5, 200);
                g.m_280168_().m_85841_(scale, scale, scale);
                g.m_280480_(new net.minecraft.world.item.ItemStack(e.getValue().get()), 0, 0);
                g.m_280168_().m_85849_();
                g.m_280168_().m_85836_();
                // Labels are drawn at 0.65 scale, so their target coordinates are divided by 0.65
                // to land at the intended screen point.
                g.m_280168_().m_85841_(0.65f, 0.65f, 1);
                g.drawCenteredString(f_96547_, e.getKey().replace('_', ' '),
                        (int) ((x + cw / 2) / 0.65f), (int) ((y + ch - 14) / 0.65f), 0x3e4a38);
                g.m_280168_().m_85849_();
            }
        }

        private void plants(GuiGraphics g) {
            // keys and labels are parallel arrays and must keep the same order and length.
            var keys = List.of("wisteria", "climbing_rose", "trumpet_vine",
                    "blue_hydrangea", "pink_hydrangea", "white_hydrangea",
                    "gardenia", "purple_iris", "blue_iris", "daylily",
                    "crape_myrtle", "magnolia");
            float cw = (f_96543_ - 16) / 6f;
            float ch = (f_96544_ - 30) / 2f;
            String[] labels = {"Wisteria", "Rose", "Trumpet vine", "Blue hydrangea",
                "Pink hydrangea", "White hydrangea", "Gardenia", "Purple iris",
                "Blue iris", "Daylily", "Crape myrtle", "Magnolia"};
            for (int i = 0; i < keys.size(); i++) {
                var key = keys.get(i);
                float x = 8 + (i % 6) * cw, y = 28 + (i / 6) * ch;
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2,
                        (int) (y + ch) - 3, 0xfff9f7ed);
                g.m_280168_().m_85836_();
                g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                g.m_280056_(f_96547_, labels[i], (int) ((x + 3) / 0.75f),
                        (int) ((y + 4) / 0.75f), 0x3e4a38, false);
                g.m_280168_().m_85849_();
                // Lookup order is VINES (drawn blooming), then BUSHES (mature), then FLOWERS, then
                // a tree plant's sapling block. A key missing from all four maps throws at the
                // last lookup.
                BlockState state = GardenExpansion.VINES.containsKey(key)
                        ? GardenExpansion.VINES.get(key).get().m_49966_()
                                .m_61124_(ClimbingGardenBlock.BLOOM, true)
                        : GardenExpansion.BUSHES.containsKey(key)
                        ? GardenExpansion.BUSHES.get(key).get().m_49966_()
                                .m_61124_(GardenShrubBlock.MATURE, true)
                        : FuduFlora.FLOWERS.containsKey(key)
                        ? FuduFlora.FLOWERS.get(key).get().m_49966_()
                        : FuduFlora.PLANTS.get(key).plant().get().m_49966_();
                var pose = g.m_280168_();
                // The scale fits within both 40 percent of the cell width and about half of the
                // cell height left below the label.
                float scale = Math.min(cw * 0.40f, (ch - 28) * 0.48f);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.23f, y + ch - 17, 150);
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(10));
                pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                block(g, state, 0, 0, 0);
                if (state.m_60734_() instanceof DoublePlantBlock) {
                    block(g, state.m_61124_(DoublePlantBlock.f_52858_,
                            net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
                            0, 1, 0);
                }
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                // The pot key follows the same rule as in foliage, and any other key uses its own
                // name.
                String potkey = GardenExpansion.BUSHES.containsKey(key) ? key + "_shrub"
                        : FuduFlora.PLANTS.containsKey(key) ? key + "_sapling" : key;
                BlockState pot = FuduFlora.POTTED.get(potkey).get().m_49966_();
                // MATURE is set only when the potted state has that property, so vine and flower
                // pots are left as they are.
                if (pot.m_61138_(GardenShrubBlock.MATURE)) {
                    pot = pot.m_61124_(GardenShrubBlock.MATURE, true);
                }
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.66f, y + ch - 17, 150);
                pose.m_85841_(24, -24, 24);
                pose.m_252781_(Axis.f_252529_.m_252977_(10));
                pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                block(g, pot, 0, 0, 0);
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
            }
        }

        /**
         * Phase 1 draws exactly the same scene as phase 5.
         */
        private void trellises(GuiGraphics g) { junctions(g); }

        private void junctions(GuiGraphics g) {
            float cw = (f_96543_ - 16) / 3f, ch = (f_96544_ - 35) / 2f;
            for (int i = 0; i < 6; i++) {
                // The top row pairs each of the first three climbers with wood frames, and the
                // bottom row pairs them with bamboo.
                String key = GardenExpansion.CLIMBERS.get(i % 3), material = i < 3 ? "wood" : "bamboo";
                float x = 8 + (i % 3) * cw, y = 29 + (i / 3) * ch;
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2,
                        (int) (y + ch) - 3, 0xfff9f7ed);
                g.m_280056_(f_96547_, key.replace('_', ' ') + " / " + material, (int) x + 5,
                        (int) y + 4, 0x3e4a38, false);
                var pose = g.m_280168_();
                // The structure spans three blocks across and five up, and the scale fits it
                // within both cell dimensions.
                float scale = Math.min((cw - 15) / 5f, (ch - 22) / 6.2f);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.35f, y + ch - 10, 150);
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(16));
                // The bottom row is turned the opposite way about the vertical axis.
                pose.m_252781_(Axis.f_252436_.m_252977_(i < 3 ? -28 : 28));
                var plant = TrellisVines.Plant.of(key);
                // All three frame pieces carry the same plant and are set to bloom.
                BlockState post = GardenExpansion.FRAMES.get(material + "_trellis_post").get().m_49966_()
                        .m_61124_(TrellisVines.PLANT, plant).m_61124_(TrellisVines.BLOOM, true);
                BlockState beam = GardenExpansion.FRAMES.get(material + "_trellis_beam").get().m_49966_()
                        .m_61124_(TrellisVines.PLANT, plant).m_61124_(TrellisVines.BLOOM, true);
                BlockState roof = GardenExpansion.FRAMES.get(material + "_trellis_roof").get().m_49966_()
                        .m_61124_(TrellisVines.PLANT, plant).m_61124_(TrellisVines.BLOOM, true);
                // Four post blocks, a beam level with the post top reaching one block over, and a
                // three-block roof above them.
                for (int yy = 0; yy < 4; yy++) block(g, post, 0, yy, 0);
                block(g, beam, 1, 3, 0);
                for (int xx = 0; xx < 3; xx++) block(g, roof, xx, 4, 0);
                // Wisteria adds hanging blocks at x 2 on levels 2 and 3, beneath the far end of
                // the roof.
                if (key.equals("wisteria")) for (int yy = 2; yy < 4; yy++) {
                    block(g, GardenExpansion.WISTERIA_HANGING.get().m_49966_(), 2, yy, 0);
                }
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
            }
        }

        private void shrubs(GuiGraphics g) {
            // Privet comes first, followed by SHRUBS. Only the first five keys are drawn, once per
            // row.
            java.util.List<String> keys = new ArrayList<>(); keys.add("privet");
            keys.addAll(GardenExpansion.SHRUBS);
            float cw = (f_96543_ - 16) / 5f, ch = (f_96544_ - 35) / 2f;
            for (int row = 0; row < 2; row++) for (int i = 0; i < 5; i++) {
                float x = 8 + i * cw, y = 29 + row * ch; String key = keys.get(i);
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2,
                        (int) (y + ch) - 3, 0xfff9f7ed);
                g.m_280168_().m_85836_(); g.m_280168_().m_85841_(0.7f, 0.7f, 1);
                g.m_280056_(f_96547_, key.replace('_', ' '), (int) ((x + 4) / 0.7f),
                        (int) ((y + 4) / 0.7f), 0x3e4a38, false);
                g.m_280168_().m_85849_();
                // Index 0 comes from the tree plants map and the rest from BUSHES. Row 1 sets
                // MATURE true, which matches its bloom caption.
                BlockState state = (i == 0
                        ? FuduFlora.PLANTS.get(key).plant().get().m_49966_()
                        : GardenExpansion.BUSHES.get(key).get().m_49966_())
                        .m_61124_(GardenShrubBlock.MATURE, row == 1);
                var pose = g.m_280168_();
                float scale = Math.min(cw * 0.60f, (ch - 28) * 0.55f);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.18f, y + ch - 24, 150);
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(18));
                pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                block(g, state, 0, 0, 0);
                // The model's geometry is flushed on its own before the line buffer is requested.
                f_96541_.m_91269_().m_110104_().m_109911_();
                // Outline the collision boxes over the rendered shrub.
                VertexConsumer lines = f_96541_.m_91269_().m_110104_()
                        .m_6299_(RenderType.m_110504_());
                // Boxes come from the state's shape queried at the origin position in the current
                // level. They are drawn under the same transform as the model so they overlay it,
                // and they are flushed before the transform is released.
                for (AABB box : state.m_60812_(f_96541_.f_91073_, BlockPos.f_121853_).m_83299_()) {
                    LevelRenderer.renderLineBox(pose, lines, box, 0.85f, 0.25f, 0.1f, 1f);
                }
                f_96541_.m_91269_().m_110104_().m_109911_();
                pose.m_85849_();
                g.m_280056_(f_96547_, row == 0 ? "plain / collision" : "bloom / collision",
                        (int) x + 4, (int) (y + ch - 14), 0x3e4a38, false);
            }
        }

        private void trees(GuiGraphics g) {
            // Two wide panels, one per tree plan.
            float cw = (f_96543_ - 16) / 2f;
            String[] names = {"Crape myrtle", "Magnolia"};
            for (int i = 0; i < 2; i++) {
                float x = 8 + i * cw;
                g.m_280509_((int) x + 1, 28, (int) (x + cw) - 2, f_96544_ - 10, 0xfff9f7ed);
                g.m_280056_(f_96547_, names[i], (int) x + 6, 35, 0x3e4a38, false);
                // For example, with cw 232 at a height of 270 the scale is min(18.8, 15.8) = 15.8
                // pixels per block.
                var pose = g.m_280168_(); float scale = Math.min((cw - 25) / 11f, (f_96544_ - 65) / 13f);
                // The plan's origin lands at the bottom centre of the panel.
                pose.m_85836_(); pose.m_252880_(x + cw * 0.5f, f_96544_ - 25, 150);
                pose.m_85841_(scale, -scale, scale); pose.m_252781_(Axis.f_252529_.m_252977_(8));
                pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                // Each map entry is drawn at its own block coordinates relative to the plan's
                // origin.
                for (var e : trees.get(i).entrySet()) {
                    block(g, e.getValue(), e.getKey().m_123341_(), e.getKey().m_123342_(), e.getKey().m_123343_());
                }
                f_96541_.m_91269_().m_110104_().m_109911_(); pose.m_85849_();
            }
        }
    }
}
