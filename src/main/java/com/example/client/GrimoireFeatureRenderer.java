package com.example.client;

import com.example.ExampleMod;
import com.example.item.GrimoireItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Player render layer for the Grimoire floating beside the arm holding it, plus the
 * crown halo, the mini Riftwalker pet and the aegis shields.
 *
 * Pose rules (in ticks since the last cast):
 *   - closed  (no cast): book floats beside the holding arm, covers nearly shut,
 *                        gem slowly spinning in the centre gap.
 *   - opening (0 → 4):   book moves inward and forward, covers and pages open,
 *                        gem spins faster and rises.
 *   - open    (4 → 24):  covers wide, pages flutter, gem spins fast.
 *   - closing (24 → 30): reverse animation.
 */
public class GrimoireFeatureRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit.png");
    private static final ResourceLocation GLOW    =
        ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit_glow.png");

    // Texture atlas: 128 × 128, book region starts at v = 48.
    // Book parts' rotation pivots are at LOCAL (0, 0, 0), the centre of the spine,
    // so covers and pages swing open around it.
    private final ModelPart spine;
    private final ModelPart coverLeft;
    private final ModelPart coverRight;
    private final ModelPart pagesLeft;
    private final ModelPart pagesRight;
    private final ModelPart gem;
    private final ModelPart shieldPlate;
    private final ModelPart haloSeg;
    private final ModelPart crownSpike;
    private final ModelPart miniHead;
    private final ModelPart miniBody;
    private final ModelPart miniCloak;

    /**
     * Each rendered player's tickCount at its last particle spawn, by entity id, so every player
     * spawns particles once per tick.
     */
    private final Map<Integer, Integer> lastParticleAge = new HashMap<>();

    public GrimoireFeatureRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> context) {
        super(context);

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Spine — centred on pivot, tall vertical strip at origin.
        root.addOrReplaceChild("spine",      CubeListBuilder.create().texOffs(0,48).addBox(-0.5f,-3.75f,-0.9f,1f,7.5f,1.8f), PartPose.ZERO);
        // Covers — pivot at spine centre; rotate on Y axis to open outward.
        root.addOrReplaceChild("cover_left", CubeListBuilder.create().texOffs(8,48).addBox( 0.0f,-3.75f,-0.8f,5.5f,7.5f,0.5f), PartPose.ZERO);
        root.addOrReplaceChild("cover_right",CubeListBuilder.create().texOffs(24,48).addBox(-5.5f,-3.75f,-0.8f,5.5f,7.5f,0.5f), PartPose.ZERO);
        // Pages — slightly smaller so they peek inside the covers when closed.
        root.addOrReplaceChild("pages_left", CubeListBuilder.create().texOffs(40,48).addBox( 0.2f,-3.4f,-0.6f,4.8f,6.8f,1.2f), PartPose.ZERO);
        root.addOrReplaceChild("pages_right",CubeListBuilder.create().texOffs(40,48).addBox(-5.0f,-3.4f,-0.6f,4.8f,6.8f,1.2f), PartPose.ZERO);
        root.addOrReplaceChild("gem",        CubeListBuilder.create().texOffs(54,48).addBox(-1f,-1f,-1f,2f,2f,2f), PartPose.ZERO);

        root.addOrReplaceChild("shield_plate", CubeListBuilder.create().texOffs(8,48).addBox(-3.5f,-5f,-0.4f,7f,10f,0.8f), PartPose.ZERO);
        root.addOrReplaceChild("halo_seg",     CubeListBuilder.create().texOffs(54,48).addBox(-2f,-0.5f,-0.5f,4f,1f,1f), PartPose.ZERO);
        root.addOrReplaceChild("crown_spike",  CubeListBuilder.create().texOffs(54,48).addBox(-0.7f,-2.5f,-0.7f,1.4f,3f,1.4f), PartPose.ZERO);
        root.addOrReplaceChild("mini_head",    CubeListBuilder.create().texOffs(0,0).addBox(-2f,-4f,-2f,4f,4f,4f), PartPose.ZERO);
        root.addOrReplaceChild("mini_body",    CubeListBuilder.create().texOffs(16,16).addBox(-1.8f,0f,-1.2f,3.6f,5f,2.4f), PartPose.ZERO);
        root.addOrReplaceChild("mini_cloak",   CubeListBuilder.create().texOffs(0,32).addBox(-2.2f,0.5f,1f,4.4f,6f,0.8f), PartPose.ZERO);

        ModelPart part = LayerDefinition.create(mesh, 128, 128).bakeRoot();
        spine        = part.getChild("spine");
        coverLeft    = part.getChild("cover_left");
        coverRight   = part.getChild("cover_right");
        pagesLeft    = part.getChild("pages_left");
        pagesRight   = part.getChild("pages_right");
        gem          = part.getChild("gem");
        shieldPlate  = part.getChild("shield_plate");
        haloSeg      = part.getChild("halo_seg");
        crownSpike   = part.getChild("crown_spike");
        miniHead     = part.getChild("mini_head");
        miniBody     = part.getChild("mini_body");
        miniCloak    = part.getChild("mini_cloak");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible players get no crown, pet, shields or book, not just no book.
        if (player.isInvisible()) return;

        // Interpolated per-player time that drives every idle wave. The cast timing below uses
        // level game time instead.
        float time = player.tickCount + partialTick;

        if (player.getItemBySlot(EquipmentSlot.HEAD).is(ExampleMod.CROWN_OF_THE_RIFTWALKER.get())) {
            renderHaloCrown(poseStack, buffer, packedLight, time);
        }
        if (hasMiniCharm(player)) {
            renderMiniRiftwalkerPet(poseStack, buffer, packedLight, player, time);
        }

        // Find the Grimoire and its arm in the two hands.
        ItemStack stack = ItemStack.EMPTY;
        // When the Grimoire is in the main hand, the holding arm stays the main arm.
        HumanoidArm holdingArm = player.getMainArm();
        if (player.getMainHandItem().is(ExampleMod.GRIMOIRE.get())) {
            stack   = player.getMainHandItem();
            holdingArm = player.getMainArm();
        } else if (player.getOffhandItem().is(ExampleMod.GRIMOIRE.get())) {
            stack   = player.getOffhandItem();
            // An offhand Grimoire sits on the arm opposite the main arm.
            holdingArm = player.getMainArm() == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        }
        // Crown and pet are already drawn at this point. Only shields and book need the Grimoire.
        if (stack.isEmpty()) return;
        // Shields show while game time is before the stored aegis end tick.
        if (player.level().getGameTime() < GrimoireItem.getAegisUntil(stack)) {
            renderAegisShields(poseStack, buffer, time);
        }

        // Ticks elapsed since the last cast.
        float age = (player.level().getGameTime() - GrimoireItem.getCastTime(stack)) + partialTick;

        // A cast at game time 1000, viewed at 1002 with partialTick 0.5, gives age 2.5. That is t
        // 0.625, so open is 1 - 0.375² ≈ 0.86.
        float open = openAmount(age);
        // Every side-dependent offset and angle below is multiplied by this sign, so both arms
        // mirror one pose.
        float side  = holdingArm == HumanoidArm.RIGHT ? -1f : 1f;   // -1 = right-body side, +1 = left

        // Body transform first, so the book follows body sway and crouching. Balanced by the pop
        // after both passes.
        poseStack.pushPose();
        getParentModel().body.translateAndRotate(poseStack);

        float bob  = (float) Math.sin(time * 0.09f) * 0.055f;
        float swayX= (float) Math.cos(time * 0.045f) * 0.035f;
        float swayZ= (float) Math.sin(time * 0.06f) * 0.03f;

        // Book centre moves from beside the holding arm (closed) inward and
        // forward in front of the body (open).
        float bx = lerp(side * 0.64f + swayX, side * 0.32f, open);
        // In this model space negative Y is upward. Only the closed pose takes the bob; the open
        // pose has its own faster wave.
        float by = lerp(0.30f + bob,          0.02f + (float) Math.sin(time * 0.25f) * 0.035f, open);
        float bz = lerp(-0.12f + swayZ,       -0.68f, open);

        poseStack.translate(bx, by, bz);
        // Pitch: tilts further while open and follows the player's head pitch.
        float pitchTrack = Math.max(-25f, Math.min(25f, headPitch * 0.35f)) * open;
        poseStack.mulPose(Axis.XP.rotationDegrees(lerp(18f, 32f + pitchTrack, open)
            + (float) Math.sin(time * 0.07f) * 3.5f));
        // Yaw: angled inward, with idle sway while closed.
        poseStack.mulPose(Axis.YP.rotationDegrees(-side * lerp(22f, 38f, open)
            + (float) Math.cos(time * 0.05f) * 4f * (1f - open)));
        // Roll: slight tilt.
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * lerp(7f, -14f, open)
            + (float) Math.sin(time * 0.06f) * 3.5f));

        // Scale: small when closed, larger when open.
        float s = 0.64f * (1f + open * (0.08f + (float) Math.sin(time * 0.45f) * 0.045f));
        poseStack.scale(s, s, s);

        // Lit book pass.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        // Lit pass at the world light, drawn with the same pose as the glow pass so the two
        // overlap exactly.
        renderBook(poseStack, consumer, packedLight, time, open);

        // Glow pass always full-bright
        VertexConsumer glowConsumer = buffer.getBuffer(RenderType.eyes(GLOW));
        // 0xF000F0 packs maximum block and sky light, so the glow texture ignores surrounding
        // darkness.
        renderBook(poseStack, glowConsumer, 0xF000F0, time, open);

        // Particles are placed from world coordinates, so they need no pose stack.
        poseStack.popPose();

        // Ambient particles once per player-tick (client only).
        if (!Integer.valueOf(player.tickCount).equals(lastParticleAge.get(player.getId())) && player.level().isClientSide()) {
            lastParticleAge.put(player.getId(), player.tickCount);
            spawnBookAmbientParticles(player, holdingArm, open);
        }
    }

    private boolean hasMiniCharm(AbstractClientPlayer player) {
        if (player.getOffhandItem().is(ExampleMod.MINI_RIFTWALKER_CHARM.get())
            || player.getMainHandItem().is(ExampleMod.MINI_RIFTWALKER_CHARM.get())) return true;
        // Slots 0–8 are the hotbar. A charm anywhere there counts, not only in a hand.
        for (int i = 0; i < 9; i++) {
            if (player.getInventory().getItem(i).is(ExampleMod.MINI_RIFTWALKER_CHARM.get())) return true;
        }
        return false;
    }

    /**
     * Three plates 120° apart orbit the body at radius 1.15, turning 4.2° per tick. They take no
     * light argument and are always full-bright on both passes.
     */
    private void renderAegisShields(PoseStack poseStack, MultiBufferSource buffer, float time) {
        poseStack.pushPose();
        getParentModel().body.translateAndRotate(poseStack);
        poseStack.translate(0f, 0.35f, 0f);
        for (int i=0;i<3;i++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(time * 4.2f + i * 120f));
            // The translate comes after the rotation, so -1.15 on Z is the orbit radius and the
            // plate faces the body.
            poseStack.translate(0f, (float)Math.sin(time * 0.14f + i * 2.1f) * 0.08f, -1.15f);
            poseStack.scale(0.85f, 0.85f, 0.85f);
            // Each pass fetches its buffer just before drawing: fetching another render type ends
            // the last one's batch.
            shieldPlate.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), 0xF000F0, OverlayTexture.NO_OVERLAY);
            shieldPlate.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Six spikes 60° apart plus eight halo segments 45° apart, all above the head.
     */
    private void renderHaloCrown(PoseStack poseStack, MultiBufferSource buffer, int light, float time) {
        poseStack.pushPose();
        getParentModel().head.translateAndRotate(poseStack);

        // Float directly above the head.
        poseStack.translate(0f, -0.66f + (float) Math.sin(time * 0.11f) * 0.035f, 0f);

        // Crown spikes — rendered twice: once with the translucent texture at the
        // given light, then once with the full-bright glow texture.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 2.2f));
        for (int i = 0; i < 6; i++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 60f));
            poseStack.translate(0f, 0f, -0.32f);
            poseStack.scale(0.45f, 0.45f, 0.45f);
            crownSpike.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
            crownSpike.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        poseStack.popPose();

        // Halo segments.
        poseStack.pushPose();
        poseStack.translate(0f, -0.10f, 0f);
        // The ring is tilted 14° before spinning, so it spins inside the tilted plane.
        poseStack.mulPose(Axis.XP.rotationDegrees(14f));
        poseStack.mulPose(Axis.YP.rotationDegrees(-time * 3.4f));
        for (int i = 0; i < 8; i++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 45f));
            poseStack.translate(0f, 0f, -0.52f);
            poseStack.scale(0.55f, 0.45f, 0.45f);
            // Halo segments are drawn only with the glow texture.
            haloSeg.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        poseStack.popPose();
        // Closes the head-transform push made at the start of this method.
        poseStack.popPose();
    }

    private void renderMiniRiftwalkerPet(PoseStack poseStack, MultiBufferSource buffer, int light,
                                         AbstractClientPlayer player, float time) {
        // Swing bounce when attacking/interacting
        boolean active = player.swinging;
        poseStack.pushPose();
        getParentModel().body.translateAndRotate(poseStack);
        // While swinging, the pet bobs faster (0.45 vs 0.13 rad per tick) and higher (0.10 vs
        // 0.06).
        float bob = (float) Math.sin(time * (active ? 0.45f : 0.13f)) * (active ? 0.10f : 0.06f);
        poseStack.translate(0.72f, -0.35f + bob, 0.22f);
        // Swinging spins the pet continuously at 18° per tick. Otherwise it sways ±18°.
        poseStack.mulPose(Axis.YP.rotationDegrees(active ? time * 18f : (float) Math.sin(time * 0.08f) * 18.0f));
        poseStack.scale(0.55f, 0.55f, 0.55f);
        miniHead.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        miniHead.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
        miniBody.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        miniBody.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
        // The cloak flap rotation is pushed separately so it doesn't carry over to the gem.
        poseStack.pushPose();
        poseStack.mulPose(Axis.XP.rotationDegrees(15f + (float) Math.sin(time * 0.2f) * 10f));
        miniCloak.render(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        poseStack.pushPose();
        poseStack.translate(0f, -0.38f, 0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 6f));
        poseStack.scale(0.45f, 0.45f, 0.45f);
        // The book's gem part is reused as a spinning glow-only gem above the pet's head.
        gem.render(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 0xF000F0, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        poseStack.popPose();
    }

    // ── Ambient world-space particles ─────────────────────────────────

    private void spawnBookAmbientParticles(AbstractClientPlayer player, HumanoidArm holdingArm,
                                           float open) {
        // Compute book centre in world space: player pos offset to the holding arm's side and forward.
        double sideWorld = holdingArm == HumanoidArm.RIGHT ? 1.0 : -1.0;
        // Uses body yaw rather than head yaw, matching the body-attached book. Forward is (-sin,
        // cos) of that yaw.
        double yawRad   = Math.toRadians(player.yBodyRot);
        double rightX   = -Math.cos(yawRad) * sideWorld;
        double rightZ   = -Math.sin(yawRad) * sideWorld;
        double fwdX     = -Math.sin(yawRad);
        double fwdZ     =  Math.cos(yawRad);
        // Match render translate coordinates: bx=±0.32 (open), body-relative Y=0.02 → world ~1.38
        double distRight= lerp(0.62f, 0.32f, open);
        double distFwd  = lerp(0.14f, 0.68f, open);
        double bx = player.getX() + rightX * distRight + fwdX * distFwd;
        double by = player.getY() + lerp(1.15f, 1.38f, open);
        double bz = player.getZ() + rightZ * distRight + fwdZ * distFwd;

        // Opening crosses 0.25 after about 0.54 ticks (1 - (1 - t)² = 0.25 at t ≈ 0.134). Closing
        // drops below it at age 28.5.
        if (open > 0.25f) {
            // Open: mana sparks drift outward + void runes + enchant sparkles
            for (int i = 0; i < 2; i++) {
                double ox = (player.getRandom().nextDouble() - 0.5) * 0.35;
                double oy = (player.getRandom().nextDouble() - 0.5) * 0.35;
                double oz = (player.getRandom().nextDouble() - 0.5) * 0.35;
                player.level().addParticle(ExampleMod.MANA_SPARK.get(),
                    bx + ox, by + oy, bz + oz,
                    ox * 0.15, 0.04, oz * 0.15);
            }
            // Rune + enchant every other tick (swirling glyphs + vanilla sparkle)
            if (player.tickCount % 2 == 0) {
                player.level().addParticle(ExampleMod.VOID_RUNE.get(),
                    bx, by + 0.15, bz, 0, 0.03, 0);
                player.level().addParticle(ParticleTypes.ENCHANT,
                    bx, by + 0.20, bz,
                    (player.getRandom().nextDouble() - 0.5) * 0.6, 0.30,
                    (player.getRandom().nextDouble() - 0.5) * 0.6);
            }
        } else {
            // Closed / opening: subtle drift + occasional enchant shimmer
            if (player.tickCount % 4 == 0) {
                double ox = (player.getRandom().nextDouble() - 0.5) * 0.25;
                double oz = (player.getRandom().nextDouble() - 0.5) * 0.25;
                player.level().addParticle(ParticleTypes.ENCHANT,
                    bx + ox, by + 0.10, bz + oz, 0, 0.15, 0);
                // Nested inside the every-4-ticks check. Because 12 is a multiple of 4, this fires
                // every 12th tick.
                if (player.tickCount % 12 == 0) {
                    player.level().addParticle(ExampleMod.MANA_SPARK.get(),
                        bx + ox, by, bz + oz, 0, 0.02, 0);
                }
            }
        }
    }

    // ── Book rendering ────────────────────────────────────────────────

    private void renderBook(PoseStack poseStack, VertexConsumer consumer, int light, float time, float open) {
        int overlay = OverlayTexture.NO_OVERLAY;

        // Per-part open angles.
        // Subtle idle breathing while closed.
        float breathe = (float) Math.sin(time * 0.10f) * 2.5f * (1f - open);
        // Covers swing wide (up to ~72° each side); pages follow at ~48°.
        float coverAngle = 16f + breathe + 56f  * open;
        float pageAngle  =  8f + breathe * 0.5f + 40f * open;

        // Page-flutter: slight extra flap while the book is open.
        float flutterL = ((float) Math.sin(time * 2.1f) * 14f + (float) Math.cos(time * 3.3f) * 6f) * open;
        float flutterR = ((float) Math.cos(time * 1.9f) * 14f + (float) Math.sin(time * 3.1f) * 6f) * open;

        // Spine — always vertical at origin.
        spine.render(poseStack, consumer, light, overlay);

        // Left cover — rotate around Y.
        poseStack.pushPose();
        // Opposite signs for left and right mirror the halves about the spine pivot.
        poseStack.mulPose(Axis.YP.rotationDegrees(-coverAngle));
        coverLeft.render(poseStack, consumer, light, overlay);
        poseStack.popPose();

        // Right cover.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(coverAngle));
        coverRight.render(poseStack, consumer, light, overlay);
        poseStack.popPose();

        // Left pages.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-pageAngle + flutterL));
        pagesLeft.render(poseStack, consumer, light, overlay);
        poseStack.popPose();

        // Right pages.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(pageAngle - flutterR));
        pagesRight.render(poseStack, consumer, light, overlay);
        poseStack.popPose();

        // Gem — hovers in the centre gap; rises, spins and tumbles faster while open.
        poseStack.pushPose();
        // Closed, the gem sits at -0.16. Open, it sits at -0.25, which is higher since negative Y
        // is up here. The bob also speeds up and doubles in height.
        float gemLocalY = -0.16f - 0.09f * open + (float) Math.sin(time * (0.12f + 0.25f * open))
                          * (0.025f + 0.025f * open);
        poseStack.translate(0, gemLocalY, -0.06f * open);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * (3.5f  + 14.0f * open)));
        poseStack.mulPose(Axis.XP.rotationDegrees(time * (1.5f  + 6.0f  * open)));
        poseStack.mulPose(Axis.ZP.rotationDegrees(25.0f * open + (float) Math.sin(time * 0.2f) * 10.0f));
        float gs = 0.72f + 0.20f * open + (float) Math.sin(time * 0.40f) * 0.05f * open;
        poseStack.scale(gs, gs, gs);
        gem.render(poseStack, consumer, light, overlay);
        poseStack.popPose();
    }

    // ── Animation curve ───────────────────────────────────────────────

    /** 0 = closed, 1 = fully open; extended hold before closing. */
    static float openAmount(float age) {
        // Returns a value in 0–1 that is continuous at every boundary: 1 at age 4, 1 at 24, 0 at
        // 30.
        if (age < 0f) return 0f;           // before the cast: fully closed
        if (age < 4f) {
            // Opening: quick ease-out over 4 ticks.
            float t = age / 4f;
            return 1f - (1f - t) * (1f - t);
        }
        float openHold = 24.0f;
        if (age < openHold) return 1f;     // hold open
        // Closing: 6-tick linear reverse.
        return Math.max(0f, 1f - (age - openHold) / 6f);
    }

    /**
     * Unclamped. Callers pass open, which openAmount keeps in 0–1.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
