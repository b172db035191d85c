// Stand-in for Minecraft's WeighedSoundEvents: only the members this mod calls (listeners receive it).
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    public WeighedSoundEvents(ResourceLocation location) { this.location = location; }
    @Override public String toString() { return location.toString(); }
}
