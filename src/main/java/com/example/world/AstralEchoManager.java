/*
 * Tracks which of six lore chapters each server player has unlocked, stored as tags on the player,
 * and places particle-marked echoes that unlock them. A scan in tick, or a direct
 * pulseEchoResonance call, asks detectEligibleChapter for the next missing chapter that fits the
 * player's dimension and surroundings, and spawnEchoNear places an echo five blocks ahead. tick
 * then advances each echo in the shared static ECHOES list. An echo shows idle particles until its
 * player comes close, then calls unlockEcho to add the tag and print the lore, plays a short
 * diorama, and is dropped. displayCodexPage reads the same tags to show one chapter's lore or a
 * hint.
 */
package com.example.world;

import com.example.ExampleMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Has only static members; tick must be called repeatedly from the server loop, since all echo
 * timers advance by one per call.
 */
public final class AstralEchoManager {
    private AstralEchoManager() {}

    /**
     * Sizes the three text tables and bounds every chapter index, which runs from 0 to 5.
     */
    public static final int CHAPTER_COUNT = 6;
    private static final String TAG_PREFIX = "ds_echo_";

    /**
     * Indexed by chapter; the static block fills every slot, so a valid chapter index never reads
     * null here or in LOCATIONS.
     */
    public static final String[] TITLES = new String[CHAPTER_COUNT];
    public static final String[] LOCATIONS = new String[CHAPTER_COUNT];
    /**
     * Each chapter holds exactly three lines, printed in order by displayCodexPage and unlockEcho;
     * the static block replaces the default inner arrays with its own three-element literals.
     */
    public static final String[][] LORE_LINES = new String[CHAPTER_COUNT][3];

    static {
        TITLES[0] = "Echo I: The Binding of the Vessel";
        TITLES[1] = "Echo II: The Silverfish Ward";
        TITLES[2] = "Echo III: The First Riftwalker";
        TITLES[3] = "Echo IV: Pages of the Sentient Tome";
        TITLES[4] = "Echo V: The Convergence Prophecy";
        TITLES[5] = "Echo VI: Beyond the Shattered Sanctum";

        LOCATIONS[0] = "Strongholds (Near End Portals)";
        LOCATIONS[1] = "Strongholds (Portal Sanctuaries)";
        LOCATIONS[2] = "The End (Outer Void & End Cities)";
        LOCATIONS[3] = "End Cities (Purpur Spires)";
        LOCATIONS[4] = "The End (During Exploration / Convergence)";
        LOCATIONS[5] = "The Shattered Sanctum";

        LORE_LINES[0] = new String[]{
            "\u00c2\u00a7d\"The scholars of the First Dawn could not slay what waited beyond the veil...\"",
            "\u00c2\u00a7b\"So they forged a vessel of black scales and bound the nameless Entity within the Ender Dragon.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Recorded in the shattered halls beneath the Overworld."
        };
        LORE_LINES[1] = new String[]{
            "\u00c2\u00a7d\"Before sealing the Portal Rooms, the wardens set an iron oath upon the threshold...\"",
            "\u00c2\u00a7b\"None bearing less than ten bulwarks of steel or Netherite may cross, lest the silverfish swarm claim them.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Inscription beside the Stronghold Portal Frame."
        };
        LORE_LINES[2] = new String[]{
            "\u00c2\u00a7d\"One guardian stayed behind in the obsidian expanse to watch the vessel's slumber...\"",
            "\u00c2\u00a7b\"Centuries of cosmic whispers hollowed his spirit until only the Corrupted Riftwalker remained.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Echo drifting among the End islands."
        };
        LORE_LINES[3] = new String[]{
            "\u00c2\u00a7d\"In the highest Purpur towers, archivists bound starlight into parchment and echo shards...\"",
            "\u00c2\u00a7b\"The Grimoire of the Void remembers every spell its master ever cast\u00e2\u20ac\u201dand waits for a worthy successor.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Spectral glyph inside an End City."
        };
        LORE_LINES[4] = new String[]{
            "\u00c2\u00a7d\"When the void sky blooms with violet auroras, the ancient seal trembles...\"",
            "\u00c2\u00a7b\"Endermen gaze skyward in silent reverence as Astral Specters and Rift Golems spill through the cracks.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Astral observatory chronicle."
        };
        LORE_LINES[5] = new String[]{
            "\u00c2\u00a7d\"The Shattered Sanctum was never a temple\u00e2\u20ac\u201dit was the original lock.\"",
            "\u00c2\u00a7b\"Even should the Ascended Riftwalker fall, the Entity that pulled the Dragon's strings still watches.\"",
            "\u00c2\u00a77\u00e2\u20ac\u201d Final whisper at the edge of reality."
        };
    }

    /**
     * One echo, bound to the level it spawned in and to one player by UUID; triggered switches it
     * from the idle phase, timed by lifeTicks, to the scene phase, timed by sceneTicks.
     */
    private static final class ActiveEcho {
        final ServerLevel world;
        final Vec3 pos;
        final int chapter;
        final UUID targetPlayer;
        boolean triggered = false;
        int sceneTicks = 0;
        /**
         * lifeTicks keeps counting during the scene too, so the 2400 limit in tick also ends a
         * scene that starts late.
         */
        int lifeTicks = 0;

        ActiveEcho(ServerLevel world, Vec3 pos, int chapter, UUID targetPlayer) {
            this.world = world;
            this.pos = pos;
            this.chapter = chapter;
            this.targetPlayer = targetPlayer;
        }
    }

    /**
     * Shared by all players; tick removes entries through its iterator so the list can shrink
     * while it is walked.
     */
    private static final List<ActiveEcho> ECHOES = new ArrayList<>();

    /**
     * Chapter 3, for example, is recorded as the tag ds_echo_3.
     */
    public static boolean hasChapter(ServerPlayer player, int chapter) {
        return player.getTags().contains(TAG_PREFIX + chapter);
    }

    /**
     * Counts only indices 0 to 5, so tags with other numbers are ignored.
     */
    public static int countUnlocked(ServerPlayer player) {
        int c = 0;
        for (int i = 0; i < CHAPTER_COUNT; i++) if (hasChapter(player, i)) c++;
        return c;
    }

    public static void displayCodexPage(ServerPlayer player, int page) {
        // Clamps out-of-range pages, e.g. page 9 becomes 5 and page -2 becomes 0.
        int idx = Math.max(0, Math.min(CHAPTER_COUNT - 1, page));
        // The unlocked total is printed first, whichever page is shown.
        int total = countUnlocked(player);
        player.displayClientMessage(Component.literal(
            "" + total + ""), false);

        // Locked chapters show only the title and a hint naming LOCATIONS[idx], never the lore.
        if (!hasChapter(player, idx)) {
            player.displayClientMessage(Component.literal("" + TITLES[idx]), false);
            player.displayClientMessage(Component.literal("\u00c2\u00a77Hint: Explore \u00c2\u00a7d" + LOCATIONS[idx] + " \u00c2\u00a77to discover this Whispering Echo."), false);
            return;
        }

        player.displayClientMessage(Component.literal("" + TITLES[idx]), false);
        for (String line : LORE_LINES[idx]) player.displayClientMessage(Component.literal(line), false);
    }

    public static void pulseEchoResonance(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The circle and sound play on every call, even when no chapter is eligible.
        level.sendParticles(ExampleMod.SPELL_CIRCLE.get(), player.getX(), player.getY() + 0.1, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.4F, 1.3F);
        // Unlike the scan in tick, this path does not check whether the player already has an echo
        // waiting, so each call with an eligible chapter adds another.
        int chapter = detectEligibleChapter(player);
        if (chapter >= 0) {
            spawnEchoNear(player, chapter);
            player.displayClientMessage(Component.literal("\u00c2\u00a7b\u00e2\u0153\u00a6 \u00c2\u00a7dA Whispering Astral Echo resonates nearby! Approach the spectral light..."), true);
        }
    }

    public static void tick(MinecraftServer server) {
        // Every 100th server tick, each online player without an echo gets one for their first
        // eligible chapter, so this scan keeps at most one per player.
        if (server.getTickCount() % 100 == 0) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                boolean hasActive = ECHOES.stream().anyMatch(echo -> echo.targetPlayer.equals(p.getUUID()));
                if (hasActive) continue;

                int chapter = detectEligibleChapter(p);
                if (chapter >= 0) {
                    spawnEchoNear(p, chapter);
                }
            }
        }

        if (ECHOES.isEmpty()) return;
        Iterator<ActiveEcho> it = ECHOES.iterator();
        while (it.hasNext()) {
            ActiveEcho e = it.next();
            // Counts calls to tick since the echo spawned.
            e.lifeTicks++;
            ServerPlayer p = server.getPlayerList().getPlayer(e.targetPlayer);
            // Echoes vanish when their player leaves, changes dimension or after 2400 ticks
            if (p == null || p.serverLevel() != e.world || e.lifeTicks > 2400) {
                it.remove();
                continue;
            }

            if (!e.triggered) {
                // Idle display every 4th tick: the rune circles at radius 0.8 with angle lifeTicks
                // * 0.12, e.g. tick 8 gives 0.96 radians.
                if (e.lifeTicks % 4 == 0) {
                    double ang = e.lifeTicks * 0.12;
                    e.world.sendParticles(ExampleMod.VOID_RUNE.get(), e.pos.x + Math.cos(ang) * 0.8, e.pos.y + 1.2, e.pos.z + Math.sin(ang) * 0.8, 1, 0.0, 0.04, 0.0, 0.0);
                    e.world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, e.pos.x, e.pos.y + 1.0, e.pos.z, 2, 0.25, 0.5, 0.25, 0.01);
                    e.world.sendParticles(ParticleTypes.ENCHANT, e.pos.x, e.pos.y + 1.5, e.pos.z, 4, 0.4, 0.5, 0.4, 0.3);
                }
                if (e.lifeTicks % 50 == 0) {
                    e.world.playSound(null, e.pos.x, e.pos.y, e.pos.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 1.1F, 1.35F);
                }

                // Within 3 blocks: echoes appear 5 blocks ahead, so the player has to approach.
                if (p.position().distanceToSqr(e.pos) <= 9.0) {
                    // The scene then runs on later calls until sceneTicks reaches 100.
                    e.triggered = true;
                    e.sceneTicks = 1;
                    // Runs once per echo, as triggered keeps this branch from running again.
                    unlockEcho(p, e.chapter);
                }
            } else {
                e.sceneTicks++;
                renderHolographicDiorama(e);
                if (e.sceneTicks >= 100) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Called from tick after sceneTicks is incremented; it only sends particles and sounds and
     * changes no state.
     */
    private static void renderHolographicDiorama(ActiveEcho e) {
        ServerLevel level = e.world;
        Vec3 center = e.pos;

        if (e.sceneTicks % 3 == 0) {
            // Every third scene tick draws three figures 120 degrees apart on a 2.4-block circle
            // that turns 0.03 radians per scene tick.
            for (int s = 0; s < 3; s++) {
                double ang = s * Math.PI * 2.0 / 3.0 + e.sceneTicks * 0.03;
                double sx = center.x + Math.cos(ang) * 2.4;
                double sz = center.z + Math.sin(ang) * 2.4;
                level.sendParticles(ExampleMod.RIFT_SHADOW.get(), sx, center.y + 0.9, sz, 2, 0.12, 0.45, 0.12, 0.0);
                level.sendParticles(ExampleMod.MANA_SPARK.get(), sx, center.y + 1.5, sz, 1, 0.06, 0.06, 0.06, 0.0);
                // Four runes link each figure to the center at 20, 40, 60 and 80 percent of the
                // way, rising from 1.48 to 2.02 above the echo.
                for (int step = 1; step <= 4; step++) {
                    double frac = step / 5.0;
                    level.sendParticles(ExampleMod.VOID_RUNE.get(),
                        sx + (center.x - sx) * frac,
                        center.y + 1.3 + (frac * 0.9),
                        sz + (center.z - sz) * frac,
                        1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            level.sendParticles(ExampleMod.SPAWN_AURA.get(), center.x, center.y + 2.2, center.z, 1, 0.1, 0.1, 0.1, 0.0);
            // Two shards sit on opposite sides of a 1.1-block ring above the center, turning 0.25
            // radians per scene tick.
            double ringAng = e.sceneTicks * 0.25;
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), center.x + Math.cos(ringAng) * 1.1, center.y + 2.2, center.z + Math.sin(ringAng) * 1.1, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), center.x - Math.cos(ringAng) * 1.1, center.y + 2.2, center.z - Math.sin(ringAng) * 1.1, 1, 0.0, 0.0, 0.0, 0.0);
        }

        if (e.sceneTicks == 1 || e.sceneTicks == 45 || e.sceneTicks == 85) {
            // Pitch rises with the scene, e.g. 0.90 + 45 * 0.005 = 1.125, and 85 gives 1.325.
            level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 1.5F, 0.90F + e.sceneTicks * 0.005F);
        }
    }

    private static void unlockEcho(ServerPlayer p, int chapter) {
        // Measured before the tag is added, since afterwards the count would be at least 1.
        boolean firstEver = (countUnlocked(p) == 0);
        p.addTag(TAG_PREFIX + chapter);
        
        ServerLevel level = p.serverLevel();
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.2F, 1.3F);
        
        p.displayClientMessage(Component.literal(""), false);
        // The count is read after the tag, so unlocking a third chapter prints 3/6.
        p.displayClientMessage(Component.literal("" + TITLES[chapter] + "" + countUnlocked(p) + "/" + CHAPTER_COUNT + ")"), false);
        for (String line : LORE_LINES[chapter]) p.displayClientMessage(Component.literal(line), false);
        p.displayClientMessage(Component.literal("\u00c2\u00a7d\u00e2\u0153\u00a6 \u00c2\u00a7bUnlocked in your Astral Codex!"), true);

        // The first discovered echo also hands out the codex, unless the player already carries one
        if (firstEver) {
            boolean hasCodex = false;
            // Scans every slot of the player's inventory container for the codex item.
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                if (p.getInventory().getItem(i).is(ExampleMod.ASTRAL_CODEX.get())) {
                    hasCodex = true; break;
                }
            }
            if (!hasCodex) {
                p.addItem(new ItemStack(ExampleMod.ASTRAL_CODEX.get()));
                p.displayClientMessage(Component.literal("\u00c2\u00a7b\u00e2\u0153\u00a6 You received the \u00c2\u00a7dAstral Codex \u00c2\u00a7bto chronicle discovered Echoes!"), false);
            }
        }
    }

    private static void spawnEchoNear(ServerPlayer p, int chapter) {
        Vec3 look = p.getLookAngle();
        // Normalizes the horizontal look direction so the echo lands five blocks away whatever the
        // pitch; e.g. look (0.6, -0.8, 0) gives hLen 0.6 and an offset of (5, 0, 0). The 0.001
        // floor avoids dividing by zero when looking straight up or down.
        double hLen = Math.max(0.001, Math.hypot(look.x, look.z));
        Vec3 pos = new Vec3(p.getX() + (look.x / hLen) * 5.0, p.getY() + 0.3, p.getZ() + (look.z / hLen) * 5.0);
        // The echo keeps the level it was placed in, and tick drops it once the player is in
        // another level.
        ECHOES.add(new ActiveEcho(p.serverLevel(), pos, chapter, p.getUUID()));
    }

    /**
     * Returns the one chapter to place next, or -1; checks run in a fixed priority, so within a
     * dimension the earliest matching branch wins.
     */
    private static int detectEligibleChapter(ServerPlayer p) {
        ServerLevel level = p.serverLevel();

        // Both arena dimensions lead only to chapter 5.
        if (level.dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY) || level.dimension().equals(ShatteredSanctumManager.SANCTUM_KEY)) {
            return hasChapter(p, 5) ? -1 : 5;
        }

        if (level.dimension() == Level.END) {
            // Purpur within 10 comes first; chapter 4 needs an active convergence or a horizontal
            // distance over 400 blocks from x 0, z 0; chapter 2 is offered anywhere else in the
            // End.
            if (!hasChapter(p, 3) && hasBlockNearby(level, p.blockPosition(), Blocks.PURPUR_BLOCK, 10)) return 3;
            if (!hasChapter(p, 4) && (RiftConvergenceManager.isActive() || p.position().horizontalDistance() > 400.0)) return 4;
            if (!hasChapter(p, 2)) return 2;
            return -1;
        }

        if (level.dimension() == Level.OVERWORLD) {
            // Near a portal frame chapter 0 comes first, and chapter 1 is offered on a later scan
            // once 0 is tagged; deep mossy brick, below y 45 and within 8, leads only to chapter
            // 0.
            if (!hasChapter(p, 0) && hasBlockNearby(level, p.blockPosition(), Blocks.END_PORTAL_FRAME, 14)) return 0;
            if (!hasChapter(p, 1) && hasBlockNearby(level, p.blockPosition(), Blocks.END_PORTAL_FRAME, 14)) return 1;
            if (!hasChapter(p, 0) && p.getY() < 45.0 && hasBlockNearby(level, p.blockPosition(), Blocks.MOSSY_STONE_BRICKS, 8)) return 0;
        }

        return -1;
    }

    // Samples every second block within r horizontally and 6 vertically
    private static boolean hasBlockNearby(ServerLevel level, BlockPos center, Block target, int r) {
        // Worst case r=10 checks 11 x 7 x 11 = 847 positions and r=14 checks 15 x 7 x 15 = 1575;
        // odd offsets are skipped, so a lone block there is missed.
        for (int dx = -r; dx <= r; dx += 2) {
            for (int dy = -6; dy <= 6; dy += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    if (level.getBlockState(center.offset(dx, dy, dz)).is(target)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
