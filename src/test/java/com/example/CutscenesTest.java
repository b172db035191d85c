/*
 * Checks the timing of two title sequences, reading a player's titles from the connection lines
 * that begin with "title: ". The prologue test places one player in the Overworld and sends
 * another to the Nether. It then ticks in exact steps to pin the tick when the seen tag and an
 * armour-stand marker appear and the tick of each title. It also checks that the marker follows
 * the player, disappears, and never returns. The dragon test kills an ender dragon while two
 * players are in the End and a third is in the Overworld. It then checks the three defeat titles
 * and a final burst of warp-flash particles.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class CutscenesTest {
    static ExampleHost host;

    @BeforeAll
    static void start() { host = TestSupport.start(); }

    static List<String> titles(ServerPlayer p) { return p.connection.lines.stream().filter(l -> l.startsWith("title: ")).toList(); }

    static List<ArmorStand> markers(ServerPlayer p) {
        // Finds the cutscene's armour stand only by its custom name, within 12 blocks of the
        // player's block.
        return p.level().getEntitiesOfClass(ArmorStand.class, new AABB(p.blockPosition()).inflate(12), a -> a.getCustomName().getString().equals("§0__ds_prologue__"));
    }

    static void travel(ServerPlayer p, ServerLevel to) {
        // Chest and legs from the set let the player pass the End's armour check, and the assert
        // fails the test if any teleport is refused.
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ExampleMod.ASTRAL_SOVEREIGN_LEGGINGS.get()));
        assertTrue(p.teleportTo(to, 0.5, 70, 0.5, Set.of(), 0f, 0f));
    }

    @Test
    void prologuePlaysOnceAfterSixtyFiveOverworldTicks() {
        ServerPlayer p = host.join("Newcomer"), away = host.join("Wanderer");
        travel(away, host.server.getLevel(Level.NETHER));
        p.setPos(-200, 64, -200);
        // After 64 ticks nothing has happened; the 65th tick sets the tag and spawns the marker.
        TestSupport.tick(host, 64);
        assertFalse(p.getTags().contains("dragons_soul_backstory_seen"));
        assertTrue(markers(p).isEmpty());
        TestSupport.tick(host, 1);
        assertTrue(p.getTags().contains("dragons_soul_backstory_seen"));
        assertEquals(1, markers(p).size());
        // Ticks 66 to 68 send no title; the first title comes on tick 69.
        TestSupport.tick(host, 3);
        assertTrue(titles(p).isEmpty());
        TestSupport.tick(host, 1);
        assertEquals(List.of("title: §5§l✦ AN ANCIENT WHISPER ✦"), titles(p));
        // After one more tick the marker sits at the player's new x and z, 10 blocks above them (y
        // 80 for a player at 70).
        p.setPos(40, 70, -12);
        TestSupport.tick(host, 1);
        ArmorStand marker = markers(p).get(0);
        assertEquals(List.of(40.0, 80.0, -12.0), List.of(marker.getX(), marker.getY(), marker.getZ()));
        // The second title is still missing on tick 133 and arrives on tick 134.
        TestSupport.tick(host, 63);
        assertEquals(1, titles(p).size(), "t69");
        TestSupport.tick(host, 1);
        assertEquals("title: §9§l✦ THE SHADOW AT THE EDGE ✦", titles(p).get(1));
        // The marker is still alive on tick 324 and removed on tick 325, by which time all four
        // titles have been sent in order.
        TestSupport.tick(host, 189);
        assertTrue(marker.isAlive(), "t259");
        TestSupport.tick(host, 1);
        assertTrue(marker.isRemoved());
        assertEquals(List.of("title: §5§l✦ AN ANCIENT WHISPER ✦", "title: §9§l✦ THE SHADOW AT THE EDGE ✦", "title: §d§l✦ AN UNBROKEN SEAL ✦", "title: §6§l✦ AN OMEN RECEDES ✦"), titles(p));
        // 400 further ticks send nothing new, so the tag blocks a replay.
        TestSupport.tick(host, 400);
        assertEquals(4, titles(p).size(), "never replays");
        assertTrue(markers(p).isEmpty());
        assertFalse(away.getTags().contains("dragons_soul_backstory_seen"), "the wait counts only Overworld ticks");
    }

    @Test
    void dyingDragonPlaysTheDefeatCutsceneToEveryEndPlayer() {
        ServerLevel end = host.server.getLevel(Level.END);
        ServerPlayer a = host.join("SlayerA"), b = host.join("SlayerB"), home = host.join("StayedHome");
        travel(a, end);
        travel(b, end);
        // Slayer B stands about 566 blocks from the dragon and still gets the titles, so being in
        // the End is what counts, not distance.
        b.setPos(400, 70, 400);
        EnderDragon dragon = new EnderDragon(EntityType.ENDER_DRAGON, end);
        dragon.moveTo(0, 80, 0);
        end.addFreshEntity(dragon);
        TestSupport.tick(host, 20);
        assertTrue(titles(a).isEmpty(), "a living dragon plays nothing");
        // 500 damage kills the dragon; the first title reaches the players 10 ticks later.
        dragon.hurt(end.damageSources().playerAttack(a), 500f);
        TestSupport.tick(host, 9);
        assertTrue(titles(a).isEmpty());
        TestSupport.tick(host, 1);
        assertEquals(List.of("title: §5§l✦ THE CROWN FALLS ✦"), titles(b));
        // By 140 ticks after the kill all three titles have been sent; the player who stayed in
        // the Overworld gets none of them.
        TestSupport.tick(host, 130);
        List<String> expected = List.of("title: §5§l✦ THE CROWN FALLS ✦", "title: §9§l✦ AN AWAKENING UNBOUND ✦", "title: §c§l✦ THE RIFT STIRS ✦");
        assertEquals(expected, titles(a));
        assertEquals(expected, titles(b));
        assertFalse(titles(home).stream().anyMatch(expected::contains));
        // No warp flash has been counted yet at 140 ticks; by 190 exactly 30 have been counted.
        assertNull(end.particleCounts.get(ExampleMod.WARP_FLASH.get()));
        TestSupport.tick(host, 50);
        assertEquals(30, end.particleCounts.get(ExampleMod.WARP_FLASH.get()), "final burst at 190");
    }
}
