/*
 * Runs a timed sky event in the End, driven by one tick call per server tick. While idle it counts
 * down a cooldown and then rolls on fixed game-time boundaries to start. While active it counts
 * the event down, keeps a boss bar in step with the End's players, sends particles and sounds
 * around them, calms endermen aimed at them, and spawns elites near a random player up to a local
 * cap. All state sits in static fields, so one shared event governs the whole server.
 */
package com.example.world;

import com.example.ExampleMod;
import com.example.entity.AstralSpecterEntity;
import com.example.entity.RiftGolemEntity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * End-world celestial anomaly.
 * Long atmospheric particle rain, boss-bar events, and periodic Astral Specter /
 * Rift Golem elites near players.
 */
public final class RiftConvergenceManager {

    /**
     * Not instantiable; all behaviour is static.
     */
    private RiftConvergenceManager() {}

    /** 3 minutes of sky-rain at 20 TPS */
    private static final int DURATION_TICKS = 3600;
    /** 10 minutes between anomalies */
    private static final int COOLDOWN_TICKS = 12000;

    /**
     * Above zero means the event is running; it counts down from DURATION_TICKS to zero.
     */
    private static int remainingTicks = 0;
    /**
     * Decremented only while idle with at least one player in the End, so the cooldown pauses
     * whenever the End is empty.
     */
    private static int cooldownTicks = 2400; // 2 min before first possible event
    /**
     * Ticks left until the next elite spawn attempt; it is set to 40 at the start, then to 170–259
     * after each attempt.
     */
    private static int spawnTimer = 0;

    /**
     * One bar shared by all viewers; tick adds and removes players to match who is in the End, and
     * progress shows the fraction of the duration left.
     */
    private static final ServerBossEvent CONVERGENCE_BAR = (ServerBossEvent)
            new ServerBossEvent(
                    Component.literal("\u00c2\u00a75\u00c2\u00a7l\u00e2\u0153\u00a6 THE RIFT CONVERGENCE \u00e2\u0153\u00a6 \u00c2\u00a7d(Celestial Anomaly)"),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_12
            ).setDarkenScreen(false);

    public static boolean isActive() {
        return remainingTicks > 0;
    }

    /**
     * Does not check isActive or the cooldown, so calling it during an event restarts the full
     * duration. The title timings are 15 ticks fade-in, 70 ticks stay and 20 ticks fade-out.
     */
    public static void startConvergence(ServerLevel endWorld) {
        remainingTicks = DURATION_TICKS;
        spawnTimer = 40;
        CONVERGENCE_BAR.setProgress(1.0f);

        for (ServerPlayer p : endWorld.players()) {
            CONVERGENCE_BAR.addPlayer(p);
            p.connection.send(new ClientboundSetTitlesAnimationPacket(15, 70, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("\u00c2\u00a75\u00c2\u00a7l\u00e2\u0153\u00a6 THE RIFT CONVERGENCE \u00e2\u0153\u00a6")));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("\u00c2\u00a7bThe void sky fractures \u00e2\u20ac\u201d Astral Specters & Rift Golems emerge!")));
            endWorld.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 2.2f, 0.7f);
            endWorld.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 2.5f, 0.85f);
        }
    }

    public static void tick(MinecraftServer server) {
        ServerLevel endWorld = server.getLevel(Level.END);
        // Does nothing if the server has no End level loaded.
        if (endWorld == null) return;

        List<ServerPlayer> endPlayers = endWorld.players();

        if (!isActive()) {
            // Clears any viewers left on the bar while no event runs.
            if (!CONVERGENCE_BAR.getPlayers().isEmpty()) {
                CONVERGENCE_BAR.removeAllPlayers();
            }
            if (endPlayers.isEmpty()) return;

            if (cooldownTicks > 0) {
                cooldownTicks--;
                return;
            }

            // ~10% chance per minute to start once cooldown expires
            if (endWorld.getGameTime() % 1200L == 0L && endWorld.random.nextFloat() < 0.10f) {
                startConvergence(endWorld);
            }
            return;
        }

        remainingTicks--;
        // For example, 1800 ticks left gives 1800 / 3600 = 0.5; max clamps the final value at
        // zero.
        CONVERGENCE_BAR.setProgress(Math.max(0f, remainingTicks / (float) DURATION_TICKS));

        for (ServerPlayer p : endPlayers) {
            if (!CONVERGENCE_BAR.getPlayers().contains(p)) {
                CONVERGENCE_BAR.addPlayer(p);
            }

            // Extra sky rain
            if (remainingTicks % 4 == 0) {
                double wx = p.getX() + (endWorld.random.nextDouble() - 0.5) * 26.0;
                double wz = p.getZ() + (endWorld.random.nextDouble() - 0.5) * 26.0;
                double wy = p.getY() - 2.0 + endWorld.random.nextDouble() * 10.0;
                endWorld.sendParticles(ExampleMod.MANA_SPARK.get(), wx, wy, wz, 1, 0.05, 0.12, 0.05, 0.03);
                if (remainingTicks % 12 == 0) {
                    endWorld.sendParticles(ExampleMod.VOID_RUNE.get(), wx, wy + 2.0, wz, 1, 0.1, 0.1, 0.1, 0.02);
                }
            }

            // A chime every 160 ticks (8 seconds), with pitch randomised between 0.7 and 1.1.
            if (remainingTicks % 160 == 0) {
                endWorld.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT,
                        1.3f, 0.7f + endWorld.random.nextFloat() * 0.4f);
            }

            // Nearby endermen: pacified unless provoked
            if (remainingTicks % 15 == 0) {
                for (EnderMan eman : endWorld.getEntitiesOfClass(EnderMan.class,
                        p.getBoundingBox().inflate(28.0), LivingEntity::isAlive)) {
                    if (eman.getLastHurtByMob() == null && eman.getTarget() == p) {
                        eman.setTarget(null);
                    }
                    endWorld.sendParticles(ExampleMod.MANA_SPARK.get(),
                            eman.getX(), eman.getEyeY(), eman.getZ(), 2, 0.2, 0.1, 0.2, 0.01);
                }
            }
        }

        // Remove players who left the End
        for (ServerPlayer barP : List.copyOf(CONVERGENCE_BAR.getPlayers())) {
            if (!endPlayers.contains(barP)) {
                CONVERGENCE_BAR.removePlayer(barP);
            }
        }

        // Celestial elites
        if (!endPlayers.isEmpty() && --spawnTimer <= 0) {
            spawnTimer = 170 + endWorld.random.nextInt(90);
            ServerPlayer anchor = endPlayers.get(endWorld.random.nextInt(endPlayers.size()));
            // Specters and golems within 52 blocks of the anchor count together toward the cap of
            // 6.
            int nearbyElites = endWorld.getEntitiesOfClass(AstralSpecterEntity.class,
                    anchor.getBoundingBox().inflate(52.0), LivingEntity::isAlive).size()
                    + endWorld.getEntitiesOfClass(RiftGolemEntity.class,
                    anchor.getBoundingBox().inflate(52.0), LivingEntity::isAlive).size();
            // cap of 6 elites nearby
            if (nearbyElites < 6) {
                // Chooses a point on a ring 12–26 blocks from the anchor at a random angle.
                double ang = endWorld.random.nextDouble() * Math.PI * 2.0;
                double dist = 12.0 + endWorld.random.nextDouble() * 14.0;
                int sx = (int) Math.floor(anchor.getX() + Math.cos(ang) * dist);
                int sz = (int) Math.floor(anchor.getZ() + Math.sin(ang) * dist);
                int sy = endWorld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
                // Low or empty columns, such as open void, are skipped. No spawn happens then, and
                // the timer has already been reset, so the next try waits a full interval.
                if (sy > 20) {
                    endWorld.sendParticles(ExampleMod.VOID_RIFT.get(),
                            sx + 0.5, sy + 1.5, sz + 0.5, 22, 0.8, 1.2, 0.8, 0.04);
                    endWorld.sendParticles(ExampleMod.WARP_FLASH.get(),
                            sx + 0.5, sy + 1.5, sz + 0.5, 8, 0.5, 0.8, 0.5, 0.03);
                    endWorld.sendParticles(ParticleTypes.REVERSE_PORTAL, sx + 0.5, sy + 1.5, sz + 0.5, 25, 0.6, 1.0, 0.6, 0.06);
                    endWorld.playSound(null, sx + 0.5, sy + 1.5, sz + 0.5,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.8f, 0.6f);

                    // 38% golem, 62% specter; the specter starts 2.2 blocks above the surface, the
                    // golem 0.2.
                    if (endWorld.random.nextFloat() < 0.38f) {
                        RiftGolemEntity golem = new RiftGolemEntity(
                                ExampleMod.RIFT_GOLEM.get(), endWorld);
                        golem.moveTo(sx + 0.5, sy + 0.2, sz + 0.5, endWorld.random.nextFloat() * 360f, 0);
                        endWorld.addFreshEntity(golem);
                    } else {
                        AstralSpecterEntity specter = new AstralSpecterEntity(
                                ExampleMod.ASTRAL_SPECTER.get(), endWorld);
                        specter.moveTo(sx + 0.5, sy + 2.2, sz + 0.5, endWorld.random.nextFloat() * 360f, 0);
                        endWorld.addFreshEntity(specter);
                    }
                }
            }
        }

        // The last active tick has already run one full pass of rain and spawning. This block then
        // sets the long cooldown and clears the bar, so the next tick takes the idle branch.
        if (remainingTicks <= 0) {
            cooldownTicks = COOLDOWN_TICKS;
            CONVERGENCE_BAR.removeAllPlayers();
            for (ServerPlayer p : endPlayers) {
                p.displayClientMessage(
                        Component.literal("\u00c2\u00a7d\u00e2\u0153\u00a6 \u00c2\u00a77The Rift Convergence subsides... the void sky grows calm."),
                        true);
                endWorld.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.AMBIENT, 1.6f, 0.9f);
            }
        }
    }
}
