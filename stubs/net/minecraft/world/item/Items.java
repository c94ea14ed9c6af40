// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Items): the vanilla items the mod names; every vanilla block with an item form gets its block item.

package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Items {
    static {
        // Block items first, under the block ids, as the game registers them.
        Block air = Blocks.f_50016_;
        for (var entry : ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            if (id.m_135827_().equals("minecraft") && !Blocks.WITHOUT_ITEM.contains(id.m_135815_()))
                register(id.m_135815_(), id.m_135815_().equals("air") ? new AirItem(entry.getValue(), new Item.Properties()) : new BlockItem(entry.getValue(), new Item.Properties()));
        }
    }

    public static final Item f_41852_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("air"));
    public static final Item f_42574_ = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item f_42499_ = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item f_42446_ = register("bucket", new BucketItem(Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    /**
     * The game also gives the water bucket an empty bucket as its crafting remainder; this stub
     * gives none.
     */
    public static final Item f_42447_ = register("water_bucket", new BucketItem(Fluids.f_76193_, new Item.Properties().m_41487_(1)));
    /**
     * Only durability is set; the game's iron tools also carry the iron tier's mining level and
     * attack values.
     */
    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(new Item.Properties().durability(250)));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(new Item.Properties().durability(250)));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item f_42387_ = register("iron_hoe", new HoeItem(new Item.Properties().durability(250)));
    public static final Item f_42421_ = register("wooden_shovel", new ShovelItem(new Item.Properties().durability(59)));
    public static final Item f_42371_ = register("golden_hoe", new HoeItem(new Item.Properties().durability(32)));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42460_ = register("copper_ingot", new Item(new Item.Properties()));
    /**
     * String and redstone are plain items here; in the game they place tripwire and redstone wire.
     */
    public static final Item f_42494_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42054_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42009_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("chest"));
    public static final Item f_42265_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("shulker_box"));
    /**
     * Plain items here, so they plant nothing; the game's seeds place their crop blocks.
     */
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item f_42733_ = register("beetroot_seeds", new Item(new Item.Properties()));
    /**
     * No food properties here, while in the game raw cod and salmon can be eaten.
     */
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties()));
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item f_42618_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("flower_pot"));
    public static final Item f_41905_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("stone"));
    public static final Item f_41911_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("bamboo"));
    public static final Item f_42122_ = register("clay_ball", new Item(new Item.Properties()));
    public static final Item f_42123_ = register("brick", new Item(new Item.Properties()));
    public static final Item f_42124_ = register("white_dye", new Item(new Item.Properties()));
    public static final Item f_42163_ = register("blue_dye", new Item(new Item.Properties()));
    public static final Item f_41904_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("glass"));
    public static final Item f_41960_ = register("crafting_table", new Item(new Item.Properties()));
    public static final Item f_42329_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dirt"));
    public static final Item f_243694_ = register("bamboo_planks", new Item(new Item.Properties()));

    static {
        // Other vanilla items the mod's recipes and tests name by id.
        for (String id : java.util.List.of("orange_dye", "magenta_dye", "light_blue_dye", "yellow_dye", "lime_dye", "pink_dye", "gray_dye",
                "light_gray_dye", "cyan_dye", "purple_dye", "brown_dye", "green_dye", "red_dye", "black_dye", "gold_ingot", "quartz",
                "red_terracotta", "white_terracotta", "dark_oak_planks"))
            if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) register(id, new Item(new Item.Properties()));
    }

    private static <T extends Item> T register(String id, T item) {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation(id), item);
        return item;
    }
}
