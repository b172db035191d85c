/*
 * Tests the Voidfang Scythe against Rift Golems placed around a player who holds it. A melee hit
 * spreads a cleave to golems in a cone ahead of the player. A sneaking use swings all the way
 * round, spawns one cleave effect, reaches a farther golem some ticks later and then has to
 * recharge. JUnit builds a new instance for each test method, so each test gets its own fields and
 * its own scythe in the main hand.
 */
package com.example.item;

import static com.example.TestSupport.received;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.TestSupport;
import com.example.entity.RiftGolemEntity;
import com.example.entity.RiftVfxEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class VoidfangScytheTest {
    final ExampleHost host = TestSupport.start();
    final ServerPlayer p = host.join("Reaper");
    final ServerLevel lvl = p.serverLevel();
    final ItemStack scythe = new ItemStack(ExampleMod.VOIDFANG_SCYTHE.get());
    { p.setItemInHand(InteractionHand.MAIN_HAND, scythe); }

    /**
     * With no AI and no gravity, each golem stays where it was put at y 64, so the distances the
     * tests rely on do not change.
     */
    RiftGolemEntity golem(double x, double z) {
        RiftGolemEntity g = new RiftGolemEntity(ExampleMod.RIFT_GOLEM.get(), lvl);
        g.setNoAi(true); g.setNoGravity(true); g.moveTo(x, 64, z); lvl.addFreshEntity(g);
        return g;
    }
    /**
     * Counts cleave effects, which are effect entities of type 20, in a box that spans 18 blocks
     * across and 10 high around the origin. The box holds every golem placed here, and the tests
     * expect one effect just after a cleave and none once it has ended.
     */
    long cleaveVfx() { return lvl.getEntitiesOfClass(RiftVfxEntity.class, new AABB(-9, 60, -9, 9, 70, 9), v -> v.getVfxType() == 20).size(); }
    InteractionResult use(boolean sneak) { p.setShiftKeyDown(sneak); return scythe.getItem().use(lvl, p, InteractionHand.MAIN_HAND).getResult(); }

    @Test void hitCleavesHostilesInTheFrontCone() {
        // By the assertions each golem starts at 120 health. The struck golem takes only the
        // attack's 10 and is not cleaved again. The golem at (2, 3) loses 8 to the cleave, while
        // the golems behind, 4 blocks to the side and 6.5 blocks ahead are left untouched.
        RiftGolemEntity struck = golem(0.5, 2.5), cone = golem(2.0, 3.0), behind = golem(0.5, -2.5), side = golem(4.0, 0.5), far = golem(0.5, 6.5);
        struck.hurt(lvl.damageSources().playerAttack(p), 10f);
        scythe.getItem().hurtEnemy(scythe, struck, p);
        assertEquals(1, cleaveVfx());
        assertEquals(110f, struck.getHealth());
        assertEquals(112f, cone.getHealth());
        for (RiftGolemEntity g : new RiftGolemEntity[] {behind, side, far}) assertEquals(120f, g.getHealth());
    }

    @Test void sneakUseSpinsARiftCleaveThenRecharges() {
        // A plain use passes. A sneaking use hits the golems ahead and behind for 11 each and
        // pushes them apart along z, and the golem 7.5 blocks ahead is hurt only after the 20
        // ticks that follow.
        RiftGolemEntity front = golem(0.5, 2.5), behind = golem(0.5, -1.5), far = golem(0.5, 7.5);
        assertEquals(InteractionResult.PASS, use(false));
        assertEquals(InteractionResult.SUCCESS, use(true));
        assertEquals(1, cleaveVfx());
        assertEquals(109f, front.getHealth());
        assertEquals(109f, behind.getHealth());
        assertTrue(behind.getDeltaMovement().z < 0 && front.getDeltaMovement().z > 0);
        assertEquals(120f, far.getHealth());
        assertTrue(received(p, "Spinning Rift Cleave"));
        TestSupport.tick(host, 20);
        assertTrue(far.getHealth() < 120f);
        assertEquals(109f, behind.getHealth());
        assertEquals(InteractionResult.FAIL, use(true));
        assertEquals(109f, behind.getHealth());
        assertEquals(0, cleaveVfx());
        // A use 20 ticks after the swing fails and deals no damage, and a use 80 ticks after it
        // succeeds again, so the recharge ends somewhere between those two times.
        TestSupport.tick(host, 60);
        assertEquals(InteractionResult.SUCCESS, use(true));
    }
}
