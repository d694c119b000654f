// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer (only what the mod and the stand-in host use).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, PlayerSkin skin) {
        super(level, skin);
    }
}
