/*
 * Exercises the End's elite monsters on a running test server. The first test has a creative
 * player with 10 armour stand on an end-stone floor in the End and use an unstable rift fragment
 * while sneaking. It then ticks until six elites are alive and checks that the count holds, how
 * far each elite stands from the player, and what each type drops when killed. The second test
 * places each elite type four blocks from a player in the Overworld and waits for it to target and
 * wound that player. Both helpers scan the same fixed 200 by 200 box around the origin.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import com.example.entity.AstralSpecterEntity;
import com.example.entity.RiftGolemEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class ConvergenceElitesTest {
    final ExampleHost host = TestSupport.start();

    /**
     * Lays end stone over x0 to x1 and z from -r to r at height y, every bound inclusive, so the
     * player and the mobs have footing; flag 3 notifies neighbours and sends the change to
     * clients.
     */
    static void floor(ServerLevel level, int x0, int x1, int y, int r) {
        for (int x = x0; x <= x1; x++) for (int z = -r; z <= r; z++) level.setBlock(new BlockPos(x, y, z), Blocks.END_STONE.defaultBlockState(), 3);
    }

    /**
     * Only living specters and golems count, so elites killed later in a test drop out of the
     * result.
     */
    List<Monster> elites(ServerLevel end) {
        return end.getEntitiesOfClass(Monster.class, new AABB(-100, 0, -100, 100, 200, 100), e -> e.isAlive() && (e instanceof AstralSpecterEntity || e instanceof RiftGolemEntity));
    }

    /**
     * Counts item entities whose item matches, not the items in them, so each dropped entity adds
     * one however large its stack is.
     */
    long drops(ServerLevel end, ItemStack kind) {
        return end.getEntitiesOfClass(ItemEntity.class, new AABB(-100, 0, -100, 100, 200, 100), e -> e.getItem().is(kind.getItem())).size();
    }

    @Test
    void convergenceElitesAppearNearAnEndPlayerUpToSixAndDropTheirLoot() {
        ServerLevel end = host.server.getLevel(Level.END);
        floor(end, -30, 30, 60, 30);
        ServerPlayer p = host.join("Watcher");
        p.setGameMode(GameType.CREATIVE);
        // The End refuses travel below 10 armour (see EndGatekeeperTest), so without this the
        // teleport on the next line would leave the player in the Overworld.
        p.getAttribute(Attributes.ARMOR).setBaseValue(10);
        p.teleportTo(end, 0.5, 61, 0.5, Set.of(), 0, 0);
        p.setShiftKeyDown(true);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExampleMod.UNSTABLE_RIFT_FRAGMENT.get()));
        p.getMainHandItem().getItem().use(end, p, InteractionHand.MAIN_HAND);
        // Stops as soon as six elites are alive, or after 2400 ticks; the 600 ticks that follow
        // give a seventh the chance to appear, which the exact assert below would catch.
        for (int t = 0; t < 2400 && elites(end).size() < 6; t++) host.server.tickServer();
        TestSupport.tick(host, 600);
        List<Monster> elites = elites(end);
        assertEquals(6, elites.size());
        for (Monster e : elites) {
            // Only horizontal distance counts: an elite 5 blocks above the player at 12 blocks out
            // still passes the 11 to 28 check.
            double d = Math.hypot(e.getX() - p.getX(), e.getZ() - p.getZ());
            assertTrue(d >= 11 && d <= 28, "elite " + d + " blocks away");
        }
        long specters = elites.stream().filter(e -> e instanceof AstralSpecterEntity).count();
        // 1000 damage kills each elite, so every specter should leave one stardust drop and every
        // golem one rift fragment drop; the fragment in the player's hand is not an item entity
        // and is not counted.
        for (Monster e : elites) e.hurt(end.damageSources().playerAttack(p), 1000f);
        assertEquals(specters, drops(end, new ItemStack(ExampleMod.ASTRAL_STARDUST.get())));
        assertEquals(6 - specters, drops(end, new ItemStack(ExampleMod.UNSTABLE_RIFT_FRAGMENT.get())));
    }

    @Test
    void elitesTargetAndHitANearbyPlayer() {
        ServerLevel world = host.server.overworld();
        int x = 0;
        for (EntityType<?> type : List.of(ExampleMod.ASTRAL_SPECTER.get(), ExampleMod.RIFT_GOLEM.get())) {
            // Steps x by 100, so the two runs use separate floors at x 100 and x 200 and one elite
            // cannot reach the other run's player.
            x += 100;
            floor(world, x - 2, x + 6, 63, 2);
            ServerPlayer p = host.join("Prey" + x);
            p.teleportTo(x + 0.5, 64, 0.5);
            Monster elite = (Monster) type.create(world);
            elite.moveTo(x + 4.5, 64, 0.5, 0f, 0f);
            world.addFreshEntity(elite);
            // Waits up to 100 ticks for the player's first loss of health; the asserts after it
            // fail if none came in time.
            for (int t = 0; t < 100 && p.getHealth() == p.getMaxHealth(); t++) host.server.tickServer();
            assertSame(p, elite.getTarget());
            assertTrue(p.getHealth() < p.getMaxHealth(), type + " never hit");
        }
    }
}
