// Stand-in for Minecraft's SoundEventListener: only the members this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public interface SoundEventListener {
    void onPlaySound(SoundInstance sound, WeighedSoundEvents soundSet, float range);
}
