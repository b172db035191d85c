// Stand-in for Minecraft's SoundType: only the members this mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f), METAL = new SoundType(1f, 1.5f), NETHER_WART = new SoundType(1f, 1f), GILDED_BLACKSTONE = new SoundType(1f, 1f);
    public final float volume, pitch;
    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
}
