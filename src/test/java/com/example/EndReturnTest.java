/*
 * Traces a return from the End. Two players leaving the End for the Overworld are sent instead
 * into the Crimson Colosseum at (0.5, 81, 0.5), where one boss is spawned for both of them. After
 * the boss dies, a death cutscene holds the players for 199 ticks. One player then goes back to a
 * set bed position with its yaw and the other to the world spawn. The host is static, so every
 * test in the class shares one server.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import com.example.entity.OmegaBossEntity;
import com.example.world.CrimsonColosseumManager;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class EndReturnTest {
    static ExampleHost host = TestSupport.start();

    static ServerPlayer endVisitor(String name) {
        ServerPlayer p = host.join(name);
        // With this tag the prologue counts as seen, so its cutscene does not start during the
        // trip.
        p.addTag("dragons_soul_backstory_seen");
        // These two pieces let the player pass the End's armour check on the teleport below.
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ExampleMod.ASTRAL_SOVEREIGN_LEGGINGS.get()));
        assertTrue(p.teleportTo(host.server.getLevel(Level.END), 100.5, 50, 0.5, Set.of(), 0f, 0f));
        return p;
    }

    @Test
    void returningFromTheEndLeadsIntoTheColosseumAndBackAfterTheBossFalls() {
        ServerLevel overworld = host.server.overworld(), arena = host.server.getLevel(CrimsonColosseumManager.COLOSSEUM_KEY);
        ServerPlayer bed = endVisitor("BedOwner"), noBed = endVisitor("NoBed");
        bed.setRespawnPosition(Level.OVERWORLD, new BlockPos(120, 70, -40), 90f, true, false);
        // One tick in the End is spent before the return trip starts.
        TestSupport.tick(host, 1);
        for (ServerPlayer p : List.of(bed, noBed)) p.teleportTo(overworld, 100.5, 64, 0.5, Set.of(), 0f, 0f);
        TestSupport.tick(host, 1);
        for (ServerPlayer p : List.of(bed, noBed)) {
            assertSame(arena, p.level());
            assertEquals(List.of(0.5, 81.0, 0.5), List.of(p.getX(), p.getY(), p.getZ()));
            assertTrue(TestSupport.received(p, "THE CRIMSON COLOSSEUM"));
        }
        List<OmegaBossEntity> bosses = arena.getEntitiesOfClass(OmegaBossEntity.class, new AABB(-60, 0, -60, 60, 220, 60), OmegaBossEntity::isAlive);
        assertEquals(1, bosses.size(), "one boss for both");
        OmegaBossEntity boss = bosses.get(0);
        // The boss stands 9 blocks north of where the players arrive (z -8.5 against 0.5).
        assertEquals(-8.5, boss.getZ(), 1e-9);

        TestSupport.tick(host, 140);
        // Damage of current health plus one is always lethal.
        boss.hurt(arena.damageSources().playerAttack(bed), boss.getHealth() + 1);
        // After 198 ticks the player is still in the arena; the next tick removes the boss and
        // sends the players home.
        TestSupport.tick(host, 198);
        assertSame(arena, bed.level(), "still in the death cutscene");
        TestSupport.tick(host, 1);
        assertTrue(boss.isRemoved());
        assertSame(overworld, bed.level());
        // The bed block (120, 70, -40) becomes a position at the block centre, 0.1 above it, with
        // the stored yaw of 90.
        assertEquals(List.of(120.5, 70.1, -39.5, 90f), List.of(bed.getX(), bed.getY(), bed.getZ(), bed.getYRot()));
        BlockPos spawn = overworld.getSharedSpawnPos();
        // With no respawn point set, the player lands on the shared spawn block, centred and one
        // block up.
        assertEquals(List.of(spawn.getX() + 0.5, spawn.getY() + 1.0, spawn.getZ() + 0.5), List.of(noBed.getX(), noBed.getY(), noBed.getZ()));
        assertTrue(TestSupport.received(bed, "SAFE AT LAST") && TestSupport.received(noBed, "SAFE AT LAST"));
    }
}
