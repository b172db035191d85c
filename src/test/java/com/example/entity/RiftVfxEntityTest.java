/*
 * Tests the effect entity spawned through RiftVfxEntity.spawn: types tied to an owner follow it
 * every tick and are removed with it, while free types keep their spot. Every effect ends after
 * its duration in ticks, and saving keeps the spawn settings but not the owner. All tests share
 * one static host and its overworld, so entities from one test can still be present in the next.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.TestSupport;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class RiftVfxEntityTest {
    static final ExampleHost host = TestSupport.start();
    static final ServerLevel level = host.server.overworld();

    /**
     * The owner starts on the same spot the effects spawn at, so any later shift in an effect's
     * position comes from following the owner.
     */
    static OmegaBossEntity owner() {
        OmegaBossEntity boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), level);
        boss.moveTo(5.5, 70, 5.5, 0, 0);
        level.addFreshEntity(boss);
        return boss;
    }

    static RiftVfxEntity effect(int type, int duration, int ownerId) {
        // Every effect gets the same place and settings; the saved-settings test reads them back
        // as radius 6.5, yaw 45, pitch -10, target 7, 8, 9 and extra seed 3, and -1 is passed
        // where there is no owner.
        return RiftVfxEntity.spawn(level, type, 5.5, 70, 5.5, duration, 6.5f, 45f, -10f, 7, 8, 9, ownerId, 3);
    }

    @Test
    void attachedEffectsFollowTheirOwnerAndEndWithIt() {
        OmegaBossEntity boss = owner();
        RiftVfxEntity ray = effect(RiftVfxEntity.TYPE_CHAOS_RAY, 96, boss.getId());
        RiftVfxEntity vortex = effect(RiftVfxEntity.TYPE_DEBRIS_VORTEX, 82, boss.getId());
        RiftVfxEntity meteor = effect(RiftVfxEntity.TYPE_SKY_METEOR, 62, boss.getId());
        // After the move and one tick, the ray sits at the boss's eyes and the vortex at its feet.
        boss.teleportTo(20.5, 75, -3.5);
        TestSupport.tick(host, 1);
        assertEquals(0, ray.position().distanceTo(boss.getEyePosition()), 1e-9, "the ray starts at the eyes");
        assertEquals(0, vortex.position().distanceTo(boss.position()), 1e-9);
        assertEquals(0, meteor.position().distanceTo(new Vec3(5.5, 70, 5.5)), 1e-9, "a free type keeps its place");
        boss.discard();
        // One tick after the owner is discarded, both attached effects are gone and the free
        // meteor remains.
        TestSupport.tick(host, 1);
        assertTrue(ray.isRemoved() && vortex.isRemoved());
        assertFalse(meteor.isRemoved());
    }

    @Test
    void effectsEndAfterTheirDuration() {
        OmegaBossEntity boss = owner();
        RiftVfxEntity spike = effect(RiftVfxEntity.TYPE_ICE_SPIKE_CLUSTER, 26, -1);
        RiftVfxEntity blades = effect(RiftVfxEntity.TYPE_JUDGMENT_BLADES, 10, boss.getId());
        RiftVfxEntity none = effect(RiftVfxEntity.TYPE_WRATH_SLASH, 0, -1);
        TestSupport.tick(host, 1);
        // A duration of 0 ends after the very first tick.
        assertTrue(none.isRemoved());
        // Ten ticks in all, exactly the blades' duration, so they end while their owner is still
        // alive.
        TestSupport.tick(host, 9);
        assertTrue(blades.isRemoved(), "an attached effect ends on time though its owner lives");
        TestSupport.tick(host, 15);
        // 25 ticks, one short of the spike's 26, so it remains.
        assertFalse(spike.isRemoved());
        TestSupport.tick(host, 1);
        // After the 26th tick the spike is removed and the level no longer finds it by id.
        assertNull(level.getEntity(spike.getId()));
    }

    @Test
    void savedEffectKeepsItsSettingsButNotItsOwner() {
        RiftVfxEntity ray = effect(RiftVfxEntity.TYPE_CHAOS_RAY, 96, owner().getId());
        RiftVfxEntity copy = new RiftVfxEntity(ExampleMod.RIFT_VFX.get(), level);
        copy.load(ray.saveWithoutId(new CompoundTag()));
        // Chaos ray type reads back as 2, and the owner comes back as -1 though the original had
        // one.
        assertEquals(List.of(2, 96, 6.5f, 45f, -10f, 7f, 8f, 9f, 3, -1), List.of(copy.getVfxType(), copy.getDuration(), copy.getRadius(), copy.getYawAngle(),
                copy.getPitchAngle(), copy.getTargetX(), copy.getTargetY(), copy.getTargetZ(), copy.getExtraSeed(), copy.getOwnerId()));
        RiftVfxEntity bare = new RiftVfxEntity(ExampleMod.RIFT_VFX.get(), level);
        bare.load(new CompoundTag());
        // An empty tag gives type 1, duration 40 and radius 4.
        assertEquals(List.of(1, 40, 4f), List.of(bare.getVfxType(), bare.getDuration(), bare.getRadius()), "missing keys fall back to the defaults");
    }
}
