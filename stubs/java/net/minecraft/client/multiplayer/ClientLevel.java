// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel (only what the mod and the stand-in host use).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
