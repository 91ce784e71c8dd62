// Stand-in for the game's GameProfileArgument (net.minecraft.commands.arguments): a player name resolved against known profiles.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    public static GameProfileArgument m_94584_() { return gameProfile(); }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return getGameProfiles(context, name);
    }

    /** A player name (anything up to the next space), looked up when the command runs. */
    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare name is read; the game's argument also accepts entity selectors such as @a.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return source -> {
            GameProfile profile = source.getServer().getKnownProfile(name);
            if (profile == null) throw new CommandSyntaxException("Unknown player");
            return List.of(profile);
        };
    }
}
