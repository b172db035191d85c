/*
 * Defines an invisible, invulnerable marker entity that carries the parameters of one visual
 * effect in synced entity data, so clients can read them when drawing it. The parameters are a
 * type code, lifetime, radius, angles, target point, owner id and seed. The static spawn helper
 * fills every field on the server and then adds the entity to the level. Each tick, owner-attached
 * types are moved onto their owner. On the server the entity is removed once the owner is gone or
 * its tick count reaches the duration. Save and load carry the effect parameters through NBT.
 */
package com.example.entity;

import com.example.ExampleMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * RiftVfxEntity – invisible, non-physics visual-effect anchor entity.
 *
 * It is created server-side, synced to clients via standard EntityData, and
 * sits in the world until its duration expires. Owner-attached types follow
 * their owner each tick and are removed once the owner is gone.
 */
public class RiftVfxEntity extends Entity {

    // ── VFX type selectors (stored in EntityData) ──
    public static final int TYPE_ICE_SPIKE_CLUSTER       = 1;
    /**
     * Each code is a plain int compared by value in isOwnerAttached and tick. Code 1 is also the
     * default type in defineSynchedData and readAdditionalSaveData, so an entity with no stored
     * type behaves as an ice spike cluster.
     */
    public static final int TYPE_CHAOS_RAY               = 2;
    public static final int TYPE_RIFT_WARP_DASH          = 3;
    public static final int TYPE_DEBRIS_VORTEX           = 4;
    public static final int TYPE_JUDGMENT_BLADES         = 5;
    public static final int TYPE_SKY_METEOR              = 6;
    public static final int TYPE_HEATSEEKING_METEOR      = 7;
    public static final int TYPE_CATACLYSMIC_RUPTURE     = 8;
    public static final int TYPE_ABYSSAL_SINGULARITY     = 9;
    public static final int TYPE_WRATH_SLASH             = 10;
    public static final int TYPE_STARFALL_PILLAR         = 11;
    public static final int TYPE_PHANTOM_DASH            = 12;
    public static final int TYPE_VOIDFLAME_TEMPEST       = 13;
    public static final int TYPE_CELESTIAL_SATELLITES    = 14;
    public static final int TYPE_RADIANCE_SURGE          = 15;
    public static final int TYPE_STARFALL_PINWHEEL       = 16;
    public static final int TYPE_VOID_DISTORTION         = 17;
    public static final int TYPE_SHADOW_PORTALS          = 18;
    public static final int TYPE_OCTAGRAM_SEAL           = 19;
    public static final int TYPE_VOIDFANG_CLEAVE         = 20;

    // ── Entity data accessors ────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> VFX_TYPE =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.INT);

    /** Total server-ticks this VFX will run for. */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.INT);

    /** Primary radius (blocks) used by the animation. */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);

    /** Yaw angle (degrees). */
    private static final EntityDataAccessor<Float> YAW_ANGLE =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);

    /** Pitch / vertical angle (degrees). */
    private static final EntityDataAccessor<Float> PITCH_ANGLE =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);

    /** Target position. */
    private static final EntityDataAccessor<Float> TARGET_X =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The three target components are synced as floats, so double coordinates passed to
     * setTargetPos or spawn are narrowed and lose fractional precision at large distances from the
     * origin.
     */
    private static final EntityDataAccessor<Float> TARGET_Y =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TARGET_Z =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.FLOAT);

    /** Owner entity ID for attached VFX (-1 = free world-space). */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.INT);

    /**
     * Generic integer "extra seed" passed along with the effect.
     * Saved + synced.
     */
    private static final EntityDataAccessor<Integer> EXTRA_SEED =
            SynchedEntityData.defineId(RiftVfxEntity.class, EntityDataSerializers.INT);

    /**
     * noPhysics stops block collision from moving the anchor. noCulling keeps the client from
     * skipping it when its own small box is outside the view. Invulnerability, together with
     * isAttackable returning false, keeps damage from removing it before its duration ends.
     */
    public RiftVfxEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noPhysics = true;
        this.noCulling = true;
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold for an entity built without spawn, for example one created by the
        // level loader before readAdditionalSaveData runs: type 1, 40 ticks, radius 4, angles and
        // target 0, owner -1.
        builder.define(VFX_TYPE,    TYPE_ICE_SPIKE_CLUSTER);
        builder.define(DURATION,    40);
        builder.define(RADIUS,      4.0F);
        builder.define(YAW_ANGLE,   0.0F);
        builder.define(PITCH_ANGLE, 0.0F);
        builder.define(TARGET_X,    0.0F);
        builder.define(TARGET_Y,    0.0F);
        builder.define(TARGET_Z,    0.0F);
        builder.define(OWNER_ID,    -1);
        builder.define(EXTRA_SEED,  0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the limit is 256 squared; an entity 300 blocks
        // away gives 90000 and is not drawn.
        return distance < 65536.0; // 256 blocks
    }

    @Override
    public boolean isAttackable() { return false; }

    /** Types that stay glued to their owner each tick. */
    private static boolean isOwnerAttached(int type) {
        // Eight of the twenty type codes follow an owner. Any other type, including an unknown
        // code, stays where it was placed even if an owner id is set.
        return type == TYPE_CHAOS_RAY
            || type == TYPE_DEBRIS_VORTEX
            || type == TYPE_JUDGMENT_BLADES
            || type == TYPE_VOIDFLAME_TEMPEST
            || type == TYPE_CELESTIAL_SATELLITES
            || type == TYPE_RADIANCE_SURGE
            || type == TYPE_SHADOW_PORTALS
            || type == TYPE_OCTAGRAM_SEAL;
    }

    @Override
    public void tick() {
        super.tick();
        int ownerId = getOwnerId();
        int vfxType = getVfxType();
        // Hard-glue to owner for owner-attached types.
        if (ownerId >= 0 && isOwnerAttached(vfxType)) {
            // The owner is looked up by numeric entity id within this entity's own level on both
            // sides, so an owner in another dimension is not found and counts as gone.
            Entity owner = this.level().getEntity(ownerId);
            if (owner != null && owner.isAlive() && !owner.isRemoved()) {
                // The chaos ray is anchored at the owner's eye height; every other attached type
                // sits at the owner's feet Y.
                double oy = vfxType == TYPE_CHAOS_RAY ? owner.getEyeY() : owner.getY();
                this.setPos(owner.getX(), oy, owner.getZ());
            } else if (!this.level().isClientSide()) {
                this.discard();
                // Returning skips the duration check, which has nothing left to do once the entity
                // is discarded.
                return;
            }
        }
        // The check uses >=, so a duration of 0 or less removes the entity on its first server
        // tick; clients never count down themselves and drop it when the removal is sent.
        if (!this.level().isClientSide() && this.tickCount >= getDuration()) {
            this.discard();
        }
    }

    // ── NBT serialisation ────────────────────────────────────────────────
    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
        // Type, duration and radius fall back to the same defaults as defineSynchedData when their
        // key is absent, while the other fields read as 0 from missing keys.
        this.entityData.set(VFX_TYPE,    nbt.contains("VfxType")    ? nbt.getInt("VfxType") : TYPE_ICE_SPIKE_CLUSTER);
        this.entityData.set(DURATION,    nbt.contains("Duration")   ? nbt.getInt("Duration") : 40);
        this.entityData.set(RADIUS,      nbt.contains("Radius")     ? nbt.getFloat("Radius")  : 4.0F);
        this.entityData.set(YAW_ANGLE,   nbt.getFloat("YawAngle"));
        this.entityData.set(PITCH_ANGLE, nbt.getFloat("PitchAngle"));
        this.entityData.set(TARGET_X,    nbt.getFloat("Tx"));
        this.entityData.set(TARGET_Y,    nbt.getFloat("Ty"));
        this.entityData.set(TARGET_Z,    nbt.getFloat("Tz"));
        this.entityData.set(EXTRA_SEED,  nbt.getInt("ExtraSeed"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
        // Keys must match those read in readAdditionalSaveData; renaming one side only resets that
        // field to its fallback on the next load.
        nbt.putInt("VfxType",    getVfxType());
        nbt.putInt("Duration",   getDuration());
        nbt.putFloat("Radius",   getRadius());
        nbt.putFloat("YawAngle", getYawAngle());
        nbt.putFloat("PitchAngle", getPitchAngle());
        nbt.putFloat("Tx",       getTargetX());
        nbt.putFloat("Ty",       getTargetY());
        nbt.putFloat("Tz",       getTargetZ());
        nbt.putInt("ExtraSeed",  getExtraSeed());
    }

    // ── Accessors ────────────────────────────────────────────────────────
    public int   getVfxType()    { return this.entityData.get(VFX_TYPE); }
    public int   getDuration()   { return this.entityData.get(DURATION); }
    public float getRadius()     { return this.entityData.get(RADIUS); }
    public float getYawAngle()   { return this.entityData.get(YAW_ANGLE); }
    public float getPitchAngle() { return this.entityData.get(PITCH_ANGLE); }
    public float getTargetX()    { return this.entityData.get(TARGET_X); }
    public float getTargetY()    { return this.entityData.get(TARGET_Y); }
    public float getTargetZ()    { return this.entityData.get(TARGET_Z); }
    /**
     * -1 means no owner; tick only follows an owner when this id is 0 or more.
     */
    public int   getOwnerId()    { return this.entityData.get(OWNER_ID); }
    public int   getExtraSeed()  { return this.entityData.get(EXTRA_SEED); }

    /**
     * Only the synced target changes; the entity's own position is untouched.
     */
    public void  setTargetPos(double x, double y, double z) {
        this.entityData.set(TARGET_X, (float) x);
        this.entityData.set(TARGET_Y, (float) y);
        this.entityData.set(TARGET_Z, (float) z);
    }
    /**
     * These update the synced angles only, not the entity's own rotation that spawn sets through
     * moveTo.
     */
    public void  setYawAngle(float yaw)     { this.entityData.set(YAW_ANGLE,   yaw); }
    public void  setPitchAngle(float pitch) { this.entityData.set(PITCH_ANGLE, pitch); }

    // ── Factory helper ───────────────────────────────────────────────────
    /**
     * Spawns a RiftVfxEntity at the given world position.
     *
     * @param world      server level
     * @param type       one of the TYPE_* constants
     * @param x, y, z    spawn position
     * @param duration   server-ticks the VFX runs (≈20 ticks = 1 second)
     * @param radius     primary radius parameter
     * @param yaw        yaw angle (degrees)
     * @param pitch      pitch angle (degrees)
     * @param tx, ty, tz target position
     * @param ownerId    owner entity ID (-1 = none)
     * @param seed       extra seed value
     */
    public static RiftVfxEntity spawn(ServerLevel world, int type,
                                      double x, double y, double z,
                                      int duration, float radius,
                                      float yaw, float pitch,
                                      double tx, double ty, double tz,
                                      int ownerId, int seed) {
        RiftVfxEntity vfx = new RiftVfxEntity(ExampleMod.RIFT_VFX.get(), world);
        // moveTo also sets the previous-position fields, so the first interpolated frame does not
        // slide in from the origin; yaw and pitch are copied again into synced data below for the
        // client to read.
        vfx.moveTo(x, y, z, yaw, pitch);
        // Every synced field is set before addFreshEntity, so the entity already holds its final
        // values when it joins the level.
        vfx.entityData.set(VFX_TYPE,    type);
        vfx.entityData.set(DURATION,    duration);
        vfx.entityData.set(RADIUS,      radius);
        vfx.entityData.set(YAW_ANGLE,   yaw);
        vfx.entityData.set(PITCH_ANGLE, pitch);
        vfx.entityData.set(TARGET_X,    (float) tx);
        vfx.entityData.set(TARGET_Y,    (float) ty);
        vfx.entityData.set(TARGET_Z,    (float) tz);
        vfx.entityData.set(OWNER_ID,    ownerId);
        vfx.entityData.set(EXTRA_SEED,  seed);
        // The returned entity can still be adjusted through the target and angle setters; those
        // changes reach clients as ordinary entity data updates.
        world.addFreshEntity(vfx);
        return vfx;
    }
}
