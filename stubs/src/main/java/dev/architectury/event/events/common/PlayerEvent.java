// Stand-in for Architectury's PlayerEvent (dev.architectury.event.events.common): player join and quit.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = new Event<>(ls -> player -> ls.forEach(l -> l.join(player)));
    Event<PlayerQuit> PLAYER_QUIT = new Event<>(ls -> player -> ls.forEach(l -> l.quit(player)));

    interface PlayerJoin {
        void join(ServerPlayer player);
    }

    interface PlayerQuit {
        void quit(ServerPlayer player);
    }
}
