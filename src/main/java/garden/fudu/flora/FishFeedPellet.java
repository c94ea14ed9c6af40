/*
 * Defines the thrown feed pellet as an item entity holding one fish feed item, with its own
 * registered entity type and a Forge spawn packet so clients create it.
 */
package garden.fudu.flora;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegistryObject;

public final class FishFeedPellet extends ItemEntity {
    /**
     * A 0.15-block cube, tracked by clients within 4 chunks and updated every 10 ticks.
     */
    public static final RegistryObject<EntityType<FishFeedPellet>> TYPE =
            GardenAnimals.ENTITIES.register("fish_feed_pellet", () -> EntityType.Builder.<FishFeedPellet>m_20704_(
                    FishFeedPellet::new, MobCategory.MISC)
                    .m_20699_(.15F, .15F).m_20702_(4).m_20717_(10)
                    .m_20712_("fudu_flora:fish_feed_pellet"));

    public FishFeedPellet(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public FishFeedPellet(Level level, double x, double y, double z) {
        this(TYPE.get(), level);
        m_6034_(x, y, z);
        m_32045_(new ItemStack(FuduAquariums.FEED.get()));
        // The pellet cannot be picked up for its first 20 ticks.
        m_32010_(20);
    }

    /**
     * Empty, but calling it initializes the class, which runs the TYPE registration above.
     */
    public static void register() {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
