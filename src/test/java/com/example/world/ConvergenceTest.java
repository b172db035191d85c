/*
 * Tests the Rift Convergence in the End. Starting it sends a title and shows a boss bar to players
 * already there, and a player who arrives later gets the bar after one tick. The event subsides
 * with a message 3600 ticks after it starts, and a player outside the End never sees any of it.
 */
package com.example.world;

import static com.example.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class ConvergenceTest {
    static final ExampleHost host = start();

    /** Whether the player's Convergence bar is showing (null: never shown). */
    static Boolean bar(ServerPlayer p) {
        // Every packet sent so far is checked in order, so the last matching one decides the
        // answer. A removal gives false and any other matching packet gives true.
        Boolean shown = null;
        for (var pk : p.connection.sent)
            if (pk instanceof ClientboundBossEventPacket b && b.name().getString().contains("THE RIFT CONVERGENCE")) shown = !b.remove();
        return shown;
    }

    @Test
    void convergenceShowsEndPlayersItsBarAndSubsidesAfter3600Ticks() {
        ServerPlayer in = join(host, "Watcher", Level.END, 100.5, 50, 0.5), home = host.join("Home");
        RiftConvergenceManager.startConvergence(host.server.getLevel(Level.END));
        assertTrue(received(in, "title: ") && received(in, "THE RIFT CONVERGENCE"));
        assertEquals(true, bar(in));
        ServerPlayer late = join(host, "Late", Level.END, 90.5, 50, 0.5);
        tick(host, 1);
        assertEquals(true, bar(late));
        late.teleportTo(host.server.getLevel(Level.NETHER), 0.5, 70, 0.5, Set.of(), 0f, 0f);
        // That makes 3599 ticks since the start, so the event has not subsided yet. Late's bar is
        // down by now because Late left for the Nether, and the next tick, the 3600th, ends the
        // event.
        tick(host, 3598);
        assertEquals(false, bar(late));
        assertFalse(received(in, "subsides"));
        tick(host, 1);
        assertTrue(received(in, "The Rift Convergence subsides"));
        assertEquals(false, bar(in));
        assertNull(bar(home));
        assertFalse(received(home, "THE RIFT CONVERGENCE") || received(late, "subsides"));
    }
}
