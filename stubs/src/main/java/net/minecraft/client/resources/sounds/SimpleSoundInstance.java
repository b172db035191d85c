// Stand-in for Minecraft's SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume, pitch;
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) { this.location = location; this.volume = volume; this.pitch = pitch; }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound.getLocation(), volume, pitch); }
    @Override public ResourceLocation getLocation() { return location; }
    /**
     * Gives the volume as passed, while the game multiplies it by the resolved sound's own volume.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
