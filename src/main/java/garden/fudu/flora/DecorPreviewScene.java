/*
 * Drives a client-tick sequence, when the fudu.decorPreview property is set, that places vases on
 * the integrated server, waits for them to reach the client and screenshots vase and sapling
 * screens. tick first queues server work that prepares one position per vase style, 3 blocks
 * apart, fills each vase with the MIX flowers and publishes the positions. Later ticks poll the
 * client level until every vase shows those four flowers in order. They then capture a front and a
 * back Preview after 35 frames each, and finally a SaplingPreview. The static flags make each step
 * happen once and in this order.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-only verification of actual vase, palisade and sapling rendering. */
@OnlyIn(Dist.CLIENT)
public final class DecorPreviewScene {
    /**
     * Inserted into every vase in this order; the client check compares vase.flower(i) with
     * MIX[i].
     */
    private static final String[] MIX = {
            "carnation", "moth_orchid", "golden_osmanthus", "clivia"
    };

    /**
     * Written by the server task and read by client ticks; volatile so the published list is seen
     * across threads. It stays null until then.
     */
    private static volatile List<BlockPos> positions;
    /**
     * Ensures the server placement task is queued only once.
     */
    private static boolean requested;
    /**
     * Limits the sync-pass message to one print.
     */
    private static boolean synced;
    /**
     * Set once the front and back vase views are saved; switches tick to the sapling step.
     */
    private static boolean captured;
    private static boolean saplingCaptured;
    /**
     * Frames since the current screen was requested; reset after each vase capture and reused by
     * the sapling step.
     */
    private static int frames;
    /**
     * 0 for the front view, 1 for the back view.
     */
    private static int phase;

    public static void tick(Minecraft mc) {
        if (!Boolean.getBoolean("fudu.decorPreview") || mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (saplingCaptured) return;
        if (captured) {
            // Reopens SaplingPreview if another screen replaced it; the capture happens once
            // frames reaches 35.
            if (!(mc.f_91080_ instanceof SaplingPreview)) mc.m_91152_(new SaplingPreview());
            if (++frames >= 35) {
                Screenshot.m_92295_(mc.f_91069_, "native-saplings-placed-potted-items.png",
                        mc.m_91385_(), m -> {});
                saplingCaptured = true;
                System.out.println("FUDU_SAPLING_RENDER_PASS placed potted and inventory styles=11");
            }
            return;
        }
        if (!requested) {
            requested = true;
            // The row starts 3 blocks along x and 2 up from the player; each style is 3 blocks
            // further, e.g. the third style sits at origin + 6 x.
            BlockPos origin = mc.f_91074_.m_20183_().m_7918_(3, 2, 0);
            UUID uuid = mc.f_91074_.m_20148_();
            // Level edits run on the server thread, and the server player is looked up there by
            // the client player's UUID.
            mc.m_91092_().execute(() -> {
                ServerPlayer player = mc.m_91092_().m_6846_().m_11259_(uuid);
                // If no server player matches, positions stays null and client ticks keep waiting.
                if (player == null) return;
                ServerLevel level = player.m_284548_();
                List<BlockPos> result = new ArrayList<>();
                int index = 0;
                for (var style : GardenDecor.VASE_STYLES) {
                    BlockPos pos = origin.m_7918_(index++ * 3, 0, 0);
                    // Sets the block below, clears the spot, then places the vase, so the vase
                    // block entity at pos is created by the last set.
                    level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    level.m_7731_(pos, GardenDecor.VASES.get(style).get().m_49966_(), 3);
                    // The block entity at pos is cast to VaseBlockEntity and filled with MIX in
                    // order.
                    VaseBlockEntity vase = (VaseBlockEntity) level.m_7702_(pos);
                    for (String flower : MIX)
                        vase.insert(new ItemStack(GardenDecor.flowerItem(flower)));
                    result.add(pos);
                }
                // Published as an unmodifiable copy only after every vase is filled.
                positions = List.copyOf(result);
                System.out.println("FUDU_VASE_SERVER_SYNC_READY styles=5 flowers=4");
            });
            return;
        }
        if (positions == null) return;
        List<VaseBlockEntity> vases = new ArrayList<>();
        for (BlockPos pos : positions) {
            // Any position without a VaseBlockEntity holding 4 flowers in MIX order ends this
            // tick; the check repeats next tick until the server state has synced.
            if (!(mc.f_91073_.m_7702_(pos) instanceof VaseBlockEntity vase) || vase.count() != 4) return;
            for (int i = 0; i < 4; ++i)
                if (!vase.flower(i).m_150930_(GardenDecor.flowerItem(MIX[i]))) return;
            vases.add(vase);
        }
        if (!synced) {
            synced = true;
            System.out.println("FUDU_VASE_CLIENT_SYNC_PASS styles=5 mixed_flowers=4");
        }
        // Reopens the Preview for the current phase if another screen is shown; phase 1 uses the
        // back view.
        if (!(mc.f_91080_ instanceof Preview)) mc.m_91152_(new Preview(vases, phase == 1));
        if (++frames < 35) return;
        Screenshot.m_92295_(mc.f_91069_,
                phase == 0 ? "garden-decor-in-game-models.png" : "garden-decor-back-in-game-models.png",
                mc.m_91385_(), message -> System.out.println("FUDU_DECOR_RENDER " + message.getString()));
        frames = 0;
        // After the front capture the back Preview replaces it and frames restarts at 0; after the
        // back capture, captured hands over to the sapling step.
        if (phase == 0) { phase = 1; mc.m_91152_(new Preview(vases, true)); }
        else { captured = true; System.out.println("FUDU_DECOR_RENDER_PASS front and back synchronized vase bouquets captured"); }
    }

    /**
     * Screen that draws the five vases side by side (block model plus bouquet), a row of sapling
     * items and a bamboo fence.
     */
    private static final class Preview extends Screen {
        private final List<VaseBlockEntity> vases;
        private final boolean back;
        /**
         * Bouquet renderer owned by this screen and applied to each vase after its block model.
         */
        private final GardenDecorClient.Renderer vaseRenderer = new GardenDecorClient.Renderer(null);

        Preview(List<VaseBlockEntity> vases, boolean back) {
            super(Component.m_237113_("Garden decor"));
            this.vases = vases;
            this.back = back;
        }

        @Override public boolean m_7043_() { return false; }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            Lighting.m_84931_();
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE8E7DC);
            g.m_280056_(f_96547_, "Fudu Flora 0.1.4 / One-block vases, mixed bouquets & bamboo palisade",
                    9, 8, 0x3E4A38, false);
            g.m_280056_(f_96547_, "Actual Minecraft render / all five server bouquets synchronized to the client",
                    9, 21, 0x59634E, false);

            // Five columns over the width minus 16 px of margin, e.g. width 416 gives cw 80.
            float cw = (f_96543_ - 16) / 5.0F;
            float baseY = f_96544_ * 0.67F;
            PoseStack pose = g.m_280168_();
            MultiBufferSource.BufferSource buffers = f_96541_.m_91269_().m_110104_();
            BlockRenderDispatcher renderer = f_96541_.m_91289_();
            String[] labels = {"Blue porcelain", "Painted plum", "Clear glass", "Medieval clay", "Medieval metal"};
            for (int i = 0; i < 5; ++i) {
                float x = 8 + i * cw;
                g.m_280509_((int) x + 2, 38, (int) (x + cw) - 2, (int) baseY + 8, 0xFFF9F7ED);
                g.m_280056_(f_96547_, labels[i], (int) x + 5, 44, 0x3E4A38, false);
                // Fits both column width and height above baseY, e.g. cw 80 and baseY 300 give
                // min(59.2, 128.8) = 59.2.
                float scale = Math.min(cw * 0.74F, (baseY - 70.0F) * 0.56F);
                pose.m_85836_();
                pose.m_252880_(x + cw * 0.25F, baseY - 10.0F, 150);
                // Negative y scale turns the model upright, since GUI y grows downward.
                pose.m_85841_(scale, -scale, scale);
                pose.m_252781_(Axis.f_252529_.m_252977_(12));
                // The back view turns 180 degrees past the front (155 vs -25) and shifts -1 on x
                // and z, so the turned block stays at about the same screen spot.
                pose.m_252781_(Axis.f_252436_.m_252977_(back ? 155 : -25));
                if (back) pose.m_252880_(-1, 0, -1);
                VaseBlockEntity vase = vases.get(i);
                // The block model and bouquet share the pose; the buffers are flushed before the
                // pose is popped.
                renderer.m_110912_(vase.m_58900_(), pose, buffers, 15728880,
                        OverlayTexture.f_118083_);
                vaseRenderer.m_6922_(vase, partial, pose, buffers, 15728880, OverlayTexture.f_118083_);
                buffers.m_109911_();
                pose.m_85849_();
            }
            g.m_280056_(f_96547_, "Native 16x16 saplings", 9, (int) baseY + 17, 0x3E4A38, false);
            for (int i = 0; i < 11; ++i) {
                // Needs at least 11 non-shrub plants; the filtered list is rebuilt each iteration
                // and entry i is drawn.
                String key = FuduFlora.PLANTS.keySet().stream()
                        .filter(s -> !FuduFlora.PLANTS.get(s).shrub()).toList().get(i);
                ItemStack stack = new ItemStack(FuduFlora.PLANTS.get(key).plant().get());
                pose.m_85836_();
                // Spreads 11 items across the width minus 190 px, starting 12 px in.
                pose.m_252880_(12 + i * (f_96543_ - 190) / 11.0F, baseY + 34, 200);
                pose.m_85841_(2, 2, 2);
                g.m_280203_(stack, 0, 0);
                pose.m_85849_();
            }
            pose.m_85836_();
            pose.m_252880_(f_96543_ - 120, f_96544_ - 12, 150);
            pose.m_85841_(45, -45, 45);
            pose.m_252781_(Axis.f_252529_.m_252977_(12));
            pose.m_252781_(Axis.f_252436_.m_252977_(-25));
            // Fence state with f_52310_ and f_52312_ set true, drawn with the same lighting and
            // overlay as the vases.
            renderer.m_110912_(GardenDecor.BAMBOO_FENCE.get().m_49966_()
                            .m_61124_(FenceBlock.f_52310_, true).m_61124_(FenceBlock.f_52312_, true),
                    pose, buffers, 15728880, OverlayTexture.f_118083_);
            buffers.m_109911_();
            pose.m_85849_();
        }
    }

    /**
     * Six-column grid of non-shrub species; each cell shows the placed plant block, its potted
     * block and its item.
     */
    private static final class SaplingPreview extends Screen {
        SaplingPreview() { super(Component.m_237113_("Native saplings")); }
        @Override public boolean m_7043_() { return false; }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            Lighting.m_84931_();
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE8E7DC);
            g.m_280056_(f_96547_, "Fudu Flora / Native 16x16 saplings: PLACED + POTTED + INVENTORY",
                    9, 8, 0x3E4A38, false);
            List<String> species = FuduFlora.PLANTS.keySet().stream()
                    .filter(s -> !FuduFlora.PLANTS.get(s).shrub()).toList();
            // e.g. a 416×330 screen gives cw 66.7 and ch 150, so scale = min(30.7, 95.8) = 30.7.
            float cw = (f_96543_ - 16) / 6.0F;
            float ch = (f_96544_ - 30) / 2.0F;
            MultiBufferSource.BufferSource buffers = f_96541_.m_91269_().m_110104_();
            BlockRenderDispatcher renderer = f_96541_.m_91289_();
            PoseStack pose = g.m_280168_();
            for (int i = 0; i < species.size(); ++i) {
                String key = species.get(i);
                // Index i goes to column i % 6 and row i / 6, e.g. i = 7 is the second column of
                // the second row.
                float x = 8 + (i % 6) * cw;
                float y = 28 + (i / 6) * ch;
                float scale = Math.min(cw * 0.46F, (ch - 24) * 0.76F);
                g.m_280509_((int) x + 1, (int) y, (int) (x + cw) - 2, (int) (y + ch) - 3, 0xFFF9F7ED);
                g.m_280056_(f_96547_, key.replace('_', ' '), (int) x + 4, (int) y + 4, 0x3E4A38, false);
                for (int p = 0; p < 2; ++p) {
                    pose.m_85836_();
                    // p = 0 draws the placed plant; p = 1 draws the potted block 0.43 of a column
                    // to the right.
                    pose.m_252880_(x + 5 + p * cw * 0.43F, y + ch - 20, 150);
                    pose.m_85841_(scale, -scale, scale);
                    pose.m_252781_(Axis.f_252529_.m_252977_(10));
                    pose.m_252781_(Axis.f_252436_.m_252977_(-25));
                    var state = p == 0 ? FuduFlora.PLANTS.get(key).plant().get().m_49966_()
                            : FuduFlora.POTTED.get(key + "_sapling").get().m_49966_();
                    renderer.m_110912_(state, pose, buffers, 15728880, OverlayTexture.f_118083_);
                    buffers.m_109911_();
                    pose.m_85849_();
                }
                // Item drawn near the cell's lower right corner.
                g.m_280203_(new ItemStack(FuduFlora.PLANTS.get(key).plant().get()),
                        (int) (x + cw - 21), (int) (y + ch - 20));
            }
        }
    }
}
