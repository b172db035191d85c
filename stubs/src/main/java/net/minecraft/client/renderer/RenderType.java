// Stand-in for Minecraft's RenderType: only the members this mod calls; one instance per kind and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries only a name and vertex format, with none of the shader, blending, depth or culling state
 * the game's render types set up around a draw.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;
    private final VertexFormat format;
    private RenderType(String name, VertexFormat format) { this.name = name; this.format = format; }
    private static RenderType of(String kind, ResourceLocation texture, VertexFormat format) {
        return TYPES.computeIfAbsent(kind + "[" + texture + "]", n -> new RenderType(n, format));
    }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType eyes(ResourceLocation texture) { return of("eyes", texture, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType outline(ResourceLocation texture) { return of("outline", texture, DefaultVertexFormat.POSITION_TEX_COLOR); }
    public static RenderType lightning() { return of("lightning", null, DefaultVertexFormat.POSITION_COLOR); }
    public VertexFormat format() { return format; }
    @Override public String toString() { return name; }
}
