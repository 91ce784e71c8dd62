// Stand-in for the game's ClientLevel (net.minecraft.client.multiplayer): a client-side Level with a time counter.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public void advanceTime(long ticks) {
        gameTime += ticks;
    }
}
