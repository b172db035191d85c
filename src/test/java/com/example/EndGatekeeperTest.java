/*
 * Checks an armour gate on player travel into the End. A player with 9 base armour is refused,
 * stays in the Overworld, finds 3 silverfish around them and gets a rejection message. A player
 * with 10 arrives and receives no lines at all. Nether travel and a silverfish going to the End
 * pass untouched, and an end portal block warns nearby unarmoured players at a fixed rate.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class EndGatekeeperTest {
    final ExampleHost host = TestSupport.start();

    /**
     * Sets the base armour attribute directly, so the gate is tested without equipping any items.
     */
    ServerPlayer player(String name, double armor) {
        ServerPlayer p = host.join(name);
        p.getAttribute(Attributes.ARMOR).setBaseValue(armor);
        return p;
    }

    int silverfishAround(ServerPlayer p) {
        // Counts silverfish within 4 blocks of the player's bounding box.
        return p.serverLevel().getEntitiesOfClass(Silverfish.class, p.getBoundingBox().inflate(4), e -> true).size();
    }

    @Test
    void travelToTheEndNeedsTenArmour() {
        ServerLevel end = host.server.getLevel(Level.END);
        ServerPlayer weak = player("Weak", 9), strong = player("Strong", 10);
        // A refused trip makes teleportTo return false.
        assertFalse(weak.teleportTo(end, 0, 64, 0, Set.of(), 0, 0));
        assertEquals(Level.OVERWORLD, weak.level().dimension());
        assertEquals(3, silverfishAround(weak));
        assertTrue(TestSupport.received(weak, "Silverfish Ward rejects you"));

        assertTrue(strong.teleportTo(end, 0, 64, 0, Set.of(), 0, 0));
        assertEquals(Level.END, strong.level().dimension());
        assertEquals(0, silverfishAround(strong));
        assertTrue(strong.connection.lines.isEmpty());
    }

    @Test
    void otherTravelIsLeftAlone() {
        ServerPlayer bare = player("Bare", 0);
        // A player with 0 armour can still go to the Nether, so the gate applies only to the End.
        assertTrue(bare.teleportTo(host.server.getLevel(Level.NETHER), 5, 70, 5, Set.of(), 0, 0));
        assertEquals(Level.NETHER, bare.level().dimension());
        Silverfish mob = EntityType.SILVERFISH.create(host.server.overworld());
        host.server.overworld().addFreshEntity(mob);
        assertTrue(mob.teleportTo(host.server.getLevel(Level.END), 0, 64, 0, Set.of(), 0, 0));
        assertEquals(Level.END, mob.level().dimension());
        assertEquals(0, silverfishAround(bare));
        assertTrue(bare.connection.lines.isEmpty());
    }

    @Test
    void portalWarnsUnarmouredPlayersOncePerSecond() {
        ServerPlayer near = player("Near", 0), far = player("Far", 0), armoured = player("Armoured", 10);
        host.server.overworld().setBlock(new BlockPos(2, 64, 0), Blocks.END_PORTAL.defaultBlockState(), 3);
        // Far moves to x 5.5, 3 blocks beyond the portal block at x 2, while Near stays where it
        // joined.
        far.teleportTo(5.5, 64, 0.5);
        TestSupport.tick(host, 40);
        // Exactly 2 warnings in 40 ticks, that is one every 20 ticks; the armoured player gets
        // none even at the same spot.
        assertEquals(2, near.connection.lines.stream().filter(l -> l.contains("Silverfish Ward stirs")).count());
        assertFalse(TestSupport.received(far, "Silverfish Ward"));
        assertFalse(TestSupport.received(armoured, "Silverfish Ward"));
    }
}
