package com.example.client;

import com.example.entity.AstralSpecterEntity;
import com.example.entity.RiftGolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderers for the Astral mobs. Both extend
 * {@link HumanoidMobRenderer} so they reuse the player's {@link ModelLayers#PLAYER}
 * mesh (no custom geometry needed) and add an {@link EyesLayer} so the eyes glow
 * even in the dark. All sub-classes reference textures in
 * {@code assets/modid/textures/entity/<name>.png}.
 *
 * <p>Textures used:
 * <ul>
 *   <li>{@code assets/modid/textures/entity/astral_specter.png}</li>
 *   <li>{@code assets/modid/textures/entity/astral_specter_glow.png}</li>
 *   <li>{@code assets/modid/textures/entity/rift_golem.png}</li>
 *   <li>{@code assets/modid/textures/entity/rift_golem_glow.png}</li>
 * </ul>
 */
public final class AstralMobRenderers {
    /**
     * Holder for the two nested renderer classes; it is never instantiated.
     */
    private AstralMobRenderers() {}

    public static class AstralSpecterRenderer extends HumanoidMobRenderer<AstralSpecterEntity, HumanoidModel<AstralSpecterEntity>> {
        private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/astral_specter.png");
        private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/astral_specter_glow.png");

        public AstralSpecterRenderer(EntityRendererProvider.Context ctx) {
            // The last argument is the shadow radius; 0.35 keeps the shadow small under the slim
            // body.
            super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0.35f);
            // Eyes layer glows at full brightness so the mob stays readable in the dark.
            this.addLayer(new EyesLayer<AstralSpecterEntity, HumanoidModel<AstralSpecterEntity>>(this) {
                // The eyes render type draws the whole GLOW texture over the model at full
                // brightness, so every non-transparent pixel in it glows, not only the eyes.
                @Override public RenderType renderType() { return RenderType.eyes(GLOW); }
            });
        }

        @Override
        public ResourceLocation getTextureLocation(AstralSpecterEntity entity) { return TEX; }

        @Override
        protected void scale(AstralSpecterEntity entity, PoseStack poseStack, float partialTick) {
            // Slightly taller than a player, slim, bobbing — "floats" without
            // literally flying.
            float bob = (float) Math.sin((entity.tickCount + partialTick) * 0.14f) * 0.18f;
            // Bob swings between -0.18 and 0.18, so the offset runs -0.33 to 0.03. At 0.14 rad per
            // tick, one cycle takes about 45 ticks. Translating before scaling keeps the offset
            // itself unscaled.
            poseStack.translate(0.0F, bob - 0.15F, 0.0F);
            poseStack.scale(0.88F, 1.05F, 0.88F);
        }

        @Override
        protected RenderType getRenderType(AstralSpecterEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // Translucent so the model reads as a spectre, not a solid caster. Hidden by
            // invisibility, it draws nothing, or only its outline while glowing.
            if (!bodyVisible && !translucent) return glowing ? RenderType.outline(TEX) : null;
            return RenderType.entityTranslucent(TEX);
        }
    }

    public static class RiftGolemRenderer extends HumanoidMobRenderer<RiftGolemEntity, HumanoidModel<RiftGolemEntity>> {
        private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/rift_golem.png");
        private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/rift_golem_glow.png");

        public RiftGolemRenderer(EntityRendererProvider.Context ctx) {
            // Shadow radius 0.85 is wider to match the roughly 1.5x scaled body.
            super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0.85f);
            this.addLayer(new EyesLayer<RiftGolemEntity, HumanoidModel<RiftGolemEntity>>(this) {
                @Override public RenderType renderType() { return RenderType.eyes(GLOW); }
            });
        }

        @Override
        public ResourceLocation getTextureLocation(RiftGolemEntity entity) { return TEX; }

        @Override
        protected void scale(RiftGolemEntity entity, PoseStack poseStack, float partialTick) {
            // About one and a half times player size — a wide, hulking brute.
            poseStack.scale(1.55F, 1.48F, 1.45F);
        }
    }
}
