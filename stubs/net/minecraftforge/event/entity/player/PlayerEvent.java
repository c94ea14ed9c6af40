// Stand-in for Forge 47 (net.minecraftforge.event.entity.player.PlayerEvent): events about a player.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;
    public PlayerEvent(Player player) { super(player); this.player = player; }
    @Override public Player getEntity() { return player; }

    public static class PlayerLoggedOutEvent extends PlayerEvent { public PlayerLoggedOutEvent(Player player) { super(player); } }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> fromDim, toDim;
        public PlayerChangedDimensionEvent(Player player, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> fromDim, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> toDim) {
            super(player); this.fromDim = fromDim; this.toDim = toDim;
        }
        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getFrom() { return fromDim; }
        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getTo() { return toDim; }
    }
}
