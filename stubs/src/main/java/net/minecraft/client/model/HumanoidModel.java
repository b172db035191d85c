// Stand-in for Minecraft's HumanoidModel: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public HumanoidModel(ModelPart root) {
        head = root.getChild("head"); hat = root.getChild("hat"); body = root.getChild("body");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
    }
    /**
     * Only head look and walking swing are set here, and ageInTicks is not used. Mojang's model
     * also bobs the arms and poses crouching, riding and attacks.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        hat.yRot = head.yRot = (float) Math.toRadians(netHeadYaw);
        hat.xRot = head.xRot = (float) Math.toRadians(headPitch);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightArm.xRot = -swing; leftArm.xRot = swing;
        rightLeg.xRot = 1.4F * swing; leftLeg.xRot = -1.4F * swing;
    }
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart p : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg, hat)) p.render(poseStack, buffer, light, overlay, color);
    }
}
