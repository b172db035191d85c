/*
 * Tests the lore echoes that a player unlocks by walking up to a spot ahead of them. Each unlock
 * adds a ds_echo_ tag and sends lore in chat, and the first unlock also gives one Astral Codex.
 * Which chapter opens depends on where the player stands, and the second test spreads players
 * across the End and the Colosseum to show this. The host is static and shared by both tests.
 */
package com.example.world;

import static com.example.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class EchoesTest {
    static final ExampleHost host = start();

    static ServerPlayer at(String name, ResourceKey<Level> dim, int x, int y, int z, Block near) {
        ServerPlayer p = join(host, name, dim, x + 0.5, y, z + 0.5);
        // The marker block goes 2 blocks east and 4 blocks north of the player's block, at the
        // player's own height.
        if (near != null) p.serverLevel().setBlock(new BlockPos(x + 2, y, z - 4), near.defaultBlockState(), 3);
        return p;
    }

    // Each player walks 4 blocks toward the echo that appeared 5 blocks ahead of it.
    static void approach(ServerPlayer... players) {
        for (ServerPlayer p : players) p.setPos(p.getX(), p.getY(), p.getZ() + 4);
        tick(host, 1);
    }

    static Set<String> echoes(ServerPlayer p) { return p.getTags().stream().filter(t -> t.startsWith("ds_echo_")).collect(Collectors.toSet()); }

    /**
     * This counts inventory slots that hold a codex, not items, so a second codex stacked into the
     * same slot would not raise the count.
     */
    static long codices(ServerPlayer p) {
        long n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(ExampleMod.ASTRAL_CODEX.get())) n++;
        return n;
    }

    @Test
    void echoesOfAPortalRoomUnlockOneByOneWithOneCodex() {
        ServerPlayer p = at("Seeker", Level.OVERWORLD, 200, 30, 200, Blocks.END_PORTAL_FRAME), idle = at("Idle", Level.OVERWORLD, -300, 30, 0, null);
        // A hundred idle ticks show that waiting alone unlocks nothing; only the step forward
        // does.
        tick(host, 100);
        assertTrue(echoes(p).isEmpty(), "not before the player approaches");
        approach(p);
        assertEquals(Set.of("ds_echo_0"), echoes(p));
        assertTrue(received(p, "chat: ") && received(p, "bound the nameless Entity within the Ender Dragon"));
        assertEquals(1, codices(p));
        assertTrue(received(p, "You received the"));
        // After 300 more ticks the player steps another 4 blocks, which puts them 8 blocks from
        // the start. This unlocks the next echo without a second codex or a second gift message.
        tick(host, 300);
        approach(p);
        assertEquals(Set.of("ds_echo_0", "ds_echo_1"), echoes(p));
        assertTrue(received(p, "lest the silverfish swarm claim them"));
        assertEquals(1, codices(p));
        assertEquals(1, p.connection.lines.stream().filter(l -> l.contains("You received the")).count());
        assertTrue(echoes(idle).isEmpty());
    }

    @Test
    void chapterFollowsThePlace() {
        ServerPlayer drifter = at("Drifter", Level.END, 100, 50, 0, null), archivist = at("Archivist", Level.END, 0, 70, 300, Blocks.PURPUR_BLOCK);
        ServerPlayer voyager = at("Voyager", Level.END, 500, 50, 0, null), gladiator = at("Gladiator", CrimsonColosseumManager.COLOSSEUM_KEY, 5, 81, 5, null);
        tick(host, 100);
        approach(drifter, archivist, voyager, gladiator);
        assertEquals(Set.of("ds_echo_2"), echoes(drifter));
        assertEquals(Set.of("ds_echo_3"), echoes(archivist));
        assertEquals(Set.of("ds_echo_4"), echoes(voyager));
        assertEquals(Set.of("ds_echo_5"), echoes(gladiator));
    }
}
