// Stand-in for Minecraft's SoundManager: only the members this mod calls; playing sounds are kept until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundEventListener> listeners = new ArrayList<>();
    public void play(SoundInstance sound) {
        // Listeners hear of the sound before it gets its channel, as in the game.
        for (SoundEventListener l : List.copyOf(listeners)) l.onPlaySound(sound, new WeighedSoundEvents(sound.getLocation()), 16F * Math.max(1F, sound.getVolume()));
        playing.add(sound);
    }
    public void stop(SoundInstance sound) { playing.remove(sound); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }
    public void addListener(SoundEventListener listener) { listeners.add(listener); }
}
