package com.example.world;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Builds and manages the <b>Crimson Colosseum</b> — the blood-themed arena dimension.
 *
 * <p>The arena is generated procedurally on first visit: a blood-splashed combat floor with
 * gilded rings and the rift beacon at its centre, an inner wall with iron portcullis gates,
 * stepped seating, an arched outer wall, crimson pillars and a ring of braziers.</p>
 */
public final class CrimsonColosseumManager {
    private CrimsonColosseumManager() {}

    /** The arena dimension. */
    public static final ResourceKey<Level> COLOSSEUM_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("modid", "crimson_colosseum"));

    /** Y of the arena combat floor top surface (the fight plane). */
    public static final int ARENA_Y = 80;

    /** Centre of the arena floor, where the rift beacon sits. */
    private static final BlockPos PEDESTAL_POS = new BlockPos(0, ARENA_Y, 0);

    /** Marker block (gilded bloodstone) placed once the arena has been built. */
    private static final BlockPos VERSION_MARKER_POS = new BlockPos(0, ARENA_Y - 1, 0);

    /** Where each player came from, so they can step back out. */
    private record ReturnPoint(ResourceKey<Level> dim, double x, double y, double z, float yaw, float pitch) {}

    /**
     * Only enterColosseum adds entries and only exitColosseum removes them. Entering again
     * overwrites the earlier point, and ambush entries add none.
     */
    private static final Map<UUID, ReturnPoint> RETURN_POINTS = new HashMap<>();

    /**
     * Sends every living player near the beacon into the colosseum (at the arena centre),
     * and plays the arrival titles + particle conduit.
     */
    public static void enterColosseum(ServerPlayer player, BlockPos beaconPos) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel colosseum = server.getLevel(COLOSSEUM_KEY);
        if (colosseum == null) {
            player.displayClientMessage(Component.literal(
                    "§c✖ The Crimson Colosseum dimension failed to load."), true);
            return;
        }
        ensureArenaBuilt(colosseum);

        // Everyone standing near the beacon steps onto the portal together.
        ServerLevel originWorld = player.serverLevel();
        // The box is the beacon block grown by 6 on every side, 13×13×13. The calling player is
        // only teleported if they stand inside it.
        List<ServerPlayer> party = originWorld.getEntitiesOfClass(ServerPlayer.class,
                new AABB(beaconPos).inflate(6), p -> p.isAlive());

        // Conduit at the departure point.
        originWorld.sendParticles(ExampleMod.DRAGON_FIRE.get(), beaconPos.getX() + 0.5, beaconPos.getY() + 1.5, beaconPos.getZ() + 0.5,
                35, 1.0, 1.4, 1.0, 0.06);
        originWorld.playSound(null, beaconPos.getX() + 0.5, beaconPos.getY() + 1.0, beaconPos.getZ() + 0.5,
                SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.4f, 0.7f);

        for (ServerPlayer p : party) {
            // Remember where each player came from so they can step back out.
            RETURN_POINTS.put(p.getUUID(), new ReturnPoint(
                    originWorld.dimension(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()));
            // Velocity and fall distance are reset after teleporting so that momentum or a pending
            // fall doesn't carry into the arena.
            p.teleportTo(colosseum, 0.5, ARENA_Y + 1.0, 0.5, Set.of(), 180.0f, 0.0f);
            p.setDeltaMovement(Vec3.ZERO);
            p.fallDistance = 0.0f;
            // The timing packet (ticks: 12 fade in, 70 stay, 20 fade out) is sent before the text
            // it applies to.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(12, 70, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("§4§l✦ THE CRIMSON COLOSSEUM ✦")));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("§cOffer a Core at the center Beacon to awaken the Boss, or touch empty-handed to return")));
            colosseum.playSound(null, 0.5, ARENA_Y + 1.0, 0.5, SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 1.5f, 0.65f);
        }
    }

    /**
     * Ambush entry: drags a single player into the colosseum and spawns the boss there if none
     * is alive yet. Records no return point.
     */
    public static void enterColosseumForAmbush(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel colosseum = server.getLevel(COLOSSEUM_KEY);
        if (colosseum == null) return;
        ensureArenaBuilt(colosseum);

        // Drop onto the arena centre. (0.5, 0.5) matches enterColosseum's centre-of-block
        // convention so the player isn't straddling a block edge on landing.
        player.teleportTo(colosseum, 0.5, ARENA_Y + 1.0, 0.5, Set.of(), 180.0f, 0.0f);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0f;
        player.connection.send(new ClientboundSetTitlesAnimationPacket(12, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("§4§l✦ THE CRIMSON COLOSSEUM ✦")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal("§cThe Dragon's ambush drags you into the blood-soaked arena!")));
        // Thunder + fire burst where the boss appears so the snap-teleport reads as an attack.
        colosseum.playSound(null, 0.5, ARENA_Y + 1.0, 0.5, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 3.0f, 0.6f);
        // z=-8.5 is the boss spawn point, so the burst marks where it appears.
        colosseum.sendParticles(ExampleMod.DRAGON_FIRE.get(), 0.5, ARENA_Y + 2.0, -8.5, 45, 2.5, 2.0, 2.5, 0.08);

        // Spawn the boss only if none is alive in the arena already.
        List<OmegaBossEntity> existing = colosseum.getEntitiesOfClass(OmegaBossEntity.class,
                new AABB(-60, 0, -60, 60, 220, 60), e -> e.isAlive());
        // If a boss is already alive, the player simply joins that fight.
        if (existing.isEmpty()) {
            OmegaBossEntity boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), colosseum);
            boss.moveTo(0.5, ARENA_Y + 1.0, -8.5, 0.0f, 0.0f);
            colosseum.addFreshEntity(boss);
        }
    }

    /**
     * Steps back out of the colosseum to wherever the player entered from. Falls back to the
     * overworld spawn if no return point was recorded or its level is unavailable.
     */
    public static void exitColosseum(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Removing the entry means a second exit without re-entering falls back to overworld
        // spawn.
        ReturnPoint rp = RETURN_POINTS.remove(player.getUUID());
        // If the recorded dimension is not loaded, target is null and the spawn fallback is used.
        ServerLevel target = rp != null ? server.getLevel(rp.dim) : null;
        if (target != null) {
            player.teleportTo(target, rp.x, rp.y, rp.z, Set.of(), rp.yaw, rp.pitch);
        } else {
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY() + 1.0, spawn.getZ() + 0.5,
                    Set.of(), 0.0f, 0.0f);
        }
        player.fallDistance = 0.0f;
        player.displayClientMessage(
                Component.literal("§c✦ §7Returned from The Crimson Colosseum."), true);
    }

    /** Angles (radians) of the blood streams that run across the arena. */
    private static final double[] BLOOD_CASCADE_ANGLES = {
            -2.18, -0.96, 0.42, 1.38, 2.15, -2.84
    };

    /** Blood pools on the floor: {x, z, radius}. */
    private static final double[][] BLOOD_POOLS = {
            {-6.2, -5.8, 3.3}, {7.4, -7.2, 3.0},
            {-11.5, 9.2, 3.6}, {10.8, 12.2, 3.4},
            {-16.5, -4.0, 3.1}, {16.0, -12.5, 3.5},
            {-4.0, 17.5, 3.4}, {4.5, -18.0, 3.2}
    };

    /** Blood level of a floor cell: 2 = congealed blood, 1 = blood-stained stone, 0 = none. */
    private static int floorBloodLevel(int dx, int dz, double dist, double ang) {
        // The two terms bound wobble to [-1, 1]. The centre pool radius therefore varies between
        // 3.15 and 4.05.
        double wobble = Math.sin(dx * 0.68 + dz * 0.43) * 0.55
                + Math.cos(dx * 0.39 - dz * 0.79) * 0.45;
        // Pool around the centre.
        if (dist <= 3.6 + wobble * 0.45) return 2;

        for (double cAng : BLOOD_CASCADE_ANGLES) {
            // Wrapping through atan2(sin, cos) gives the shortest signed angle in (-π, π], so
            // streams near ±π still match. For example, ang 3.1 against cAng -2.84 gives 5.94,
            // which wraps to -0.34.
            double diff = Math.abs(Math.atan2(Math.sin(ang - cAng), Math.cos(ang - cAng)));
            double meander = Math.sin(dist * 0.38 + cAng * 2.5) * 0.035;
            // The meander is added before taking the absolute value, so the stream bends sideways
            // instead of widening. The first cascade within 0.13 rad decides the result.
            double dAngle = Math.abs(diff + meander);
            // dist > 4.0 keeps the streams out of the centre pool.
            if (dist > 4.0 && dAngle < 0.075) return 2;
            if (dist > 4.0 && dAngle < 0.13) return 1;
        }

        // A single splatter streak toward the south.
        double southSplatter = Math.atan2(Math.sin(ang - 1.52), Math.cos(ang - 1.52));
        if (dist > 4.5 && Math.abs(southSplatter
                + Math.sin(dist * 0.45) * 0.06) < 0.14) {
            return 2;
        }

        for (double[] pool : BLOOD_POOLS) {
            // Wobble shifts each pool edge by up to ±0.7 blocks. A 3.3-radius pool is congealed
            // below 1.8 and stained below 3.3.
            double d = Math.hypot(dx - pool[0], dz - pool[1]) + wobble * 0.7;
            if (d < pool[2] * 0.55) return 2;
            if (d < pool[2]) return 1;
        }
        return 0;
    }

    /**
     * This test uses its own jitter and a single 0.105 width. It serves walls and seating, while
     * the floor uses floorBloodLevel.
     */
    private static boolean isOnBloodCascade(double ang, double dist) {
        for (double cAng : BLOOD_CASCADE_ANGLES) {
            double diff = Math.abs(Math.atan2(Math.sin(ang - cAng), Math.cos(ang - cAng)));
            double jitter = Math.sin(dist * 0.85 + cAng * 3.0) * 0.035;
            if (Math.abs(diff + jitter) < 0.105) return true;
        }
        return false;
    }

    /**
     * True for angles within about 0.095 rad of a gate line. Gates lie every 45°, starting at
     * north, and get an iron-bar portcullis in the inner wall.
     */
    private static boolean isPortcullisGateAngle(double ang) {
        // Shifting by π/2 puts north at 0, so gates fall on multiples of 45° from north. At r=29,
        // ±0.095 rad spans about ±2.75 blocks, giving gates roughly 5 blocks wide.
        double rel = ang + Math.PI / 2.0;
        double step = Math.PI / 4.0;
        double nearest = Math.round(rel / step) * step;
        return Math.abs(Math.atan2(Math.sin(rel - nearest), Math.cos(rel - nearest))) < 0.095;
    }

    /**
     * Procedurally builds the arena volume once, marking it done with a Gilded Bloodstone block
     * at {@link #VERSION_MARKER_POS}. Cheap to re-check every teleport since it's a single block
     * read. Without the marker the volume above the floor is cleared and rebuilt.
     *
     * <p>Layout, from inside out:
     * <ul>
     *   <li>Fight floor (r≤28) at y=80 with the rift beacon at the centre, gilded rings and
     *       blood streams and pools.</li>
     *   <li>Inner wall (r≤30) up to y=86, with iron portcullis gates every 45°.</li>
     *   <li>Stepped seating (r≤36.2) up to y=91, edged by a gilded band and stone cap.</li>
     *   <li>Outer wall (r≤40.6) up to y=100 with arched openings between piers.</li>
     *   <li>16 pillars on r≈27.5 and 24 braziers on r≈38.6.</li>
     * </ul>
     */
    private static void ensureArenaBuilt(ServerLevel level) {
        // The foundation loop writes stone at this marker position, so the marker is only valid
        // because it is placed last. A build interrupted before then leaves no marker, and the
        // next entry clears and rebuilds everything.
        if (level.getBlockState(VERSION_MARKER_POS).is(ExampleMod.GILDED_BLOODSTONE.get())) return;

        // Flag 2: replicate to clients without neighbour block updates.
        final int GEN = Block.UPDATE_CLIENTS;
        final BlockState AIR = Blocks.AIR.defaultBlockState();
        final BlockState STONE = ExampleMod.CRIMSON_ARENA_STONE.get().defaultBlockState();
        final BlockState TILE = ExampleMod.BLOOD_STAINED_STONE.get().defaultBlockState();
        final BlockState BRICK = ExampleMod.BLOOD_SOAKED_BRICKS.get().defaultBlockState();
        final BlockState PILLAR = ExampleMod.CRIMSON_PILLAR.get().defaultBlockState();
        final BlockState BLOOD = ExampleMod.CONGEALED_BLOOD_BLOCK.get().defaultBlockState();
        final BlockState GILDED = ExampleMod.GILDED_BLOODSTONE.get().defaultBlockState();
        final BlockState BRAZIER = ExampleMod.CRIMSON_BRAZIER.get().defaultBlockState();

        // Half-width of the square scanned for the arena; cells beyond r=40.6 are skipped.
        final int PERIMETER_R = 41;

        // Clear everything above the floor inside radius 44.
        for (int dx = -44; dx <= 44; dx++) {
            for (int dz = -44; dz <= 44; dz++) {
                // The clear radius (44) exceeds the build radius (40.6), so a margin outside the
                // outer wall is emptied too. Clearing up to y=110 covers the braziers at y=102.
                if (dx * dx + dz * dz > 44 * 44) continue;
                for (int y = ARENA_Y + 1; y <= 110; y++) {
                    BlockPos p = new BlockPos(dx, y, dz);
                    // Skipping cells that are already air avoids needless block updates across
                    // about 180k positions.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, AIR, GEN);
                }
            }
        }

        for (int dx = -PERIMETER_R; dx <= PERIMETER_R; dx++) {
            for (int dz = -PERIMETER_R; dz <= PERIMETER_R; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > 40.6) continue;
                // atan2(dz, dx) puts 0 at +x (east), π/2 at +z (south) and -π/2 at -z (north). The
                // gate, bay and pillar maths all assume this orientation.
                double ang = Math.atan2(dz, dx);
                boolean cascade = isOnBloodCascade(ang, dist);

                // ── Foundation under every ring, thickness tapering outward. ──
                int depth = dist < 16 ? 6 : dist < 28 ? 5 : dist < 36 ? 4 : 3;
                for (int d = 1; d <= depth; d++) {
                    BlockPos p = new BlockPos(dx, ARENA_Y - d, dz);
                    level.setBlock(p, (d % 2 == 0) ? BRICK : STONE, GEN);
                }

                // ── Fight floor ──
                if (dist <= 28) {
                    BlockPos p = new BlockPos(dx, ARENA_Y, dz);
                    // Gilded concentric rings laid into the floor.
                    boolean onGoldRing = Math.abs(dist - 5.5) < 0.68
                            || Math.abs(dist - 10.5) < 0.68
                            || Math.abs(dist - 15.5) < 0.68
                            || Math.abs(dist - 21.0) < 0.82;
                    int bLevel = floorBloodLevel(dx, dz, dist, ang);
                    // Branch order sets priority: beacon, then the centre disc, then congealed
                    // blood, then gold rings, then stains. Blood therefore covers the rings where
                    // they cross.
                    if (dx == 0 && dz == 0) {
                        // Rift beacon at the exact centre.
                        level.setBlock(p, ExampleMod.RIFT_BEACON.get().defaultBlockState(), GEN);
                    } else if (dist <= 1.6) {
                        // Cells with dist ≤ 1.6 are the 3×3 around the beacon. The four orthogonal
                        // neighbours get gilded stone and the diagonals get blood.
                        level.setBlock(p, (Math.abs(dx) + Math.abs(dz) == 1) ? GILDED : BLOOD, GEN);
                    } else if (bLevel == 2) {
                        level.setBlock(p, BLOOD, GEN);
                    } else if (onGoldRing) {
                        level.setBlock(p, GILDED, GEN);
                    } else if (bLevel == 1) {
                        level.setBlock(p, TILE, GEN);
                    } else {
                        // Bit 1 of dx+dz makes diagonal stripes two cells wide. Sums 0–1 give
                        // brick and 2–3 give stone, and this also holds for negative sums.
                        level.setBlock(p, ((dx + dz) & 2) == 0 ? BRICK : STONE, GEN);
                    }
                }
                else if (dist <= 30) {
                    // Inner wall: brick floor cap, wall up to y=86, open gates with iron bars.
                    level.setBlock(new BlockPos(dx, ARENA_Y, dz), BRICK, GEN);
                    boolean gateAngle = isPortcullisGateAngle(ang);
                    for (int y = ARENA_Y + 1; y <= 86; y++) {
                        BlockPos p = new BlockPos(dx, y, dz);
                        // Gate openings cover y 81–85. Bars fill y 81–84 in the 28.6–29.4 band,
                        // y=85 stays open, and the wall's top row at y=86 spans the gate as a
                        // lintel.
                        if (gateAngle && y <= 85) {
                            if (dist >= 28.6 && dist <= 29.4 && y <= 84) {
                                level.setBlock(p, Blocks.IRON_BARS.defaultBlockState(), Block.UPDATE_ALL);
                            } else {
                                level.setBlock(p, AIR, GEN);
                            }
                        }
                        else {
                            // Gate openings take priority over cascades, so a stream crossing a
                            // gate leaves the opening clear.
                            if (cascade) level.setBlock(p, BLOOD, GEN);
                            else if (y == 86) level.setBlock(p, ((dx + dz) & 3) == 0 ? TILE : STONE, GEN);
                            else if (((dx + dz + y) & 3) == 0) level.setBlock(p, TILE, GEN);
                            else level.setBlock(p, BRICK, GEN);
                        }
                    }
                }
                else if (dist <= 36.2) {
                    // Stepped seating from y=87 up to y=91, solid brick fill underneath.
                    int step = Math.min(4, (int) Math.floor((dist - 30) * 0.85));
                    int seatTopY = 87 + step;
                    for (int y = ARENA_Y; y <= seatTopY; y++) {
                        BlockPos p = new BlockPos(dx, y, dz);
                        // Only the top two layers show the seat surface. Everything beneath them
                        // is brick fill.
                        if (y < seatTopY - 1) {
                            level.setBlock(p, BRICK, GEN);
                        } else {
                            if (cascade) level.setBlock(p, (y == seatTopY) ? BLOOD : TILE, GEN);
                            else level.setBlock(p, ((dx + dz) & 3) == 0 ? TILE : STONE, GEN);
                        }
                    }
                    // Gilded band and stone cap along the outer edge of the seating.
                    if (dist >= 35.4) {
                        level.setBlock(new BlockPos(dx, 99, dz), GILDED, GEN);
                        level.setBlock(new BlockPos(dx, 100, dz), STONE, GEN);
                    }
                }
                else { // r in (36.2, 40.6] — outer wall with arched openings between piers.
                    // Same north-relative angle, wrapped to [0, 2π) so the modulo below never sees
                    // a negative value.
                    double rel = ang + Math.PI / 2.0;
                    if (rel < 0) rel += Math.PI * 2.0;
                    double baySpan = Math.PI / 16.0;
                    // There are 32 bays of π/16 each. The phase runs from 0 to 1 across a bay, and
                    // piers take the outer 23% on each side.
                    double phase = (rel % baySpan) / baySpan;
                    boolean isPier = phase < 0.23 || phase > 0.77;

                    for (int y = ARENA_Y; y <= 100; y++) {
                        BlockPos p = new BlockPos(dx, y, dz);
                        if (y < 92) {
                            level.setBlock(p, cascade ? BLOOD : BRICK, GEN);
                        } else if (y == 99) {
                            level.setBlock(p, GILDED, GEN);
                        } else if (y == 100) {
                            level.setBlock(p, STONE, GEN);
                        } else {
                            // Bays are open from y=92 to y=97. At y=98 only the middle 30% of the
                            // bay (phase 0.35 to 0.65) stays open, which forms the arch top.
                            boolean archOpening = !isPier && y <= 98
                                    && !(y == 98 && (phase < 0.35 || phase > 0.65));
                            if (archOpening) level.setBlock(p, AIR, GEN);
                            else if (y == 98 && !isPier) level.setBlock(p, BRICK, GEN);
                            else level.setBlock(p, cascade ? TILE : PILLAR, GEN);
                        }
                    }
                }
            }
        }

        // ── Sixteen pillars on r≈27.5, from the floor to y=99 ──
        for (int i = 0; i < 16; i++) {
            // The half-step offset puts each pillar π/16 from the nearest gate line. That is wider
            // than the 0.095 rad gate half-width, so pillars never block a gate.
            double ang = -Math.PI / 2.0 + (i + 0.5) * (Math.PI / 8.0);
            int cx = (int) Math.round(Math.cos(ang) * 27.5);
            int cz = (int) Math.round(Math.sin(ang) * 27.5);
            for (int y = ARENA_Y + 1; y <= 99; y++) {
                BlockPos p = new BlockPos(cx, y, cz);
                // Gilded base (y 81-82) and collar at y=98, stone cap at y=99.
                if (y > ARENA_Y + 2 && y != 98) {
                    if (y == 99) level.setBlock(p, STONE, GEN);
                    else level.setBlock(p, (y == 83 && (i & 1) == 0) ? TILE : PILLAR, GEN);
                } else level.setBlock(p, GILDED, GEN);
            }
            // Stone footing and capital on the four sides of each pillar.
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    if (Math.abs(ox) + Math.abs(oz) == 1) {
                        level.setBlock(new BlockPos(cx + ox, ARENA_Y + 1, cz + oz), STONE, GEN);
                        level.setBlock(new BlockPos(cx + ox, 99, cz + oz), STONE, GEN);
                    }
                }
            }
        }

        // ── 24 braziers on gilded bases atop the outer wall (r≈38.6, every 15°) ──
        for (int i = 0; i < 24; i++) {
            double ang = -Math.PI / 2.0 + (i + 0.5) * (Math.PI / 12.0);
            int bx = (int) Math.round(Math.cos(ang) * 38.6);
            int bz = (int) Math.round(Math.sin(ang) * 38.6);
            // The bases sit directly on the outer wall's stone cap at y=100.
            level.setBlock(new BlockPos(bx, 101, bz), GILDED, GEN);
            level.setBlock(new BlockPos(bx, 102, bz), BRAZIER, GEN);
        }

        // Must stay the final write. Its presence is what makes ensureArenaBuilt skip the whole
        // build next time.
        level.setBlock(VERSION_MARKER_POS, GILDED, GEN);
    }

    /**
     * Called every server tick: rescues players who fell out of the arena and plays the
     * brazier, blood and spore particles.
     */
    public static void tick(MinecraftServer server) {
        ServerLevel colosseum = server.getLevel(COLOSSEUM_KEY);
        if (colosseum == null) return;
        List<ServerPlayer> players = colosseum.players();
        // Particles are skipped entirely when nobody is in the arena.
        if (players.isEmpty()) return;

        long time = colosseum.getGameTime();

        for (ServerPlayer p : players) {
            // Safety net: anyone who falls far below the floor is set back at the centre.
            if (p.getY() < ARENA_Y - 25) {
                p.teleportTo(colosseum, 0.5, ARENA_Y + 1.2, 0.5, Set.of(), p.getYRot(), p.getXRot());
                p.setDeltaMovement(Vec3.ZERO);
                p.fallDistance = 0.0f;
                // 60 ticks (3 s) of slow falling, with no particles or icon clutter, covers a
                // landing on the floor.
                p.addEffect(new MobEffectInstance(
                        MobEffects.SLOW_FALLING, 60, 0, false, false));
                colosseum.sendParticles(ExampleMod.DRAGON_FIRE.get(), 0.5, ARENA_Y + 2, 0.5, 20, 0.6, 0.8, 0.6, 0.05);
                colosseum.playSound(null, 0.5, ARENA_Y + 2, 0.5, SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 1.4f, 0.7f);
                p.displayClientMessage(Component.literal(
                        "§4✦ §cBlood Rift Rescue §7returned you to the arena center!"), true);
            }
        }

        // Particles (every 4 ticks): ring-brazier flames, blood dripping from the inner wall
        // at each cascade, and drifting crimson spores.
        if (time % 4L == 0L) {
            // 24 braziers — flame on every one, dragon fire on alternating ones.
            for (int i = 0; i < 24; i++) {
                double ang = -Math.PI / 2.0 + (i + 0.5) * (Math.PI / 12.0);
                // This must match the placement rounding in ensureArenaBuilt, or flames will float
                // beside the braziers. The 0.5 centres them on the block.
                double bx = Math.round(Math.cos(ang) * 38.6) + 0.5;
                double bz = Math.round(Math.sin(ang) * 38.6) + 0.5;
                // 103.15 is just above the brazier block at y=102.
                colosseum.sendParticles(ParticleTypes.FLAME, bx, ARENA_Y + 23.15, bz,
                        2, 0.18, 0.25, 0.18, 0.02);
                // Adding the pulse count flips which braziers get dragon fire on each 4-tick
                // pulse.
                if (((i + (int) (time / 4L)) % 2) == 0) {
                    colosseum.sendParticles(ExampleMod.DRAGON_FIRE.get(), bx, ARENA_Y + 23.4, bz,
                            1, 0.22, 0.45, 0.22, 0.03);
                }
            }
            // Blood falling at each cascade's point on the inner wall.
            for (double ang : BLOOD_CASCADE_ANGLES) {
                // Radius 29 lies inside the inner wall band (28, 30], and y=85.5 is just below its
                // top.
                double rx = Math.cos(ang) * 29.0 + 0.5;
                double rz = Math.sin(ang) * 29.0 + 0.5;
                colosseum.sendParticles(ParticleTypes.FALLING_LAVA, rx, ARENA_Y + 5.5, rz,
                        1, 0.35, 0.5, 0.35, 0.0);
            }
            colosseum.sendParticles(ParticleTypes.CRIMSON_SPORE, 0.5, ARENA_Y + 6.0, 0.5,
                    4, 20.0, 4.0, 20.0, 0.01);
        }
    }
}
