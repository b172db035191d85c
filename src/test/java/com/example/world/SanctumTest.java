/*
 * Tests the movement aids of the Shattered Sanctum around y 81. Launch pads give Levitation, rings
 * throw players up and toward the centre, and players who fall below a certain depth are rescued.
 * A void geyser now and then launches only the players close to it. Both tests share one static
 * host and one level.
 */
package com.example.world;

import static com.example.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class SanctumTest {
    static final ExampleHost host = start();
    static final ServerLevel sanctum = host.server.getLevel(ShatteredSanctumManager.SANCTUM_KEY);

    static ServerPlayer at(String name, double x, double y, double z) { return join(host, name, ShatteredSanctumManager.SANCTUM_KEY, x, y, z); }

    @Test
    void padsLiftRingsLaunchAndFallersAreRescued() {
        ServerPlayer p = host.join("Visitor");
        ShatteredSanctumManager.enterSanctum(p, p.blockPosition());
        // Faller at y 51 should be rescued and Low at y 53 should not, so the rescue line lies
        // between them. The pad gives Levitation with amplifier 1, which is Levitation II.
        ServerPlayer pad = at("Pad", 16.5, 81, 0.5), ring = at("Ring", 17.5, 83, 17.5), faller = at("Faller", 3, 51, 3), low = at("Low", 3, 53, 3);
        tick(host, 1);
        assertEquals(1, pad.getEffect(MobEffects.LEVITATION).getAmplifier());
        assertFalse(p.hasEffect(MobEffects.LEVITATION));
        assertFalse(sanctum.getBlockState(ring.blockPosition().below(3)).isAir(), "a ring is reached 2 blocks over the floor");
        Vec3 v = ring.getDeltaMovement();
        assertEquals(0.85, v.y, 1e-9);
        assertTrue(v.x < -0.9 && v.z < -0.9, "pulled toward the centre");
        assertTrue(ring.hasEffect(MobEffects.JUMP));
        assertEquals(new Vec3(0.5, 81.5, 14.5), faller.position());
        assertTrue(faller.hasEffect(MobEffects.SLOW_FALLING) && received(faller, "Sanctum Rift Rescue"));
        assertEquals(53, low.getY());
    }

    @Test
    void voidGeyserLaunchesOnlyPlayersAroundIt() {
        List<ServerPlayer> grid = new ArrayList<>();
        // Players are placed every 4 blocks, and only those 6 to 24 blocks from the centre are
        // kept. For example, (4, 4) at about 5.7 blocks is left out, (4, 8) at about 8.9 is kept
        // and (20, 20) at about 28.3 is left out.
        for (int x = -20; x <= 20; x += 4) for (int z = -20; z <= 20; z += 4)
            if (Math.hypot(x, z) >= 6 && Math.hypot(x, z) <= 24) grid.add(at("G" + x + "," + z, x, 81, z));
        List<ServerPlayer> launched = List.of();
        // The loop ticks the world one tick at a time, for up to 300 ticks, until some grid player
        // rises at a speed of 1.45 or more.
        for (int t = 0; t < 300 && launched.isEmpty(); t++) {
            tick(host, 1);
            launched = grid.stream().filter(g -> g.getDeltaMovement().y >= 1.45).toList();
        }
        assertFalse(launched.isEmpty());
        assertTrue(launched.size() < 5);
        for (ServerPlayer a : launched) {
            assertTrue(a.hasEffect(MobEffects.SLOW_FALLING) && received(a, "launches you skyward"));
            for (ServerPlayer b : launched) assertTrue(a.distanceTo(b) < 6.93);
        }
    }
}
