// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (not served by any registry): a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
