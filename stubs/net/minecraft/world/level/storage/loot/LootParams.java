// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootParams): the values a loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    /**
     * A null optional value keeps any earlier value here, where vanilla removes it; nor are
     * required parameters checked.
     */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel getLevel() { return level; }
        /** withParameter */
        public <T> Builder withParameter(LootContextParam<T> param, T value) { params.put(param, value); return this; }
        /** withOptionalParameter */
        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) { if (value != null) params.put(param, value); return this; }
        /** getOptionalParameter */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }
    }
}
