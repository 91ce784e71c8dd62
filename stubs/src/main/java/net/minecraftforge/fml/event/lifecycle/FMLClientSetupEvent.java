// Stand-in for Forge's FMLClientSetupEvent (net.minecraftforge.fml.event.lifecycle): work queued for after setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class FMLClientSetupEvent {
    private final List<Runnable> work = new ArrayList<>();

    public static EventBus<FMLClientSetupEvent> getBus(BusGroup group) {
        return group.bus(FMLClientSetupEvent.class);
    }

    /**
     * Returns nothing, unlike Forge's future; tasks wait until runEnqueuedWork.
     */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runEnqueuedWork() {
        for (Runnable task : work) {
            task.run();
        }
        work.clear();
    }
}
