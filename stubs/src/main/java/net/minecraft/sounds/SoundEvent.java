// Stand-in for Minecraft's SoundEvent: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;
    private SoundEvent(ResourceLocation location, float fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 0f); }
    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return location.toString(); }
}
