/*
 * Draws an extra set of cube parts over a humanoid boss: robe, hood with a floating halo, arms
 * with orbs, skirt panels, a three-piece cape, a hovering book and four orbiting crystals. The
 * constructor bakes every part once from one 128x128 mesh with zero poses, so all placement comes
 * from PoseStack transforms built each frame in renderAccessories. render calls renderAccessories
 * twice with the same entity and partialTick, once translucent with the scene light and once
 * emissive, so both passes produce identical geometry. Attachment follows the parent model's head
 * and body, and animation is driven by sine waves of entity age plus the casting, phase and
 * cutscene flags.
 */
package com.example.client;

import com.example.entity.OmegaBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

class OmegaBossAccessoriesFeatureRenderer extends RenderLayer<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> {
    /**
     * Both textures are sampled with the same texOffs values, so the glow texture has to keep the
     * base texture's 128x128 UV layout for the parts to line up.
     */
    private static final ResourceLocation ACCESSORIES_TEXTURE = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/riftwalker_boss.png");
    private static final ResourceLocation ACCESSORIES_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/riftwalker_boss_glow.png");

    /**
     * Each part is baked with PartPose.ZERO and never moved directly; its position comes only from
     * the PoseStack at draw time, so one part can be drawn several times per pass, as skirtSide
     * and the arm parts are.
     */
    private final ModelPart voidFace;
    private final ModelPart hoodShell;
    private final ModelPart haloOrb;
    private final ModelPart haloArcSeg;
    private final ModelPart torsoRobe;
    private final ModelPart chestCore;
    private final ModelPart armUpper;
    private final ModelPart sleeveBell;
    private final ModelPart handOrb;
    private final ModelPart skirtCore;
    private final ModelPart skirtFrontL;
    private final ModelPart skirtFrontR;
    private final ModelPart skirtSide;
    private final ModelPart skirtTabard;
    private final ModelPart capeUpper;
    private final ModelPart capeMid;
    private final ModelPart capeLower;
    private final ModelPart orbitCrystal;
    private final ModelPart bookSpine;
    private final ModelPart bookCoverLeft;
    private final ModelPart bookCoverRight;
    private final ModelPart bookPagesLeft;
    private final ModelPart bookPagesRight;
    private final ModelPart bookGem;

    public OmegaBossAccessoriesFeatureRenderer(RenderLayerParent<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> context) {
        super(context);
        MeshDefinition meshData = new MeshDefinition();
        PartDefinition root = meshData.getRoot();

        // Box sizes and offsets are in model pixels, where 16 make one block; the PoseStack
        // translations below are in blocks, so 0.34 there is about 5.4 pixels.
        root.addOrReplaceChild("void_face", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -7.5F, -3.5F, 7.0F, 7.0F, 7.0F), PartPose.ZERO);

        // The six hood boxes enclose the 7-pixel void_face cube on top, both sides and the back,
        // with a collar ring below it, and leave the front open.
        root.addOrReplaceChild("hood_shell", CubeListBuilder.create()
                .texOffs(28, 0).addBox(-5.0F, -9.5F, -5.0F, 10.0F, 2.0F, 10.0F)
                .texOffs(68, 0).addBox(3.5F, -7.5F, -5.0F, 2.0F, 8.0F, 10.0F)
                .texOffs(102, 57).addBox(-5.5F, -7.5F, -5.0F, 2.0F, 8.0F, 10.0F)
                .texOffs(92, 0).addBox(-5.0F, -9.5F, 4.0F, 10.0F, 10.0F, 2.0F)
                .texOffs(74, 80).addBox(-3.5F, -8.5F, 5.5F, 7.0F, 5.0F, 3.0F)
                .texOffs(0, 15).addBox(-4.5F, -0.5F, -4.5F, 9.0F, 2.0F, 9.0F), PartPose.ZERO);

        root.addOrReplaceChild("halo_orb", CubeListBuilder.create().texOffs(88, 31).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("halo_arc_seg", CubeListBuilder.create().texOffs(96, 31).addBox(-1.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F), PartPose.ZERO);

        root.addOrReplaceChild("torso_robe", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)
                .texOffs(36, 18).addBox(-6.0F, -0.5F, -3.5F, 12.0F, 3.0F, 7.0F)
                .texOffs(74, 19).addBox(4.5F, -0.5F, -3.5F, 3.0F, 4.0F, 7.0F) // Paudron Kanan
                .texOffs(74, 19).addBox(-7.5F, -0.5F, -3.5F, 3.0F, 4.0F, 7.0F) // Paudron Kiri (UV sama dengan kanan)
                .texOffs(94, 19).addBox(3.5F, -2.8F, -1.5F, 2.0F, 3.0F, 5.0F)
                .texOffs(94, 19).addBox(-5.5F, -2.8F, -1.5F, 2.0F, 3.0F, 5.0F)
                .texOffs(108, 19).addBox(-4.0F, -2.8F, 2.5F, 8.0F, 3.0F, 1.0F)
                .texOffs(24, 29).addBox(1.5F, 1.8F, -2.6F, 3.0F, 10.0F, 1.0F) // Gold trim kanan
                .texOffs(64, 80).addBox(-4.5F, 1.8F, -2.6F, 3.0F, 10.0F, 1.0F) // Gold trim kiri
                .texOffs(32, 29).addBox(-4.5F, 9.8F, -3.0F, 9.0F, 2.0F, 6.0F), PartPose.ZERO); // Golden belt buckle

        root.addOrReplaceChild("chest_core", CubeListBuilder.create().texOffs(62, 29).addBox(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 2.0F), PartPose.ZERO);

        root.addOrReplaceChild("arm_upper", CubeListBuilder.create().texOffs(0, 44).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.ZERO);
        root.addOrReplaceChild("sleeve_bell", CubeListBuilder.create()
                .texOffs(16, 44).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 7.0F, 5.0F)
                .texOffs(36, 44).addBox(-1.5F, 5.5F, -1.5F, 3.0F, 2.0F, 3.0F), PartPose.ZERO);
        root.addOrReplaceChild("hand_orb", CubeListBuilder.create().texOffs(104, 31).addBox(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.ZERO);

        root.addOrReplaceChild("skirt_core", CubeListBuilder.create().texOffs(0, 57).addBox(-3.5F, 0.0F, -2.0F, 7.0F, 11.0F, 4.0F), PartPose.ZERO);
        root.addOrReplaceChild("skirt_front_l", CubeListBuilder.create().texOffs(22, 57).addBox(-2.0F, 0.0F, -0.5F, 4.0F, 13.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("skirt_front_r", CubeListBuilder.create().texOffs(90, 57).addBox(-2.0F, 0.0F, -0.5F, 4.0F, 13.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("skirt_side", CubeListBuilder.create().texOffs(32, 57).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 13.0F, 6.0F), PartPose.ZERO);
        root.addOrReplaceChild("skirt_tabard", CubeListBuilder.create().texOffs(46, 57).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 10.0F, 1.0F), PartPose.ZERO);

        root.addOrReplaceChild("cape_upper", CubeListBuilder.create().texOffs(56, 44).addBox(-5.0F, 0.0F, -0.5F, 10.0F, 9.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("cape_mid", CubeListBuilder.create().texOffs(56, 55).addBox(-6.0F, 0.0F, -0.5F, 12.0F, 8.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("cape_lower", CubeListBuilder.create().texOffs(56, 65).addBox(-7.0F, 0.0F, -0.5F, 14.0F, 7.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("orbit_crystal", CubeListBuilder.create().texOffs(88, 37).addBox(-1.0F, -1.5F, -1.0F, 2.0F, 3.0F, 2.0F), PartPose.ZERO);

        root.addOrReplaceChild("book_spine", CubeListBuilder.create().texOffs(0, 80).addBox(-0.5F, -4.0F, -1.0F, 1.0F, 8.0F, 2.0F), PartPose.ZERO);
        root.addOrReplaceChild("book_cover_left", CubeListBuilder.create().texOffs(8, 80).addBox(0.0F, -4.0F, -0.8F, 6.0F, 8.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("book_cover_right", CubeListBuilder.create().texOffs(24, 80).addBox(-6.0F, -4.0F, -0.8F, 6.0F, 8.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("book_pages_left", CubeListBuilder.create().texOffs(40, 80).addBox(0.2F, -3.5F, -0.6F, 5.0F, 7.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("book_pages_right", CubeListBuilder.create().texOffs(40, 80).addBox(-5.2F, -3.5F, -0.6F, 5.0F, 7.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("book_gem", CubeListBuilder.create().texOffs(54, 80).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.ZERO);

        // The 128x128 size must match the texOffs used above, and every getChild name must equal a
        // name added to root, or construction fails here.
        ModelPart rootPart = LayerDefinition.create(meshData, 128, 128).bakeRoot();
        this.voidFace = rootPart.getChild("void_face");
        this.hoodShell = rootPart.getChild("hood_shell");
        this.haloOrb = rootPart.getChild("halo_orb");
        this.haloArcSeg = rootPart.getChild("halo_arc_seg");
        this.torsoRobe = rootPart.getChild("torso_robe");
        this.chestCore = rootPart.getChild("chest_core");
        this.armUpper = rootPart.getChild("arm_upper");
        this.sleeveBell = rootPart.getChild("sleeve_bell");
        this.handOrb = rootPart.getChild("hand_orb");
        this.skirtCore = rootPart.getChild("skirt_core");
        this.skirtFrontL = rootPart.getChild("skirt_front_l");
        this.skirtFrontR = rootPart.getChild("skirt_front_r");
        this.skirtSide = rootPart.getChild("skirt_side");
        this.skirtTabard = rootPart.getChild("skirt_tabard");
        this.capeUpper = rootPart.getChild("cape_upper");
        this.capeMid = rootPart.getChild("cape_mid");
        this.capeLower = rootPart.getChild("cape_lower");
        this.orbitCrystal = rootPart.getChild("orbit_crystal");
        this.bookSpine = rootPart.getChild("book_spine");
        this.bookCoverLeft = rootPart.getChild("book_cover_left");
        this.bookCoverRight = rootPart.getChild("book_cover_right");
        this.bookPagesLeft = rootPart.getChild("book_pages_left");
        this.bookPagesRight = rootPart.getChild("book_pages_right");
        this.bookGem = rootPart.getChild("book_gem");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, OmegaBossEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // An invisible boss gets neither pass, so no glow shows through invisibility.
        if (entity.isInvisible()) return;

        // The translucent pass uses the scene's packedLight; the second call redraws the same
        // geometry into the eyes buffer. Because both calls read the same tickCount and
        // partialTick, every animated value matches between the passes.
        VertexConsumer baseConsumer = buffer.getBuffer(RenderType.entityTranslucent(ACCESSORIES_TEXTURE));
        renderAccessories(poseStack, baseConsumer, packedLight, OverlayTexture.NO_OVERLAY, entity, partialTick);

        // Emissive pass at full brightness
        VertexConsumer glowConsumer = buffer.getBuffer(RenderType.eyes(ACCESSORIES_GLOW_TEXTURE));
        renderAccessories(poseStack, glowConsumer, 15728880, OverlayTexture.NO_OVERLAY, entity, partialTick);
    }

    private void renderAccessories(PoseStack poseStack, VertexConsumer vertices, int light, int overlay, OmegaBossEntity entity, float partialTick) {
        // Interpolated age drives every animation below; tickCount 100 with partialTick 0.5 gives
        // 100.5, so motion stays smooth between ticks.
        float fullTime = entity.tickCount + partialTick;
        boolean isCasting = entity.isSpellCasting();
        // Either cutscene flag raises the arms as casting does, but the halo, core, cape and book
        // check isCasting alone.
        boolean inSpawnOrDeath = entity.isCutsceneActive() || entity.isDeathCutsceneActive();

        poseStack.pushPose();
        // The shared head part is saved, overwritten with clamped angles and put back at the end
        // of the head section. That way translateAndRotate below uses the limited pose, while
        // later users of the parent model still see the real one.
        float originalHeadYaw = this.getParentModel().head.yRot;
        float originalHeadPitch = this.getParentModel().head.xRot;

        // Yaw is limited to ±0.78 rad and pitch to ±0.6 rad, so a head yaw of 1.2 places the hood
        // and halo as if it were 0.78 while the base head turns further.
        float clampedYaw = Mth.clamp(originalHeadYaw, -0.78F, 0.78F);
        float clampedPitch = Mth.clamp(originalHeadPitch, -0.6F, 0.6F);
        this.getParentModel().head.yRot = clampedYaw;
        this.getParentModel().head.xRot = clampedPitch;

        this.getParentModel().head.translateAndRotate(poseStack);

        voidFace.render(poseStack, vertices, light, overlay);
        hoodShell.render(poseStack, vertices, light, overlay);

        // Holy Halo: ring of nine orbs joined by arc segments, with a subtle wobble.
        float haloR = (isCasting || entity.isPhase2() || entity.isPhase3()) ? 0.68F : 0.62F;
        // Nine orbs sit at -84° to +84° in 21° steps. With sin for x and a subtracted cos for y, i
        // = 4 lands straight above the head at y = -0.36 - 0.62 = -0.98, and i = 0 lands at about
        // x -0.62, y -0.42, giving an arch over the head.
        for (int i = 0; i < 9; i++) {
            double ang = Math.toRadians(-84 + i * 21.0);
            // Each orb's radius wobbles by ±0.028 with a 0.55 rad phase lag per index, so the
            // ripple travels along the arch.
            float radialWave = (float) Math.sin(fullTime * 0.14F - i * 0.55F) * 0.028F;
            double ox = Math.sin(ang) * (haloR + radialWave);
            double oy = -0.36 - Math.cos(ang) * (haloR + radialWave);
            // The centre orb is 1.25; the rest shrink by 0.08 per step from 0.96, so i = 3 or 5 is
            // 0.88 and the ends are 0.64. All of them are multiplied by 1.12 while casting.
            float orbScale = (i == 4 ? 1.25F : 0.96F - Math.abs(i - 4) * 0.08F) * (isCasting ? 1.12F : 1.0F);

            poseStack.pushPose();
            // A z of 0.14 places the ring slightly behind the head's centre, on the same side as
            // the hood's back boxes.
            poseStack.translate(ox, oy, 0.14);
            poseStack.mulPose(Axis.ZP.rotationDegrees(45));
            poseStack.mulPose(Axis.YP.rotationDegrees(fullTime * 3.0F + i * 25.0F));
            poseStack.scale(orbScale, orbScale, orbScale);
            haloOrb.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Eight segments fill the gaps between the nine orbs, each at the half-step angle and
            // with half the orb ripple, so it stays between its neighbours.
            if (i < 8) {
                double midAng = Math.toRadians(-84 + (i + 0.5) * 21.0);
                double mx = Math.sin(midAng) * (haloR + radialWave * 0.5F);
                double my = -0.36 - Math.cos(midAng) * (haloR + radialWave * 0.5F);

                poseStack.pushPose();
                poseStack.translate(mx, my, 0.14);
                // Rolling by the angle itself keeps the segment's long x axis tangent to the arch;
                // at midAng 0 it lies flat at the top.
                poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.toDegrees(midAng)));
                // The 2x1x1 box becomes about 1.44 by 0.36 by 0.36 pixels.
                poseStack.scale(0.72F, 0.36F, 0.36F);
                haloArcSeg.render(poseStack, vertices, light, overlay);
                poseStack.popPose();
            }
        }
        // The head must be restored before this pop; skipping it would leave the clamped angles on
        // the parent model's head.
        this.getParentModel().head.yRot = originalHeadYaw; this.getParentModel().head.xRot = originalHeadPitch;
        poseStack.popPose();

        // Torso robe and pulsing chest core.
        poseStack.pushPose();
        // This body push stays open through the torso, arms, skirt, cape and book, and is closed
        // by the last pop after the book, so all of those follow the body's transform.
        this.getParentModel().body.translateAndRotate(poseStack);
        torsoRobe.render(poseStack, vertices, light, overlay);
        // Casting pulses faster and deeper: scale 0.86 to 1.14 at 0.25 rad per tick, against 0.93
        // to 1.07 at 0.12 when idle.
        float corePulse = 1.0F + (float) Math.sin(fullTime * (isCasting ? 0.25F : 0.12F)) * (isCasting ? 0.14F : 0.07F);
        poseStack.pushPose();
        // The core sits 4.8 pixels down and just in front of the robe's front face, then turns 45°
        // so the square shows as a diamond.
        poseStack.translate(0.0, 0.30, -0.145);
        poseStack.mulPose(Axis.ZP.rotationDegrees(45));
        poseStack.scale(corePulse, corePulse, corePulse);
        chestCore.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        // Arms: gentle idle float; raised while casting or during cutscenes.
        float armFloatTime = fullTime * 0.08F;
        // armDrift is applied with each side's sign, so one shoulder rises by up to 0.02 blocks
        // while the other sinks.
        float armDrift = (float) Math.sin(armFloatTime) * 0.02F;
        boolean raisedCast = isCasting || inSpawnOrDeath;

        // side is -1 then 1. Negating it in shZ mirrors the outward roll, and adding it to the
        // phase of the raised shX keeps the two arms out of step.
        for (int side = -1; side <= 1; side += 2) {
            // Raised arms roll 48 ±6° outward, idle arms 18 ±3°.
            float shZ = raisedCast
                    ? (-side * (48.0F + (float) Math.sin(fullTime * 0.25F) * 6.0F))
                    : (-side * (18.0F + (float) Math.sin(armFloatTime) * 3.0F));
            // Raised pitch swings -46 ±8°; idle pitch follows the cosine of the same slow time,
            // -14 ±5°.
            float shX = raisedCast
                    ? (-46.0F + (float) Math.sin(fullTime * 0.35F + side) * 8.0F)
                    : (-14.0F + (float) Math.cos(armFloatTime) * 5.0F);
            float elbX = raisedCast ? -26.0F : -22.0F;

            poseStack.pushPose();
            // The shoulders sit 0.42 blocks, about 6.7 pixels, either side of the body centre.
            poseStack.translate(side * 0.42, 0.12 + side * armDrift, 0.0);
            poseStack.mulPose(Axis.ZP.rotationDegrees(shZ));
            poseStack.mulPose(Axis.XP.rotationDegrees(shX));
            armUpper.render(poseStack, vertices, light, overlay);
            // There is no push between the arm and the sleeve, so the elbow offset and bend stack
            // on the shoulder rotation and the sleeve hangs from the arm's end. These transforms
            // last until the pop that closes this side.
            poseStack.translate(0.0, 0.34, 0.0);
            poseStack.mulPose(Axis.XP.rotationDegrees(elbX));
            sleeveBell.render(poseStack, vertices, light, overlay);

            // When idle only the side 1 orb shows; raised arms show both.
            if (raisedCast || side == 1) {
                // Raised orbs scale from 0.96 to 1.28, the idle one from 0.50 to 0.62.
                float orbPulse = (raisedCast ? 1.12F : 0.56F) + (float) Math.sin(fullTime * 0.32F + side) * (raisedCast ? 0.16F : 0.06F);
                poseStack.pushPose();
                // 0.56 blocks is about 9 pixels past the elbow, just beyond the sleeve's lowest
                // box edge at 7.5 pixels.
                poseStack.translate(0.0, 0.56, 0.0);
                // Multiplying by side spins the two orbs in opposite directions.
                poseStack.mulPose(Axis.YP.rotationDegrees(fullTime * 8.0F * side));
                poseStack.mulPose(Axis.XP.rotationDegrees(fullTime * 6.0F));
                poseStack.scale(orbPulse, orbPulse, orbPulse);
                handOrb.render(poseStack, vertices, light, overlay);
                poseStack.popPose();
            }
            poseStack.popPose();
        }

        // One sway angle of ±2.5° drives all the skirt panels: in full on the front panels, halved
        // and mirrored on the sides, and 1.2 times on the tabard, so they move together.
        float robeSway = (float) Math.sin(fullTime * 0.09F) * 2.5F;
        poseStack.pushPose();
        // 0.70 blocks is 11.2 pixels, near the foot of the 12-pixel torso box, so the skirt hangs
        // from the waist.
        poseStack.translate(0.0, 0.70, 0.0);
        skirtCore.render(poseStack, vertices, light, overlay);

        poseStack.pushPose();
        poseStack.translate(0.165, 0.0, -0.155);
        // Each front panel tilts forward 9° before swaying, then the Z roll splays the pair
        // outward with opposite signs.
        poseStack.mulPose(Axis.XP.rotationDegrees(-9.0F + robeSway));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-8.0F));
        skirtFrontL.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(-0.165, 0.0, -0.155);
        poseStack.mulPose(Axis.XP.rotationDegrees(-9.0F + robeSway));
        poseStack.mulPose(Axis.ZP.rotationDegrees(8.0F));
        skirtFrontR.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        // The one side part is drawn twice, mirrored by the sign of the translation and of the
        // roll.
        poseStack.translate(0.255, 0.0, 0.0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(-13.0F - robeSway * 0.5F));
        skirtSide.render(poseStack, vertices, light, overlay);
        poseStack.popPose();
        poseStack.pushPose();
        poseStack.translate(-0.255, 0.0, 0.0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(13.0F + robeSway * 0.5F));
        skirtSide.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.0, 0.0, -0.135);
        poseStack.mulPose(Axis.XP.rotationDegrees(-6.0F + robeSway * 1.2F));
        skirtTabard.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.popPose();

        // Cape panels
        float capeWave = fullTime * (isCasting ? 0.16F : 0.1F);
        poseStack.pushPose();
        // 0.21 blocks puts the cape about 3.4 pixels behind the body centre, just past the torso
        // box's back at 2 pixels.
        poseStack.translate(0.0, 0.04, 0.21);
        poseStack.mulPose(Axis.XP.rotationDegrees(18.0F + (isCasting ? 8.0F : 0.0F) + (float) Math.sin(capeWave) * 5.0F));
        capeUpper.render(poseStack, vertices, light, overlay);

        // The panels are chained without pushes: each translate and rotation adds to the one
        // before. The mid panel hangs from the upper one's lower edge (0.52 blocks ≈ 8.3 of its 9
        // pixels) and the lower panel hangs from the mid (0.46 ≈ 7.4 of 8), like hinged cloth.
        poseStack.translate(0.0, 0.52, 0.0);
        // The -0.8 and -1.6 phase lags and the 5°, 7° and 9° amplitudes start the wave at the top
        // and make it grow toward the hem.
        poseStack.mulPose(Axis.XP.rotationDegrees(12.0F + (float) Math.sin(capeWave - 0.8F) * 7.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(capeWave * 0.6F) * 3.0F));
        capeMid.render(poseStack, vertices, light, overlay);

        poseStack.translate(0.0, 0.46, 0.0);
        poseStack.mulPose(Axis.XP.rotationDegrees(10.0F + (float) Math.sin(capeWave - 1.6F) * 9.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(capeWave * 0.6F - 0.8F) * 4.0F));
        capeLower.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        float bookTime = fullTime;

        // Casting holds the book higher and further forward and opens the covers to a fixed 74°.
        // Idle keeps it lower and nearer, with the covers breathing.
        if (isCasting) {
            // ── Spell Cast: book hovers, sways and pulses ──────────────────
            float castBob = (float) Math.sin(bookTime * 0.20F) * 0.06F;
            float castSway = (float) Math.cos(bookTime * 0.10F) * 0.04F;

            poseStack.translate(0.82 + castSway, 0.08 + castBob, -0.66);
            poseStack.mulPose(Axis.XP.rotationDegrees(28.0F + (float) Math.sin(bookTime * 0.18F) * 5.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(-32.0F + (float) Math.cos(bookTime * 0.12F) * 4.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-10.0F));
            // The pulse scales the whole book, gem included, between 0.88 and 1.00.
            float pulse = 0.94F + (float) Math.sin(bookTime * 0.40F) * 0.06F;
            poseStack.scale(pulse, pulse, pulse);

            bookSpine.render(poseStack, vertices, light, overlay);

            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-74.0F));
            bookCoverLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(74.0F));
            bookCoverRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Each page angle adds two waves, up to ±24° in all, so the left pages move between
            // -70° and -22° and never pass the cover at -74°. The swapped sin and cos and the
            // different rates keep the two sides out of sync.
            float pageFlutterL = (float) Math.sin(bookTime * 1.85F) * 18.0F + (float) Math.cos(bookTime * 2.9F) * 6.0F;
            float pageFlutterR = (float) Math.cos(bookTime * 1.65F) * 18.0F + (float) Math.sin(bookTime * 2.7F) * 6.0F;
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-46.0F + pageFlutterL));
            bookPagesLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(46.0F + pageFlutterR));
            bookPagesRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Gem spins faster during cast
            poseStack.pushPose();
            // The gem bobs 0.24 ±0.05 blocks above the spine centre, offset toward -z, and spins
            // on two axes at 14° and 9° per tick.
            poseStack.translate(0.0, -0.24 + Math.sin(bookTime * 0.35F) * 0.05, -0.06);
            poseStack.mulPose(Axis.YP.rotationDegrees(bookTime * 14.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(bookTime * 9.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(35.0F));
            poseStack.scale(0.85F, 0.85F, 0.85F);
            bookGem.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

        } else {
            // ── Idle: gentle float with slowly breathing covers ─────────────
            float idleBob = (float) Math.sin(bookTime * 0.09F) * 0.055F;
            float idleSway = (float) Math.sin(bookTime * 0.045F) * 0.035F;
            // Idle sits lower and less far forward than casting and is scaled to 0.85.
            poseStack.translate(0.88 + idleSway, 0.24 + idleBob, -0.48);
            poseStack.mulPose(Axis.XP.rotationDegrees(26.0F + (float) Math.sin(bookTime * 0.06F) * 3.5F));
            poseStack.mulPose(Axis.YP.rotationDegrees(-28.0F + (float) Math.cos(bookTime * 0.05F) * 3.0F));
            // The roll reuses the yaw's cosine, so yaw and roll drift together by the same ±3°.
            poseStack.mulPose(Axis.ZP.rotationDegrees(-8.0F + (float) Math.cos(bookTime * 0.05F) * 3.0F));
            poseStack.scale(0.85F, 0.85F, 0.85F);

            bookSpine.render(poseStack, vertices, light, overlay);

            // The covers open between 38° and 50°. The pages open to 0.58 of that, so 50° gives
            // 29° and they stay inside the covers.
            float breatheOpen = 44.0F + (float) Math.sin(bookTime * 0.08F) * 6.0F;
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-breatheOpen));
            bookCoverLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(breatheOpen));
            bookCoverRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-breatheOpen * 0.58F));
            bookPagesLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(breatheOpen * 0.58F));
            bookPagesRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Gem slowly rotates in idle
            poseStack.pushPose();
            // The idle gem bobs less (±0.025) and turns about Y alone, at 4.5° per tick.
            poseStack.translate(0.0, -0.22 + Math.sin(bookTime * 0.12F) * 0.025, -0.06);
            poseStack.mulPose(Axis.YP.rotationDegrees(bookTime * 4.5F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(30.0F));
            poseStack.scale(0.75F, 0.75F, 0.75F);
            bookGem.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
        }

        // This closes the book's push. The next pop ends the body section, so the crystals below
        // use the layer's incoming pose rather than the body's.
        poseStack.popPose();

        poseStack.popPose();

        // Orbiting crystals
        for (int i = 0; i < 4; i++) {
            double orbSpeed = isCasting ? 0.085 : 0.045;
            double orbAngle = fullTime * orbSpeed + (i * Math.PI * 0.5);
            // The orbit radius breathes between 1.18 and 1.46 blocks, offset per crystal by i.
            double orbDist = 1.32 + Math.sin(fullTime * 0.07 + i) * 0.14;
            // Height swings 0.15 ±0.28, from -0.13 to 0.43, with i * 1.57 spreading the crystals
            // over the wave.
            double orbY = Math.sin(fullTime * 0.10 + i * 1.57) * 0.28 + 0.15;

            poseStack.pushPose();
            poseStack.translate(Math.cos(orbAngle) * orbDist, orbY, Math.sin(orbAngle) * orbDist);
            poseStack.mulPose(Axis.YP.rotationDegrees((float) (fullTime * 5.5 + i * 90)));
            poseStack.mulPose(Axis.ZP.rotationDegrees(18.0F));
            // The scale runs from 0.74 to 1.02, shifted in phase per crystal.
            float crystalPulse = 0.88F + (float) Math.sin(fullTime * 0.22F + i) * 0.14F;
            poseStack.scale(crystalPulse, crystalPulse, crystalPulse);
            orbitCrystal.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
        }
    }
}
