/*
 * Registers the bamboo content: three world-generation features as static deferred entries and,
 * when register() runs, the ruozhu block and its potted form, bamboo items, a block entity type,
 * one armor item per armor type and four woodwork blocks with items for every garden wood set. The
 * armor material passes four values through to iron and sets its own sound, repair ingredient,
 * name and a zero float value. damage, subscribed to the Forge event bus, counts worn pieces of
 * that material and scales the incoming damage amount through damageMultiplier.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class BambooContent {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.f_256922_, "fudu_flora");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "fudu_flora");
    public static final RegistryObject<RuozhuFeature> RUOZHU_PATCH = FEATURES.register("ruozhu_patch", RuozhuFeature::new);
    public static final RegistryObject<NaturalGardenTreeFeature> GARDEN_TREES =
            FEATURES.register("garden_trees", NaturalGardenTreeFeature::new);
    public static final RegistryObject<NaturalGardenPlants> GARDEN_PLANTS =
            FEATURES.register("garden_plants", NaturalGardenPlants::new);
    /**
     * These stay null until register() assigns them, so nothing may read them before it runs.
     */
    public static RegistryObject<Block> RUOZHU;
    public static RegistryObject<Item> SHOOT;
    public static RegistryObject<Item> NODE;
    public static RegistryObject<Item> POLE;
    public static RegistryObject<BlockEntityType<RuozhuRoot>> ROOT;
    /**
     * Insertion-ordered, so iteration follows registration order: stairs, slab, fence and fence
     * gate for each wood set in turn.
     */
    public static final Map<String, RegistryObject<Block>> WOODWORK = new LinkedHashMap<>();

    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type type) { return ArmorMaterials.IRON.m_266425_(type); }
        @Override public int m_7366_(ArmorItem.Type type) { return ArmorMaterials.IRON.m_7366_(type); }
        @Override public int m_6646_() { return ArmorMaterials.IRON.m_6646_(); }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        // POLE.get() is resolved only when the repair ingredient is asked for, which needs
        // register() to have run and the pole item to exist by then.
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(POLE.get()); }
        @Override public String m_6082_() { return "fudu_flora:bamboo"; }
        @Override public float m_6651_() { return ArmorMaterials.IRON.m_6651_(); }
        @Override public float m_6649_() { return 0.0F; }
    };

    public static void register() {
        RUOZHU = FuduFlora.BLOCKS.register("ruozhu", RuozhuBlock::new);
        SHOOT = FuduFlora.ITEMS.register("ruozhu_shoot", RuozhuShootItem::new);
        RegistryObject<Block> pot = FuduFlora.BLOCKS.register("potted_ruozhu",
                () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.f_50276_, RUOZHU, BlockBehaviour.Properties.m_60926_(Blocks.f_50276_)));
        FuduFlora.POTTED.put("ruozhu", pot);
        NODE = FuduFlora.ITEMS.register("bamboo_node", () -> new Item(new Item.Properties()) {
            // The node returns a burn time of 50 for every recipe type.
            @Override public int getBurnTime(ItemStack stack, RecipeType<?> recipe) { return 50; }
        });
        POLE = FuduFlora.ITEMS.register("bamboo_pole", () -> new Item(new Item.Properties()));
        ROOT = BLOCK_ENTITIES.register("ruozhu_root",
                () -> BlockEntityType.Builder.m_155273_(RuozhuRoot::new, RUOZHU.get()).m_58966_(null));

        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            // One armor item per ArmorItem.Type value, with an id built as bamboo_ plus that
            // type's name.
            FuduFlora.ITEMS.register("bamboo_" + type.m_266355_(), () -> new BambooArmorItem(type));
        }
        for (String tree : GardenWoodSets.ALL) {
            // Looks up the wood set's planks by registry path and throws if none exists, so each
            // tree's planks must already be on FuduFlora.BLOCKS before register() runs.
            RegistryObject<Block> planks = FuduFlora.BLOCKS.getEntries().stream()
                    .filter(entry -> entry.getId().m_135815_().equals(tree + "_planks"))
                    .findFirst().orElseThrow();
            add(tree + "_stairs", () -> new StairBlock(() -> planks.get().m_49966_(),
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50086_)) {
                // Flammability is 0 when the state has the boolean property f_61362_ set to true,
                // and 20 otherwise; fire spread follows it, giving 0 or 5. The slab, fence and
                // fence gate below repeat the same rule.
                @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_) ? 0 : 20;
                }
                @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return getFlammability(state, level, pos, face) == 0 ? 0 : 5;
                }
            });
            add(tree + "_slab", () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50398_)) {
                @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_) ? 0 : 20;
                }
                @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return getFlammability(state, level, pos, face) == 0 ? 0 : 5;
                }
            });
            add(tree + "_fence", () -> new FenceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50132_)) {
                @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_) ? 0 : 20;
                }
                @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return getFlammability(state, level, pos, face) == 0 ? 0 : 5;
                }
            });
            add(tree + "_fence_gate", () -> new FenceGateBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50192_),
                    WoodType.f_61830_) {
                @Override public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_) ? 0 : 20;
                }
                @Override public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
                    return getFlammability(state, level, pos, face) == 0 ? 0 : 5;
                }
            });
        }
    }

    /**
     * Registers the block, records it in WOODWORK under the same id, and registers a BlockItem
     * whose supplier reads block.get(), so the item can only be built after the block exists.
     */
    private static void add(String id, Supplier<Block> supplier) {
        RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, supplier);
        WOODWORK.put(id, block);
        FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Each piece shifts the multiplier by 0.125. With four pieces, fire damage becomes 1.5 times,
     * projectile damage is left unchanged, and any other damage drops to 0.5 times.
     */
    static float damageMultiplier(int pieces, boolean fire, boolean projectile) {
        // Fire is checked first, so a source tagged as both fire and projectile gets the fire
        // increase.
        if (fire) return 1.0F + pieces * 0.125F;
        return projectile ? 1.0F : 1.0F - pieces * 0.125F;
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent event) {
        int pieces = 0;
        // A stack counts only when its item is an ArmorItem made of this exact material instance,
        // so armor of other materials is ignored.
        for (ItemStack stack : event.getEntity().m_6168_()) if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == MATERIAL) pieces++;
        // With no matching pieces the event amount is left untouched.
        if (pieces > 0) event.setAmount(event.getAmount() * damageMultiplier(pieces,
                event.getSource().m_269533_(DamageTypeTags.f_268745_),
                event.getSource().m_269533_(DamageTypeTags.f_268524_)));
    }
}
