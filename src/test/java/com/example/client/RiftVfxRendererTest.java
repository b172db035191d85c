/*
 * Checks how rift effect entities are drawn in the full-bright lightning buffer. A free rupture
 * effect is rendered on its own around its anchor point. A chaos ray attached to the boss draws
 * nothing by itself and is instead drawn when the boss renders, running from the boss's eyes to
 * its target.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import com.example.entity.RiftVfxEntity;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class RiftVfxRendererTest {
    static ExampleHost host;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(Dist.CLIENT);
        level = host.server.overworld();
    }

    // Vertices in the full-bright lightning buffer: {x, y, z, r, g, b, a, ...}.
    private static List<float[]> glow(MultiBufferSource.BufferSource buffers) {
        // Returns an empty list when nothing was drawn with the lightning render type.
        return buffers.buffers.containsKey(RenderType.lightning()) ? buffers.getBuffer(RenderType.lightning()).vertices : List.of();
    }

    @Test
    void freeEffectIsDrawnAroundItsAnchor() {
        // Anchored at (10.5, 65, 10.5); the boss test passes the boss's id at the position where
        // this passes -1.
        RiftVfxEntity rupture = RiftVfxEntity.spawn(level, RiftVfxEntity.TYPE_CATACLYSMIC_RUPTURE, 10.5, 65.0, 10.5, 58, 14.5F, 0, 0, 0, 0, 0, -1, 0);
        // Only the server ticks here; the entity is rendered straight from the server level
        // without client tracking.
        for (int i = 0; i < 10; i++) host.server.tickServer();
        List<float[]> v = glow(ClientHost.render(rupture, 0.5F));
        assertFalse(v.isEmpty());
        assertTrue(v.stream().anyMatch(p -> p[6] > 0), "visible");
        // Every vertex lies within 15 blocks horizontally and within 0.5 of height 65.15, so the
        // shockwaves are flat rings.
        assertTrue(v.stream().allMatch(p -> Math.hypot(p[0] - 10.5, p[2] - 10.5) <= 15.0 && Math.abs(p[1] - 65.15) < 0.5), "flat shockwaves within the radius");
    }

    @Test
    void bossAttachedEffectIsDrawnWithTheBoss() {
        ClientHost.join(Level.OVERWORLD, "Onlooker");
        OmegaBossEntity onServer = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), level);
        onServer.moveTo(-20.5, 65.0, 4.5, 0, 0);
        level.addFreshEntity(onServer);
        // Starts at the boss's eyes and aims at (-20.5, 66, 24.5), 20 blocks south of the boss.
        RiftVfxEntity rayOnServer = RiftVfxEntity.spawn(level, RiftVfxEntity.TYPE_CHAOS_RAY, onServer.getX(), onServer.getEyeY(), onServer.getZ(), 96, 35.0F, 0, 0, -20.5, 66.0, 24.5, onServer.getId(), 0);
        OmegaBossEntity boss = ClientHost.track(onServer);
        RiftVfxEntity ray = ClientHost.track(rayOnServer);
        for (int i = 0; i < 5; i++) { host.server.tickServer(); ClientHost.tick(); }
        assertTrue(ray.isAlive());
        // The ray must be alive yet draw nothing when rendered by itself.
        assertTrue(glow(ClientHost.render(ray, 0.5F)).isEmpty(), "an effect the boss owns is not drawn on its own");
        List<float[]> v = glow(ClientHost.render(boss, 0.5F));
        assertFalse(v.isEmpty());
        // Some vertex reaches the target's z of 24.5.
        assertTrue(v.stream().anyMatch(p -> Math.abs(p[2] - 24.5) < 0.6), "the ray reaches its target");
        // Some vertex sits at the boss's z and eye height, where the ray begins.
        assertTrue(v.stream().anyMatch(p -> Math.abs(p[2] - boss.getZ()) < 0.6 && Math.abs(p[1] - boss.getEyeY()) < 0.6), "the ray starts at the boss's eyes");
    }
}
