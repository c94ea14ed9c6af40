// Stand-in for Forge 47 (net.minecraftforge.client.event.ModelEvent): events of the client's model loading.
package net.minecraftforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** Fired on the mod bus once the models are baked. */
    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
        private final ModelManager manager;

        public BakingCompleted(ModelManager manager) { this.manager = manager; }

        public ModelManager getModelManager() { return manager; }
    }
}
