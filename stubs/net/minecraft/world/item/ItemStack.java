// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemStack): a count of one item with its NBT tag and damage.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads a saved stack */
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag into) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        into.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        into.m_128344_("Count", (byte) count);
        if (tag != null) into.m_128365_("tag", tag.m_6426_());
        return into;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void setCount(int count) { this.count = count; }
    /** grow */
    public void m_41769_(int amount) { setCount(count + amount); }
    /** shrink */
    public void m_41774_(int amount) { m_41769_(-amount); }
    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().getMaxStackSize(); }
    /** isStackable */
    public boolean isStackable() { return m_41741_() > 1 && (!isDamageableItem() || !isDamaged()); }
    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }
    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.setCount(count);
        return copy;
    }
    /** is(item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** is(tag) */
    public boolean m_204117_(TagKey<Item> tagKey) { return ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).isIn(tagKey, m_41720_()); }
    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }
    /** matches */
    public static boolean matches(ItemStack a, ItemStack b) { return a.m_41613_() == b.m_41613_() && m_150942_(a, b); }

    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.getAllKeys().isEmpty(); }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }
    /** setTag */
    public void setTag(CompoundTag tag) { this.tag = tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    /** getTagElement */
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (m_41784_().m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        tag.m_128365_(key, element);
        return element;
    }
    /** addTagElement */
    public void addTagElement(String key, net.minecraft.nbt.Tag value) { m_41784_().m_128365_(key, value); }

    /** isDamageableItem */
    public boolean isDamageableItem() { return !m_41619_() && m_41720_().canBeDepleted() && (tag == null || !tag.m_128471_("Unbreakable")); }
    /** isDamaged */
    public boolean isDamaged() { return isDamageableItem() && m_41773_() > 0; }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void setDamageValue(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** getMaxDamage */
    public int getMaxDamage() { return m_41720_().getMaxDamage(); }
    /** hurtAndBreak: wears the item; when it breaks the callback runs and the stack empties */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unlike the game, this wear also applies on the client side and ignores the Unbreaking
        // enchantment, so the full amount is always added; the game rolls a chance per point to
        // skip it.
        if (!isDamageableItem()) return;
        if (entity instanceof net.minecraft.world.entity.player.Player player && player.m_150110_().f_35937_) return;
        int damage = m_41773_() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            onBroken.accept(entity);
            m_41774_(1);
            setDamageValue(0);
        }
    }

    /** getHoverName */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // The name is taken as literal text; the game stores it as JSON text and parses it back
        // into a component.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().getName(this);
    }
    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }
    /** setHoverName */
    public ItemStack setHoverName(Component name) {
        // Only the plain string of the name is kept, so styling is lost; the game saves the
        // component as JSON.
        if (name == null) { CompoundTag display = m_41737_("display"); if (display != null) display.m_128473_("Name"); }
        else m_41698_("display").m_128359_("Name", name.getString());
        return this;
    }
    /** isEnchanted */
    public boolean isFoil() { return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty(); }

    /** useOn: the item's own use on a block, as the game calls it */
    public InteractionResult m_41661_(UseOnContext context) {
        net.minecraft.world.level.Level level = context.m_43725_();
        // This stub skips the game's check that a player who may not build can only place where
        // the adventure-mode CanPlaceOn tag allows, and awards no item-used statistic.
        if (level.f_46443_) return m_41720_().m_6225_(context);
        // Forge on the server: blocks set while the item is used are held back as snapshots, then the place
        // events fire; a cancelled event restores every snapshot, otherwise the held-back updates run.
        int size = m_41613_();
        CompoundTag before = tag == null ? null : tag.m_6426_();
        if (!(m_41720_() instanceof BucketItem)) level.captureBlockSnapshots = true;
        InteractionResult result;
        try {
            result = m_41720_().m_6225_(context);
        } finally {
            level.captureBlockSnapshots = false;
        }
        if (result.m_19077_()) {
            int newSize = m_41613_();
            CompoundTag after = tag == null ? null : tag.m_6426_();
            java.util.List<net.minecraftforge.common.util.BlockSnapshot> snapshots = new java.util.ArrayList<>(level.capturedBlockSnapshots);
            level.capturedBlockSnapshots.clear();
            setCount(size);
            tag = before;
            boolean cancelled = false;
            if (snapshots.size() > 1) cancelled = net.minecraftforge.event.ForgeEventFactory.onMultiBlockPlace(context.m_43723_(), snapshots, context.m_43719_());
            else if (snapshots.size() == 1) cancelled = net.minecraftforge.event.ForgeEventFactory.onBlockPlace(context.m_43723_(), snapshots.get(0), context.m_43719_());
            if (cancelled) {
                result = InteractionResult.FAIL;
                for (int i = snapshots.size() - 1; i >= 0; i--) {
                    level.restoringBlockSnapshots = true;
                    snapshots.get(i).restore(true, false);
                    level.restoringBlockSnapshots = false;
                }
            } else {
                setCount(newSize);
                tag = after;
                for (net.minecraftforge.common.util.BlockSnapshot snapshot : snapshots) {
                    net.minecraft.world.level.block.state.BlockState old = snapshot.getReplacedBlock();
                    net.minecraft.world.level.block.state.BlockState placed = level.m_8055_(snapshot.getPos());
                    placed.onPlace(level, snapshot.getPos(), old, false);
                    level.markAndNotifyBlock(snapshot.getPos(), level.m_46745_(snapshot.getPos()), old, placed, snapshot.getFlag(), 512);
                }
            }
        }
        level.capturedBlockSnapshots.clear();
        return result;
    }

    /** Forge: whether this stack can do a tool action */
    public boolean canPerformAction(net.minecraftforge.common.ToolAction action) { return m_41720_().canPerformAction(this, action); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
