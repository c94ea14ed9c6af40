// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item): an item type and what using it does by default.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Item implements ItemLike {
    /** BY_BLOCK: the item form of each block */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    static {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).onAdd((id, item) -> { if (item instanceof BlockItem blockItem) blockItem.registerBlocks(BY_BLOCK, item); });
    }

    private final int maxStackSize;
    private final int maxDamage;
    private final Item craftingRemainingItem;
    final boolean fireResistant;

    /**
     * Only these four properties are kept, so rarity() has no effect here, unlike Minecraft, which
     * stores the rarity.
     */
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.fireResistant = properties.fireResistant;
        // The consumer drops what it is given here, while Forge calls this only on the client and
        // keeps the extensions for rendering.
        initializeClient(extensions -> {});
    }

    @Override public Item m_5456_() { return this; }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    /** interactLivingEntity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return stack.isFoil(); }
    /** mineBlock-free destroy speed */
    public float getDestroySpeed(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) { return 1.0F; }
    /** getMaxStackSize */
    public int getMaxStackSize() { return maxStackSize; }
    /** getMaxDamage */
    public int getMaxDamage() { return maxDamage; }
    /** canBeDepleted */
    public boolean canBeDepleted() { return maxDamage > 0; }
    /** getCraftingRemainingItem */
    public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    /** getDescriptionId */
    public String m_5524_() {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An unregistered item gives item.unregistered here, while Minecraft's item registry falls
        // back to air and so gives the air item's id.
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    /** getDescriptionId(stack) */
    public String getDescriptionId(ItemStack stack) { return m_5524_(); }
    /** getDescription */
    public MutableComponent getDescription() { return Component.m_237115_(m_5524_()); }
    /** getName(stack) */
    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId(stack)); }

    /** getPlayerPOVHitResult: the block or fluid the player looks at, within a reach of 5 blocks */
    protected static net.minecraft.world.phys.BlockHitResult m_41435_(Level level, Player player, net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        return level.m_45547_(new net.minecraft.world.level.ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(5.0)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }
    /** Forge: fuel time in a furnace; -1 leaves it to the vanilla table */
    public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) { return -1; }
    /** Forge: hands the item its client-side extensions */
    public void initializeClient(Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {}
    /** Forge: whether the stack can do a tool action */
    public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) { return false; }
    /** Forge's isCorrectToolForDrops: whether breaking the block with this item harvests it */
    public boolean isCorrectToolForDrops(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) { return false; }

    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // The class name is used here, where Minecraft would print air.
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Item craftingRemainingItem;
        boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        /** durability */
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /** craftRemainder */
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
        /** fireResistant */
        public Properties fireResistant() { fireResistant = true; return this; }
        /** rarity */
        public Properties rarity(Rarity rarity) { return this; }
    }
}
