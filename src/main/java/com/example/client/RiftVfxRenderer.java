/*
 * Turns each RiftVfxEntity into additive geometry built from beams and rings. render draws effects
 * with no Omega boss owner at the effect's own position, while renderBossAttachedAuras draws a
 * boss's effects from the boss's pose by first translating to the effect. Both paths go through
 * drawEffect, which derives progress, a fade, the colour and the target offset from the entity,
 * optionally turns the pose to the effect's yaw, then picks a shape by type. Every shape ends in
 * beam, which writes two crossed quads into the lightning buffer. Each push on the pose stack is
 * paired with a pop, so no caller's pose is changed.
 */
package com.example.client;

import static com.example.entity.RiftVfxEntity.*;

import com.example.entity.OmegaBossEntity;
import com.example.entity.RiftVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the 20 RiftVfxEntity effects as full-bright additive shapes (the lightning render type), all built from one routine,
 * {@link #beam}: rings are beams around a circle, spikes and blades are beams that taper to a point. Effects owned by the
 * Omega boss are drawn by {@link #renderBossAttachedAuras} in the boss's render pass; this renderer draws the others.
 */
public class RiftVfxRenderer extends EntityRenderer<RiftVfxEntity> {
    /**
     * Returned by getTextureLocation; the shapes in drawEffect give each vertex only a position
     * and a colour.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/riftwalker_boss_glow.png");
    private static final float TAU = 6.2831855F;
    /**
     * Reference axes that beam crosses with a beam's direction to find a perpendicular.
     */
    private static final Vector3f X = new Vector3f(1, 0, 0), Y = new Vector3f(0, 1, 0);
    /** RGB of each TYPE_* id; index 0 is unused. */
    private static final int[] COLORS = {0, 0x9FE8FF, 0xFF3FD0, 0xB45CFF, 0xB070FF, 0xFFE27A, 0xFF5A1F, 0xD040FF, 0xFFC83C, 0x6A2AFF, 0xFF2850,
            0x9CF6FF, 0xC58CFF, 0x2FE6D2, 0x6F8CFF, 0xFFF2A8, 0xFF7BE0, 0x8A2BE2, 0x9B3DFF, 0xB24BFF, 0x9B4DFF};

    public RiftVfxRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RiftVfxEntity vfx, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // An owner that resolves to an Omega boss means the boss's pass draws this effect, so
        // drawing it here too would draw it twice.
        if (vfx.getOwnerId() >= 0 && vfx.level().getEntity(vfx.getOwnerId()) instanceof OmegaBossEntity) return;
        drawEffect(vfx, partialTick, poseStack, buffer);
    }

    @Override
    public ResourceLocation getTextureLocation(RiftVfxEntity vfx) {
        return TEXTURE;
    }

    /**
     * Draws every effect owned by this boss, placed relative to the boss, whose position the pose stack is at.
     */
    public static void renderBossAttachedAuras(OmegaBossEntity boss, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // Finds this boss's effects within 64 blocks of its bounding box.
        for (RiftVfxEntity vfx : boss.level().getEntitiesOfClass(RiftVfxEntity.class, boss.getBoundingBox().inflate(64.0), v -> v.getOwnerId() == boss.getId())) {
            poseStack.pushPose();
            // The pose stack sits at the boss's interpolated position, so moving by the difference
            // of the two interpolated positions puts the effect at its own spot.
            poseStack.translate(lerp(partialTick, vfx.xo, vfx.getX()) - lerp(partialTick, boss.xo, boss.getX()),
                    lerp(partialTick, vfx.yo, vfx.getY()) - lerp(partialTick, boss.yo, boss.getY()),
                    lerp(partialTick, vfx.zo, vfx.getZ()) - lerp(partialTick, boss.zo, boss.getZ()));
            drawEffect(vfx, partialTick, poseStack, buffer);
            // Undoing the translation lets the next effect start from the boss again.
            poseStack.popPose();
        }
    }

    private static void drawEffect(RiftVfxEntity vfx, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        int type = vfx.getVfxType(), seed = vfx.getExtraSeed();
        // COLORS has 21 entries, so type 0 and any id above 20 draw nothing.
        if (type < 1 || type >= COLORS.length) return;
        // t counts ticks including the partial tick, and p is progress clamped to 1; the max with
        // 1 keeps a zero duration from dividing by zero. With duration 40 and t = 10, p = 0.25.
        float t = vfx.tickCount + partialTick, p = Math.min(1.0F, t / Math.max(1, vfx.getDuration())), r = vfx.getRadius();
        float yaw = (float) Math.toRadians(vfx.getYawAngle());
        // Fades in over the first sixth of the duration and out over the last quarter.
        float fade = Math.max(0.0F, Math.min(1.0F, Math.min(p * 6.0F, (1.0F - p) * 4.0F)));
        // Colour shapes peak at alpha 220, white cores at 255. At p = 0.9 the fade is min(5.4,
        // 0.4) = 0.4, so the colour alpha is 88.
        int c = (int) (fade * 220.0F) << 24 | COLORS[type], white = (int) (fade * 255.0F) << 24 | 0xFFFFFF;
        // Target relative to the anchor.
        float tx = (float) (vfx.getTargetX() - lerp(partialTick, vfx.xo, vfx.getX()));
        float ty = (float) (vfx.getTargetY() - lerp(partialTick, vfx.yo, vfx.getY()));
        float tz = (float) (vfx.getTargetZ() - lerp(partialTick, vfx.zo, vfx.getZ()));
        // The lightning render type takes position and colour per vertex; every shape in this call
        // goes into this one consumer.
        VertexConsumer vc = buffer.getBuffer(RenderType.lightning());
        // Matched by the pop at the end, which removes the yaw turn and anything else applied in
        // the switch.
        poseStack.pushPose();
        // Yaw-facing effects turn so local +Z is the facing and local +X is (cos yaw, 0, sin yaw).
        if (type == TYPE_ICE_SPIKE_CLUSTER || type == TYPE_WRATH_SLASH || type == TYPE_VOIDFLAME_TEMPEST || type == TYPE_SHADOW_PORTALS || type == TYPE_VOIDFANG_CLEAVE) {
            poseStack.mulPose(Axis.YP.rotation(-yaw));
        }
        // Captured after the yaw turn; cases that push further rotations read the current pose
        // again instead of m.
        Matrix4f m = poseStack.last().pose();
        switch (type) {
            case TYPE_ICE_SPIKE_CLUSTER -> {
                // Spikes reach full height over the first fifth of the duration.
                float grow = Math.min(1.0F, p * 5.0F);
                for (int i = -1; i <= 1; i++) {
                    // Three spikes that taper to a point: the centre one 2.4r tall, the side ones
                    // 1.5r, set back 0.2r and leaning out to 0.8r on local x.
                    beam(vc, m, i * 0.45F * r, 0, -0.2F * r * Math.abs(i), i * 0.8F * r, (i == 0 ? 2.4F : 1.5F) * r * grow, 0, 0.32F * r, 0, c);
                }
            }
            case TYPE_CHAOS_RAY -> {
                // The width pulses between 0.22 and 0.38.
                float w = 0.3F + 0.08F * sin(t * 0.8F);
                beam(vc, m, 0, 0, 0, tx, ty, tz, w, w, c);
                // A thin white core inside the coloured beam.
                beam(vc, m, 0, 0, 0, tx, ty, tz, w * 0.35F, w * 0.35F, white);
            }
            case TYPE_RIFT_WARP_DASH -> {
                // The beam thins to nothing as p nears 1; the end rings shrink toward 0.3 and spin
                // in opposite directions.
                beam(vc, m, 0, 0, 0, tx, ty, tz, 0.6F * (1.0F - p), 0.6F * (1.0F - p), c);
                ring(vc, m, 0, 0, 0, r * (1.0F - p) + 0.3F, 0.12F, c, 16, t * 0.2F);
                ring(vc, m, tx, ty, tz, r * (1.0F - p) + 0.3F, 0.12F, c, 16, -t * 0.2F);
            }
            case TYPE_DEBRIS_VORTEX -> {
                // Rings at heights 0.4, 1.6 and 2.8 with radii r, 0.75r and 0.5r, each higher one
                // spinning faster.
                for (int i = 0; i < 3; i++) ring(vc, m, 0, 0.4F + 1.2F * i, 0, r * (1.0F - 0.25F * i), 0.2F, c, 24, t * 0.15F * (i + 1));
            }
            case TYPE_JUDGMENT_BLADES -> {
                // Six blades circle above the owner, each pointing at the target.
                for (int i = 0; i < 6; i++) {
                    // Blades orbit at radius 0.6r, 3.5 above the anchor.
                    float a = t * 0.05F + i * TAU / 6, bx = cos(a) * r * 0.6F, bz = sin(a) * r * 0.6F;
                    Vector3f d = new Vector3f(tx - bx, ty - 3.5F, tz - bz);
                    // Keeps normalize off a zero vector when the target sits at a blade's base.
                    if (d.lengthSquared() < 1.0E-4F) d.set(0, -1, 0);
                    d.normalize(2.2F);
                    beam(vc, m, bx, 3.5F, bz, bx + d.x, 3.5F + d.y, bz + d.z, 0.28F, 0, c);
                }
            }
            case TYPE_SKY_METEOR, TYPE_HEATSEEKING_METEOR -> {
                // A warning ring at the impact point and a meteor falling onto it; the seeking one comes in at a slant.
                float h = 32.0F * (1.0F - p) + 0.5F, drift = type == TYPE_HEATSEEKING_METEOR ? 14.0F * (1.0F - p) : 0.0F;
                ring(vc, m, 0, 0.1F, 0, r * (0.6F + 0.4F * p), 0.2F, c, 32, t * 0.05F);
                // The wide head (1.4) is at the lower end and the tail (0.2) trails above. At p =
                // 0.5 for the seeking meteor, h = 16.5 and drift = 7, so the tail is at x 10.4, y
                // 21.5.
                beam(vc, m, drift, h, 0, drift * 1.2F + (drift > 0 ? 2.0F : 0.0F), h + 5.0F, 0, 1.4F, 0.2F, c);
            }
            case TYPE_CATACLYSMIC_RUPTURE -> {
                // Three shockwaves running outward one after another.
                for (int i = 0; i < 3; i++) {
                    // Each ring's phase k runs from 0 to 1 one and a half times over the effect,
                    // the three a third apart. At p = 0.5, ring 1 has k = (0.75 + 0.333) % 1,
                    // about 0.083.
                    float k = (p * 1.5F + i / 3.0F) % 1.0F;
                    // A ring thins as it grows: width 0.4 at k = 0, falling to 0.05 near k = 1.
                    ring(vc, m, 0, 0.15F, 0, r * k, 0.35F * (1.0F - k) + 0.05F, c, 40, 0);
                }
            }
            case TYPE_ABYSSAL_SINGULARITY -> {
                // A short white vertical core through the centre.
                beam(vc, m, 0, -0.5F, 0, 0, 0.5F, 0, 0.6F, 0.6F, white);
                for (int i = 0; i < 3; i++) {
                    poseStack.pushPose();
                    // Three rings tilted 0, 60 and 120 degrees about X, each spun about its own Y,
                    // shrinking to a quarter of r.
                    poseStack.mulPose(Axis.XP.rotationDegrees(60.0F * i));
                    poseStack.mulPose(Axis.YP.rotation(t * 0.1F));
                    // The current pose is read because m was captured before these rotations.
                    ring(vc, poseStack.last().pose(), 0, 0, 0, r * (1.0F - 0.75F * p), 0.15F, c, 24, 0);
                    poseStack.popPose();
                }
            }
            case TYPE_WRATH_SLASH, TYPE_VOIDFANG_CLEAVE -> {
                // A crescent in front, tilted by the seed, drawn in as the sweep goes; odd seeds sweep the other way.
                poseStack.mulPose(Axis.ZP.rotationDegrees(type == TYPE_WRATH_SLASH ? (seed - 2) * 25.0F : 12.0F));
                // The sweep completes within the first third of the duration.
                float sweep = Math.min(1.0F, p * 3.0F), dir = seed % 2 == 0 ? 1.0F : -1.0F, y = type == TYPE_WRATH_SLASH ? 1.6F : 0.0F;
                // A segment is drawn only once its end fraction is within the sweep, so a sweep of
                // 0.5 draws 6 of the 12.
                for (int i = 0; i < 12 && (i + 1) / 12.0F <= sweep; i++) {
                    // The arc runs from -1.3 to 1.3 radians around local +Z, about 149 degrees;
                    // dir reverses it.
                    float f0 = i / 12.0F, f1 = (i + 1) / 12.0F, a0 = dir * (2.6F * f0 - 1.3F), a1 = dir * (2.6F * f1 - 1.3F);
                    // The width follows 0.5 * sin(pi * f), so it is zero at both tips and widest
                    // in the middle.
                    beam(vc, m, sin(a0) * r, y, cos(a0) * r, sin(a1) * r, y, cos(a1) * r, 0.5F * sin(3.1415927F * f0), 0.5F * sin(3.1415927F * f1), c);
                }
            }
            case TYPE_STARFALL_PILLAR -> {
                // A 24-high column narrowing from 0.25r to 0.1r.
                beam(vc, m, 0, 0, 0, 0, 24.0F, 0, 0.25F * r, 0.1F * r, c);
                ring(vc, m, 0, 0.1F, 0, r, 0.15F, c, 24, t * 0.1F);
            }
            case TYPE_PHANTOM_DASH -> {
                // Six phantom streaks closing in on the marked spot.
                for (int i = 0; i < 6; i++) {
                    // The seed shifts the angles in radians. Streak heads move in from 1.25r to
                    // 0.25r, tails 2.5 closer and never past the centre; with r = 8 and p = 0.5,
                    // d0 = 6 and d1 = 3.5.
                    float a = i * TAU / 6 + seed, d0 = r * (1.25F - p), d1 = Math.max(0.0F, d0 - 2.5F);
                    beam(vc, m, cos(a) * d0, 1.0F, sin(a) * d0, cos(a) * d1, 1.0F, sin(a) * d1, 0.45F, 0.05F, c);
                }
                ring(vc, m, 0, 0.1F, 0, r, 0.12F, c, 32, 0);
            }
            case TYPE_VOIDFLAME_TEMPEST -> {
                // A flickering cone of flame tongues breathed forward.
                for (int i = -3; i <= 3; i++) {
                    // Seven tongues fanned across plus or minus 0.54 radians, each flickering in
                    // length between 0.4r and r.
                    float a = i * 0.18F, len = r * (0.7F + 0.3F * sin(t * 0.5F + i));
                    // Each tongue starts narrow (0.1) at the mouth and widens to 1.1 at its far
                    // end.
                    beam(vc, m, 0, 1.6F, 0.5F, sin(a) * len, 1.2F, cos(a) * len, 0.1F, 1.1F, c);
                }
            }
            case TYPE_CELESTIAL_SATELLITES -> {
                for (int i = 0; i < 4; i++) {
                    // Four short pillars orbit at radius r, from 3.1 to 3.9 high.
                    float a = t * 0.12F + i * TAU / 4, sx = cos(a) * r, sz = sin(a) * r;
                    beam(vc, m, sx, 3.1F, sz, sx, 3.9F, sz, 0.4F, 0.4F, c);
                }
                // The ring at the target shrinks from 2.2 to 1.1 over the effect.
                ring(vc, m, tx, ty + 0.1F, tz, 2.2F * (1.0F - 0.5F * p), 0.12F, c, 20, -t * 0.1F);
            }
            case TYPE_RADIANCE_SURGE -> {
                // The ring widens from 0 to r with progress beside a 14-high column.
                ring(vc, m, 0, 0.2F, 0, r * p, 0.4F, c, 40, 0);
                beam(vc, m, 0, 0, 0, 0, 14.0F, 0, 0.9F, 0.2F, c);
            }
            case TYPE_STARFALL_PINWHEEL -> {
                // Six arms along the boss's hit points: angle = base + arm * 60 degrees + distance * 0.08 rad.
                for (int a = 0; a < 6; a++) {
                    float px = 0, pz = 0;
                    // Segments join points every 3 blocks out to r, starting from the centre; with
                    // r = 7 the arm has points at 3 and 6, so two segments.
                    for (float d = 3.0F; d <= r; d += 3.0F) {
                        // The yaw is added here directly, since this type is not in the list that
                        // turns the pose.
                        float ang = yaw + a * TAU / 6 + d * 0.08F, nx = cos(ang) * d, nz = sin(ang) * d;
                        beam(vc, m, px, 0.15F, pz, nx, 0.15F, nz, 0.35F, 0.35F, c);
                        px = nx;
                        pz = nz;
                    }
                }
            }
            case TYPE_VOID_DISTORTION -> {
                // Four rings at quarters of r, each breathing between 0.92 and 1.0 of its size,
                // neighbours spinning opposite ways.
                for (int i = 1; i <= 4; i++) ring(vc, m, 0, 0.15F, 0, r * i / 4.0F * (0.92F + 0.08F * sin(t * 0.3F + i)), 0.18F, c, 32, t * 0.02F * (i % 2 == 0 ? 1 : -1));
            }
            case TYPE_SHADOW_PORTALS -> {
                // Two upright portals either side, where the Shadow Clones step out.
                for (int s = -1; s <= 1; s += 2) {
                    poseStack.pushPose();
                    // Portals sit at plus and minus r on local x, 1.6 up; the 90-degree turn about
                    // X stands each ring upright.
                    poseStack.translate(s * r, 1.6F, 0);
                    poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                    // Each portal opens fully within the first quarter of the duration.
                    ring(vc, poseStack.last().pose(), 0, 0, 0, 1.3F * Math.min(1.0F, p * 4.0F), 0.18F, c, 20, t * 0.2F * s);
                    poseStack.popPose();
                }
            }
            case TYPE_OCTAGRAM_SEAL -> {
                ring(vc, m, 0, 0.05F, 0, r, 0.12F, c, 32, 0);
                for (int i = 0; i < 8; i++) {
                    // Joining each of eight points to the point three ahead draws an eight-pointed
                    // star that turns slowly.
                    float a0 = t * 0.03F + i * TAU / 8, a1 = a0 + 3 * TAU / 8;
                    beam(vc, m, cos(a0) * r * 0.95F, 0.06F, sin(a0) * r * 0.95F, cos(a1) * r * 0.95F, 0.06F, sin(a1) * r * 0.95F, 0.1F, 0.1F, c);
                }
            }
            default -> { }
        }
        poseStack.popPose();
    }

    /**
     * Approximates a circle with chords of equal width, one beam each, starting at the spin angle.
     */
    private static void ring(VertexConsumer vc, Matrix4f m, float cx, float cy, float cz, float radius, float width, int color, int segments, float spin) {
        for (int i = 0; i < segments; i++) {
            float a0 = spin + i * TAU / segments, a1 = a0 + TAU / segments;
            beam(vc, m, cx + cos(a0) * radius, cy, cz + sin(a0) * radius, cx + cos(a1) * radius, cy, cz + sin(a1) * radius, width, width, color);
        }
    }

    /**
     * Two crossed quads from (x0, y0, z0), half as wide as w0, to (x1, y1, z1), half as wide as w1. A zero-length beam draws
     * nothing.
     */
    private static void beam(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float w0, float w1, int color) {
        Vector3f d = new Vector3f(x1 - x0, y1 - y0, z1 - z0);
        // Guards the cross products and normalize below against a zero direction.
        if (d.lengthSquared() < 1.0E-6F) return;
        // Crossing a near-vertical direction with Y would give almost nothing, so X is used there.
        // side and up are both perpendicular to the beam and to each other, so the two quads cross
        // at right angles and the beam shows from any side.
        Vector3f side = d.cross(Math.abs(d.y) > 0.99F * d.length() ? X : Y, new Vector3f()).normalize(), up = d.cross(side, new Vector3f()).normalize();
        for (Vector3f o : new Vector3f[]{side, up}) {
            // The four vertices go around the quad, from start edge to end edge.
            vc.addVertex(m, x0 - o.x * w0, y0 - o.y * w0, z0 - o.z * w0).setColor(color);
            vc.addVertex(m, x0 + o.x * w0, y0 + o.y * w0, z0 + o.z * w0).setColor(color);
            vc.addVertex(m, x1 + o.x * w1, y1 + o.y * w1, z1 + o.z * w1).setColor(color);
            vc.addVertex(m, x1 - o.x * w1, y1 - o.y * w1, z1 - o.z * w1).setColor(color);
        }
    }

    private static double lerp(float delta, double from, double to) { return from + (to - from) * delta; }
    private static float sin(float a) { return (float) Math.sin(a); }
    private static float cos(float a) { return (float) Math.cos(a); }
}
