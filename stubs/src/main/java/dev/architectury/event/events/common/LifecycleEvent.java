// Stand-in for Architectury's LifecycleEvent (dev.architectury.event.events.common): server start/stop.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTING = new Event<>(ls -> server -> ls.forEach(l -> l.stateChanged(server)));
    Event<ServerState> SERVER_STOPPING = new Event<>(ls -> server -> ls.forEach(l -> l.stateChanged(server)));

    interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
