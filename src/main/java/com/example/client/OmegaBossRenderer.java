/*
 * Draws the boss as a hovering humanoid with every base model part hidden, so what shows comes
 * from the accessories layer and from the auras drawn after it. The constructor bakes the wither
 * skeleton humanoid model with a 1.8 shadow radius and attaches the accessory layer. Each frame,
 * render hides the parts, runs the standard humanoid render, which applies setupRotations and
 * renders the layers, and then asks RiftVfxRenderer for the attached auras.
 */
package com.example.client;

import com.example.entity.OmegaBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

class OmegaBossRenderer extends HumanoidMobRenderer<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> {
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/riftwalker_boss.png");

    public OmegaBossRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON)), 1.8F);
        this.addLayer(new OmegaBossAccessoriesFeatureRenderer(this));
    }

    @Override
    protected RenderType getRenderType(
            OmegaBossEntity entity, boolean bodyVisible, boolean translucent, boolean renderOutline) {
        // Always render with the translucent entity type.
        return RenderType.entityTranslucent(this.getTextureLocation(entity));
    }

    /**
     * Hides every part of the base model before the normal render, then draws
     * the boss-attached auras.
     */
    @Override
    public void render(OmegaBossEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Hide all model parts.
        this.getModel().head.visible      = false;
        // These flags are set on every frame and never set back to true by this renderer, so the
        // base cubes stay hidden.
        this.getModel().hat.visible       = false;
        this.getModel().body.visible      = false;
        this.getModel().leftArm.visible   = false;
        this.getModel().rightArm.visible  = false;
        this.getModel().leftLeg.visible   = false;
        this.getModel().rightLeg.visible  = false;

        // The layers still render here, inside the hover transform that setupRotations pushes.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);

        // Auras are drawn after the base render has finished.
        RiftVfxRenderer.renderBossAttachedAuras(entity, partialTick, poseStack, buffer);
    }

    // Boss hovers: slight continuous sway + bob, with extra tilt during spell casts.
    @Override
    protected void setupRotations(OmegaBossEntity entity, PoseStack poseStack,
                                  float ageInTicks, float bodyYaw, float partialTick, float scale) {
        super.setupRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick, scale);
        // t grows by 0.07 per tick, so the bob repeats about every 90 ticks and lifts the body
        // between 0.16 and 0.40 blocks.
        float t = (entity.tickCount + partialTick) * 0.07f;
        float bob     = 0.28f + (float) Math.sin(t) * 0.12f;
        // Pitch stays within ±2.2 degrees and drops by a further 4 degrees while the boss is
        // casting.
        float pitch   = (float) Math.cos(t * 0.5f) * 2.2f + (entity.isSpellCasting() ? -4f : 0f);
        float roll    = (float) Math.sin(t * 0.6f) * 3.0f;
        float swayX   = (float) Math.sin(t * 0.5f) * 0.06f;  // gentle side drift
        // Translating before rotating makes the roll and pitch pivot around the raised point.
        poseStack.translate(swayX, bob, 0f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        // Subtle breathing scale pulse
        float breathe = 1.0f + (float) Math.sin(t * 0.65f) * 0.025f;
        // The breathing scale stays within 2.5 percent of normal size.
        poseStack.scale(breathe, breathe, breathe);
    }

    @Override
    public ResourceLocation getTextureLocation(OmegaBossEntity entity) {
        return TEXTURE;
    }
}
