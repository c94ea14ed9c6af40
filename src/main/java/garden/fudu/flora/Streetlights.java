/*
 * Registers the lamp blocks, one for each entry of IDS, with a matching item for each, plus the
 * shared part block, the wrench, the block entity type and the rotation menu. A lamp's style
 * number is its index in IDS. StreetlightBlock, the catalog and block(style) all use it to find
 * the block again. register must run before PART, WRENCH, ENTITY or LIGHTS are used.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Thirty-five lamp blocks, their items, the shared part block and the rotation menu. */
public final class Streetlights {
    /**
     * Array order is part of saved data: a style number stored on an entity maps back to a block
     * through this index, so reordering or inserting changes which lamp that saved number means.
     */
    public static final String[] IDS = {
            "canopy_streetlight", "axial_lantern_streetlight", "lotus_globe_streetlight",
            "moon_window_streetlight", "lotus_shadow_streetlight", "ring_streetlight",
            "twin_disc_streetlight", "single_disc_streetlight",
            "city_streamline_wing", "city_streamline_sprout", "city_streamline_twin",
            "lingnan_yueyun_streetlight", "city_lotus_crown_gold", "city_lotus_crown_silver",
            "city_lotus_five_bud", "city_lotus_leaf_torch", "city_lotus_fan_gold",
            "city_lotus_square_bud", "city_lotus_leaf_spear", "city_lotus_arc_pearl",
            "city_lotus_bouquet_gold", "city_led_curved_twin", "city_led_angular_twin",
            "city_led_triple", "city_led_swan_twin", "city_led_flat_twin", "city_led_white_twin",
            "city_led_octagonal_twin", "city_led_wide_twin", "city_led_charcoal_twin",
            "silver_petal_crown", "veined_petal_crown", "broad_petal_fan", "hollow_leaf_crown",
            "layered_petal_bouquet"
    };
    /**
     * Insertion order follows IDS, so the block array given to the entity type lists the lamps in
     * style order before PART.
     */
    public static final Map<String, RegistryObject<Block>> LIGHTS = new LinkedHashMap<>();
    /**
     * Null until register runs.
     */
    public static RegistryObject<Block> PART;
    public static RegistryObject<Item> WRENCH;
    public static RegistryObject<BlockEntityType<StreetlightEntity>> ENTITY;
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "fudu_flora");
    public static final RegistryObject<MenuType<StreetlightMenu>> MENU =
            MENUS.register("streetlight_rotation", () -> IForgeMenuType.create(StreetlightMenu::client));

    public static void register() {
        for (int style = 0; style < IDS.length; style++) {
            // A per-iteration copy, because the loop variable changes and cannot be captured by
            // the lambda.
            int variant = style;
            String id = IDS[style];
            RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, () -> new StreetlightBlock(variant));
            LIGHTS.put(id, block);
            FuduFlora.ITEMS.register(id, () -> new StreetlightItem((StreetlightBlock) block.get()));
        }
        PART = FuduFlora.BLOCKS.register("streetlight_part", () -> new StreetlightBlock(-1));
        WRENCH = FuduFlora.ITEMS.register("streetlight_wrench", StreetlightWrench::new);
        // The block entity is valid on every lamp block and on PART. The block array is built only
        // when the supplier runs, after all the suppliers above have been registered.
        ENTITY = BambooContent.BLOCK_ENTITIES.register("streetlight",
                () -> BlockEntityType.Builder.m_155273_(StreetlightEntity::new, Stream.concat(
                        LIGHTS.values().stream(), Stream.of(PART)).map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
    }

    /**
     * The style is used directly as an index into IDS. For example, block(8) resolves
     * city_streamline_wing. Style -1 or any value from 35 up throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Block block(int style) { return LIGHTS.get(IDS[style]).get(); }
}
