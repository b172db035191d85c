// Stand-in for Minecraft's SoundType: only the members this mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(), METAL = new SoundType(), NETHER_WART = new SoundType(), GILDED_BLACKSTONE = new SoundType();
}
