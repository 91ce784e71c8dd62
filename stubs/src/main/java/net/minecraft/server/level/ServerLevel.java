// Stand-in for the game's ServerLevel (net.minecraft.server.level): the server's one level, saved in the world folder.
package net.minecraft.server.level;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    /** Stand-in: where the level's blocks and entities are kept between runs, inside the world folder. */
    public static final String SAVE_FILE = "standin_level.txt";

    private final MinecraftServer server;
    private boolean autoSave;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** Stand-in: the game clock advances by one tick. */
    public void tickTime() { gameTime++; }

    public Path saveFile() { return server.getWorldPath(LevelResource.ROOT).resolve(SAVE_FILE); }

    /** Stand-in: loads the saved level (if any), then saves after every change. */
    public void loadAndEnableAutoSave() {
        loadWorld(saveFile());
        autoSave = true;
    }

    public void save() { saveWorld(saveFile()); }

    @Override
    protected void onWorldChanged() {
        if (autoSave) save();
    }
}
