// Stand-in for Forge 47 (net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent): a setup event whose work may be queued for the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new ArrayList<>();

    /** Queued work runs on the main thread once every listener has seen the event. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(() -> { work.run(); done.complete(null); });
        return done;
    }

    /** Called by the loader after the event was posted. */
    public void runQueuedWork() {
        for (Runnable work : queued) work.run();
        queued.clear();
    }
}
