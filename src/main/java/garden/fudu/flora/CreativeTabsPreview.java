/*
 * Runs a one-time client check of the fudu_flora creative tabs, then a screenshot sequence, when
 * the fudu.creativeTabsPreview system property is set. tick waits until a level, a player and
 * mc.f_91072_ exist and m_105290_ holds, then calls validate once and select for stage 0.
 * rendered, on each render-tick END, captures the current view after a frame and time delay,
 * advances stage and calls select again. Each category gives two stages (first and last scroll
 * position). report and foreignBefore, filled by validate, feed the final JSON summary, after
 * which PackagedWorldCheck.creativeTabsReady stops both entry points.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;
import net.minecraftforge.common.CreativeModeTabRegistry;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Validates the Fudu creative-tab views and captures each one client-side,
 * checking that building them leaves the contents of other tabs unchanged.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class CreativeTabsPreview {
    /**
     * Current native view: -1 before validation, then 0 up to twice the category count; stage / 2
     * picks the category and the low bit picks the scroll end.
     */
    private static int stage = -1;
    /**
     * Render ticks counted since the last select; rendered needs at least 80 before it captures.
     */
    private static int frames;
    /**
     * Wall-clock milliseconds before which rendered will not capture; select sets it 2.2 s ahead.
     */
    private static long ready;
    /**
     * Set once validation passes, so tick runs validate and the first select only once.
     */
    private static boolean initialized;
    /**
     * Created by the first select and reused for every later view.
     */
    private static CreativeModeInventoryScreen screen;
    /**
     * One entry per category (id, title, item ids, count), built by validate and written into the
     * final summary.
     */
    private static List<Map<String, Object>> report;
    /**
     * Fingerprints of all non-fudu_flora tabs taken before the Fudu tabs are built again; its size
     * is reported as the unchanged-tab count.
     */
    private static Map<String, String> foreignBefore;

    /**
     * Registry key string of the stack's item, used in fingerprints, error messages and the
     * report.
     */
    private static String id(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
    }

    /**
     * Builds an ordered fingerprint: each stack's item id followed by its m_41783_ value, so any
     * change in order, count or that value changes the string.
     */
    private static String contents(CreativeModeTab tab) {
        StringBuilder out = new StringBuilder();
        for (ItemStack s : tab.m_260957_()) {
            out.append(id(s)).append(':').append(s.m_41783_()).append(';');
        }
        return out.toString();
    }

    /**
     * Maps every tab whose namespace is not fudu_flora to its fingerprint. TreeMap keeps keys
     * sorted, so two snapshots compare with equals whatever the registry order.
     */
    private static Map<String, String> foreign() {
        Map<String, String> out = new TreeMap<>();
        for (CreativeModeTab t : CreativeModeTabRegistry.getSortedCreativeModeTabs()) {
            ResourceLocation id = CreativeModeTabRegistry.getName(t);
            if (!id.m_135827_().equals("fudu_flora")) out.put(id.toString(), contents(t));
        }
        return out;
    }

    /** Rebuilds the creative tab contents and checks Fudu tab order, contents and search visibility. */
    private static void validate(Minecraft mc) {
        // Populates tab contents from values taken from the player connection and the level before
        // any tab is read.
        CreativeModeTabs.m_269226_(mc.f_91074_.f_108617_.m_247016_(), false, mc.f_91073_.m_9598_());
        GardenCreativeTabs.Layout layout = GardenCreativeTabs.layout();
        report = new ArrayList<>();
        // Identity set shared across all categories, so an item shown in two Fudu tabs fails
        // seen.add.
        Set<Item> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Fudu tabs in global sorted order; category i must be the i-th of them, e.g. the third
        // enum constant must be the third fudu_flora tab.
        List<CreativeModeTab> order = CreativeModeTabRegistry.getSortedCreativeModeTabs().stream()
                .filter(t -> CreativeModeTabRegistry.getName(t).m_135827_().equals("fudu_flora")).toList();
        for (GardenCreativeTabs.Category category : GardenCreativeTabs.Category.values()) {
            CreativeModeTab tab = GardenCreativeTabs.TABS.get(category).get();
            if (order.get(category.ordinal()) != tab) throw new IllegalStateException("Creative tab order differs");
            List<Item> expected = layout.groups().get(category);
            Collection<ItemStack> shown = tab.m_260957_();
            // The size check catches missing or extra stacks; the loop below catches wrong items
            // and cross-tab duplicates.
            if (shown.size() != expected.size())
                throw new IllegalStateException("Creative contents missing or duplicated: " + category);
            for (ItemStack s : shown) {
                // Each stack must be in this category's expected list, absent from earlier
                // categories, and matched in the same tab's m_261235_ collection.
                if (!expected.contains(s.m_41720_()) || !seen.add(s.m_41720_())
                        || tab.m_261235_().stream().noneMatch(v -> v.m_150930_(s.m_41720_()))) {
                    throw new IllegalStateException("Wrong tab or search visibility: " + id(s));
                }
            }
            report.add(Map.of("id", category.location().toString(), "title", tab.m_40786_().getString(),
                    "items", shown.stream().map(CreativeTabsPreview::id).toList(), "count", shown.size()));
        }
        // The distinct items across all categories must equal the registered mod item count, and
        // the layout must leave none unassigned.
        if (seen.size() != FuduFlora.ITEMS.getEntries().size() || !layout.unassigned().isEmpty())
            throw new IllegalStateException("Creative coverage incomplete");
        for (Item item : seen) {
            if (CreativeModeTabs.m_258007_().m_260957_().stream().noneMatch(s -> s.m_150930_(item)))
                throw new IllegalStateException("Global search lost an item");
        }
        // Snapshot taken after the rebuild above, so any later difference comes from the m_269498_
        // calls below.
        foreignBefore = foreign();
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(
                mc.f_91074_.f_108617_.m_247016_(), false, mc.f_91073_.m_9598_());
        for (RegistryObject<CreativeModeTab> tab : GardenCreativeTabs.TABS.values())
            tab.get().m_269498_(params);
        if (!foreignBefore.equals(foreign()))
            throw new IllegalStateException("Building Fudu tabs changed another tab");
        // duplicates=0 and search_complete=true are fixed text, printed only because every check
        // above passed.
        System.out.println("FUDU_CREATIVE_CLIENT_PASS tabs=" + GardenCreativeTabs.Category.values().length
                + " items=" + seen.size() + " duplicates=0 search_complete=true foreign_tabs_unchanged="
                + foreignBefore.size());
    }

    /** Opens the real creative screen, selects the phase's category and scrolls to its first or last row. */
    private static void select(Minecraft mc, int phase) throws Exception {
        // The screen is created and shown once; later phases switch tabs on the same instance.
        if (screen == null) {
            screen = new CreativeModeInventoryScreen(mc.f_91074_, mc.f_91074_.f_108617_.m_247016_(), false);
            mc.m_91152_(screen);
        }
        // phase / 2 gives the category and phase & 1 the end, e.g. phase 5 means category 2, last
        // row.
        GardenCreativeTabs.Category category = GardenCreativeTabs.Category.values()[phase / 2];
        CreativeModeTab tab = GardenCreativeTabs.TABS.get(category).get();
        // Scans declared List fields whose generic type mentions CreativeTabsScreenPage and
        // switches to a page whose visible tabs include this one.
        for (Field field : CreativeModeInventoryScreen.class.getDeclaredFields()) {
            if (field.getGenericType().getTypeName().contains("CreativeTabsScreenPage") && field.getType() == List.class) {
                field.setAccessible(true);
                for (Object page : (List<?>) field.get(screen)) {
                    CreativeTabsScreenPage p = (CreativeTabsScreenPage) page;
                    if (p.getVisibleTabs().contains(tab)) {
                        screen.setCurrentPage(p);
                        break;
                    }
                }
            }
        }
        // The first declared method taking one CreativeModeTab and returning void is invoked with
        // the tab; the slot checks below confirm the result.
        for (Method method : CreativeModeInventoryScreen.class.getDeclaredMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == CreativeModeTab.class
                    && method.getReturnType() == void.class) {
                method.setAccessible(true);
                method.invoke(screen, tab);
                break;
            }
        }
        CreativeModeInventoryScreen.ItemPickerMenu menu = screen.m_6262_();
        // Odd phases call m_98642_(1.0F) when m_98654_ holds; even phases keep the opening
        // position.
        if ((phase & 1) == 1 && menu.m_98654_()) menu.m_98642_(1.0F);
        List<Item> expected = GardenCreativeTabs.layout().groups().get(category);
        Set<Item> visible = Collections.newSetFromMap(new IdentityHashMap<>());
        // Reads the first 45 menu slots, skipping empty stacks; any other item must belong to the
        // category.
        for (int i = 0; i < 45; ++i) {
            ItemStack s = menu.m_38853_(i).m_7993_();
            if (s.m_41619_()) continue;
            if (!expected.contains(s.m_41720_())) throw new IllegalStateException("Native creative slot contains a wrong item");
            visible.add(s.m_41720_());
        }
        // An even phase requires the first expected item to be visible, an odd phase the last,
        // e.g. expected.get(size - 1).
        Item edge = (phase & 1) == 0 ? expected.get(0) : expected.get(expected.size() - 1);
        if (!visible.contains(edge)) throw new IllegalStateException("Native tab failed to scroll to an end: " + category);
        mc.f_91066_.f_92062_ = false;
        // Restarts the delay: rendered needs 80 frames and 2.2 s after this call before capturing.
        frames = 0;
        ready = System.currentTimeMillis() + 2_200L;
        System.out.println("FUDU_CREATIVE_NATIVE_VIEW tab=" + category.id + " end=" + (phase & 1));
    }

    public static void tick(Minecraft mc) {
        // Returns without touching state when the property is off, the checks are done, or the
        // level, player or game mode is not ready.
        if (!Boolean.getBoolean("fudu.creativeTabsPreview") || PackagedWorldCheck.creativeTabsReady
                || mc.f_91073_ == null || mc.f_91074_ == null
                || mc.f_91072_ == null || !mc.f_91072_.m_105290_()) return;
        // Any validation or reflection failure is rethrown unchecked, so a failed check stops the
        // run.
        try {
            if (!initialized) {
                // initialized is set before select so rendered begins counting frames for stage 0.
                validate(mc); initialized = true; stage = 0; select(mc, stage);
            }
        } catch (Exception e) { throw new IllegalStateException("Creative inventory validation failed", e); }
    }

    /**
     * Capture loop driven by render ticks; only the END phase is used, between initialization and
     * completion.
     */
    @SubscribeEvent
    public static void rendered(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.creativeTabsPreview") || event.phase != TickEvent.Phase.END
                || !initialized || PackagedWorldCheck.creativeTabsReady) return;
        Minecraft mc = Minecraft.m_91087_();
        // frames counts up only while m_91265_ returns null, because of short-circuiting; then
        // both 80 frames and the ready time must pass.
        if (mc.m_91265_() != null || ++frames < 80 || System.currentTimeMillis() < ready) return;
        try {
            // File names are 1-based: stage 0 saves page-1.
            Screenshot.m_92295_(mc.f_91069_, "creative-tabs-018-page-" + (stage + 1) + ".png",
                    mc.m_91385_(), m -> {});
            System.out.println("FUDU_CREATIVE_CAPTURE page=" + (stage + 1));
            // With C categories, 2C pages are captured; after the last one the summary is written
            // instead of another select.
            if (++stage < GardenCreativeTabs.Category.values().length * 2) select(mc, stage);
            else {
                Map<String, Object> summary = Map.of("tabs", report, "total_items", FuduFlora.ITEMS.getEntries().size(),
                        "foreign_tabs_unchanged", foreignBefore.size(), "search_complete", true,
                        "native_views_checked", GardenCreativeTabs.Category.values().length * 2,
                        "method", "Actual CreativeModeInventoryScreen; first/last scroll positions in each category");
                // Pretty-printed Gson JSON written to the working directory.
                Files.writeString(Path.of("creative-tabs-018-report.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(summary));
                // Closing the screen and setting creativeTabsReady ends both tick and rendered for
                // the session.
                mc.m_91152_(null); PackagedWorldCheck.creativeTabsReady = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Creative inventory screenshot/scroll validation failed", e);
        }
    }
}
