// Stand-in for Minecraft's SoundEvent: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;
    private SoundEvent(ResourceLocation location, float fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 0f); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) { return new SoundEvent(location, range); }
    public ResourceLocation getLocation() { return location; }
    public float getRange(float volume) { return fixedRange > 0 ? fixedRange : volume > 1f ? 16f * volume : 16f; }
    @Override public String toString() { return location.toString(); }
}
