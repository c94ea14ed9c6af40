/*
 * Container menu with no item slots that records which streetlight is being edited: root and
 * clicked positions, style, starting angle, entity UUID and revision. The client copy is rebuilt
 * from a buffer, while the server keeps the menu valid only while the player is within 8 blocks of
 * the clicked block's centre, the root is loaded, and the entity there still has the same UUID.
 */
package garden.fudu.flora;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class StreetlightMenu extends AbstractContainerMenu {
    public final BlockPos root, clicked; public final int style, initial, revision; public final UUID identity;

    public StreetlightMenu(int id, Inventory inv, BlockPos p, BlockPos c, int s, int angle, UUID identity, int revision) {
        super((MenuType<?>) Streetlights.MENU.get(), id); root=p; clicked=c; style=s; initial=angle; this.identity=identity; this.revision=revision;
    }

    /**
     * Fields are read in a fixed order (two positions, style, angle, UUID, revision), which the
     * server's writer must match.
     */
    public static StreetlightMenu client(int id, Inventory inventory, FriendlyByteBuf b) {
        return new StreetlightMenu(id, inventory, b.m_130135_(), b.m_130135_(), b.m_130242_(),
                b.m_130242_(), b.m_130259_(), b.m_130242_());
    }
    /**
     * Shift-click transfer always yields an empty stack because no slots are ever added.
     */
    @Override public ItemStack m_7648_(Player p, int slot) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player p) {
        // 64.0 is the squared distance, so the limit is 8 blocks from the clicked block's centre.
        return !p.m_5833_() && p.m_20275_(clicked.m_123341_()+.5, clicked.m_123342_()+.5, clicked.m_123343_()+.5) <= 64.0
                && p.m_9236_().m_46805_(root) && p.m_9236_().m_7702_(root) instanceof StreetlightEntity e
                && e.identity.equals(identity);
    }
}
