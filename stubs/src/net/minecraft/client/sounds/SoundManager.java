// Stand-in for net.minecraft.client.sounds.SoundManager (not served by any registry): counts sounds, plays none.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int played;

    // play
    public void m_120367_(SoundInstance sound) {
        played++;
    }

}
