package com.example.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Crimson Colosseum sky — a dark dome with a pulsing crimson horizon band, two
 * additive nebula rings, red/orange/pink twinkling stars and a single blood moon.
 * Stateless — no per-tick state, renders fresh from the frame's view matrix each
 * time the dimension renders its sky.
 */
public class CrimsonColosseumSkyRenderer extends DimensionSpecialEffects {

    public static final ResourceLocation BLOOD_MOON_TEX = ResourceLocation.fromNamespaceAndPath("modid", "textures/environment/blood_moon.png");

    // Pre-computed star field — seeded random so the pattern is stable
    // across sessions. Each star records (position on unit sphere, size, phase,
    // base colour).
    private static final int STAR_COUNT = 180;
    /**
     * These are parallel arrays indexed by star. The static block below fills them once, and after
     * that they are only read.
     */
    private static final float[] STAR_X = new float[STAR_COUNT];
    private static final float[] STAR_Y = new float[STAR_COUNT];
    private static final float[] STAR_Z = new float[STAR_COUNT];
    private static final float[] STAR_SIZE = new float[STAR_COUNT];
    private static final float[] STAR_PHASE = new float[STAR_COUNT];
    private static final int[] STAR_RGB = new int[STAR_COUNT];

    static {
        // The fixed seed yields the same field every run. The order of rng calls per star matters
        // too: adding or reordering a draw reshuffles every star after it.
        Random rng = new Random(3222296032L);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Keep all stars in the upper hemisphere, clustered away from the horizon.
            double u = rng.nextDouble() * 2.0 - 1.0;
            double theta = rng.nextDouble() * Math.PI * 2.0;
            // |u| lies in [0, 1), so y runs from 0.08 to just under 0.98 and no star sits at or
            // below the horizon. For example, u = -0.5 gives y = 0.53.
            double vBias = 0.08 + Math.abs(u) * 0.9; // 0.08..0.98, pushed up
            // This horizontal radius puts the point on the unit sphere: y = 0.6 gives 0.8. Since y
            // stays at most 0.98, it never drops below about 0.2.
            double horiz = Math.sqrt(Math.max(0, 1.0 - vBias * vBias));
            STAR_X[i] = (float) (Math.cos(theta) * horiz);
            STAR_Y[i] = (float) vBias;
            STAR_Z[i] = (float) (Math.sin(theta) * horiz);
            // Half-extent of the star quad, 0.35 to 0.90, so each quad is 0.7 to 1.8 units wide.
            STAR_SIZE[i] = 0.35f + rng.nextFloat() * 0.55f;
            STAR_PHASE[i] = rng.nextFloat() * 6.283185f;
            // Palette: red / orange / pale pink, picked evenly.
            int pick = rng.nextInt(3);
            if (pick == 0) {
                STAR_RGB[i] = 0xFF4B46; // red
            } else if (pick == 1) {
                STAR_RGB[i] = 0xFF9B55; // orange
            } else {
                STAR_RGB[i] = 0xFFC3BE; // pale pink
            }
        }
    }

    public CrimsonColosseumSkyRenderer() {
        // END sky type; the sky itself is painted in renderSky.
        super(Float.NaN, false, SkyType.END, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        // Fixed dark crimson fog, independent of brightness.
        return new Vec3(0.34, 0.035, 0.055);
    }

    @Override
    public boolean isFoggyAt(int x, int y) {
        return false;
    }

    @Override
    public float[] getSunriseColor(float timeOfDay, float partialTicks) {
        // Null means no sunrise or sunset colour band.
        return null;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix,
                             Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Fog is set up before any sky geometry so the draws below pick it up.
        setupFog.run();
        float time = ticks + partialTick;

        Matrix4f viewMat = new Matrix4f(modelViewMatrix);

        // Depth writes are off, so each layer below simply paints over the previous one in call
        // order. Culling is off because the dome is seen from inside and the ring and star quads
        // must show from either side.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // 1. Dark gradient dome with crimson horizon
        renderSkyDome(viewMat, time);
        // 2. Red/magenta smeared nebula bands behind the stars
        renderNebulaRings(viewMat, time);
        // 3. Red/orange/pink twinkling stars
        renderCrimsonStars(viewMat, time);
        // 4. Blood-red full moon, up and toward -Z
        renderBloodMoon(viewMat);

        // Put back culling, depth writes and the default blend function; blending is left off.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        return true;
    }

    // ---------------------------------------------------------------------------------
    // Dome — latitude-banded gradient: dark at the nadir, pulsing crimson at the horizon,
    // fading to near-black at the zenith.
    // ---------------------------------------------------------------------------------

    private static void renderSkyDome(Matrix4f mat, float time) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // This is a full sphere of 10 latitude bands of 18° and 24 longitude segments of 15°,
        // drawn as 240 quads in one call.
        float radius = 100f;
        int latBands = 10;
        int lonSegs = 24;

        // Subtle slow pulse applied to the red channel of the horizon and mid bands.
        float pulse = 0.88f + 0.12f * (float) Math.sin(time * 0.025f);

        // The pulse spans 0.76 to 1.0, with a period of about 251 ticks.
        for (int lat = 0; lat < latBands; lat++) {
            float p0 = (float) (-Math.PI / 2 + (Math.PI * lat / latBands));
            float p1 = (float) (-Math.PI / 2 + (Math.PI * (lat + 1) / latBands));
            float y0 = (float) Math.sin(p0) * radius;
            float r0 = (float) Math.cos(p0) * radius;
            float y1 = (float) Math.sin(p1) * radius;
            float r1 = (float) Math.cos(p1) * radius;

            // Colours are sampled only at band edges and interpolated across each quad. Of the
            // edge heights (-1, -0.95, -0.81, -0.59, -0.31, 0, 0.31, ...), only 0 falls in the
            // horizon branch.
            int[] c0 = skyBandColor(y0 / radius, pulse);
            int[] c1 = skyBandColor(y1 / radius, pulse);

            for (int lon = 0; lon < lonSegs; lon++) {
                float t0 = (float) (2.0 * Math.PI * lon / lonSegs);
                float t1 = (float) (2.0 * Math.PI * (lon + 1) / lonSegs);
                float cos0 = (float) Math.cos(t0), sin0 = (float) Math.sin(t0);
                float cos1 = (float) Math.cos(t1), sin1 = (float) Math.sin(t1);

                buf.addVertex(mat, r0 * cos0, y0, r0 * sin0).setColor(c0[0], c0[1], c0[2], 255);
                buf.addVertex(mat, r0 * cos1, y0, r0 * sin1).setColor(c0[0], c0[1], c0[2], 255);
                buf.addVertex(mat, r1 * cos1, y1, r1 * sin1).setColor(c1[0], c1[1], c1[2], 255);
                buf.addVertex(mat, r1 * cos0, y1, r1 * sin0).setColor(c1[0], c1[1], c1[2], 255);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    private static int[] skyBandColor(float ny, float pulse) {
        // ny ∈ [-1, 1] — -1 at the nadir, +1 at the zenith.
        float r, g, b;
        // The branches meet without jumps. At -0.15 both sides give (62, 5, 10), apart from the
        // pulse on red. At 0.08 both give (192·pulse, 23, 26), and at 0.45 both give (74, 6, 14).
        if (ny < -0.15f) {
            // Below: near-black with a hint of wine — keeps the void under the world dark.
            float t = Math.max(0f, Math.min(1f, (ny + 1f) / 0.85f));
            r = 18f + t * 44f;
            g = 2f + t * 3f;
            b = 4f + t * 6f;
        } else if (ny < 0.08f) {
            // Horizon band — signature crimson glow. Pulsing.
            float t = (ny + 0.15f) / 0.23f;
            r = (62f + t * 130f) * pulse;
            g = 5f + t * 18f;
            b = 10f + t * 16f;
        } else if (ny < 0.45f) {
            // Mid sky — fading from pulsing crimson to dark wine.
            float t = (ny - 0.08f) / 0.37f;
            r = 192f * pulse * (1f - t) + 74f * t;
            g = 23f * (1f - t) + 6f * t;
            b = 26f * (1f - t) + 14f * t;
        } else {
            // Upper dome fading to near-black so the zenith is emptied out.
            float t = Math.min(1f, (ny - 0.45f) / 0.55f);
            r = 74f * (1f - t) + 16f * t;
            g = 6f * (1f - t) + 2f * t;
            b = 14f * (1f - t) + 6f * t;
        }
        return new int[]{
            Math.max(0, Math.min(255, Math.round(r))),
            Math.max(0, Math.min(255, Math.round(g))),
            Math.max(0, Math.min(255, Math.round(b)))
        };
    }

    // ---------------------------------------------------------------------------------
    // Nebula rings — two fat additive donuts rotated about different axes and tilts.
    // Smeared bands of red / deep magenta floating above the arena.
    // ---------------------------------------------------------------------------------

    private static void renderNebulaRings(Matrix4f baseMat, float time) {
        // Additive blending means rings only add light and never darken the dome, so the two rings
        // can be drawn in either order.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // Ring 1 — big tilted ring, crimson, static
        Matrix4f ring1 = new Matrix4f(baseMat)
            .rotateY((float) Math.toRadians(-38))
            .rotateZ((float) Math.toRadians(32));
        drawSingleRing(ring1, 94f, 11f, 185, 22, 82, 54);

        // Ring 2 — slightly smaller and thinner, tilted axis, deeper magenta, slow spin
        Matrix4f ring2 = new Matrix4f(baseMat)
            .rotateX((float) Math.toRadians(-26))
            .rotateY((float) Math.toRadians(-time * 0.05));
        drawSingleRing(ring2, 92f, 7.5f, 150, 14, 52, 34);

        RenderSystem.defaultBlendFunc();
    }

    /**
     * Each of the 36 10° segments is two quads sharing the centre line. Alpha rises from 0 at
     * -halfWidth to the peak at 0, then falls back to 0 at +halfWidth. The ring lies in mat's
     * local XZ plane.
     */
    private static void drawSingleRing(Matrix4f mat, float radius, float halfWidth, int r, int g, int b, int alpha) {
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int segs = 36;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) (2 * Math.PI * i / segs);
            float a1 = (float) (2 * Math.PI * (i + 1) / segs);
            float x0 = (float) Math.cos(a0) * radius;
            float z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float z1 = (float) Math.sin(a1) * radius;
            // Cross-section is a vertical quad (width in Y, depth = ring tangent)
            // with alpha peaked in the middle for a tubular feel.
            buf.addVertex(mat, x0, -halfWidth, z0).setColor(r, g, b, 0);
            buf.addVertex(mat, x1, -halfWidth, z1).setColor(r, g, b, 0);
            buf.addVertex(mat, x1,  0.0f,      z1).setColor(r, g, b, alpha);
            buf.addVertex(mat, x0,  0.0f,      z0).setColor(r, g, b, alpha);
            buf.addVertex(mat, x0,  0.0f,      z0).setColor(r, g, b, alpha);
            buf.addVertex(mat, x1,  0.0f,      z1).setColor(r, g, b, alpha);
            buf.addVertex(mat, x1,  halfWidth, z1).setColor(r, g, b, 0);
            buf.addVertex(mat, x0,  halfWidth, z0).setColor(r, g, b, 0);
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ---------------------------------------------------------------------------------
    // Stars — camera-facing quads at pre-seeded sphere positions. Each fades in/out on
    // its own phase so the field is alive but not strobing.
    // ---------------------------------------------------------------------------------

    private static void renderCrimsonStars(Matrix4f mat, float time) {
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        float dist = 96f;

        for (int i = 0; i < STAR_COUNT; i++) {
            float nx = STAR_X[i], ny = STAR_Y[i], nz = STAR_Z[i];
            // Position on sphere at fixed distance, regardless of camera origin so
            // movement reads as a stable heavens backdrop.
            float cx = nx * dist;
            float cy = ny * dist;
            float cz = nz * dist;

            // Build a pair of perpendicular vectors tangent to the position normal
            // so the star's quad always faces the camera (approximately).
            // tangent1 = normalized cross(n, Y-up):
            //  c.x = ny*0 - nz*1 = -nz
            //  c.y = nz*0 - nx*0 = 0
            //  c.z = nx*1 - ny*0 = nx
            float ux = -nz;
            float uy = 0f;
            float uz = nx;
            // This equals the horizontal length of n, at least about 0.2 for this field, so the
            // fallback matters only if star heights can reach ±1.
            float uLen = (float) Math.hypot(ux, uz);
            if (uLen < 0.0001f) { ux = 1f; uz = 0f; uLen = 1f; } // n ≈ ±Y — pick arbitrary tangent
            ux /= uLen; uz /= uLen;

            // tangent2 = cross(n, tangent1)
            float vx = ny * uz - nz * uy;
            float vy = nz * ux - nx * uz;
            float vz = nx * uy - ny * ux;

            float s = STAR_SIZE[i];

            // Twinkle alpha — each star owns its phase so the field
            // shimmers irregularly rather than pulsing as one organism.
            float twinkle = 0.45f + 0.55f * (0.5f + 0.5f * (float) Math.sin(time * 0.08f + STAR_PHASE[i]));
            int alpha = Math.round(twinkle * 215f);

            int rgb = STAR_RGB[i];
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;

            // Four corners of the star quad
            buf.addVertex(mat, cx - ux * s - vx * s, cy - uy * s - vy * s, cz - uz * s - vz * s).setColor(r, g, b, alpha);
            buf.addVertex(mat, cx + ux * s - vx * s, cy + uy * s - vy * s, cz + uz * s - vz * s).setColor(r, g, b, alpha);
            buf.addVertex(mat, cx + ux * s + vx * s, cy + uy * s + vy * s, cz + uz * s + vz * s).setColor(r, g, b, alpha);
            buf.addVertex(mat, cx - ux * s + vx * s, cy - uy * s + vy * s, cz - uz * s + vz * s).setColor(r, g, b, alpha);
        }

        BufferUploader.drawWithShader(buf.buildOrThrow());

        RenderSystem.defaultBlendFunc();
    }

    // ---------------------------------------------------------------------------------
    // Blood Moon — a single full-bright textured quad at a fixed spot up and forward,
    // drawn with the default translucent blend so the texture's alpha applies.
    // ---------------------------------------------------------------------------------

    private static void renderBloodMoon(Matrix4f mat) {
        // This switches to normal alpha blending instead of additive, so dark opaque texels cover
        // what is behind instead of vanishing.
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, BLOOD_MOON_TEX);

        // Place the moon up-and-forward so it's visible in the top-middle of view.
        float elev = (float) Math.toRadians(24);
        float cosE = (float) Math.cos(elev);
        float sinE = (float) Math.sin(elev);
        float dist = 90f;
        float size = 24f;

        float cx = 0f;
        // At 24° and distance 90, the centre sits at about (0, 36.6, -82.2).
        float cy = sinE * dist;
        float cz = -cosE * dist;

        // Half-height vector of the quad, tilted by the elevation so the quad
        // faces back toward the origin; the half-width runs along X.
        float uy = cosE * size;
        float uz = sinE * size;

        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Full alpha so the translucency comes from the texture's own alpha channel.
        buf.addVertex(mat, cx - size, cy + uy, cz + uz).setUv(0f, 0f).setColor(255, 255, 255, 255);
        buf.addVertex(mat, cx + size, cy + uy, cz + uz).setUv(1f, 0f).setColor(255, 255, 255, 255);
        buf.addVertex(mat, cx + size, cy - uy, cz - uz).setUv(1f, 1f).setColor(255, 255, 255, 255);
        buf.addVertex(mat, cx - size, cy - uy, cz - uz).setUv(0f, 1f).setColor(255, 255, 255, 255);
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }
}
