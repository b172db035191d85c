/*
 * Checks that each particle type registered under the mod's namespace yields a client particle
 * that moves on its first tick, stays alive for exactly its lifetime and is then removed. The
 * particles are spawned one at a time at the same point with a small velocity, so the engine's
 * list should hold only the current one. Each pass of the loop relies on the previous particle
 * having been removed before the next is added.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class ClientParticlesTest {
    @BeforeAll
    static void start() {
        ExampleHost.start(Dist.CLIENT);
    }

    @Test
    void everyModParticleMovesAgesAndExpires() {
        ClientHost.join(Level.OVERWORLD, "Watcher");
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        List<ResourceLocation> ids = BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(ExampleMod.MOD_ID)).toList();
        // The count of 20 ties this check to the registry contents; adding or removing a mod
        // particle type means changing this number and the matching count in the registration
        // test.
        assertEquals(20, ids.size());
        for (ResourceLocation id : ids) {
            Minecraft.getInstance().level.addParticle((ParticleOptions) BuiltInRegistries.PARTICLE_TYPE.get(id), 0.5, 70.0, 0.5, 0.05, 0.05, 0.05);
            // Asking for exactly one particle, not just a non-empty list, also proves the previous
            // iteration's particle is gone.
            assertEquals(1, engine.particles.size(), id + " gets a particle from its provider");
            Particle particle = engine.particles.get(0);
            AABB before = particle.getBoundingBox();
            ClientHost.tick();
            AABB after = particle.getBoundingBox();
            // Compares the box corners across one tick; a velocity of 0.05 on every axis should
            // shift at least one corner.
            assertTrue(after.minX != before.minX || after.minY != before.minY || after.minZ != before.minZ, id + " moves");
            // Starts at 1 because one tick already ran above, so lifetime ticks have passed in
            // total when the loop ends. Example: with lifetime 20, 1 + 19 ticks leave it alive and
            // the 21st tick removes it.
            for (int t = 1; t < particle.getLifetime(); t++) ClientHost.tick();
            assertTrue(particle.isAlive(), id + " lives out its lifetime of " + particle.getLifetime());
            ClientHost.tick();
            assertFalse(particle.isAlive(), id + " is removed after its lifetime");
            assertTrue(engine.particles.isEmpty());
        }
    }
}
