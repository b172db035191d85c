// Stand-in for Mojang's RenderSystem: only the members this mod calls; the state they set is kept and read back by draws.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Mojang's RenderSystem, nothing here reaches OpenGL or checks the render thread. The
 * values are only stored, and BufferUploader reads back the shader and texture unit 0.
 */
public class RenderSystem {
    public static boolean depthMask = true, cull = true, blend;
    public static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.ONE;
    public static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ZERO;
    public static final float[] shaderColor = {1, 1, 1, 1};
    public static final ResourceLocation[] textures = new ResourceLocation[12];
    public static ShaderInstance shader;
    public static void depthMask(boolean flag) { depthMask = flag; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA); }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { srcFactor = src; dstFactor = dst; }
    public static void setShaderColor(float r, float g, float b, float a) { shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static void setShaderTexture(int unit, ResourceLocation texture) { textures[unit] = texture; }
}
