/*
 * Per-level saved record of every placed streetlight, keyed by block position, plus the set of
 * players who receive live updates. get loads or creates the record in the level's data storage;
 * put and remove change the map, mark it dirty and push a delta packet to subscribed players in
 * that level. subscribe sends a player the whole catalog once, and the logout and dimension-change
 * handlers drop the player from every level's subscriber set, so a later subscribe resends
 * everything.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora")
public final class StreetlightCatalog extends SavedData {
    /**
     * step is the angle in half-degree steps, kept normalized; remove deletes an entry only when
     * its id matches the one given.
     */
    public record Entry(BlockPos pos, int style, int step, UUID id) {
    }

    /**
     * Insertion order is kept, so saving and the initial sync list lamps in placement order;
     * replacing an existing position keeps its original slot.
     */
    public final Map<BlockPos, Entry> entries = new LinkedHashMap<>();
    /**
     * Subscribers are held in memory only and are not written when the catalog is saved.
     */
    private final Set<UUID> subscribers = new HashSet<>();

    public static StreetlightCatalog get(ServerLevel level) {
        return level.m_8895_().m_164861_(StreetlightCatalog::load, StreetlightCatalog::new, "fudu_streetlights");
    }

    private static StreetlightCatalog load(CompoundTag tag) {
        StreetlightCatalog catalog = new StreetlightCatalog();
        for (Tag raw : tag.m_128437_("Lights", 10)) {
            CompoundTag value = (CompoundTag) raw;
            int style = value.m_128451_("Style");
            // Entries with a style outside the registered range or without an identity are dropped
            // on load instead of failing the whole catalog.
            if (style < 0 || style >= Streetlights.IDS.length || !value.m_128403_("Identity")) continue;
            Entry entry = new Entry(BlockPos.m_122022_(value.m_128454_("Pos")), style,
                    StreetlightGeometry.normalize(value.m_128451_("Angle")), value.m_128342_("Identity"));
            catalog.entries.put(entry.pos, entry);
        }
        return catalog;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag values = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag value = new CompoundTag();
            value.m_128356_("Pos", entry.pos.m_121878_());
            value.m_128405_("Style", entry.style);
            value.m_128405_("Angle", entry.step);
            value.m_128362_("Identity", entry.id);
            values.add(value);
        }
        tag.m_128365_("Lights", values);
        return tag;
    }

    public static void put(ServerLevel level, BlockPos pos, int style, int step, UUID id) {
        StreetlightCatalog catalog = get(level);
        // The entry keeps an immutable copy of the position and a normalized step.
        Entry entry = new Entry(pos.m_7949_(), style, StreetlightGeometry.normalize(step), id);
        catalog.entries.put(pos, entry);
        catalog.m_77762_();
        // The delta packet carries no reset flag, one added entry and no removals.
        catalog.broadcast(level, new StreetlightNetwork.Catalog(false, List.of(entry), List.of()));
    }

    public static void remove(ServerLevel level, BlockPos pos, UUID id) {
        StreetlightCatalog catalog = get(level);
        Entry entry = catalog.entries.get(pos);
        if (entry != null && entry.id.equals(id)) {
            catalog.entries.remove(pos);
            catalog.m_77762_();
            catalog.broadcast(level, new StreetlightNetwork.Catalog(false, List.of(), List.of(pos)));
        }
    }

    private void broadcast(ServerLevel level, Object packet) {
        for (ServerPlayer player : level.m_6907_()) {
            if (subscribers.contains(player.m_20148_())) StreetlightNetwork.send(player, packet);
        }
    }

    public static void subscribe(ServerPlayer player) {
        StreetlightCatalog catalog = get(player.m_284548_());
        // add returns false when the player is already subscribed, so a repeated call sends
        // nothing.
        if (!catalog.subscribers.add(player.m_20148_())) return;
        ArrayList<Entry> entries = new ArrayList<>(catalog.entries.values());
        // With no lamps the loop below sends nothing, so a lone reset packet still clears whatever
        // catalog the client held.
        if (entries.isEmpty()) {
            StreetlightNetwork.send(player, new StreetlightNetwork.Catalog(true, List.of(), List.of()));
        }
        // Sent in chunks of 256; the first chunk resets the client's catalog.
        for (int offset = 0; offset < entries.size(); offset += 256) {
            StreetlightNetwork.send(player, new StreetlightNetwork.Catalog(
                    offset == 0,
                    List.copyOf(entries.subList(offset, Math.min(offset + 256, entries.size()))),
                    List.of()));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                get(level).subscribers.remove(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The player is removed from every level's catalog, not only the one left, because
            // each level keeps its own subscriber set.
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                get(level).subscribers.remove(player.m_20148_());
            }
        }
    }
}
