// Stand-in for Minecraft 1.21.1's SoundManager: plays nothing, counts the sounds asked for.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int plays;

    public void play(SoundInstance sound) {
        plays++;
    }

    public int getPlayCount() {
        return plays;
    }
}
