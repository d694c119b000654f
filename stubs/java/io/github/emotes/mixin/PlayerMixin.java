// Stand-in for the optional Emotes mod's mixin keeping the emote a client player plays.
package io.github.emotes.mixin;

import io.github.emotes.api.EmotePlayer;

import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class PlayerMixin implements EmotePlayer {
    private Map<String, float[]> emotes$parts;

    @Override
    public Boolean isPoseModified() {
        return emotes$parts != null;
    }

    @Override
    public void emotes$play(Map<String, float[]> parts) {
        emotes$parts = parts;
    }

    @Override
    public Map<String, float[]> emotes$parts() {
        return emotes$parts;
    }
}
