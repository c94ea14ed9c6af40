// Stand-in for Forge 47 (net.minecraftforge.client.event.ModelEvent): events of the client's model loading.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    /** After baking, before the models are used: mods may replace them. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models;
        public ModifyBakingResult(Map<ResourceLocation, BakedModel> models) { this.models = models; }
        public Map<ResourceLocation, BakedModel> getModels() { return models; }
    }

    /** Before baking: extra models that no block state reaches are named here. */
    public static class RegisterAdditional extends ModelEvent {
        private final java.util.Set<ResourceLocation> models;
        public RegisterAdditional(java.util.Set<ResourceLocation> models) { this.models = models; }
        public void register(ResourceLocation model) { models.add(model); }
    }

    /** The bake is over and its models are in use. */
    public static class BakingCompleted extends ModelEvent {
        private final ModelManager manager;
        public BakingCompleted() { this(null); }
        public BakingCompleted(ModelManager manager) { this.manager = manager; }
        public ModelManager getModelManager() { return manager; }
        public java.util.Map<ResourceLocation, BakedModel> getModels() { return manager.models; }
    }
}
