/*
 * Adds the bamboo fence and gate and the vase styles to FuduFlora's shared BLOCKS and ITEMS
 * registers, plus one vase block entity type on BambooContent.BLOCK_ENTITIES, when register is
 * called. The flower helpers map an item stack to a flower key, covering display species and cut
 * flowers. They read FuduFlora.CUT_FLOWERS, so they see only the cut flowers registered by then.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Registration for the bamboo palisade set and the flower vases. */
public final class GardenDecor {
    public static net.minecraftforge.registries.RegistryObject<Block> BAMBOO_FENCE;
    public static net.minecraftforge.registries.RegistryObject<Block> BAMBOO_GATE;
    public static net.minecraftforge.registries.RegistryObject<Block> VASE;
    public static final List<String> VASE_STYLES = List.of(
        "flower_vase", "painted_flower_vase", "glass_flower_vase",
        "medieval_clay_vase", "medieval_metal_vase");
    /**
     * Keyed by style name in VASE_STYLES order; every value is one of the blocks the vase block
     * entity type accepts.
     */
    public static final Map<String, net.minecraftforge.registries.RegistryObject<Block>> VASES = new LinkedHashMap<>();
    public static net.minecraftforge.registries.RegistryObject<
        net.minecraft.world.level.block.entity.BlockEntityType<VaseBlockEntity>> VASE_ENTITY;

    /** Display flower species first, then cut flowers. */
    public static List<String> flowerKeys() {
        // Builds a new list on each call: the eleven species, then the CUT_FLOWERS keys in
        // insertion order, currently twenty keys.
        List<String> keys = new ArrayList<>(java.util.Arrays.asList(FuduFlora.FLOWER_SPECIES));
        keys.addAll(FuduFlora.CUT_FLOWERS.keySet());
        return keys;
    }

    public static Item flowerItem(String key) {
        // A cut flower key resolves to its _flower item, so duranta gives duranta_flower; any
        // other key is looked up as fudu_flora:<key>, the BlockItem of a flowering species.
        net.minecraftforge.registries.RegistryObject<Item> cut = FuduFlora.CUT_FLOWERS.get(key);
        return cut != null ? cut.get() : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
            new net.minecraft.resources.ResourceLocation(FuduFlora.ID, key));
    }

    /** Returns the flower key matching the stack's item, or null if none does. */
    public static String flowerKey(ItemStack stack) {
        // Returns the first key whose item matches, trying species before cut flowers, so a stack
        // is tested against up to twenty items.
        if (stack.m_41619_()) return null;
        for (String key : flowerKeys()) {
            if (stack.m_150930_(flowerItem(key))) return key;
        }
        return null;
    }

    public static void register() {
        BAMBOO_FENCE = FuduFlora.BLOCKS.register("bamboo_fence", () -> new FenceBlock(
            BlockBehaviour.Properties.m_60926_(Blocks.f_244641_)) {
            @Override
            public boolean m_53329_(BlockState state, boolean sturdy, Direction direction) {
                // Next to a BambooPalisadeGate, the fence joins only when the axis of the gate's
                // DoorBlock.f_52726_ direction differs from the axis of the side being checked;
                // other neighbours use the normal rule.
                if (state.m_60734_() instanceof BambooPalisadeGate) {
                    return state.m_61143_(DoorBlock.f_52726_).m_122434_()
                        != direction.m_122434_();
                }
                return super.m_53329_(state, sturdy, direction);
            }

            @Override
            public int getFlammability(BlockState state, net.minecraft.world.level.BlockGetter level,
                                       net.minecraft.core.BlockPos pos, Direction face) {
                // Flammability is 20 and spread speed 5, and both drop to 0 while the f_52313_
                // property is true.
                return state.m_61143_(f_52313_) ? 0 : 20;
            }

            @Override
            public int getFireSpreadSpeed(BlockState state, net.minecraft.world.level.BlockGetter level,
                                          net.minecraft.core.BlockPos pos, Direction face) {
                return state.m_61143_(f_52313_) ? 0 : 5;
            }
        });
        FuduFlora.ITEMS.register("bamboo_fence", () -> new net.minecraft.world.item.BlockItem(
                BAMBOO_FENCE.get(), new Item.Properties()) {
            // Burn time is 300 for the fence and 200 for the gate.
            @Override
            public int getBurnTime(ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> type) {
                return 300;
            }
        });
        BAMBOO_GATE = FuduFlora.BLOCKS.register("bamboo_fence_gate", BambooPalisadeGate::new);
        // The gate item is a DoubleHighBlockItem, so placing it sets a gate two blocks tall.
        FuduFlora.ITEMS.register("bamboo_fence_gate", () ->
            new net.minecraft.world.item.DoubleHighBlockItem(BAMBOO_GATE.get(), new Item.Properties()) {
                @Override
                public int getBurnTime(ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> type) {
                    return 200;
                }
            });
        for (String style : VASE_STYLES) {
            net.minecraftforge.registries.RegistryObject<Block> vase =
                FuduFlora.BLOCKS.register(style, () -> new VaseBlock(style));
            VASES.put(style, vase);
            FuduFlora.ITEMS.register(style, () -> new net.minecraft.world.item.BlockItem(
                vase.get(), new Item.Properties()));
        }
        // VASE is the plain flower_vase entry, kept as a shortcut into VASES.
        VASE = VASES.get("flower_vase");
        // The vase list is read inside the supplier, after the loop has filled VASES, so this one
        // block entity type covers all five styles.
        VASE_ENTITY = BambooContent.BLOCK_ENTITIES.register("flower_vase",
            () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder
                .m_155273_(VaseBlockEntity::new,
                    VASES.values().stream().map(net.minecraftforge.registries.RegistryObject::get)
                        .toArray(Block[]::new))
                .m_58966_(null));
    }
}
