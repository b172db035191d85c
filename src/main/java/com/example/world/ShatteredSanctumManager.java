/*
 * Builds a floating arena in an empty dimension and runs its per-tick mechanics. enterSanctum
 * builds the arena on first use, records where each nearby living player stood, and teleports them
 * all in. exitSanctum sends a player back to that recorded spot, or to overworld spawn if none
 * exists. tick drives the lift pads, launch rings, fall rescue and the timed geyser, using static
 * fields shared across calls. tick does nothing while the dimension is unloaded or has no players,
 * so the geyser countdown pauses then.
 */
package com.example.world;

import com.example.ExampleMod;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Manages the Shattered Sanctum. The dimension is empty void; we build a
 * circular arena + four anti-gravity pads + four launch rings + a central
 * altar once at runtime, then drive its tick logic.
 *
 * Mechanics:
 *   • Four anti-gravity pads at the cardinal directions — step on one
 *     and you float upward.
 *   • Four high-jump rings — touch one and you launch toward centre.
 *   • A Void Geyser periodically telegraphs a spot on the floor, then
 *     launches nearby players skyward.
 *   • Players falling below Y 52 are caught and returned to the arena.
 */
public final class ShatteredSanctumManager {
    private ShatteredSanctumManager() {}

    /**
     * Every entry point resolves the level through server.getLevel with this key and stops quietly
     * if it returns null.
     */
    public static final ResourceKey<Level> SANCTUM_KEY =
        ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("modid", "shattered_sanctum"));

    private static final int ARENA_Y = 80;
    /**
     * Sits at y 81, one block above the floor layer at y 80. ensureArenaBuilt uses the beacon here
     * as its only "already built" marker.
     */
    private static final BlockPos PEDESTAL_POS = new BlockPos(0, ARENA_Y + 1, 0);

    /**
     * Stores the dimension key rather than the level, so exitSanctum looks the level up again at
     * exit time.
     */
    private record ReturnPoint(ResourceKey<Level> dim, double x, double y, double z, float yaw, float pitch) {}
    /**
     * Keyed by player UUID. Entering a second time overwrites the earlier point, so only the most
     * recent origin is kept.
     */
    private static final Map<UUID, ReturnPoint> RETURN_POINTS = new HashMap<>();

    /**
     * The passed player only supplies the server and origin world. The party is every living
     * player in the one-block box at beaconPos grown by 6 on each side, a 13-block cube. The
     * caller is teleported only if it stands inside that cube.
     */
    public static void enterSanctum(ServerPlayer player, BlockPos beaconPos) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel sanctum = server.getLevel(SANCTUM_KEY);
        if (sanctum == null) {
            player.displayClientMessage(Component.literal("\u00c2\u00a7c\u00e2\u0153\u2013 The Shattered Sanctum dimension failed to load."), true);
            return;
        }
        // Built before anyone is moved so that players land on a floor rather than in void.
        ensureArenaBuilt(sanctum);
        ServerLevel originWorld = player.serverLevel();

        List<ServerPlayer> party = originWorld.getEntitiesOfClass(
            ServerPlayer.class, new AABB(beaconPos).inflate(6),
            p -> p.isAlive());

        originWorld.sendParticles(ExampleMod.VOID_RIFT.get(),
            beaconPos.getX() + 0.5, beaconPos.getY() + 1.5, beaconPos.getZ() + 0.5,
            35, 1.0, 1.4, 1.0, 0.06);
        originWorld.playSound(null, beaconPos.getX() + 0.5, beaconPos.getY() + 1.0,
            beaconPos.getZ() + 0.5, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.4f, 0.85f);

        for (ServerPlayer p : party) {
            RETURN_POINTS.put(p.getUUID(), new ReturnPoint(originWorld.dimension(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()));
            // Lands at (0.5, 81.2, 20.5), 20 blocks south of the altar. Yaw 180 faces north,
            // toward the centre.
            p.teleportTo(sanctum, 0.5, ARENA_Y + 1.2, 20.5,
                Set.of(), 180, 0);
            // Clears fall distance built up before the jump so it is not applied on landing.
            p.fallDistance = 0;
            // Timings in ticks: 12 to fade in, 70 to stay, 20 to fade out. They are sent before
            // the title text so that text uses them.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(12, 70, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00c2\u00a7b\u00c2\u00a7l\u00e2\u0153\u00a6 THE SHATTERED SANCTUM \u00e2\u0153\u00a6")));
            p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00c2\u00a7dOffer a Core at the central Beacon, or touch it empty-handed to return")));
            sanctum.playSound(null, 0.5, ARENA_Y + 1.2, 20.5,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.5f, 0.8f);
        }
    }

    /**
     * The entry is removed before teleporting, so a second call for the same player goes to the
     * overworld shared spawn.
     */
    public static void exitSanctum(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ReturnPoint rp = RETURN_POINTS.remove(player.getUUID());
        ServerLevel targetWorld = rp != null ? server.getLevel(rp.dim) : null;
        if (targetWorld != null) {
            player.teleportTo(targetWorld, rp.x, rp.y, rp.z, Set.of(), rp.yaw, rp.pitch);
        } else {
            ServerLevel ow = server.overworld();
            BlockPos spawn = ow.getSharedSpawnPos();
            player.teleportTo(ow, spawn.getX() + 0.5, spawn.getY() + 1.0, spawn.getZ() + 0.5,
                Set.of(), 0f, 0f);
        }
        player.fallDistance = 0;
        player.displayClientMessage(Component.literal("\u00c2\u00a7b\u00e2\u0153\u00a6 \u00c2\u00a77Returned from The Shattered Sanctum."), true);
    }

    /**
     * If the beacon block is missing, for example because it was broken, the whole layout is
     * placed again and overwrites whatever stands at those positions.
     */
    private static void ensureArenaBuilt(ServerLevel w) {
        // Already built? Check the central altar.
        if (w.getBlockState(PEDESTAL_POS).is(ExampleMod.RIFT_BEACON.get())) return;
        int radius = 25;
        // 1) Circular arena floor with concentric ring blocks.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.hypot(dx, dz);
                // The 0.3 slack rounds the disc edge: (25, 1) has hypot 25.02 and is kept, while
                // (25, 4) has hypot 25.32 and is skipped.
                if (dist > radius + 0.3) continue;
                BlockPos floor = new BlockPos(dx, ARENA_Y, dz);
                // Thicker toward the middle. At dist 5 the layers are y 79 to 76, at dist 15 they
                // are y 79 to 77, and at dist 22 they are y 79 to 78.
                int depth = (dist < 12) ? 4 : (dist < 20 ? 3 : 2);
                // Obsidian fills every layer except the bottom one (d == depth), which is end
                // stone.
                for (int d = 1; d <= depth; d++) {
                    w.setBlock(floor.below(d),
                        d == depth ? Blocks.END_STONE.defaultBlockState()
                                   : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                }
                // Decorative rings
                if (dist > radius - 1.5) {
                    // The rim band covers dist above 23.5.
                    w.setBlock(floor, Blocks.GILDED_BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
                } else if (Math.abs(dist - 16) < 0.9) {
                    w.setBlock(floor, Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                } else if (Math.abs(dist - 8) < 0.7) {
                    w.setBlock(floor, Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                } else if (Math.abs(dx) > 1 && Math.abs(dz) > 1) {
                    w.setBlock(floor, ((dx + dz) & 3) == 0
                        ? Blocks.OBSIDIAN.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
                } else {
                    // Reached only inside the 3-wide plus-shaped strips where |dx| <= 1 or |dz| <=
                    // 1. These strips alternate pillar and bricks by parity.
                    w.setBlock(floor, ((dx + dz) & 1) == 0
                        ? Blocks.PURPUR_PILLAR.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // 2) Four anti-gravity pads at the cardinals (Sea Lantern + 3x3 plate)
        int[][] padCenters = { {16, 0}, {-16, 0}, {0, 16}, {0, -16} };
        // Placed after the floor so each 3x3 plate replaces the floor blocks at y 80, centred 16
        // blocks out on each axis.
        for (int[] c : padCenters) {
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    BlockPos p = new BlockPos(c[0] + ox, ARENA_Y, c[1] + oz);
                    w.setBlock(p, (ox == 0 && oz == 0)
                            ? Blocks.SEA_LANTERN.defaultBlockState()
                            : Blocks.AMETHYST_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // 3) Central altar (5x5 crying obsidian without corners, Rift Beacon on top)
        for (int ox = -2; ox <= 2; ox++) {
            for (int oz = -2; oz <= 2; oz++) {
                // Skips the four corners and leaves 21 blocks, which also overwrite the middle of
                // the plus-shaped strips.
                if (Math.abs(ox) == 2 && Math.abs(oz) == 2) continue;
                w.setBlock(new BlockPos(ox, ARENA_Y, oz),
                        Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The marker checked at the top of this method.
        w.setBlock(PEDESTAL_POS, ExampleMod.RIFT_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);

        // 4) Four purpur pillars around the altar, Sea Lantern caps and End Rods at the tops.
        int[][] pillars = { {18, 18}, {-18, 18}, {18, -18}, {-18, -18} };
        // hypot(18, 18) is about 25.5, beyond the 25.3 disc, so there is no floor block under
        // these columns. Each column runs from y 81 to 87, with the lantern at 87 and the rod at
        // 88.
        for (int[] pil : pillars) {
            for (int h = 1; h <= 7; h++) {
                w.setBlock(new BlockPos(pil[0], ARENA_Y + h, pil[1]),
                    h == 7 ? Blocks.SEA_LANTERN.defaultBlockState()
                           : Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
            }
            w.setBlock(new BlockPos(pil[0], ARENA_Y + 8, pil[1]),
                Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        }

        // 5) Eight floating altar plates orbiting 34 blocks out, at varied heights.
        for (int i = 0; i < 8; i++) {
            // The π/8 offset places the plates between the axes. For i = 0 the angle is 22.5°,
            // giving a centre at round(31.41) = 31, round(13.01) = 13.
            double ang = i * Math.PI / 4 + Math.PI / 8;
            int ax = (int) Math.round(Math.cos(ang) * 34);
            int az = (int) Math.round(Math.sin(ang) * 34);
            // i % 3 cycles the centre heights through 83, 86 and 89.
            int ay = ARENA_Y + 3 + (i % 3) * 3;
            for (int dx = -3; dx <= 3; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -3; dz <= 3; dz++) {
                // Doubling dy² flattens the shape. At dy = 0 it is a disc of radius 3. At dy = ±2
                // only cells with dx² + dz² <= 1 remain. Layers with dy >= 1 are brick and the
                // rest are obsidian.
                if (dx * dx + dy * dy * 2 + dz * dz <= 9) {
                    BlockPos bp = new BlockPos(ax + dx, ay + dy, az + dz);
                    w.setBlock(bp, dy >= 1
                        ? Blocks.END_STONE_BRICKS.defaultBlockState()
                        : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            // Decorative spire
            w.setBlock(new BlockPos(ax, ay + 2, az), Blocks.AMETHYST_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            // The spire starts at ay + 2, which replaces the plate's top centre brick, and rises
            // to a lantern at ay + 4.
            w.setBlock(new BlockPos(ax, ay + 3, az), Blocks.AMETHYST_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            w.setBlock(new BlockPos(ax, ay + 4, az), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Block centres at foot height just above the floor. Each matches a Sea Lantern placed by
     * ensureArenaBuilt: block -16 has its centre at -15.5.
     */
    private static final Vec3[] ANTI_GRAV_PADS = {
        new Vec3( 16.5, ARENA_Y + 1.0,  0.5),
        new Vec3(-15.5, ARENA_Y + 1.0,  0.5),
        new Vec3(  0.5, ARENA_Y + 1.0,  16.5),
        new Vec3(  0.5, ARENA_Y + 1.0, -15.5),
    };
    // On the diagonals just inside the floor's rim, about 24 blocks out, in front of the pillars.
    private static final Vec3[] JUMP_RINGS = {
        new Vec3( 17.5, ARENA_Y + 5.5,  17.5),
        new Vec3(-16.5, ARENA_Y + 5.5,  17.5),
        new Vec3( 17.5, ARENA_Y + 5.5, -16.5),
        new Vec3(-16.5, ARENA_Y + 5.5, -16.5),
    };

    /**
     * Counts idle ticks down to the next geyser. It is only decremented while no telegraph is
     * running. The first geyser comes 140 ticks after players are first present.
     */
    private static int geyserTimer = 140;
    /**
     * Counts the warning phase down from 30. geyserPos is non-null only during this phase.
     */
    private static int geyserTelegraphTicks = 0;
    private static Vec3 geyserPos = null;

    public static void tick(MinecraftServer server) {
        ServerLevel sanctum = server.getLevel(SANCTUM_KEY);
        if (sanctum == null) return;
        List<ServerPlayer> players = sanctum.players();
        // Returning here also freezes both geyser counters until a player is present again.
        if (players.isEmpty()) return;
        long time = sanctum.getGameTime();

        // Pad + ring ambient particles
        if (time % 4 == 0) {
            for (Vec3 pad : ANTI_GRAV_PADS) {
                sanctum.sendParticles(ExampleMod.MANA_SURGE.get(),
                    pad.x, pad.y + 0.3, pad.z, 2, 0.7, 0.2, 0.7, 0.08);
                sanctum.sendParticles(ParticleTypes.END_ROD,
                    pad.x, pad.y + 0.2, pad.z, 1, 0.5, 0.4, 0.5, 0.05);
            }
        }
        if (time % 5 == 0) {
            for (Vec3 ring : JUMP_RINGS) {
                for (int i = 0; i < 8; i++) {
                    // The angle advances 0.15 rad per tick. Because it is drawn every 5 ticks, the
                    // circle turns 0.75 rad between draws. The circle has radius 2 and stands in
                    // the vertical X–Y plane.
                    double ang = (time * 0.15) + i * Math.PI / 4;
                    sanctum.sendParticles(ExampleMod.VOID_RIFT.get(),
                        ring.x + Math.cos(ang) * 2.0,
                        ring.y + Math.sin(ang) * 2.0,
                        ring.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        // Player tick: pad lift, ring jump, emergency catch
        for (ServerPlayer p : players) {
            // Triggers below y 52. The continue skips the pad and ring checks for this player on
            // the same tick.
            if (p.getY() < ARENA_Y - 28) {
                // Respawns at (0.5, 81.5, 14.5), keeping the player's own facing.
                p.teleportTo(sanctum, 0.5, ARENA_Y + 1.5, 14.5, Set.of(), p.getYRot(), p.getXRot());
                p.fallDistance = 0;
                // The two false flags hide the ambient look and the effect particles.
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
                sanctum.sendParticles(ExampleMod.WARP_FLASH.get(),
                    0.5, ARENA_Y + 2, 14.5, 16, 0.6, 0.8, 0.6, 0.05);
                sanctum.playSound(null, 0.5, ARENA_Y + 2, 14.5,
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.5f, 0.9f);
                p.displayClientMessage(Component.literal("\u00c2\u00a7d\u00e2\u0153\u00a6 \u00c2\u00a7bSanctum Rift Rescue \u00c2\u00a77returned you to the arena!"), true);
                continue;
            }
            // Anti-gravity pad
            for (Vec3 pad : ANTI_GRAV_PADS) {
                // A squared distance of 4.5 means within about 2.12 blocks in 3D. Levitation
                // carries a player out of range within a couple of blocks, after which the short
                // effect runs out and slow falling brings them down.
                if (p.position().distanceToSqr(pad) < 4.5) {
                    // Amplifier 1 is Levitation II. It is reapplied every tick in range, so it
                    // never lapses while the player stays on the pad.
                    p.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 28, 1, false, false));
                    p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false));
                    // Plays once per in-range player every 10 ticks, so two players on one pad
                    // give two chimes.
                    if (time % 10 == 0) {
                        sanctum.playSound(null, pad.x, pad.y, pad.z,
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 1.0f, 1.4f);
                    }
                }
            }
            // Jump ring
            for (Vec3 ring : JUMP_RINGS) {
                // A squared distance of 9 means within 3 blocks in 3D. The ring centres are at y
                // 85.5, 4.5 above the top of the floor.
                if (p.position().distanceToSqr(ring) < 9) {
                    // The pull points at the centre on the horizontal plane only. From (17.5,
                    // 17.5) the unit vector is about (-0.71, -0.71), scaled to roughly (-0.95,
                    // -0.95) blocks per tick.
                    Vec3 toCenter = new Vec3(0.5 - p.getX(), 0, 0.5 - p.getZ())
                        .normalize().scale(1.35);
                    // Replaces the velocity rather than adding to it. Because this runs on every
                    // tick the player is in range, the launch is reset until they leave the
                    // sphere.
                    p.setDeltaMovement(toCenter.x, 0.85, toCenter.z);
                    // hurtMarked makes the server send the new velocity to the client. Without it
                    // the player's client would not see the launch.
                    p.hurtMarked = true; p.fallDistance = 0;
                    p.addEffect(new MobEffectInstance(MobEffects.JUMP, 100, 2, false, false));
                    p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1, false, false));
                    p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false));
                    sanctum.sendParticles(ExampleMod.WARP_FLASH.get(),
                        ring.x, ring.y, ring.z, 12, 0.8, 0.8, 0.8, 0.04);
                    sanctum.playSound(null, ring.x, ring.y, ring.z,
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.AMBIENT, 1.4f, 1.6f);
                }
            }
        }

        // Void Geyser
        if (geyserTelegraphTicks > 0 && geyserPos != null) {
            geyserTelegraphTicks--;
            // The counter is decremented first, so the warning circle of radius 2.6 is drawn at
            // 27, 24, … 3 and once more at 0, on the same tick as the eruption.
            if (geyserTelegraphTicks % 3 == 0) {
                for (int i = 0; i < 12; i++) {
                    double ang = i * Math.PI * 2 / 12.0;
                    sanctum.sendParticles(ExampleMod.VOID_RIFT.get(),
                        geyserPos.x + Math.cos(ang) * 2.6, ARENA_Y + 1.15, geyserPos.z + Math.sin(ang) * 2.6,
                        1, 0.0, 0.05, 0.0, 0.0);
                }
            }
            if (geyserTelegraphTicks == 0) {
                // Stacks bursts every 0.6 blocks from the floor up to about 12 blocks above it.
                for (double y = 0; y <= 12; y += 0.6) {
                    sanctum.sendParticles(ExampleMod.MANA_SURGE.get(),
                        geyserPos.x, ARENA_Y + 1 + y, geyserPos.z, 3, 0.6, 0.2, 0.6, 0.15);
                    sanctum.sendParticles(ExampleMod.ASTRAL_BLAST.get(),
                        geyserPos.x, ARENA_Y + 1 + y, geyserPos.z, 1, 0.4, 0.2, 0.4, 0.05);
                }
                sanctum.playSound(null, geyserPos.x, ARENA_Y + 1, geyserPos.z,
                    SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.AMBIENT, 2.0f, 0.7f);
                for (ServerPlayer p : players) {
                    // A squared distance of 12 means within about 3.46 blocks of a point at y 81.
                    // A player who is already more than that height above the floor is not
                    // launched.
                    if (p.position().distanceToSqr(geyserPos) < 12) {
                        // push adds to the existing motion, unlike the ring, which sets it.
                        p.push(0, 1.45, 0);
                        p.hurtMarked = true; p.fallDistance = 0;
                        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 90, 0, false, false));
                        p.displayClientMessage(Component.literal("\u00c2\u00a7b\u00c2\u00a7l\u00e2\u0153\u00a6 \u00c2\u00a73Void Geyser \u00c2\u00a7flaunches you skyward!"), true);
                    }
                }
                // Clearing geyserPos ends the telegraph. From the next tick the else branch counts
                // down the timer that was chosen when this spot was picked.
                geyserPos = null;
            }
        } else {
            geyserTimer--;
            if (geyserTimer <= 0) {
                // nextInt(70) gives 0 to 69, so there are 150 to 219 idle ticks between an
                // eruption and the next warning.
                geyserTimer = 150 + sanctum.random.nextInt(70);
                // Pick a random point inside the arena — clear of the altar.
                double ang = sanctum.random.nextDouble() * Math.PI * 2;
                // 9 to 21 blocks from the origin keeps the spot off the altar, which reaches about
                // 2.8 out, and well inside the 25-block floor. Its 3.46-block reach can still
                // overlap a pad at 16.
                double dist = 9 + sanctum.random.nextDouble() * 12;
                // Uses raw world coordinates with no half-block offset, unlike the pad and ring
                // centres.
                geyserPos = new Vec3(Math.cos(ang) * dist, ARENA_Y + 1, Math.sin(ang) * dist);
                geyserTelegraphTicks = 30;
            }
        }
    }
}
