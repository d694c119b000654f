// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.AbstractClientPlayer (only what the mod and the stand-in host use).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin;

    protected AbstractClientPlayer(ClientLevel level, PlayerSkin skin) {
        super(level);
        this.skin = skin;
    }

    /** Vanilla reads it from the player's profile; the stand-in keeps the one it was given. */
    public PlayerSkin getSkin() {
        return skin;
    }
}
