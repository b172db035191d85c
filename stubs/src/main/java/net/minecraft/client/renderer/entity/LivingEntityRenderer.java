// Stand-in for Minecraft's LivingEntityRenderer: only the members this mod calls; render runs rotations, scale, model and layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context); this.model = model; this.shadowRadius = shadowRadius; }
    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    @Override public M getModel() { return model; }
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot), headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), age = entity.tickCount + partialTick, scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        setupRotations(entity, poseStack, age, bodyRot, partialTick, scale);
        poseStack.scale(-1, -1, 1);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0, -1.501F, 0);
        float swing = entity.walkAnimation.position(partialTick), amount = Math.min(1F, entity.walkAnimation.speed(partialTick));
        model.setupAnim(entity, swing, amount, age, headRot - bodyRot, pitch);
        boolean visible = !entity.isInvisible();
        RenderType type = getRenderType(entity, visible, !visible, false);
        // Overlay is always NO_OVERLAY here, so the game's red hurt and death tint never appears.
        if (type != null) model.renderToBuffer(poseStack, buffer.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY, visible ? -1 : 0x26FFFFFF);
        if (!entity.isSpectator()) for (RenderLayer<T, M> layer : layers) layer.render(poseStack, buffer, packedLight, entity, swing, amount, partialTick, age, headRot - bodyRot, pitch);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
    /**
     * Yaw only; the game's version also tips dying entities over and handles sleeping and
     * spin-attack poses.
     */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float bodyYaw, float partialTick, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - bodyYaw));
    }
    protected void scale(T entity, PoseStack poseStack, float partialTick) {}
    /**
     * There is no outline case, and translucent uses entityTranslucent rather than the game's
     * itemEntityTranslucentCull; invisible bodies are always translucent here, while the game
     * makes them translucent only if the local player can see them.
     */
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return bodyVisible ? RenderType.entityCutoutNoCull(getTextureLocation(entity)) : translucent ? RenderType.entityTranslucent(getTextureLocation(entity)) : null;
    }
}
