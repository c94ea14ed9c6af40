// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Player): a player with inventory, abilities and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** inventoryMenu */
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu();
    /** containerMenu: the menu open now, the inventory when none */
    public net.minecraft.world.inventory.AbstractContainerMenu f_36096_ = f_36095_;
    private final GameProfile profile;
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    /** Every message shown to this player, newest last (the stand-in keeps them for reading back). */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        // Takes the profile's id as it is; Minecraft makes an offline UUID from the name when the
        // profile has no id.
        setUUID(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    /** isCreative */
    public abstract boolean m_7500_();
    /** isSpectator */
    public abstract boolean m_5833_();
    /** mayBuild */
    public boolean m_36326_() { return abilities.mayBuild; }
    /** mayUseItemAt */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    /** isSecondaryUseActive */
    public boolean isSecondaryUseActive() { return m_6144_(); }
    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    /** addItem */
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    /** drop */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.m_41619_() || m_9236_() == null) return null;
        // The item gets no throw motion here, neither forward along the look nor random, unlike
        // Minecraft.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }
    /** interactOn: the player right-clicks an entity, as the game runs it (the entity first, then the held item) */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Unlike Minecraft, spectators are not turned away, and a creative player's held stack is
        // not restored after the entity uses it up.
        net.minecraft.world.InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            result = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (stack.m_41619_()) m_21008_(hand, ItemStack.f_41583_);
            if (result.m_19077_()) return result;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }
    /** getDestroySpeed */
    public float getDestroySpeed(BlockState state) { return m_21205_().m_41720_().getDestroySpeed(m_21205_(), state); }
    /** hasCorrectToolForDrops */
    public boolean hasCorrectToolForDrops(BlockState state) { return !state.m_60834_() || m_21205_().m_41720_().isCorrectToolForDrops(m_21205_(), state); }
    @Override public void m_8119_() { super.m_8119_(); cooldowns.tick(); }
    /** getCooldowns */
    public net.minecraft.world.item.ItemCooldowns m_36335_() { return cooldowns; }
    /** awardStat: the stand-in keeps no statistics */
    public void m_36246_(Object stat) {}

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // Only stores the stack; Minecraft's also plays the equip sound.
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override public String toString() { return "Player[" + profile.getName() + "]"; }
}
