/*
 * Builds the mod's whole content list when the class loads. The static block fills the deferred
 * block and item registers and records plants, flowers, cut flowers and pots in insertion-ordered
 * maps, then calls each feature class's register step. The constructor attaches those registers,
 * and ones owned by other classes, to the mod event bus, after every register call in the static
 * block has run. Later, commonSetup walks the same maps to add pot plants and compost chances.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("fudu_flora")
public final class FuduFlora {
    public static final String ID = "fudu_flora";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, ID);
    /**
     * Keyed by plant id; LinkedHashMap keeps registration order, which is also the order the
     * static block makes pots in.
     */
    public static final Map<String, PlantSet> PLANTS = new LinkedHashMap<>();
    /**
     * Only osmanthus fills this, keyed by species, holding the flowering leaves that sit apart
     * from the shared leaves in its PlantSet.
     */
    public static final Map<String, RegistryObject<Block>> FLOWERING_LEAVES = new LinkedHashMap<>();
    public static RegistryObject<Block> BANYAN_ROOTS;
    /**
     * Keys are the plant id without the potted_ prefix, such as plane_sapling or
     * carnation_nonflowering; commonSetup passes each key as the plant id given to addPlant.
     */
    public static final Map<String, RegistryObject<Block>> POTTED = new LinkedHashMap<>();
    /**
     * Keyed by plant id, while the item itself is registered as id plus _flower, so duranta maps
     * to the duranta_flower item.
     */
    public static final Map<String, RegistryObject<Item>> CUT_FLOWERS = new LinkedHashMap<>();
    public static RegistryObject<Block> FLAMBOYANT_PLAIN_LEAVES;

    /** Display flowers, each registered with a flowering and a non-flowering block. */
    public static final String[] FLOWER_SPECIES = {
        "carnation", "moth_orchid", "peace_lily", "cyclamen", "clivia", "purple_marigold",
        "white_marigold", "yellow_marigold", "purple_iris", "blue_iris", "daylily"};
    /**
     * Both maps are keyed by species: FLOWERS holds the block registered under the bare species
     * name, NONFLOWERING_FLOWERS the one registered under species plus _nonflowering.
     */
    public static final Map<String, RegistryObject<Block>> FLOWERS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Block>> NONFLOWERING_FLOWERS = new LinkedHashMap<>();

    /**
     * Groups a plant's log, leaves and sapling or shrub block with its height, radius and shape
     * name; shrub decides whether the plant and its pot use the _shrub or the _sapling name.
     */
    public record PlantSet(RegistryObject<Block> log, RegistryObject<Block> leaves,
                           RegistryObject<Block> plant, int height, int radius, String shape, boolean shrub) {}

    /**
     * Registers a block and a BlockItem under the same name; the item supplier calls entry.get()
     * only when items are built, so the block must be registered by then.
     */
    private static RegistryObject<Block> block(String name, Supplier<Block> factory) {
        RegistryObject<Block> entry = BLOCKS.register(name, factory);
        ITEMS.register(name, () -> new BlockItem(entry.get(), new Item.Properties()));
        return entry;
    }

    /**
     * Registers potted_ plus id and picks the pot class from the id inside the supplier: a _shrub
     * id gets GardenShrubPotBlock, a _nonflowering id gets GardenFlowerPotBlock with the suffix
     * stripped, and any other id a vanilla FlowerPotBlock built around Blocks.f_50276_. For
     * example, carnation_nonflowering becomes GardenFlowerPotBlock("carnation", content), while
     * plane_sapling becomes a plain FlowerPotBlock.
     */
    private static void pot(String id, Supplier<? extends Block> content) {
        RegistryObject<Block> potted = BLOCKS.register("potted_" + id,
                () -> id.endsWith("_shrub") ? new GardenShrubPotBlock(content)
                    : id.endsWith("_nonflowering") ? new GardenFlowerPotBlock(id.replace("_nonflowering", ""), content)
                    : new net.minecraft.world.level.block.FlowerPotBlock(() -> (net.minecraft.world.level.block.FlowerPotBlock) Blocks.f_50276_,
                        content, BlockBehaviour.Properties.m_60926_(Blocks.f_50276_)));
        POTTED.put(id, potted);
    }

    static {
        // Each tree call registers a log, leaves, sapling and planks; the two numbers become the
        // PlantSet height and radius.
        tree("plane", 12, 6, "wide");
        tree("ginkgo", 14, 5, "pyramid");
        tree("scholar", 10, 6, "umbrella");
        tree("golden_rain", 8, 4, "round");
        tree("camphor", 11, 6, "dome");
        tree("zelkova", 12, 6, "vase");
        tree("white_poplar", 17, 4, "oval");
        tree("flamboyant", 13, 8, "umbrella");
        // Kept outside PLANTS, so this extra leaves block gets no pot and no compost entry.
        FLAMBOYANT_PLAIN_LEAVES = block("flamboyant_nonflowering_leaves", GardenWoodBlocks.Leaves::new);
        osmanthus();
        tree("banyan", 12, 10, "wide");
        tree("crape_myrtle", 7, 3, "round");
        tree("magnolia", 9, 4, "vase");
        BANYAN_ROOTS = block("banyan_aerial_roots", HangingAerialRootBlock::new);
        // The final true is the grows flag handed to GardenShrubBlock.
        shrub("loropetalum", 3, 2, "round", true);
        shrub("duranta", 2, 2, "round", true);
        shrub("pittosporum", 3, 2, "dome", true);
        shrub("fagraea", 4, 2, "round", true);
        shrub("privet", 4, 2, "pyramid", true);
        shrub("weeping_fig", 5, 3, "weeping", true);
        for (String id : FLOWER_SPECIES) {
            // Peace lily, cyclamen and both irises are single blocks and the rest are tall, so
            // purple_iris gets GardenFlowerBlock and daylily gets GardenTallFlowerBlock.
            boolean tall = !id.equals("peace_lily") && !id.equals("cyclamen") && !id.endsWith("_iris");
            FLOWERS.put(id, block(id, () -> tall ? new GardenTallFlowerBlock(id, true)
                : new GardenFlowerBlock(id, true)));
            NONFLOWERING_FLOWERS.put(id, block(id + "_nonflowering", () -> tall ? new GardenTallFlowerBlock(id, false)
                : new GardenFlowerBlock(id, false)));
        }
        // Every key here is also a PLANTS id, so one name works in both maps.
        for (String id : new String[] {
                "loropetalum", "duranta", "pittosporum", "fagraea", "privet", "weeping_fig",
                "flamboyant", "golden_osmanthus", "silver_osmanthus"}) {
            CUT_FLOWERS.put(id, ITEMS.register(id + "_flower", () -> new Item(new Item.Properties())));
        }
        // Pots are made only for the PLANTS entries present when the loop below runs, and that
        // loop runs after this call.
        GardenExpansion.register();
        // Shrubs get potted_<id>_shrub and trees potted_<id>_sapling.
        PLANTS.forEach((id, set) ->
            pot(id + (set.shrub() ? "_shrub" : "_sapling"), set.plant()));
        for (String id : FLOWER_SPECIES) {
            // This supplier looks up the flowering block by registry name when the pot is built;
            // the name matches the one block() gave it in the species loop.
            pot(id, () -> ForgeRegistries.BLOCKS.getValue(
                new net.minecraft.resources.ResourceLocation(ID, id)));
        }
        NONFLOWERING_FLOWERS.forEach((id, flower) -> pot(id + "_nonflowering", flower));
        BambooContent.register();
        GardenDoors.register();
        GardenDecor.register();
        LeafLitterContent.register();
        GardenRules.register();
        ScholarStones.register();
        SmartGlass.register();
        WaterGarden.register();
        RoadRamps.register();
        RoadNetwork.register();
        SidewalkTiles.register();
        SidewalkWorks.register();
        PavingNetwork.register();
        GardenAnimals.register();
        FishFeedPellet.register();
        CatTeaserItem.register();
        PetControl.register();
        FuduAquariums.register();
        Streetlights.register();
        StreetlightNetwork.register();
        BridgeSearchlights.register();
        LandscapeLights.register();
        NightscapeLights.register();
        // The six tabs list every item in ITEMS once; the plants tab keeps the id "garden".
        GardenCreativeTabs.register();
    }

    /**
     * grows is passed as true, but woodPlant hands it only to shrub blocks, so trees never use it.
     */
    private static void tree(String id, int height, int radius, String shape) {
        woodPlant(id, height, radius, shape, false, true);
        block(id + "_planks", GardenWoodBlocks.Planks::new);
    }

    /** Golden and silver osmanthus share one log, leaves and planks, each with its own flowering leaves and sapling. */
    private static void osmanthus() {
        RegistryObject<Block> log = block("osmanthus_log", GardenWoodBlocks.Log::new);
        RegistryObject<Block> leaves = block("osmanthus_leaves", GardenWoodBlocks.Leaves::new);
        block("osmanthus_planks", GardenWoodBlocks.Planks::new);
        for (String id : new String[] {"golden_osmanthus", "silver_osmanthus"}) {
            RegistryObject<Block> flowering = block(id + "_leaves", GardenWoodBlocks.Leaves::new);
            RegistryObject<Block> sapling = block(id + "_sapling", () -> new GardenSaplingBlock(id));
            // Both species point at the same log and leaves, with a fixed height of 7, radius of 3
            // and round shape.
            PLANTS.put(id, new PlantSet(log, leaves, sapling, 7, 3, "round", false));
            FLOWERING_LEAVES.put(id, flowering);
        }
    }

    private static void shrub(String id, int height, int radius, String shape, boolean grows) {
        woodPlant(id, height, radius, shape, true, grows);
        block(id + "_planks", GardenWoodBlocks.Planks::new);
    }

    /**
     * Registers <id>_log, <id>_leaves and either <id>_shrub or <id>_sapling, then records the set
     * in PLANTS, replacing any earlier entry with the same id.
     */
    private static void woodPlant(String id, int height, int radius, String shape, boolean shrub, boolean grows) {
        RegistryObject<Block> log = block(id + "_log", GardenWoodBlocks.Log::new);
        RegistryObject<Block> leaves = block(id + "_leaves", GardenWoodBlocks.Leaves::new);
        RegistryObject<Block> plant = block(id + (shrub ? "_shrub" : "_sapling"),
            () -> shrub ? new GardenShrubBlock(id, grows) : new GardenSaplingBlock(id));
        PLANTS.put(id, new PlantSet(log, leaves, plant, height, radius, shape, shrub));
    }

    /**
     * Class loading has already run the static block, so every entry is queued in the deferred
     * registers before they are attached here.
     */
    public FuduFlora() {
        net.minecraftforge.eventbus.api.IEventBus bus =
            net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        BambooContent.BLOCK_ENTITIES.register(bus);
        BambooContent.FEATURES.register(bus);
        SmartGlass.ENTITIES.register(bus);
        RoadRamps.ENTITIES.register(bus);
        GardenAnimals.ENTITIES.register(bus);
        GardenAnimals.SOUNDS.register(bus);
        FuduAquariums.FLUID_TYPES.register(bus);
        FuduAquariums.FLUIDS.register(bus);
        Streetlights.MENUS.register(bus);
        BridgeSearchlights.ENTITIES.register(bus);
        bus.addListener(this::commonSetup);
    }

    private void commonSetup(net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent event) {
        // The pot and composter tables are shared game maps, so these changes are queued with
        // enqueueWork rather than made on the setup event's own thread.
        event.enqueueWork(() -> {
            LeafLitterContent.setup();
            WaterGarden.setup();
            // Adds each potted block to the FlowerPotBlock Blocks.f_50276_ under fudu_flora:<key>,
            // so plane_sapling maps to potted_plane_sapling.
            POTTED.forEach((id, pot) -> ((net.minecraft.world.level.block.FlowerPotBlock) Blocks.f_50276_)
                .addPlant(new net.minecraft.resources.ResourceLocation(ID, id), pot));
            PLANTS.forEach((id, set) -> {
                // Leaves and sapling or shrub blocks compost at 0.3; both osmanthus species share
                // one leaves block, so it is put twice with the same value.
                ComposterBlock.f_51914_.put(set.leaves().get().m_5456_(), 0.3F);
                ComposterBlock.f_51914_.put(set.plant().get().m_5456_(), 0.3F);
            });
            FLOWERING_LEAVES.values().forEach(leaves -> ComposterBlock.f_51914_.put(leaves.get().m_5456_(), 0.3F));
            // Cut flower items and flowering species items get 0.65, while non-flowering blocks
            // get only 0.3.
            CUT_FLOWERS.values().forEach(flower -> ComposterBlock.f_51914_.put(flower.get(), 0.65F));
            NONFLOWERING_FLOWERS.values().forEach(flower -> ComposterBlock.f_51914_.put(flower.get().m_5456_(), 0.3F));
            // Flowering species are looked up in the item registry by species name, which matches
            // the BlockItem that block() made for them.
            for (String flower : FLOWER_SPECIES) {
                ComposterBlock.f_51914_.put(
                    ForgeRegistries.ITEMS.getValue(
                        new net.minecraft.resources.ResourceLocation(ID, flower)),
                    0.65F);
            }
        });
    }
}
