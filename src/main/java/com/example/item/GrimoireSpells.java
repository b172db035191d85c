/*
 * Runs the grimoire's spells on the server. Each cast method fires its immediate sounds, particles
 * or movement, and most of them also add an Active record to the shared ACTIVE list. tick(server)
 * has to be called once per server tick. On each call it first keeps up the Aegis shields stored
 * in AEGIS_UNTIL, then ages every Active record, hands it to the handler for its kind, and drops
 * records that have reached their duration. Every damaging effect picks its victims through
 * isHostileTarget. Players and the caster are never hit.
 */
package com.example.item;

import com.example.ExampleMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side spell effects and state for the grimoire.
 *
 * Timed spells are kept in a scheduled list that is advanced by {@link #tick},
 * so damage and particles are driven entirely from the server.
 */
public final class GrimoireSpells {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private GrimoireSpells() {}

    // ==================================================================
    // Scheduled spell entities
    // ==================================================================
    private enum Kind {METEOR, MINI_COMET, SINGULARITY, DECOY, SUPERNOVA, RIFT_WAVE}

    /**
     * One running timed spell. Its fields mean different things for each kind. METEOR uses pos as
     * the impact point and start as the point in the sky. MINI_COMET uses start as the launch
     * point, dir as the curve offset and pos as a target that changes over time. SINGULARITY and
     * DECOY use pos as a fixed spot. RIFT_WAVE moves pos forward along dir. SUPERNOVA stores the
     * aim at cast time, but its handler reads the caster's live aim instead.
     */
    private static final class Active {
        /**
         * Handlers send particles and query entities in this level, even if the owner has since
         * changed dimension.
         */
        final ServerLevel world;
        final Kind kind;
        Vec3 pos;        // target or current position
        final Vec3 start;     // start position
        Vec3 dir;        // direction / arc offset
        /**
         * Each handler looks the owner up again every tick through the level. When the lookup
         * gives null, damage falls back to plain magic and only Enemy mobs count as targets.
         */
        final UUID owner;
        /**
         * tick removes the record once age reaches this value. A handler that throws also jumps
         * age straight to it, which ends the spell.
         */
        final int duration;   // ticks alive
        final boolean upgraded;
        /**
         * tick increments this before calling the handler, so handlers see ages 1 through duration
         * and never 0.
         */
        int age = 0;

        Active(ServerLevel world, Kind kind, Vec3 pos, Vec3 start, Vec3 dir,
               UUID owner, int duration, boolean upgraded) {
            this.world = world;
            this.kind = kind;
            this.pos = pos;
            this.start = start;
            this.dir = dir;
            this.owner = owner;
            this.duration = duration;
            this.upgraded = upgraded;
        }
    }

    /**
     * Cast methods append to this list. tick walks it with an iterator. Records created during
     * that walk (mini comets) are collected separately and added afterwards, because adding to an
     * ArrayList while iterating it makes the iterator's next call throw
     * ConcurrentModificationException.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    // ==================================================================
    // Player-centric spell state
    // ==================================================================
    /** Aegis of the Cosmos: player UUID -> world gametime when the shield expires. */
    private static final Map<UUID, Long> AEGIS_UNTIL = new HashMap<>();

    /**
     * Serves both as the meteor's lifetime and as the divisor of its fall progress. The impact
     * therefore lands on age 22, which is also the record's last tick, so it runs exactly once.
     */
    private static final int METEOR_FALL_TICKS = 22;
    private static final int MINI_COMET_TICKS = 18;
    /**
     * The singularity collapses on age 75, its final tick, after the pull has run on ages 1 to 74.
     */
    private static final int SINGULARITY_TICKS = 75;
    private static final int DECOY_TICKS = 65;
    /**
     * 200 ticks is 10 seconds at the game's normal 20 ticks per second, which matches the cast
     * message.
     */
    private static final int AEGIS_DURATION_TICKS = 200;
    private static final int SUPERNOVA_TICKS = 26;
    private static final int RIFT_WAVE_TICKS = 18;

    /**
     * Compares the stored expiry with the player's current game time instead of relying on tick's
     * cleanup, since a stale entry can remain until the next tick. Example: cast at game time 1000
     * stores 1200, so the result is true at 1199 and false at 1200.
     */
    public static boolean isAegisActive(Player player) {
        Long until = AEGIS_UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    // ==================================================================
    // METEOR — kickoff
    // ==================================================================
    public static boolean castMeteor(ServerLevel level, Player player, boolean clusterUpgraded) {
        // Ray of up to 64 blocks that hits only solid blocks, not fluids. Its hit point becomes
        // the impact target.
        HitResult hit = player.pick(64.0, 1.0f, false);
        Vec3 target;
        // On a miss, the target is a point 40 blocks along the look, dropped to the top of the
        // motion-blocking heightmap in that column, so the meteor always lands on a surface.
        if (hit.getType() == HitResult.Type.MISS) {
            Vec3 far = player.getEyePosition().add(player.getLookAngle().scale(40.0));
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(far.x), (int) Math.floor(far.z));
            target = new Vec3(far.x, top, far.z);
        } else {
            target = hit.getLocation();
        }

        // The meteor starts high above and 15 blocks back along the horizontal
        // look direction, so it falls towards the target in a slanted arc.
        Vec3 look = player.getLookAngle();
        // Length of the look's horizontal part, kept at 0.001 or more so that looking straight up
        // or down cannot divide by zero.
        double hLen = Math.max(0.001, Math.sqrt(look.x * look.x + look.z * look.z));
        // Example: look (0.6, -0.8, 0) gives hLen 0.6, so the start is the target plus (-15, 36,
        // 0). Whatever the pitch, the start is 15 blocks behind and 36 above the target.
        Vec3 start = target.add(-look.x / hLen * 15.0, 36.0, -look.z / hLen * 15.0);

        // Kickoff: a rift flash at the start point of the fall.
        level.sendParticles(ExampleMod.VOID_RIFT.get(), start.x, start.y, start.z, 25, 1.8, 0.5, 1.8, 0.04);
        level.sendParticles(ExampleMod.WARP_FLASH.get(), start.x, start.y, start.z, 8, 1.0, 0.5, 1.0, 0.02);

        // Meteors ignore dir. The cluster flag is stored as upgraded and checked again at impact.
        ACTIVE.add(new Active(level, Kind.METEOR, target, start, Vec3.ZERO, player.getUUID(),
                METEOR_FALL_TICKS, clusterUpgraded));

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.6f, 0.7f);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 2.5f, 0.6f);

        // The status text is chosen by the upgrade flag. Passing true to displayClientMessage
        // shows it on the action bar, not in chat.
        String msg = clusterUpgraded
                ? "\u00c2\u00a76\u00c2\u00a7l\u00e2\u02dc\u201e \u00c2\u00a7eA Cluster Rift Meteor tears through the heavens!"
                : "\u00c2\u00a76\u00c2\u00a7l\u00e2\u02dc\u201e \u00c2\u00a7eA celestial rift meteor tears through the heavens!";
        player.displayClientMessage(Component.literal(msg), true);
        // Reaching this point counts as success. Only castBlink has a path that refuses.
        return true;
    }

    // ==================================================================
    // PHASING BLINK — long-range safe teleport with afterimage rifts
    // ==================================================================
    public static boolean castBlink(ServerLevel level, ServerPlayer player, boolean phasingUpgraded) {
        // The feet position is captured before teleporting, so the decoys, sounds and damage sweep
        // below all refer to the spot the caster left.
        Vec3 origin = player.position();
        Vec3 look = player.getLookAngle();

        // Scan along the look ray for the farthest clear landing spot (up to 12
        // blocks), also trying one block higher and lower at each distance.
        Vec3 dest = null;
        // Tries 22 distances from 12 down to 1.5 blocks in steps of 0.5, and at each one tries the
        // same height, one block up, then one block down. The first spot that passes is the
        // farthest one, and the labelled break ends both loops there.
        search:
        for (double d = 12.0; d >= 1.5; d -= 0.5) {
            Vec3 candidate = origin.add(look.scale(d));
            for (double dy : new double[]{0.0, 1.0, -1.0}) {
                Vec3 candidatePos = candidate.add(0.0, dy, 0.0);
                // Moves the player's current hitbox by the offset from origin to the candidate, so
                // the test uses the player's real size.
                AABB moved = player.getBoundingBox()
                        .move(candidatePos.subtract(origin));
                // A candidate is rejected if the moved box would overlap anything the level counts
                // as a collision.
                if (!level.noCollision(player, moved)) continue;
                // also require a clear line of sight between the eye positions
                Vec3 eyeFrom = player.getEyePosition();
                // The eye position is rebuilt at the candidate from the player's eye height. The
                // sight check below then runs eye to eye.
                Vec3 eyeTo = candidatePos.add(0.0, player.getEyeHeight(), 0.0);
                HitResult los = level.clip(new ClipContext(
                        eyeFrom, eyeTo, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                // Any block between the eyes rejects the spot. This stops the caster from blinking
                // through a thin wall into a clear space behind it.
                if (los.getType() != HitResult.Type.MISS) continue;
                dest = candidatePos;
                break search;
            }
        }
        // If no spot is found, the cast fails before anything is spawned, moved or damaged.
        if (dest == null) {
            player.displayClientMessage(Component.literal("\u00c2\u00a7c\u00e2\u0153\u2013 The rift is blocked \u00e2\u20ac\u201d no space to warp."), true);
            return false;
        }

        // an actual vertical rift opens beside the caster first
        spawnVerticalRiftRing(level, origin.add(0.0, 1.0, 0.0), look, 1.3);

        Vec3 pathVec = dest.subtract(origin);
        // horizontal-ish perpendicular used for the spectator-visible double helix
        Vec3 side = pathVec.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 1.0E-4) side = new Vec3(1.0, 0.0, 0.0);
        else side = side.normalize();

        // vertical double-helix between the two rift endpoints + warp flicker pops
        for (int i = 0; i <= 32; i++) {
            double t = i / 32.0;
            Vec3 pt = origin.lerp(dest, t).add(0.0, 1.0, 0.0);
            // 6π over the whole path makes three full turns of the helix.
            double ang = t * Math.PI * 6.0;
            double rad = 0.45 * Math.sin(t * Math.PI); // helix breathes in the middle
            // The two strands use opposite signs, so they stay on opposite sides of the centre
            // line. Their radius is 0 at both ends and 0.45 at the midpoint.
            Vec3 h1 = pt.add(side.scale(Math.cos(ang) * rad))
                    .add(0.0, Math.sin(ang) * rad, 0.0);
            Vec3 h2 = pt.add(side.scale(-Math.cos(ang) * rad))
                    .add(0.0, -Math.sin(ang) * rad, 0.0);
            level.sendParticles(ExampleMod.MANA_SPARK.get(), h1.x, h1.y, h1.z, 1, 0.02, 0.02, 0.02, 0.0);
            level.sendParticles(ExampleMod.VOID_RUNE.get(), h2.x, h2.y, h2.z, 1, 0.02, 0.02, 0.02, 0.0);
            // Extra flashes appear only on even points, which is 17 of the 33.
            if (i % 2 == 0) {
                level.sendParticles(ExampleMod.WARP_FLASH.get(), pt.x, pt.y, pt.z, 1, 0.1, 0.25, 0.1, 0.0);
                level.sendParticles(ExampleMod.RIFT_SHADOW.get(), pt.x, pt.y, pt.z, 2, 0.2, 0.4, 0.2, 0.01);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, pt.x, pt.y, pt.z, 3, 0.15, 0.4, 0.15, 0.04);
            }
        }

        // quick sonic slice through anything sitting in the path
        DamageSource src = level.damageSources().indirectMagic(player, player);
        // This box only narrows the entity search. The exact test below uses the distance to the
        // raised path line.
        AABB sweep = new AABB(origin, dest).inflate(2.2);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, sweep,
                candidate -> isHostileTarget(candidate, player))) {
            Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
            // Skips entities whose mid-body is more than 2.3 blocks from the body-height segment
            // between the two endpoints.
            if (distToSegment(center, origin.add(0.0, 1.0, 0.0), dest.add(0.0, 1.0, 0.0)) > 2.3) continue;
            // Each hit deals 14 damage plus 3 seconds (60 ticks) of Slowness III, since amplifier
            // 2 means level three.
            entity.hurt(src, 14.0f);
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), center.x, center.y, center.z, 14, 0.35, 0.45, 0.35, 0.18);
            level.sendParticles(ExampleMod.BLADE_GLINT.get(), center.x, center.y, center.z, 6, 0.25, 0.35, 0.25, 0.05);
        }

        // =====  ILLUSION LEFT BEHIND + optional PHASING INVULNERABILITY  =====
        // A phantom double is left standing at the departure point as a bait
        // target that draws mob aggro away from the caster.
        ACTIVE.add(new Active(level, Kind.DECOY, origin, origin, Vec3.ZERO, player.getUUID(), DECOY_TICKS, false));
        if (phasingUpgraded) { // upgraded: a second decoy beside the first, plus brief protection
            // The second decoy stands 1.8 blocks to the side, along the path's sideways vector.
            ACTIVE.add(new Active(level, Kind.DECOY, origin.add(side.scale(1.8)), origin, Vec3.ZERO, player.getUUID(), DECOY_TICKS, false));
            // Resistance amplifier 4 is level V, which blocks all damage in vanilla rules. It
            // lasts 30 ticks, the 1.5 seconds promised in the message.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30, 4, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 30, 0, false, false));
            // Replaces the caster's motion with a small upward drift. hurtMarked makes the server
            // send the new velocity to the client.
            player.setDeltaMovement(0.0, 0.05, 0.0);
            player.hurtMarked = true;
            player.displayClientMessage(Component.literal("\u00c2\u00a7b\u00c2\u00a7l\u00e2\u0153\u00a7 \u00c2\u00a73Phasing Blink: \u00c2\u00a7f1.5s Astral Invulnerability!"), true);
        }

        // departure sounds at the old spot
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.4f, 0.6f);
        // Both sounds play at the departure point, before the teleport, so players near the old
        // spot hear the exit.
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.2f, 1.2f);

        // Moves the player to the found spot in the same level.
        player.teleportTo(dest.x, dest.y, dest.z);
        // Clears fall distance so that falling before the blink does not turn into fall damage
        // after landing.
        player.fallDistance = 0.0f;

        // The arrival ring uses the look captured at cast time, so both rings face the same
        // direction.
        spawnVerticalRiftRing(level, dest.add(0.0, 1.0, 0.0), look, 1.4);
        level.sendParticles(ExampleMod.WARP_FLASH.get(), dest.x, dest.y + 1.0, dest.z, 14, 0.4, 0.8, 0.4, 0.05);
        level.sendParticles(ParticleTypes.PORTAL, dest.x, dest.y + 1.0, dest.z, 45, 0.5, 0.8, 0.5, 0.6);
        level.playSound(null, dest.x, dest.y, dest.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.4f, 1.3f);
        return true;
    }

    /** Vertical particle ring (the spell's rift), facing along the look direction. */
    private static void spawnVerticalRiftRing(ServerLevel level, Vec3 center, Vec3 look, double radius) {
        // Turns the look's horizontal part by 90 degrees. The ring lies in the plane of this
        // vector and straight up, which makes it face along the look.
        Vec3 horiz = new Vec3(-look.z, 0.0, look.x);
        // Looking straight up or down leaves no horizontal part, so the X axis is used instead.
        if (horiz.lengthSqr() < 1.0E-4) horiz = new Vec3(1.0, 0.0, 0.0);
        else horiz = horiz.normalize();
        // 20 points on an ellipse, 0.7 times the radius across and the full radius tall. Example:
        // radius 1.3 gives 0.91 across and 1.3 up and down.
        for (int i = 0; i < 20; i++) {
            double ang = i * Math.PI * 2.0 / 20;
            Vec3 pt = center.add(horiz.scale(Math.cos(ang) * radius * 0.7))
                    .add(0.0, Math.sin(ang) * radius, 0.0);
            level.sendParticles(ExampleMod.VOID_RIFT.get(), pt.x, pt.y, pt.z, 1, 0.02, 0.02, 0.02, 0.0);
            level.sendParticles(ExampleMod.MANA_SPARK.get(), pt.x, pt.y, pt.z, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    // ==================================================================
    // SINGULARITY — aimed black hole that pulls, shreds and collapses
    // ==================================================================
    public static boolean castSingularity(ServerLevel level, Player player, boolean eventHorizonUpgraded) {
        // place the singularity above the block hit, or 16 blocks out along the crosshair on a miss
        HitResult hit = player.pick(28.0, 1.0f, false);
        // On a block hit within 28 blocks, the centre floats 1.5 blocks above the hit point. On a
        // miss it sits 16 blocks from the eye, possibly in mid-air.
        Vec3 center = (hit.getType() == HitResult.Type.MISS)
                ? player.getEyePosition().add(player.getLookAngle().scale(16.0))
                : hit.getLocation().add(0.0, 1.5, 0.0);

        level.sendParticles(ExampleMod.WARP_FLASH.get(), center.x, center.y, center.z, 12, 0.5, 0.5, 0.5, 0.05);
        level.sendParticles(ExampleMod.VOID_RIFT.get(), center.x, center.y, center.z, 20, 0.8, 0.8, 0.8, 0.05);

        // pos and start are both the centre, and it never moves. The upgrade flag changes the pull
        // range, shred damage and collapse in tickSingularity.
        ACTIVE.add(new Active(level, Kind.SINGULARITY, center, center, Vec3.ZERO,
                player.getUUID(), SINGULARITY_TICKS, eventHorizonUpgraded));

        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.5f, 0.5f);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.8f, 1.6f);

        String msg = eventHorizonUpgraded
                ? "\u00c2\u00a79\u00c2\u00a7l\u00e2\u2014\u2030 \u00c2\u00a7dAn Event Horizon Singularity collapses into being!"
                : "\u00c2\u00a79\u00c2\u00a7l\u00e2\u2014\u2030 \u00c2\u00a7bA void singularity collapses into being!";
        player.displayClientMessage(Component.literal(msg), true);
        return true;
    }

    // ==================================================================
    // AEGIS OF THE COSMOS — 10s projectile-shield bubble
    // ==================================================================
    public static boolean castAegis(ServerLevel level, Player player, ItemStack grimoireStack) {
        // The expiry is an absolute game time, 200 ticks from now. Casting again overwrites the
        // old entry, so it restarts the full 10 seconds rather than adding to them.
        long until = level.getGameTime() + AEGIS_DURATION_TICKS;
        AEGIS_UNTIL.put(player.getUUID(), until);
        // The same end time is also written into the grimoire stack's custom data under
        // KEY_AEGIS_END. The tag is then stored back as the stack's CUSTOM_DATA component.
        CompoundTag tag = GrimoireItem.getData(grimoireStack);
        tag.putLong(GrimoireItem.KEY_AEGIS_END, until);
        grimoireStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // aegis activation: layered resonant chimes + particle ring
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0f, 1.35f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.8f, 1.1f);
        // 24 particles evenly spaced on a circle of radius 1.6 at chest height.
        for (int i = 0; i < 24; i++) {
            double ang = i * Math.PI * 2.0 / 24;
            level.sendParticles(ExampleMod.MANA_SURGE.get(),
                    player.getX() + Math.cos(ang) * 1.6, player.getY() + 1.1,
                    player.getZ() + Math.sin(ang) * 1.6, 1, 0.0, 0.05, 0.0, 0.02);
        }
        player.displayClientMessage(Component.literal("\u00c2\u00a7b\u00c2\u00a7l\u00e2\u009d\u2013 \u00c2\u00a73Aegis of the Cosmos \u00c2\u00a7fshields you for 10s (50% DR & Reflect)!"), true);
        return true;
    }

    // ==================================================================
    // SUPERNOVA RAY — continuous beam following the caster's aim
    // ==================================================================
    public static boolean castSupernova(ServerLevel level, Player player) {
        // pos, start and dir hold the aim at cast time. tickSupernova ignores them and reads the
        // caster's live eye position and look each tick.
        ACTIVE.add(new Active(level, Kind.SUPERNOVA, player.getEyePosition(),
                player.getEyePosition(), player.getLookAngle().normalize(), player.getUUID(), SUPERNOVA_TICKS, false));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.2f, 1.35f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 1.6f);

        // Slight recoil boost
        Vec3 recoil = player.getLookAngle().normalize().scale(-0.65);
        // Pushes the caster opposite the look, always with at least 0.15 upward. Example: looking
        // level (0,0,1) pushes (0, 0.15, -0.65). Looking straight down pushes (0, 0.26, 0).
        player.push(recoil.x, Math.max(0.15, recoil.y * 0.4), recoil.z);
        // Makes the server send the new velocity to the client so the recoil can be seen.
        player.hurtMarked = true;

        player.displayClientMessage(Component.literal("\u00c2\u00a7e\u00c2\u00a7l\u00e2\u02dc\u20ac \u00c2\u00a76Supernova Ray \u00c2\u00a7funleashed!"), true);
        return true;
    }

    /**
     * Only schedules the wave. It plays no sound, shows no message and returns nothing.
     */
    public static void launchRiftWave(ServerLevel level, Player player) {
        // Starts 0.35 below the eye so the slash begins at about chest height.
        Vec3 origin = player.getEyePosition().subtract(0.0, 0.35, 0.0);
        Vec3 dir = player.getLookAngle().normalize();
        ACTIVE.add(new Active(level, Kind.RIFT_WAVE, origin, origin, dir, player.getUUID(), RIFT_WAVE_TICKS, false));
    }

    public static void bookCastFx(ServerLevel level, Player player, InteractionHand hand) {
        // The off hand belongs to the arm opposite the player's main arm. This picks the side
        // where the book is held.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND
                ? player.getMainArm()
                : (player.getMainArm() == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
        // +1 for the right arm and -1 for the left. It flips the sideways vector below.
        double side = arm == HumanoidArm.RIGHT ? 1.0 : -1.0;
        double yaw = Math.toRadians(player.yBodyRot);
        double rx = -Math.cos(yaw) * side;
        double rz = -Math.sin(yaw) * side;
        // In the game's yaw convention, forward is (-sin yaw, 0, cos yaw). The rx and rz above are
        // the right-hand vector for that yaw, flipped for the left arm.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double forward = 0.62;
        double outward = 0.42;
        // Example: yaw 0 faces +Z. With the right arm, rx is -1 and rz is 0, so the burst appears
        // 0.42 toward -X and 0.62 toward +Z, 1.32 above the feet.
        double x = player.getX() + rx * outward + fx * forward;
        double y = player.getY() + 1.32;
        double z = player.getZ() + rz * outward + fz * forward;

        level.sendParticles(ParticleTypes.ENCHANT, x, y, z, 45, 0.35, 0.35, 0.35, 0.85);
        level.sendParticles(ExampleMod.MANA_SPARK.get(), x, y, z, 18, 0.25, 0.25, 0.25, 0.09);
        level.sendParticles(ExampleMod.VOID_RUNE.get(), x, y, z, 6, 0.22, 0.22, 0.22, 0.02);
        // A single spell-circle particle at the feet, just above the ground.
        level.sendParticles(ExampleMod.SPELL_CIRCLE.get(), player.getX(), player.getY() + 0.05, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        // 16 sparks evenly spaced on a circle of radius 1.35 at foot level.
        for (int i = 0; i < 16; i++) {
            double ang = i * Math.PI * 2.0 / 16;
            level.sendParticles(ExampleMod.MANA_SPARK.get(),
                    player.getX() + Math.cos(ang) * 1.35,
                    player.getY() + 0.08,
                    player.getZ() + Math.sin(ang) * 1.35,
                    1, 0.0, 0.05, 0.0, 0.01);
        }
        level.playSound(null, x, y, z, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.6f, 0.65f);
        level.playSound(null, x, y, z, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.3f, 0.85f);
    }

    // ==================================================================
    // Tick — drive all active spells
    // ==================================================================
    public static void tick(MinecraftServer server) {
        // === 1) Aegis of the Cosmos: shield particle bubble + projectile deflection ===
        if (!AEGIS_UNTIL.isEmpty()) {
            // An explicit iterator is used so expired shields can be removed while the map is
            // being walked.
            Iterator<Map.Entry<UUID, Long>> aegisIt = AEGIS_UNTIL.entrySet().iterator();
            while (aegisIt.hasNext()) {
                Map.Entry<UUID, Long> entry = aegisIt.next();
                // Gives null when the player is offline.
                ServerPlayer warded = server.getPlayerList().getPlayer(entry.getKey());
                // A shield ends when its player is offline, dead, or has reached the expiry time.
                // Example: an entry of 1200 is removed on the first tick where game time is 1200
                // or more.
                if (warded == null || !warded.isAlive()
                        || warded.level().getGameTime() >= entry.getValue()) {
                    aegisIt.remove();
                    continue;
                }
                // The player's current level is used, so the shield follows them across
                // dimensions.
                ServerLevel wl = warded.serverLevel();
                // rotating shimmer ring around the player
                if (warded.tickCount % 3 == 0) {
                    double ang = warded.tickCount * 0.25;
                    for (int i = 0; i < 3; i++) {
                        double a = ang + i * (Math.PI * 2.0 / 3);
                        wl.sendParticles(ExampleMod.MANA_SPARK.get(),
                                warded.getX() + Math.cos(a) * 1.45, warded.getY() + 1.05,
                                warded.getZ() + Math.sin(a) * 1.45, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                // deflect projectiles heading for the player
                AABB around = warded.getBoundingBox().inflate(2.6);
                // Checks a box 2.6 blocks beyond the player's hitbox. Projectiles the player owns
                // are skipped, and that includes ones already reflected.
                for (Projectile proj : wl.getEntitiesOfClass(
                        Projectile.class, around,
                        p -> p.isAlive() && p.getOwner() != warded)) {
                    Vec3 vel = proj.getDeltaMovement();
                    // Projectiles slower than 0.1 blocks per tick are ignored.
                    if (vel.lengthSqr() < 0.01) continue;
                    Vec3 toPlayer = warded.getEyePosition().subtract(proj.position());
                    if (vel.dot(toPlayer) <= 0.0) continue; // not actually inbound
                    // Taking ownership means the filter above skips this projectile on later
                    // ticks. It is reflected once instead of flipping back and forth, and any
                    // damage it does is credited to the player.
                    proj.setOwner(warded);
                    // Reverses the projectile and makes it faster. Example: a velocity of (0,0,-1)
                    // becomes (0,0,1.35).
                    proj.setDeltaMovement(vel.scale(-1.35));
                    proj.hurtMarked = true;
                    wl.sendParticles(ExampleMod.ARCANE_LENS.get(), proj.getX(), proj.getY(), proj.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                    wl.sendParticles(ExampleMod.WARP_FLASH.get(), proj.getX(), proj.getY(), proj.getZ(), 6, 0.2, 0.2, 0.2, 0.04);
                    wl.playSound(null, warded.getX(), warded.getY(), warded.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.4f, 1.6f);
                }
            }
        }

        // === 2) Scheduled spell entities ===
        if (ACTIVE.isEmpty()) return;
        // Holds records created during this pass, such as mini comets. They are merged into ACTIVE
        // only after the iterator has finished.
        List<Active> spawned = new ArrayList<>();
        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active active = it.next();
            // The age goes up before dispatch, so a spell's first handler call sees age 1.
            active.age++;
            try {
                switch (active.kind) {
                    case METEOR -> tickMeteor(active, spawned);
                    case MINI_COMET -> tickMiniComet(active);
                    case SINGULARITY -> tickSingularity(active);
                    case DECOY -> tickDecoy(active);
                    case SUPERNOVA -> tickSupernova(active);
                    case RIFT_WAVE -> tickRiftWave(active);
                }
            } catch (Exception ignored) {
                // A handler that throws is ended by setting its age to its duration. The line
                // below then removes it instead of letting it fail again every tick.
                active.age = active.duration;
            }
            // A handler can also end itself early by setting age to duration, as tickSupernova
            // does.
            if (active.age >= active.duration) it.remove();
        }
        // New records wait until the next tick and then start at age 1 like any other spell.
        if (!spawned.isEmpty()) ACTIVE.addAll(spawned);
    }

    /** Meteor: a falling particle meteor with a ground marker, then an impact blast. */
    private static void tickMeteor(Active active, List<Active> spawned) {
        ServerLevel level = active.world;
        Vec3 impact = active.pos;
        // Fall progress runs from 0 to 1 over the 22 ticks.
        double prog = Math.min(1.0, active.age / (double) METEOR_FALL_TICKS);
        double accel = prog * prog; // gravity feel: speeds up as it falls
        // Squaring the progress eases the motion. Example: at age 11 the progress is 0.5, but the
        // meteor is only a quarter of the way from start to impact.
        Vec3 cur = active.start.lerp(impact, accel);

        // the body: a palpable blob, not a lone dot
        level.sendParticles(ExampleMod.COSMIC_EMBER.get(), cur.x, cur.y, cur.z, 14, 0.55, 0.55, 0.55, 0.06);
        level.sendParticles(ExampleMod.DRAGON_FIRE.get(), cur.x, cur.y, cur.z, 8, 0.45, 0.45, 0.45, 0.03);
        level.sendParticles(ExampleMod.WARP_FLASH.get(), cur.x, cur.y, cur.z, 2, 0.2, 0.2, 0.2, 0.01);
        level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z, 8, 0.6, 0.6, 0.6, 0.03);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, cur.x, cur.y, cur.z, 4, 0.4, 0.4, 0.4, 0.01);

        // a showy orbiting gyre around the core
        double ang = active.age * 0.7;
        // Two particles on opposite sides (π apart), 1.2 blocks out, turning 0.7 radians per tick.
        for (int i = 0; i < 2; i++) {
            double a = ang + i * Math.PI;
            level.sendParticles(ExampleMod.MANA_SURGE.get(),
                    cur.x + Math.cos(a) * 1.2, cur.y + 0.4, cur.z + Math.sin(a) * 1.2, 2, 0.1, 0.1, 0.1, 0.01);
        }

        // ground marker on odd ticks; the inner ring closes in as the meteor descends
        if (active.age < METEOR_FALL_TICKS && active.age % 2 == 1) {
            // Runs on odd ages before impact: 1, 3, up to 21.
            level.sendParticles(ExampleMod.METEOR_SIGIL.get(), impact.x, impact.y + 0.12, impact.z, 1, 0.0, 0.0, 0.0, 0.0);
            // The outer warning ring stays at 5.5 blocks and marks the area that takes damage.
            double r = 5.5;
            double rot = active.age * 0.12;
            for (int i = 0; i < 24; i++) {
                double a = rot + i * Math.PI * 2.0 / 24;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        impact.x + Math.cos(a) * r, impact.y + 0.15, impact.z + Math.sin(a) * r,
                        1, 0.0, 0.03, 0.0, 0.0);
            }
            // The inner ring shrinks as the meteor falls, never below 0.5. Example: age 11 gives
            // 2.75, and age 21 gives 0.25, which is raised to 0.5.
            double innerR = Math.max(0.5, r * (1.0 - prog));
            for (int i = 0; i < 12; i++) {
                // The inner ring turns the opposite way from the outer ring.
                double a = -rot + i * Math.PI * 2.0 / 12;
                level.sendParticles(ExampleMod.COSMIC_SHARD.get(),
                        impact.x + Math.cos(a) * innerR, impact.y + 0.2, impact.z + Math.sin(a) * innerR,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // mid-fall whoosh
        if (active.age == 9) {
            // Plays once, at age 9, halfway through the fall.
            level.playSound(null, cur.x, cur.y, cur.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 3.0f, 0.5f);
        }

        // Ages 1 to 21 only draw the fall. Age 22 falls through to the impact, and since that is
        // also the last tick, the impact happens once.
        if (active.age < METEOR_FALL_TICKS) return;

        // =====  IMPACT  =====
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 4.0f, 0.55f);
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.5f, 1.35f);
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.8f, 0.75f);

        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y + 0.5, impact.z, 2, 0.5, 0.2, 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLASH, impact.x, impact.y + 1.0, impact.z, 2, 0.2, 0.2, 0.2, 0.0);
        level.sendParticles(ExampleMod.ASTRAL_BLAST.get(), impact.x, impact.y + 0.6, impact.z, 38, 2.2, 1.0, 2.2, 0.12);
        level.sendParticles(ExampleMod.COSMIC_EMBER.get(), impact.x, impact.y + 0.6, impact.z, 95, 2.8, 1.4, 2.8, 0.38);
        // dragonfire cloud + a tall pillar of embers
        for (double py = 0.5; py <= 14.0; py += 0.75) {
            // A column from 0.5 to 14 blocks above the impact, one layer every 0.75 blocks.
            level.sendParticles(ExampleMod.DRAGON_FIRE.get(), impact.x, impact.y + py, impact.z, 3, 0.35, 0.2, 0.35, 0.02);
            level.sendParticles(ParticleTypes.END_ROD, impact.x, impact.y + py, impact.z, 2, 0.25, 0.2, 0.25, 0.05);
        }
        // shockwave ring rippling across the ground
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI * 2.0 / 48;
            double dx = Math.cos(a);
            double dz = Math.sin(a);
            // With a count of 0, the offset arguments act as a motion vector scaled by the speed.
            // Each flame therefore shoots outward along its angle instead of being scattered.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, impact.x, impact.y + 0.3, impact.z, 0, dx, 0.06, dz, 0.65);
            level.sendParticles(ExampleMod.MANA_SPARK.get(), impact.x + dx * 3.0, impact.y + 0.4, impact.z + dz * 3.0, 1, 0.0, 0.1, 0.0, 0.05);
            level.sendParticles(ExampleMod.VOID_RIFT.get(), impact.x + dx * 6.0, impact.y + 0.5, impact.z + dz * 6.0, 1, 0.0, 0.15, 0.0, 0.02);
        }

        // damage + knockback within 6.8 blocks, falling off over 7.5
        Entity owner = level.getEntity(active.owner);
        // The owner can be null if it is not present in this level. Plain magic damage is used
        // then, and isHostileTarget accepts a null owner.
        DamageSource src = owner != null ? level.damageSources().indirectMagic(owner, owner) : level.damageSources().magic();
        // Used only for the falloff. Hits themselves are limited to 6.8 blocks.
        double radius = 7.5;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(impact, impact).inflate(6.8), e -> isHostileTarget(e, owner))) {
            double dist = entity.position().distanceTo(impact);
            // The search box is a cube, so this check trims it to a 6.8-block sphere.
            if (dist > 6.8) continue;
            // Damage falls from 30 at the centre and never drops below 10. Example: distance 0
            // gives 30, 3.75 gives 15, and from 5 blocks outward the floor of 10 applies.
            float dmg = (float) Math.max(10.0, 30.0 * (1.0 - (dist / radius)));
            entity.hurt(src, dmg);
            Vec3 push = entity.position().subtract(impact);
            // An entity exactly at the impact point would normalise a zero vector, so it gets no
            // sideways push and only the lift.
            push = push.lengthSqr() < 1.0E-4 ? Vec3.ZERO : push.normalize().scale(1.6);
            // Pushes 1.6 outward and 0.72 up, whatever the damage was.
            entity.push(push.x, 0.72, push.z);
            entity.hurtMarked = true;
        }

        // Cluster upgrade: split into 3 homing mini-comets targeting nearby mobs.
        if (active.upgraded) {
            // Candidate targets in a 16-block box, in the order the level returns them.
            List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(impact, impact).inflate(16.0), e -> isHostileTarget(e, owner));
            // Always creates three comets. The first three entities found are targeted. If fewer
            // are found, the rest aim at points on a 6-block circle, 120 degrees apart.
            for (int i = 0; i < 3; i++) {
                double a = i * (Math.PI * 2.0 / 3.0);
                Vec3 tgt = (i < nearby.size())
                        ? nearby.get(i).position().add(0, 0.5, 0)
                        : impact.add(Math.cos(a) * 6.0, 0.2, Math.sin(a) * 6.0);
                Vec3 launchPos = impact.add(0, 1.5, 0);
                // dir holds the curve's control offset of 3.5 outward and 6.5 up. The comet goes
                // into spawned because ACTIVE is being iterated.
                spawned.add(new Active(level, Kind.MINI_COMET, tgt, launchPos,
                        new Vec3(Math.cos(a) * 3.5, 6.5, Math.sin(a) * 3.5),
                        active.owner, MINI_COMET_TICKS, false));
            }
        }
    }

    /** Mini comet: fast homing streak between spawn and target. */
    private static void tickMiniComet(Active active) {
        ServerLevel level = active.world;
        // The owner is looked up again each tick. If it is gone, the comet still flies and uses
        // plain magic damage.
        Entity owner = level.getEntity(active.owner);
        // re-acquire a target near the current aim point
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(active.pos, active.pos).inflate(9.0), e -> isHostileTarget(e, owner));
        // Each tick the aim moves to the first hostile within 9 blocks of the current aim, 0.8
        // above its feet. Because the search box follows the aim, a moving target keeps being
        // tracked. If nothing is found, the last aim is kept.
        if (!nearby.isEmpty()) active.pos = nearby.get(0).position().add(0, 0.8, 0);

        double prog = Math.min(1.0, active.age / (double) MINI_COMET_TICKS);
        // The control point of a quadratic curve that leads from start to the target.
        Vec3 mid = active.start.add(active.dir);
        // A quadratic Bézier built from nested interpolation. Example: start (0,0,0), control
        // (3.5,6.5,0), target (6,0,0) at progress 0.5 gives (1.75,3.25,0) and (4.75,3.25,0), so
        // the comet is at (3.25,3.25,0).
        Vec3 cur = active.start.lerp(mid, prog).lerp(mid.lerp(active.pos, prog), prog);
        level.sendParticles(ExampleMod.COSMIC_EMBER.get(), cur.x, cur.y, cur.z, 5, 0.2, 0.2, 0.2, 0.02);
        level.sendParticles(ExampleMod.DRAGON_FIRE.get(), cur.x, cur.y, cur.z, 3, 0.15, 0.15, 0.15, 0.01);

        // Age 18 is the last tick, so the explosion runs once at the final aim point.
        if (active.age >= MINI_COMET_TICKS) {
            level.playSound(null, active.pos.x, active.pos.y, active.pos.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.8f, 1.3f);
            level.sendParticles(ExampleMod.ASTRAL_BLAST.get(), active.pos.x, active.pos.y, active.pos.z, 12, 0.8, 0.5, 0.8, 0.06);
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), active.pos.x, active.pos.y, active.pos.z, 16, 0.7, 0.7, 0.7, 0.15);
            DamageSource src = owner != null ? level.damageSources().indirectMagic(owner, owner) : level.damageSources().magic();
            // Everything hostile in a cube reaching 3.5 blocks from the blast takes 12 damage.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(active.pos, active.pos).inflate(3.5), e -> isHostileTarget(e, owner))) {
                entity.hurt(src, 12.0f);
            }
        }
    }

    /** Singularity: a tilted accretion disk spiralling around a black void core. */
    private static void tickSingularity(Active active) {
        ServerLevel level = active.world;
        Vec3 center = active.pos;
        // equator tilt so part of the ring reads in 3D even from above
        final double tilt = Math.toRadians(26.0);
        // Tilting the disk 26 degrees around the X axis means part of the ring rises and falls,
        // even when seen from above.
        final double cosT = Math.cos(tilt);
        final double sinT = Math.sin(tilt);

        // 6 accretion particles spiralling inward on the tilted plane
        for (int i = 0; i < 6; i++) {
            // Six arms, 60 degrees apart, all turning 0.48 radians per tick.
            double a = active.age * 0.48 + i * (Math.PI / 3.0);
            // Each particle's radius shrinks over a 24-tick cycle and then jumps back out. Each
            // arm is 3 ticks behind the one before it. Example for arm 0: age 0 gives 4.25, age 12
            // gives 2.45, age 23 gives 0.8, then it resets.
            double r = 0.65 + 3.6 * (1.0 - ((active.age + i * 3) % 24) / 24.0);
            double xFlat = Math.cos(a) * r;      // world-flat x
            double zFlat = Math.sin(a) * r;      // world-flat z
            // tilt the disk around the X axis
            level.sendParticles(ExampleMod.VORTEX_SWIRL.get(),
                    center.x + xFlat, center.y + zFlat * sinT, center.z + zFlat * cosT, 1, 0.0, 0.0, 0.0, 0.0);
            // a counter-wash on the other face of the disk for depth
            level.sendParticles(ExampleMod.COSMIC_EMBER.get(),
                    center.x + xFlat, center.y - zFlat * sinT, center.z + zFlat * cosT, 1, 0.0, 0.0, 0.0, 0.01);
        }
        // dark core
        level.sendParticles(ExampleMod.VOID_RIFT.get(), center.x, center.y, center.z, 3, 0.28, 0.28, 0.28, 0.01);
        // portal shimmer and ink around the core
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 8, 1.8, 1.8, 1.8, 0.03);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z, 3, 0.18, 0.18, 0.18, 0.0);

        // Plays on ages 1, 19, 37, 55 and 73.
        if (active.age % 18 == 1) {
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 1.6f, 0.5f);
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1.8f, 0.6f);
        }

        // continuous pull — velocity is set every tick so movement is fluid;
        // shred damage every 10 ticks, collapse blast on the final tick
        Entity owner = level.getEntity(active.owner);
        DamageSource src = owner != null ? level.damageSources().indirectMagic(owner, owner) : level.damageSources().magic();
        // Shred damage lands on ages 10, 20, up to 70, which is seven times before the collapse.
        boolean shred = active.age % 10 == 0;
        // Only the final tick (age 75) collapses. On that tick there is no pull or shred, only the
        // blast.
        boolean collapse = active.age >= SINGULARITY_TICKS;
        double pullRadius = active.upgraded ? 13.5 : 11.0;
        // The cube around the centre is trimmed to a sphere by the distance check below. Distance
        // is measured to each entity's mid-body.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(pullRadius), e -> isHostileTarget(e, owner))) {
            Vec3 ec = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            Vec3 dir = center.subtract(ec);
            double dist = dir.length();
            if (dist > pullRadius) continue;
            if (collapse) {
                double blastR = active.upgraded ? 8.5 : 6.0;
                // The blast reaches 8.5 blocks when upgraded and 6 otherwise, with damage of 32
                // and 18. Entities farther out in the pull radius take nothing.
                if (dist <= blastR) {
                    entity.hurt(src, active.upgraded ? 32.0f : 18.0f);
                    // The direction points toward the centre, so a negative scale throws entities
                    // outward. An entity at the centre gets lift only.
                    Vec3 out = dist < 0.01 ? Vec3.ZERO : dir.normalize().scale(active.upgraded ? -1.6 : -1.1);
                    entity.push(out.x, active.upgraded ? 0.95 : 0.55, out.z);
                    entity.hurtMarked = true;
                }
                continue;
            }
            // smooth gravity: pull strength grows with distance, no pull within 0.7 blocks
            if (dist > 0.7) {
                // The pull gets stronger with distance, capped at 0.62. Example: 5 blocks gives
                // 0.35, and 11 blocks gives about 0.60.
                double strength = Math.min(0.62, 0.14 + dist * 0.042);
                // Halving the current velocity before adding the pull stops speed from building up
                // tick after tick. It also damps the entity's own movement.
                entity.setDeltaMovement(entity.getDeltaMovement().scale(0.5).add(dir.normalize().scale(strength)));
                entity.hurtMarked = true;
                // Clears fall distance so that being lifted and dropped by the pull does not cause
                // fall damage.
                entity.fallDistance = 0.0f;
            }
            // Shred damage is 5.5 when upgraded and 4 otherwise.
            if (shred) {
                entity.hurt(src, active.upgraded ? 5.5f : 4.0f);
                level.sendParticles(ExampleMod.COSMIC_SHARD.get(), ec.x, ec.y, ec.z, 8, 0.3, 0.3, 0.3, 0.12);
                level.sendParticles(ExampleMod.MANA_SPARK.get(), ec.x, ec.y, ec.z, 4, 0.25, 0.25, 0.25, 0.05);
            }
        }

        // Collapse effects, drawn once, after the blast damage above has been applied.
        if (collapse) {
            level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, active.upgraded ? 4 : 2, 0.1, 0.1, 0.1, 0.0);
            level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, active.upgraded ? 3 : 1, 0.3, 0.3, 0.3, 0.0);
            level.sendParticles(ExampleMod.ASTRAL_BLAST.get(), center.x, center.y, center.z, active.upgraded ? 45 : 28, 2.2, 2.2, 2.2, 0.18);
            level.sendParticles(ExampleMod.MANA_SURGE.get(), center.x, center.y, center.z, 45, 1.6, 1.6, 1.6, 0.32);
            // ring of shards around the core
            for (int i = 0; i < 32; i++) {
                double a = i * Math.PI * 2.0 / 32;
                level.sendParticles(ExampleMod.COSMIC_SHARD.get(),
                        center.x + Math.cos(a) * 3.8, center.y, center.z + Math.sin(a) * 3.8, 2, 0.1, 0.1, 0.1, 0.15);
            }
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.6f, active.upgraded ? 0.85f : 1.15f);
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.8f, 0.6f);
        }
    }

    /** Supernova ray: a beam from the caster's eyes along their current aim; ends if the caster is gone. */
    private static void tickSupernova(Active active) {
        ServerLevel level = active.world;
        Entity owner = level.getEntity(active.owner);
        // Ends the beam at once if the owner is missing, dead or not a player. Setting age to
        // duration makes tick remove it.
        if (!(owner instanceof Player player) || !player.isAlive()) {
            active.age = active.duration;
            return;
        }

        // Recomputed every tick so the beam follows where the caster aims now. It starts 0.15
        // below the eye.
        Vec3 eye = player.getEyePosition().subtract(0.0, 0.15, 0.0);
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(32.0)); // 32 block reach

        // lens flash at the muzzle
        if (active.age % 3 == 1) {
            // The lens flash sits 1.4 blocks in front, on ages 1, 4, 7 and so on.
            Vec3 muzzle = eye.add(look.scale(1.4));
            level.sendParticles(ExampleMod.ARCANE_LENS.get(), muzzle.x, muzzle.y, muzzle.z, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Laser particle beam, one point per block
        for (double d = 1.5; d <= 32.0; d += 1.0) {
            // 31 beam points, one per block from 1.5 to 31.5.
            Vec3 pt = eye.add(look.scale(d));
            level.sendParticles(ExampleMod.CHAOS_BEAM.get(), pt.x, pt.y, pt.z, 1, 0.08, 0.08, 0.08, 0.0);
            // Adding the age moves which points get embers on each tick, so the embers flicker
            // along the beam.
            if (((int) d + active.age) % 3 == 0) {
                level.sendParticles(ExampleMod.COSMIC_EMBER.get(), pt.x, pt.y, pt.z, 1, 0.18, 0.18, 0.18, 0.02);
                level.sendParticles(ExampleMod.DRAGON_FIRE.get(), pt.x, pt.y, pt.z, 1, 0.12, 0.12, 0.12, 0.01);
            }
        }

        // Laser collision checking to burn targets along the line every 4 ticks
        if (active.age % 4 == 1) {
            // Damage ticks on ages 1, 5, 9, up to 25, which is seven times over the 26-tick life.
            DamageSource src = level.damageSources().indirectMagic(player, player);
            // This box only narrows the search. The distance to the beam segment decides who is
            // hit.
            AABB beamBox = new AABB(eye, end).inflate(2.2);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, beamBox, e -> isHostileTarget(e, player))) {
                Vec3 ec = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
                // Each entity within 2.1 blocks of the eye-to-end segment takes 8.5 damage and is
                // set on fire for 3 seconds.
                if (distToSegment(ec, eye, end) <= 2.1) {
                    entity.hurt(src, 8.5f);
                    entity.igniteForSeconds(3.0f);
                    level.sendParticles(ExampleMod.ASTRAL_BLAST.get(), ec.x, ec.y, ec.z, 6, 0.3, 0.4, 0.3, 0.06);
                }
            }
            
            // Humming beam
            if (active.age % 8 == 1) {
                // Nested inside the damage branch, so it plays on ages 1, 9, 17 and 25.
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.4f, 0.6f);
            }
        }
    }

    /** Rift wave: dash-piercing slash arc. */
    private static void tickRiftWave(Active active) {
        ServerLevel level = active.world;
        // The owner can be absent. The wave still moves and deals plain magic damage.
        Entity owner = level.getEntity(active.owner);
        // advance the wave front forward
        active.pos = active.pos.add(active.dir.scale(1.15));
        
        // Render a sleek blade slash curve
        Vec3 side = active.dir.cross(new Vec3(0, 1, 0));
        // The sideways axis of the slash is the direction crossed with up. A vertical direction
        // has no such axis, so the X axis is used.
        if (side.lengthSqr() < 1e-4) side = new Vec3(1, 0, 0);
        else side = side.normalize();

        // 13 points across the arc, from -6 to 6.
        for (int i = -6; i <= 6; i++) {
            // frac runs from -1 to 1 and sets the position across the arc's ±2.6-block width.
            double frac = i / 6.0;
            double curve = (1.0 - frac * frac) * 0.85; // forward bulge of the arc
            // Example: i = 0 sits 0.85 ahead at the centre, and i = ±6 sits 2.6 to either side
            // with no forward offset, giving a curved front.
            Vec3 pt = active.pos.add(side.scale(frac * 2.6))
                               .add(active.dir.scale(curve));
            level.sendParticles(ExampleMod.BLADE_GLINT.get(), pt.x, pt.y, pt.z, 1, 0.03, 0.05, 0.03, 0.0);
            // Rift particles go on even points only, which is 7 of the 13.
            if (Math.abs(i) % 2 == 0) {
                level.sendParticles(ExampleMod.VOID_RIFT.get(), pt.x, pt.y, pt.z, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }

        // damage entities around the wave front
        DamageSource src = owner != null ? level.damageSources().indirectMagic(owner, owner) : level.damageSources().magic();
        // Checks a 5.6 by 3.6 by 5.6 box around the front every tick. Over 18 ticks at 1.15 blocks
        // per tick the front covers about 20.7 blocks.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(active.pos, active.pos).inflate(2.8, 1.8, 2.8), e -> isHostileTarget(e, owner))) {
            // Nothing records earlier hits. An entity that stays in the box on following ticks can
            // be hurt again, within the game's normal invulnerability frames.
            entity.hurt(src, 13.0f);
            // Knockback follows the wave's horizontal direction, with a small lift of 0.25.
            entity.push(active.dir.x * 0.6, 0.25, active.dir.z * 0.6);
            entity.hurtMarked = true;

            // Splatter effects on hit entities
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), entity.getX(), entity.getY() + 1.0, entity.getZ(), 8, 0.3, 0.3, 0.3, 0.12);
        }
    }

    /** Decoy: a shadow double — shadow body, glowing eyes, orbiting rune — with a rift flicker. */
    private static void tickDecoy(Active active) {
        ServerLevel level = active.world;
        // The decoy never moves from where it was placed.
        Vec3 decoyPos = active.pos;
        // human-height shadow silhouette (tapered, feet at base)
        for (double y = 0.15; y <= 1.75; y += 0.32) {
            // The particle spread narrows with height (0.24 low, 0.20 at the middle, 0.12 at the
            // head) so the shape looks like a body.
            double spread = y < 0.8 ? 0.24 : (y < 1.45 ? 0.20 : 0.12);
            level.sendParticles(ExampleMod.RIFT_SHADOW.get(), decoyPos.x, decoyPos.y + y, decoyPos.z, 2, spread, 0.08, spread, 0.0);
        }
        // glowing eyes at head height so it reads as a creature, not a particle pillar
        level.sendParticles(ExampleMod.MANA_SPARK.get(), decoyPos.x, decoyPos.y + 1.65, decoyPos.z, 2, 0.10, 0.05, 0.10, 0.01);
        // orbiting halo shard + rift-flicker pops
        double orbAng = active.age * 0.25;
        // A rune orbits 0.65 blocks out at mid-height, turning 0.25 radians per tick.
        level.sendParticles(ExampleMod.VOID_RUNE.get(),
                decoyPos.x + Math.cos(orbAng) * 0.65, decoyPos.y + 1.0, decoyPos.z + Math.sin(orbAng) * 0.65, 1, 0.0, 0.0, 0.0, 0.0);
        if (active.age % 3 == 0) level.sendParticles(ParticleTypes.SOUL, decoyPos.x, decoyPos.y + 1.0, decoyPos.z, 1, 0.25, 0.5, 0.25, 0.01);
        // A ring of 16 rift particles on the ground on ages 1, 16, 31, 46 and 61.
        if (active.age % 15 == 1) {
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI * 2.0 / 16;
                level.sendParticles(ExampleMod.VOID_RIFT.get(), decoyPos.x + Math.cos(a) * 1.4, decoyPos.y + 0.2, decoyPos.z + Math.sin(a) * 1.4, 1, 0.0, 0.02, 0.0, 0.0);
            }
        }

        // mobs targeting the owner drop their target and walk to the decoy instead
        Entity owner = level.getEntity(active.owner);
        // With no owner in this level, no mob can be targeting it, so luring is skipped.
        if (owner != null) {
            // Looks for mobs within 16 blocks of the decoy whose current target is the owner.
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    new AABB(decoyPos, decoyPos).inflate(16.0),
                    m -> m.getTarget() == owner)) {
                // Runs every tick the decoy lives. A mob that picks the owner again is cleared
                // again on the next tick and sent back to the decoy.
                mob.setTarget(null);
                mob.getNavigation().moveTo(decoyPos.x, decoyPos.y, decoyPos.z, 1.15);
            }
        }

        // The final burst plays on age 65, the decoy's last tick.
        if (active.age >= DECOY_TICKS) {
            level.sendParticles(ExampleMod.WARP_FLASH.get(), decoyPos.x, decoyPos.y + 1.0, decoyPos.z, 14, 0.35, 0.65, 0.35, 0.06);
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(), decoyPos.x, decoyPos.y + 1.0, decoyPos.z, 20, 0.4, 0.6, 0.4, 0.15);
            level.playSound(null, decoyPos.x, decoyPos.y, decoyPos.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
            level.playSound(null, decoyPos.x, decoyPos.y, decoyPos.z, SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /** Targets = hostile mobs that aren't the caster and aren't tamed pets. */
    public static boolean isHostileTarget(LivingEntity entity, Entity owner) {
        // Dead entities, the owner and every player are excluded before any hostility check.
        if (!entity.isAlive() || entity == owner || entity instanceof Player) return false;
        // Tamed animals are excluded before the Enemy check, so a tamed mob that is also an Enemy
        // is spared.
        if (entity instanceof TamableAnimal tamable && tamable.isTame()) return false;
        // Anything that implements Enemy is a target, whoever the owner is.
        if (entity instanceof Enemy) return true;
        // Mobs that are not enemies count only while they are targeting the owner. With a null
        // owner this never matches.
        if (owner != null && entity instanceof Mob mob && mob.getTarget() == owner) return true;
        return false;
    }

    /** Distance from point {@code p} to the segment from {@code a} to {@code b}. */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        // Projects the point onto the line through a and b, then limits the projection to the
        // segment.
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        // If the endpoints coincide, there is no direction to project onto, so the distance to a
        // is used.
        if (len2 < 1.0E-6) return p.distanceTo(a);
        // t is the fraction along the segment of the closest point. Example: a = (0,0,0), b =
        // (10,0,0), p = (4,3,0) gives t = 0.4 and a distance of 3. For p = (-2,1,0), t is held at
        // 0 and the result is √5.
        double t = Math.max(0.0, Math.min(1.0, p.subtract(a).dot(ab) / len2));
        return p.distanceTo(a.add(ab.scale(t)));
    }
}
