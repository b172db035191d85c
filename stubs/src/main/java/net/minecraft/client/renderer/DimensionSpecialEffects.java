// Stand-in for Minecraft's DimensionSpecialEffects (with NeoForge's renderSky): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround, forceBrightLightmap, constantAmbientLight;
    private final SkyType skyType;
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel; this.hasGround = hasGround; this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap; this.constantAmbientLight = constantAmbientLight;
    }
    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);
    public abstract boolean isFoggyAt(int x, int y);
    public abstract float[] getSunriseColor(float timeOfDay, float partialTicks);
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) { return false; }
    /**
     * Only END here; the game's enum also has NONE and NORMAL.
     */
    public enum SkyType { END }
}
