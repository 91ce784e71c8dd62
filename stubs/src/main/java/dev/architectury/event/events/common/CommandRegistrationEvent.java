// Stand-in for Architectury's CommandRegistrationEvent (dev.architectury.event.events.common).
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;

public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = new Event<>(ls -> (dispatcher, registry, selection) ->
            ls.forEach(l -> l.register(dispatcher, registry, selection)));

    /**
     * Architectury passes a CommandBuildContext and Commands.CommandSelection here, not these
     * types.
     */
    void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registry, Selection selection);

    enum Selection { ALL, DEDICATED, INTEGRATED }
}
