// Stand-in for the game's MinecraftServer (net.minecraft.server): world folder, level, players, commands and known profiles.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList;
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final Map<UUID, GameProfile> knownProfiles = new LinkedHashMap<>();
    private int tickCount;

    /** Loads the saved level and known profiles of worldFolder (if any); from then on the level saves itself. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.playerList = new PlayerList(this);
        this.overworld = new ServerLevel(this);
        try {
            if (Files.isRegularFile(profilesFile())) {
                for (String line : Files.readAllLines(profilesFile())) {
                    String[] w = line.split(" ", 2);
                    knownProfiles.put(UUID.fromString(w[0]), new GameProfile(UUID.fromString(w[0]), w[1]));
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] could not load profiles: " + e);
        }
        overworld.loadAndEnableAutoSave();
    }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }

    public PlayerList getPlayerList() { return playerList; }

    public PlayerList m_6846_() { return getPlayerList(); }

    public ServerLevel overworld() { return overworld; }

    public Commands getCommands() { return commands; }

    /** The console: permission level 4, named "Server". */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    public int getTickCount() { return tickCount; }

    /** Stand-in: one game tick; every open menu broadcasts its changes. */
    public void tick() {
        tickCount++;
        overworld.tickTime();
        // The game calls broadcastChanges from each player's own tick, and a player's menu is
        // never null there because it falls back to the inventory menu; here the server loop does
        // it and skips a null menu.
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            if (p.containerMenu != null) p.containerMenu.m_38946_();
        }
    }

    /** Stand-in: saves the level and the known profiles. */
    public void save() {
        overworld.save();
        saveProfiles();
    }

    /** Stand-in: remembers a profile that joined (kept in the world folder). */
    public void rememberProfile(GameProfile profile) {
        if (!profile.equals(knownProfiles.put(profile.getId(), profile))) saveProfiles();
    }

    public Collection<GameProfile> getKnownProfiles() { return new ArrayList<>(knownProfiles.values()); }

    public GameProfile getKnownProfile(String name) {
        for (GameProfile p : knownProfiles.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    private Path profilesFile() { return worldFolder.resolve("standin_profiles.txt"); }

    private void saveProfiles() {
        List<String> lines = new ArrayList<>();
        for (GameProfile p : knownProfiles.values()) lines.add(p.getId() + " " + p.getName());
        try {
            Files.createDirectories(worldFolder);
            Files.write(profilesFile(), lines);
        } catch (Exception e) {
            System.err.println("[stand-in] could not save profiles: " + e);
        }
    }
}
