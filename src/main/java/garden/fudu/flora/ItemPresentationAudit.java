/*
 * Checks how each listed item is presented, finding its baked model either through the live item
 * renderer or in a given model map. Each model must not be the missing model, and its hand, ground
 * and fixed transforms must exactly match those of a vanilla model. Its quads, after the GUI
 * transform, must stay inside the 16-pixel slot, and it must have a 3D GUI model. The first
 * failure throws, so the JSON report and summary line are written only after every item passes,
 * which is why the report lists zero failures.
 */
package garden.fudu.flora;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class ItemPresentationAudit {
    public static List<Item> items() {
        List<Item> items = new ArrayList<>();
        // Starts at index 30, leaving out the first thirty streetlight ids.
        for (int i = 30; i < Streetlights.IDS.length; i++) items.add(Streetlights.block(i).m_5456_());
        SidewalkTiles.BLOCKS.values().forEach(b -> items.add(b.get().m_5456_()));
        SidewalkWorks.BLOCKS.values().forEach(b -> items.add(b.get().m_5456_()));
        items.add(SidewalkWorks.TOOL.get());
        BridgeSearchlights.LIGHTS.values().forEach(b -> items.add(b.get().m_5456_()));
        SmartGlass.BLOCKS.values().forEach(b -> items.add(b.get().m_5456_()));
        items.add(SmartGlass.CONTROL_ITEM.get());
        return items;
    }
    public static void validate() {
        var mc = Minecraft.m_91087_();
        validate(item -> mc.m_91291_().m_174264_(new ItemStack(item), null, null, 0));
    }
    public static void validate(Map<ResourceLocation, BakedModel> models) {
        // Looks the model up by the item's registry key with the inventory variant; a key that is
        // not in the map gives null, which the null checks below reject.
        validate(item -> models.get(new ModelResourceLocation(ForgeRegistries.ITEMS.getKey(item), "inventory")));
    }
    private static void validate(Function<Item, BakedModel> modelFor) {
        BakedModel reference = modelFor.apply(Items.f_41905_);
        var rows = new ArrayList<Map<String, Object>>();
        int contexts = 0;
        // Acts as a readiness check: one vector of the reference model's first-person right-hand
        // transform must have an x of 0.4 within 1e-5, otherwise the transforms have not loaded
        // yet.
        if (reference == null || Math.abs(reference.m_7442_().m_269404_(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND).f_111757_.x() - .4F) > 1e-5)
            throw new IllegalStateException("Vanilla model transforms not ready");
        for (Item item : items()) {
            BakedModel model = modelFor.apply(item);
            // A model whose texture path contains missingno is the fallback model, which means the
            // item has no model of its own.
            if (model == null || model.m_6160_().m_245424_().m_246162_().m_135815_().contains("missingno"))
                throw new IllegalStateException("Actual item model missing: " + item);
            var transforms = model.m_7442_();
            for (var context : List.of(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    ItemDisplayContext.GROUND, ItemDisplayContext.FIXED)) {
                ItemTransform mine = transforms.m_269404_(context);
                BakedModel source;
                // The tool is compared with one vanilla item's model, stair block items with
                // another, and every other item with the reference model.
                if (item == SidewalkWorks.TOOL.get()) {
                    source = modelFor.apply(Items.f_42421_);
                } else if (item instanceof BlockItem block && block.m_40614_() instanceof StairBlock) {
                    source = modelFor.apply(Items.f_42371_);
                } else {
                    source = reference;
                }
                ItemTransform expected = source.m_7442_().m_269404_(context);
                // All three transform vectors must be exactly equal, with no tolerance.
                if (!mine.f_111757_.equals(expected.f_111757_) || !mine.f_111756_.equals(expected.f_111756_) || !mine.f_111755_.equals(expected.f_111755_))
                    throw new IllegalStateException("Unexpected item transform: " + item + " / " + context);
                contexts++;
            }
            PoseStack pose = new PoseStack();
            // Applies the GUI transform and then moves by half a block on each axis, so that a
            // model drawn in the 0 to 1 cube is centred on the origin and ±0.5 marks the slot's
            // edges.
            transforms.m_269404_(ItemDisplayContext.GUI).m_111763_(false, pose);
            pose.m_85837_(-.5, -.5, -.5);
            float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
            // The null face comes first so that unculled quads are measured as well as the quads
            // for each of the six directions.
            var faces = new ArrayList<Direction>(); faces.add(null); faces.addAll(Arrays.asList(Direction.values()));
            for (Direction face : faces) for (var quad : model.m_213637_(null, face, RandomSource.m_216335_(0L))) {
                // Each quad holds four vertices packed as ints, and the first three ints of each
                // vertex are the float bits of its position.
                int[] data = quad.m_111303_(); int wordsPerVertex = data.length / 4;
                for (int v = 0; v < 4; v++) {
                    var p = new Vector3f(Float.intBitsToFloat(data[v * wordsPerVertex]),
                            Float.intBitsToFloat(data[v * wordsPerVertex + 1]), Float.intBitsToFloat(data[v * wordsPerVertex + 2]))
                            .mulPosition(pose.m_85850_().m_252922_());
                    minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x); minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
                }
            }
            // A model with no quads leaves minX at positive infinity, which the isFinite test
            // rejects; the 0.0001 margin allows for rounding at the slot edges.
            if (!Float.isFinite(minX) || minX < -.5001 || maxX > .5001 || minY < -.5001 || maxY > .5001)
                throw new IllegalStateException("Item extends beyond its 16px slot: " + item + " / " + List.of(minX, maxX, minY, maxY));
            // Only the tool is allowed a flat GUI model.
            if (!model.m_7539_() && item != SidewalkWorks.TOOL.get())
                throw new IllegalStateException("New item lost its 3D icon: " + item);
            // Converts bounds to slot pixels as 8 + 16·v; for example, −0.5 maps to 0 and 0.5 maps
            // to 16.
            rows.add(Map.of("item", ForgeRegistries.ITEMS.getKey(item).toString(),
                    "slot_bounds_pixels", List.of(8 + minX * 16, 8 + minY * 16, 8 + maxX * 16, 8 + maxY * 16),
                    "gui_3d", model.m_7539_()));
        }
        // Writes the report to the working directory and rethrows any write error as a
        // RuntimeException.
        try { Files.writeString(Path.of("item-presentation-audit.json"), new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                "items", rows, "hand_ground_fixed_contexts", contexts, "failures", 0))); }
        catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("FUDU_ITEM_PRESENTATION_AUDIT_PASS items=" + items().size() + " gui_inside_16px=true contexts=" + contexts + " vanilla_hand_ground_fixed=true");
    }
    private ItemPresentationAudit() {}
}
