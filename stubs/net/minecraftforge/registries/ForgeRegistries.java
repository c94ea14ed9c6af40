// Stand-in for Forge 47 (net.minecraftforge.registries.ForgeRegistries): Forge's handles on the game registries, in registration order.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;

/**
 * Only ten registries are held here, each made through the stub RegistryManager; Forge's class
 * declares many more, such as enchantments, potions and mob effects, and its Keys class holds a
 * key for each.
 */
public final class ForgeRegistries {
    // Creation order is the order the registration events fire in: fluid types, blocks, fluids, items, then the rest.
    public static final IForgeRegistry<FluidType> FLUID_TYPES = RegistryManager.create(Keys.FLUID_TYPES);
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.create(Registries.f_256747_);
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.create(Registries.FLUID);
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.create(Registries.ITEM);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.create(Registries.SOUND_EVENT);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.create(Registries.ENTITY_TYPE);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.create(Registries.f_256922_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.create(Registries.f_256798_);
    public static final IForgeRegistry<Feature<?>> FEATURES = RegistryManager.create(Registries.f_256833_);
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = RegistryManager.create(Registries.f_279569_);

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.createRegistryKey(new ResourceLocation("forge", "fluid_type"));
    }
}
