/*
 * Runs a large boss mob on the server: an intro cutscene, a first phase that cycles five timed
 * attacks, a half-health meteor that opens a second phase of eight randomly chosen attacks with
 * cooldowns and stagger windows, an optional ascended third phase, and a scripted death cutscene
 * that hands out rewards. Everything is driven from tick(), which checks state in a fixed order
 * and passes control to at most one attack method per tick; each attack reads the shared phaseTick
 * counter and acts on particular tick values. Synced flags carry the cutscene, phase and casting
 * state to clients. Attack visuals are RiftVfxEntity instances kept in a list so a phase change
 * can discard them. In phase two the ground around the boss becomes End blocks, and the original
 * blocks are remembered, saved to NBT and put back during the death cutscene or on death.
 */
package com.example.entity;

import com.example.ExampleMod;
import com.example.world.CrimsonColosseumManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class OmegaBossEntity extends Monster {

    /**
     * Synced intro progress. During the first 140 ticks it copies ticksSinceSpawn, and afterwards
     * tick() pins it at 140. isCutsceneActive reads it, so client and server agree on when the
     * boss ignores damage and AI goals.
     */
    private static final EntityDataAccessor<Integer> CUTSCENE_TICKS = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.INT);
    /**
     * Set only on the meteor's impact tick, not when half health is first reached, so the whole
     * transition plays before phase-two attacks, particles and terrain corruption start. It is
     * saved and restored with the entity.
     */
    private static final EntityDataAccessor<Boolean> PHASE_2_ACTIVE = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced copy of deathCutsceneTicks. Any value from 1 to 200 counts as the death cutscene
     * running, which blocks damage and every gated AI goal.
     */
    private static final EntityDataAccessor<Integer> DEATH_CUTSCENE_TICKS = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.INT);
    /**
     * Recomputed each tick from the meteor, phase and cooldown state, and only written when it
     * changes. It is true during the intro's 65–135 tick window and whenever the boss is
     * mid-attack.
     */
    private static final EntityDataAccessor<Boolean> SPELL_CASTING = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Raised by setAscended. It switches on the stronger stats, the third phase at 30% health, the
     * extra loot and the larger experience award.
     */
    private static final EntityDataAccessor<Boolean> ASCENDED = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Latched once an ascended boss falls to 30% health; from then on tickAscendedPhase3 runs
     * every unstaggered tick.
     */
    private static final EntityDataAccessor<Boolean> PHASE_3_ACTIVE = SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts ticks spent in phase three. Its remainders modulo 180, 55, 150 and 220 schedule the
     * four recurring phase-three effects, so they start staggered and not all on the same tick.
     */
    private int ascendedPhase3Tick = 0;

    /**
     * Boss bar shown to every player tracking this entity. Its progress is health over max health,
     * and its name and colour change on ascension, on entering phase three and on death.
     */
    private final ServerBossEvent bossBar;

    /**
     * Ticks since this boss was created, advanced every tick on both sides. It drives the 140-tick
     * intro, the periodic effects that use modulo checks, and the cleave-visual throttle. It is
     * saved, so a reloaded boss does not replay the intro.
     */
    private int ticksSinceSpawn = 0;
    /**
     * Index of the current phase-one attack, 0 to 4. It advances by one, wrapping, each time
     * phaseTick passes 240.
     */
    private int attackPhase = 0;
    /**
     * Shared timeline counter for whichever attack or transition is running. Every execute method
     * keys its steps to exact values of it, so it must be reset to 0 whenever a new attack or the
     * meteor starts.
     */
    private int phaseTick = 0;
    /**
     * One-shot latch so the half-health meteor runs only once. On reload it is set from the
     * phase-two flag.
     */
    private boolean phase2Triggered = false;
    /**
     * True while the meteor transition runs. It pauses the melee and targeting goals and makes
     * tick() skip every other attack.
     */
    private boolean executingHalfHealthMeteor = false;
    /**
     * World time captured on the first server tick, with -1 meaning not yet captured. The death
     * cutscene and die() put the world back to this time after the fight changed it.
     */
    private long preFightTimeOfDay = -1L;
    /**
     * Server-side death cutscene counter. Besides mirroring the synced value, a non-zero value
     * stops startDeathCutscene from running twice.
     */
    private int deathCutsceneTicks = 0;

    /**
     * Maps each changed block position to its state before corruption. Entries are written with
     * putIfAbsent, so the first real original survives later passes that re-corrupt the same spot.
     */
    private final Map<BlockPos, BlockState> corruptedBlocks = new HashMap<>();

    /**
     * Every visual spawned through spawnAttackVfx, kept so cleanupPhaseEntities can discard those
     * still alive when an attack or phase ends.
     */
    private final List<RiftVfxEntity> activeAttackVfx = new ArrayList<>();
    /**
     * The one visual an attack keeps steering each tick, such as the homing meteor or the
     * satellite reticle. Cleanup clears it.
     */
    private RiftVfxEntity currentTrackedVfx = null;
    /**
     * Tick of the last melee cleave visual. Starting at -100 lets the first melee hit show a
     * cleave at once, and later ones need at least 8 ticks between them.
     */
    private int lastCleaveVfxTick = -100;

    /**
     * Which of the eight phase-two attacks runs next. It starts at 0, so the first phase-two
     * attack is always the heatseeking meteor.
     */
    private int phase2AttackIndex = 0;
    /**
     * Pause between phase-two attacks. While it is above zero, tick() counts it down and returns
     * before any attack logic or phaseTick advance.
     */
    private int phase2CooldownTicks = 0;
    /**
     * Remaining punish window after certain attacks. While it is above zero the boss takes 1.5×
     * damage, its goals stop and tick() returns early.
     */
    private int staggerTicks = 0;

    /**
     * Shared gate used by hurt, the AI goals and the casting flag.
     */
    public boolean isStaggered() {
        return staggerTicks > 0;
    }

    /**
     * Spawns a visual through RiftVfxEntity.spawn and also registers it for later cleanup. The
     * doHurtTarget cleave calls spawn directly, so those cleaves are never discarded by
     * cleanupPhaseEntities.
     */
    private RiftVfxEntity spawnAttackVfx(ServerLevel world, int type, double x, double y, double z, int duration, float radius, float yaw, float pitch, double tx, double ty, double tz, int ownerId, int seed) {
        RiftVfxEntity vfx = RiftVfxEntity.spawn(world, type, x, y, z, duration, radius, yaw, pitch, tx, ty, tz, ownerId, seed);
        activeAttackVfx.add(vfx);
        return vfx;
    }

    /**
     * Returns the top of the block's collision box in world Y, a fixed 0.92 above the block floor
     * for a fluid, or NaN for a spot with neither. Callers treat NaN as "nothing to stand on
     * here".
     */
    private static double getBlockSurfaceTop(ServerLevel world, BlockPos.MutableBlockPos pos) {
        BlockState state = world.getBlockState(pos);
        VoxelShape shape = state.getCollisionShape(world, pos);
        if (!shape.isEmpty()) {
            // A slab at y=63 has a collision box up to 0.5, so this gives 63.5. A full block gives
            // 64.0.
            return pos.getY() + shape.max(Direction.Axis.Y);
        }
        if (!state.getFluidState().isEmpty()) {
            return pos.getY() + 0.92;
        }
        return Double.NaN;
    }

    // Finds the walkable surface height near refY, also counting thin layers (carpets, snow) on top.
    private static double findSurfaceY(ServerLevel world, double x, double refY, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // The 0.05 nudge keeps a reference height that is a hair under a block top, such as 63.98
        // from float error, starting in the block above the surface, since floor(64.03) is 64.
        int startY = Mth.floor(refY + 0.05);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(bx, startY, bz);

        double startTop = getBlockSurfaceTop(world, pos);
        // This branch runs when the starting block itself sticks up above the reference height, as
        // when the point is inside a block or on a raised layer. For a carpet at y=64 with refY
        // 64.0, startTop is 64.0625, which is above 64.02, so the code climbs from there.
        if (!Double.isNaN(startTop) && startTop > refY + 0.02) {
            double bestTop = startTop;
            // Climbs at most 8 blocks, keeping the highest solid top seen. The first open block
            // ends the climb.
            for (int dy = 1; dy <= 8; dy++) {
                pos.set(bx, startY + dy, bz);
                double nextTop = getBlockSurfaceTop(world, pos);
                if (!Double.isNaN(nextTop)) {
                    bestTop = nextTop;
                } else {
                    BlockState stateAbove = world.getBlockState(pos);
                    if (!stateAbove.isAir()) {
                        VoxelShape shapeAbove = stateAbove.getShape(world, pos);
                        if (!shapeAbove.isEmpty()) {
                            double h = shapeAbove.max(Direction.Axis.Y);
                            if (h > 0.0 && h <= 0.35) {
                                bestTop = Math.max(bestTop, pos.getY() + h);
                            }
                        }
                    }
                    return bestTop;
                }
            }
            // If all 8 blocks above are solid, no open surface was found, so the original height
            // is returned unchanged.
            return refY;
        }

        // Otherwise it scans down from the starting block through 10 more blocks for the first one
        // with a surface. Example: refY 64.0 over grass at y=63 gives startY 64, which is air and
        // NaN, then y=63 gives top 64.0.
        for (int dy = 0; dy <= 10; dy++) {
            int cy = startY - dy;
            pos.set(bx, cy, bz);
            double top = getBlockSurfaceTop(world, pos);
            if (!Double.isNaN(top)) {
                // Checks the block just above the found surface for a thin layer, using its visual
                // shape because such layers can lack a collision box.
                pos.set(bx, cy + 1, bz);
                BlockState above = world.getBlockState(pos);
                if (!above.isAir()) {
                    VoxelShape shapeAbove = above.getShape(world, pos);
                    if (!shapeAbove.isEmpty()) {
                        double h = shapeAbove.max(Direction.Axis.Y);
                        if (h > 0.0 && h <= 0.35) {
                            top = Math.max(top, cy + 1 + h);
                        }
                    }
                }
                return top;
            }
        }
        // No surface within 10 blocks below, for example over a deep drop, so the reference height
        // itself is used.
        return refY;
    }

    /**
     * Aim point shared across attacks. Each attack sets it on its own aim tick, often with Y
     * snapped to the ground through findSurfaceY, and later steps read it. Because it is shared,
     * an attack must set it before reading it.
     */
    private Vec3 cachedTargetPos = null;
    /**
     * Travel direction for the ice snake, fixed when that attack aims.
     */
    private Vec3 cachedDirection = null;

    public OmegaBossEntity(EntityType<? extends Monster> entityType, Level world) {
        super(entityType, world);
        // The bar darkens the screen for viewing players. Notched overlay splits it into ten
        // segments.
        this.bossBar = (ServerBossEvent) new ServerBossEvent(Component.literal("§9§l✦ §b§lDRAGONS'§d§lSOUL §9§l✦"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10).setDarkenScreen(true);
        // Experience for the vanilla death path. setAscended raises it to 6000. The cutscene's own
        // ExperienceOrb award is separate.
        this.xpReward = 2500;
        this.setCustomName(Component.literal("§9§l✦ §b§lDragons'§d§lSoul §9§l✦"));
        this.setCustomNameVisible(true);
        // Both hands cleared so the mob shows no held items.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CUTSCENE_TICKS, 0);
        builder.define(PHASE_2_ACTIVE, false);
        builder.define(DEATH_CUTSCENE_TICKS, 0);
        builder.define(SPELL_CASTING, false);
        builder.define(ASCENDED, false);
        builder.define(PHASE_3_ACTIVE, false);
    }

    public boolean isAscended() {
        return this.entityData.get(ASCENDED);
    }

    public boolean isPhase3() {
        return this.entityData.get(PHASE_3_ACTIVE);
    }

    /**
     * Only true applies the upgrade. Passing false clears the flag and leaves health, damage, name
     * and bar unchanged.
     */
    public void setAscended(boolean ascended) {
        this.entityData.set(ASCENDED, ascended);
        if (ascended) {
            AttributeInstance hpAttr = this.getAttribute(Attributes.MAX_HEALTH);
            // The null checks skip an attribute this entity type does not have, instead of
            // failing.
            if (hpAttr != null) hpAttr.setBaseValue(1500.0D);
            AttributeInstance dmgAttr = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (dmgAttr != null) dmgAttr.setBaseValue(22.0D);
            // Must come after the max-health change, so the heal fills to 1500 rather than to the
            // old 900.
            this.setHealth(this.getMaxHealth());
            this.xpReward = 6000;
            this.setCustomName(Component.literal("§6§l✦ §d§lAscended Riftwalker §c[LVL 150] §6§l✦"));
            this.bossBar.setName(Component.literal("§6§l✦ §d§lASCENDED RIFTWALKER §c[LVL 150] §6§l✦"));
            this.bossBar.setColor(BossEvent.BossBarColor.YELLOW);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Ascended", this.isAscended());
        tag.putBoolean("Phase3", this.isPhase3());
        // Fight progress, so a reload neither replays the intro or the half-health meteor nor
        // forgets the original blocks under the corrupted ground.
        tag.putInt("SpawnTicks", this.ticksSinceSpawn);
        tag.putBoolean("Phase2", this.isPhase2());
        tag.putLong("PreFightTime", this.preFightTimeOfDay);
        CompoundTag corrupted = new CompoundTag();
        // CompoundTag keys are strings, so each position is stored as its packed long in decimal,
        // and the block state is written as an NbtUtils compound.
        corruptedBlocks.forEach((pos, state) -> corrupted.put(Long.toString(pos.asLong()), NbtUtils.writeBlockState(state)));
        tag.put("CorruptedBlocks", corrupted);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Ascension is reapplied through setAscended so the raised stats return as well, then the
        // saved health replaces its full heal. Phase 3 restores just the synced flag.
        if (tag.getBoolean("Ascended")) {
            this.setAscended(true);
            this.setHealth(tag.getFloat("Health"));
        }
        if (tag.getBoolean("Phase3")) {
            this.entityData.set(PHASE_3_ACTIVE, true);
        }
        // The synced CUTSCENE_TICKS is not saved. After a reload past tick 140 it starts at 0, and
        // tick() repins it to 140 on the first tick.
        this.ticksSinceSpawn = tag.getInt("SpawnTicks");
        // A boss saved before the meteor's impact plays the meteor again.
        this.entityData.set(PHASE_2_ACTIVE, tag.getBoolean("Phase2"));
        // Keeps the latch in step with the restored flag. A boss loaded below half health but not
        // yet in phase two triggers the meteor again on its first tick.
        this.phase2Triggered = this.isPhase2();
        // Older or foreign tags without the key keep the -1 sentinel, so the time is captured
        // fresh on the next server tick.
        if (tag.contains("PreFightTime")) this.preFightTimeOfDay = tag.getLong("PreFightTime");
        CompoundTag corrupted = tag.getCompound("CorruptedBlocks");
        for (String key : corrupted.getAllKeys()) {
            // Reading a block state needs the level's block registry lookup to turn stored ids
            // back into blocks. Entries merge into the map and do not replace it.
            corruptedBlocks.put(BlockPos.of(Long.parseLong(key)), NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), corrupted.getCompound(key)));
        }
    }

    public int getCutsceneTicks() {
        return entityData.get(CUTSCENE_TICKS);
    }


    /**
     * Strictly between 0 and 140. At 0, before the first tick, and at 140, when the intro ends,
     * the boss counts as outside the cutscene.
     */
    public boolean isCutsceneActive() {
        int ticks = getCutsceneTicks();
        return ticks > 0 && ticks < 140;
    }

    public int getDeathCutsceneTicks() {
        return entityData.get(DEATH_CUTSCENE_TICKS);
    }


    /**
     * Active from the first cutscene tick through tick 200. Tick 200 is the one on which rewards
     * drop and the entity is discarded.
     */
    public boolean isDeathCutsceneActive() {
        int ticks = getDeathCutsceneTicks();
        return ticks > 0 && ticks <= 200;
    }



    public boolean isSpellCasting() {
        return entityData.get(SPELL_CASTING);
    }


    public boolean isPhase2() {
        return entityData.get(PHASE_2_ACTIVE);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is refused outright during either cutscene. Returning false also means no
        // knockback or hurt animation.
        if (isCutsceneActive() || isDeathCutsceneActive()) {
            return false;
        }
        if (isStaggered()) {
            // Stagger windows reward punishing: a 10-damage hit becomes 15, and a crit sound marks
            // the bonus.
            amount *= 1.5f;
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.8f, 0.8f);
        }

        // Any hit that would kill starts the death cutscene and is refused, so health never
        // reaches zero through this method. The check uses the raw amount before armor. With 20
        // health, a staggered 14 becomes 21, which is lethal here.
        if (this.getHealth() - amount <= 0.0f) {
            startDeathCutscene();
            return false;
        }

        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean causedByPlayer) {
        // Adds one extra core item on top of the normal loot when the vanilla death path runs,
        // which die() allows only once the cutscene is already active.
        super.dropCustomDeathLoot(world, source, causedByPlayer);
        this.spawnAtLocation(ExampleMod.OMEGA_CORE.get());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3D, false) {
            @Override
            public boolean canUse() {
                return !isCutsceneActive() && !isDeathCutsceneActive() && !executingHalfHealthMeteor && !isStaggered() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !isCutsceneActive() && !isDeathCutsceneActive() && !executingHalfHealthMeteor && !isStaggered() && super.canContinueToUse();
            }
        });
        // Retaliation targeting is not gated, so it can still pick a target during scripted
        // sections, while the gated melee goal stays idle.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return !isCutsceneActive() && !isDeathCutsceneActive() && !executingHalfHealthMeteor && !isStaggered() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !isCutsceneActive() && !isDeathCutsceneActive() && !executingHalfHealthMeteor && !isStaggered() && super.canContinueToUse();
            }
        });
    }

    /**
     * Base stats for the unascended boss. The SCALE of 3.5 is the final size the intro grows
     * toward, and full knockback resistance keeps hits from pushing the boss around.
     */
    public static AttributeSupplier.Builder createOmegaBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 900.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.38D)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.ARMOR, 25.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.SCALE, 3.5D);
    }

    @Override
    public void tick() {
        // Vanilla ticking, including AI and movement, runs first. All the logic below reacts to
        // the position and health it leaves behind.
        super.tick();
        ticksSinceSpawn++;

        // All boss behaviour is server-side. Clients see it only through synced data, particles,
        // sounds and packets.
        if (!this.level().isClientSide()) {
            ServerLevel serverWorld = (ServerLevel) this.level();

            if (preFightTimeOfDay == -1L) {
                preFightTimeOfDay = serverWorld.getDayTime();
            }

            // Once the death cutscene runs it owns the boss completely, and nothing else in tick()
            // executes.
            if (isDeathCutsceneActive()) {
                executeDeathCutscene(serverWorld);
                return;
            }

            // Fallback for health reaching zero by a path that bypasses hurt. The cutscene starts
            // and its first step runs on the same tick.
            if (this.getHealth() <= 0.0f && !isDeathCutsceneActive()) {
                startDeathCutscene();
                executeDeathCutscene(serverWorld);
                return;
            }

            // Intro: for 140 ticks the boss floats, grows and cannot be hurt or act. Every tick
            // ends with an early return so no attack logic runs.
            if (ticksSinceSpawn <= 140) {
                this.entityData.set(CUTSCENE_TICKS, this.ticksSinceSpawn);
                // Casting pose only in the middle of the intro, ticks 65 to 135 inclusive, around
                // the title reveal.
                this.entityData.set(SPELL_CASTING, ticksSinceSpawn >= 65 && ticksSinceSpawn <= 135);

                this.setInvulnerable(true);
                this.setNoAi(true);
                this.noPhysics = true;
                // With no physics, this drifts the boss straight up about 0.04 blocks per tick
                // while AI is off.
                this.setDeltaMovement(0.0, 0.04, 0.0);
                this.hasImpulse = true;

                // Grows linearly from 1.0 toward the attribute's final 3.5. At tick 70 the scale
                // is 1.0 + 0.5 × 2.5 = 2.25, and at tick 140 it is 3.5. Math.min caps it in case
                // the formula overshoots.
                double scaleVal = Math.min(3.5D, 1.0D + (ticksSinceSpawn / 140.0D) * 2.5D);
                this.getAttribute(Attributes.SCALE).setBaseValue(scaleVal);

                // Ground height under the boss, so the aura ring appears on the floor rather than
                // at the rising body.
                double centerGroundY = findSurfaceY(serverWorld, this.getX(), this.getY(), this.getZ());
                serverWorld.sendParticles(ExampleMod.SPAWN_AURA.get(), this.getX(), centerGroundY + 0.15, this.getZ(), 2, 0.8, 0.0, 0.8, 0.0);
                serverWorld.sendParticles(ExampleMod.VOID_RIFT.get(), this.getX(), this.getY() + 1.4, this.getZ(), 3, 1.2, 0.8, 1.2, 0.01);

                for (int p = 0; p < 4; p++) {
                    double pillarAngle = ticksSinceSpawn * 0.12 + p * Math.PI * 0.5;
                    // Four spiralling pillars 90° apart close in from radius 3.2 to 1.8 over the
                    // intro. At tick 70 the radius is 3.2 − 0.7 = 2.5.
                    double pillarRad = 3.2 - (ticksSinceSpawn / 140.0 * 1.4);
                    double px = this.getX() + Math.cos(pillarAngle) * pillarRad;
                    double pz = this.getZ() + Math.sin(pillarAngle) * pillarRad;
                    serverWorld.sendParticles(ExampleMod.VOID_RIFT.get(), px, this.getY() + (ticksSinceSpawn % 25) * 0.18, pz, 1, 0.05, 0.1, 0.05, 0.0);

                    if (ticksSinceSpawn % 2 == 0) {
                        double pGroundY = findSurfaceY(serverWorld, px, this.getY(), pz);
                        serverWorld.sendParticles(ExampleMod.SPAWN_AURA.get(), px, pGroundY + 0.2, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }

                for (ServerPlayer player : serverWorld.players()) {
                    // Players within 100 blocks, a squared distance of 10000, get short Resistance
                    // at amplifier 4 and have their fall distance cleared, so the intro cannot
                    // hurt them. The effect is refreshed each tick.
                    if (player.distanceToSqr(this) < 10000.0D) {
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, false, false));
                        player.fallDistance = 0.0f;
                    }
                }

                // Tick 65 is the reveal: the world time changes except in the colosseum dimension,
                // and a title goes to players within 400 blocks, a squared distance of 160000.
                if (ticksSinceSpawn == 65) {
                    boolean inColosseum = serverWorld.dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY);
                    if (!inColosseum) {
                        serverWorld.setDayTime(23600);
                    }
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 4.0f, 0.7f);
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 3.5f, 0.8f);

                    for (ServerPlayer player : serverWorld.players()) {
                        if (player.distanceToSqr(this) < 160000.0D) {
                            // The animation packet sets fade-in, stay and fade-out in ticks, and
                            // is sent before the text so the timing applies to this title.
                            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
                            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§4§l✦  §c§lD R A G O N S '   S O U L  §4§l✦")));
                            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§c§oThe Corrupted Riftwalker awakens beneath the Blood Moon...")));
                        }
                    }
                }

                // Final intro tick: physics, damage and AI come back, the drift stops and a roar
                // signals the fight start.
                if (ticksSinceSpawn == 140) {
                    this.noPhysics = false;
                    this.setInvulnerable(false);
                    this.setNoAi(false);
                    this.setDeltaMovement(0.0, 0.0, 0.0);
                    this.hasImpulse = true;
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 5.0f, 0.5f);
                    serverWorld.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.0, this.getZ(), 3, 1.0, 1.0, 1.0, 0.0);
                }
                return;
            }

            // Runs once after the intro, or after a reload that skipped it: pins the synced
            // counter at 140 and makes sure physics, damage and AI are restored.
            if (this.getCutsceneTicks() != 140) {
                this.noPhysics = false;
                this.entityData.set(CUTSCENE_TICKS, 140);
                this.setInvulnerable(false);
                this.setNoAi(false);
            }

            // Heavy footstep sounds every 10 ticks while the walk animation is moving.
            if (this.walkAnimation.isMoving() && ticksSinceSpawn % 10 == 0) {
                serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.IRON_GOLEM_STEP, SoundSource.HOSTILE, 1.6F, 0.5F);
                serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.AMETHYST_BLOCK_STEP, SoundSource.HOSTILE, 1.2F, 0.7F);
            }

            // Turns the boss toward its target, or toward the nearest player within 60 blocks if
            // it has none, at a capped rate, so it visibly tracks players even while AI is busy
            // elsewhere.
            if (!this.isCutsceneActive() && !this.isDeathCutsceneActive()) {
                LivingEntity lookTarget = this.getTarget();
                if (lookTarget == null || !lookTarget.isAlive()) {
                    lookTarget = serverWorld.getNearestPlayer(this, 60.0D);
                }
                
                if (lookTarget != null && lookTarget.isAlive()) {
                    double dx = lookTarget.getX() - this.getX();
                    double dz = lookTarget.getZ() - this.getZ();

                    // Converts the horizontal offset to game yaw, where 0 faces +Z. A target
                    // straight along +Z gives atan2(1, 0) = 90°, minus 90, which is 0.
                    float targetYaw = (float)(Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                    double dy = lookTarget.getEyeY() - this.getEyeY();
                    double hDist = Math.sqrt(dx * dx + dz * dz);
                    float targetPitch = (float)(-(Mth.atan2(dy, hDist) * (180.0 / Math.PI)));
                    // Pitch is negated because the game treats looking up as negative pitch, then
                    // clamped. A target 10 blocks up and 10 away gives −45°, clamped to −30°.
                    targetPitch = Mth.clamp(targetPitch, -30.0F, 30.0F);

                    // At most 5° of yaw and 3.5° of pitch per tick. Head and body are set to the
                    // same yaw so the model does not twist.
                    float newYaw = stepAngle(this.getYRot(), targetYaw, 5.0F);
                    this.setYRot(newYaw);
                    this.yBodyRot = newYaw;
                    this.yHeadRot = newYaw;
                    
                    float newPitch = stepAngle(this.getXRot(), targetPitch, 3.5F);
                    this.setXRot(newPitch);
                } else {
                    this.yBodyRot = this.getYRot();
                    this.yHeadRot = this.getYRot();
                }
            }

            // First tick at or below half health, which is 450 of 900 or 750 of an ascended 1500:
            // the meteor starts from phaseTick 0 and any phase-one visuals are discarded
            // mid-attack.
            if (!phase2Triggered && this.getHealth() <= (this.getMaxHealth() * 0.5f)) {
                phase2Triggered = true;
                executingHalfHealthMeteor = true;
                phaseTick = 0;
                cleanupPhaseEntities();
            }

            // While the meteor runs nothing else happens, but the bar is still updated because
            // this return skips the update at the end of tick().
            if (executingHalfHealthMeteor) {
                executeHalfHealthMeteor(serverWorld);
                
                bossBar.setProgress(this.getHealth() / this.getMaxHealth());
                return;
            }

            // Phase-two aura, plus terrain corruption every second tick.
            if (isPhase2()) {
                if (ticksSinceSpawn % 3 == 0) {
                    serverWorld.sendParticles(ExampleMod.MANA_SURGE.get(), this.getX(), this.getY() + 1.5, this.getZ(), 2, 0.8, 0.6, 0.8, 0.02);
                    serverWorld.sendParticles(ExampleMod.COSMIC_EMBER.get(), this.getX(), this.getY() + 1.2, this.getZ(), 1, 0.5, 0.5, 0.5, 0.01);
                }

                if (ticksSinceSpawn % 2 == 0) {
                    corruptTerrainToEnd(serverWorld);
                }
            }

            // Casting shows during the meteor, during a phase-two attack once its cooldown has
            // ended and no stagger is active, and in phase one after the intro once phaseTick has
            // started counting.
            boolean casting = executingHalfHealthMeteor || (isPhase2() && phase2CooldownTicks == 0 && !isStaggered()) || (!isPhase2() && ticksSinceSpawn > 140 && phaseTick > 0);
            if (this.entityData.get(SPELL_CASTING) != casting) {
                this.entityData.set(SPELL_CASTING, casting);
            }

            if (casting && !this.isDeadOrDying()) {
                // Places the casting effects at the boss's right hand: the body-yaw forward vector
                // is (−sin, cos), the right vector is (cos, sin), and the point is 0.75 to the
                // right, 0.65 forward and 1.85 up.
                double rad = Math.toRadians(this.yBodyRot);
                double forwardX = -Math.sin(rad);
                double forwardZ = Math.cos(rad);
                double rightX = Math.cos(rad);
                double rightZ = Math.sin(rad);

                double bx = this.getX() + rightX * 0.75 + forwardX * 0.65;
                double by = this.getY() + 1.85;
                double bz = this.getZ() + rightZ * 0.75 + forwardZ * 0.65;

                if (ticksSinceSpawn % 3 == 0) {
                    serverWorld.sendParticles(ParticleTypes.ENCHANT, bx, by, bz, 3, 0.25, 0.25, 0.25, 0.1);
                    serverWorld.sendParticles(ExampleMod.MANA_SPARK.get(), bx, by, bz, 2, 0.2, 0.2, 0.2, 0.02);
                }
                if (ticksSinceSpawn % 6 == 0) {
                    serverWorld.sendParticles(ExampleMod.VOID_RUNE.get(), bx, by, bz, 1, 0.15, 0.15, 0.15, 0.01);
                }
                if (ticksSinceSpawn % 20 == 0) {
                    serverWorld.playSound(null, bx, by, bz, SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 0.8f, 1.4f);
                }
            }

            // During a stagger the boss is pinned down, shows crits above its head and counts
            // down. Returning here also skips the ascended and attack logic, so phaseTick stays
            // frozen until the stagger ends.
            if (isStaggered()) {
                staggerTicks--;
                this.setDeltaMovement(0.0, -0.3, 0.0);
                this.hasImpulse = true;

                if (staggerTicks % 6 == 0) {
                    serverWorld.sendParticles(ParticleTypes.CRIT,
                            this.getX(), this.getY() + 3.2, this.getZ(), 3, 0.4, 0.2, 0.4, 0.02);
                }
                if (staggerTicks % 20 == 0) {
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.4f, 0.6f);
                    // Seconds shown round up. The countdown runs after the decrement, so at 40 it
                    // shows 40 / 20 + 1 = 3.
                    int secsLeft = staggerTicks / 20 + 1;
                    broadcastActionbar(serverWorld, Component.literal(
                            "§6§l✦ SPIRIT STAGGERED! ✦ §e— §f§lSTRIKE NOW! §7(" + secsLeft + "s)"));
                }
                // When the window closes, finishPhase2Attack runs. For the meteor and the four-hit
                // combo, which set a stagger and then freeze phaseTick, this is how the attack
                // ends.
                if (staggerTicks <= 0) {
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.5f, 1.1f);
                    finishPhase2Attack();
                }
                return;
            }

            // Ascended bosses always show two opposite orbiting embers 1.9 blocks out. Phase three
            // is checked here, so it only advances on ticks without a stagger.
            if (isAscended()) {
                if (this.tickCount % 3 == 0) {
                    double ang = tickCount * 0.25;
                    serverWorld.sendParticles(ExampleMod.COSMIC_EMBER.get(), this.getX() + Math.cos(ang) * 1.9, this.getY() + 2.2, this.getZ() + Math.sin(ang) * 1.9, 1, 0.05, 0.1, 0.05, 0.01);
                    serverWorld.sendParticles(ExampleMod.WARP_FLASH.get(), this.getX() - Math.cos(ang) * 1.9, this.getY() + 2.2, this.getZ() - Math.sin(ang) * 1.9, 1, 0.05, 0.1, 0.05, 0.01);
                }

                // Phase three starts at 30% health, 450 of 1500. The latch is the synced flag
                // itself, so this runs once and survives reloads through saved data.
                if (!this.isPhase3() && this.getHealth() <= (this.getMaxHealth() * 0.3f)) {
                    this.entityData.set(PHASE_3_ACTIVE, true);
                    this.bossBar.setColor(BossEvent.BossBarColor.RED);
                    this.bossBar.setName(Component.literal("§c§l✦ §6§lTRIAL OF THE VOID ENTITY §c§l[PHASE III] ✦"));
                    
                    broadcastTitles(serverWorld, "§c§l✦ PHASE III: RADIANCE UNBOUND ✦", "§6The Void Entity fractures reality itself!");
                    serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0f, 0.6f);
                    serverWorld.sendParticles(ExampleMod.ASTRAL_BLAST.get(), this.getX(), this.getY() + 2.0, this.getZ(), 12, 1.8, 1.5, 1.8, 0.08);
                    
                    // The first radiance surge fires on entry. tickAscendedPhase3 repeats it later
                    // on its own schedule.
                    spawnAttackVfx(serverWorld, RiftVfxEntity.TYPE_RADIANCE_SURGE, this.getX(), this.getY(), this.getZ(), 50, 12.0f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, this.getId(), 0);
                }

                if (this.isPhase3()) {
                    tickAscendedPhase3(serverWorld);
                }
            }

            // Phase-two attack loop. A cooldown pauses everything, including phaseTick, so each
            // attack always starts from phaseTick 1.
            if (isPhase2()) {
                if (phase2CooldownTicks > 0) {
                    phase2CooldownTicks--;
                    if (phase2CooldownTicks % 8 == 0) {
                        serverWorld.sendParticles(ExampleMod.MANA_SURGE.get(),
                                this.getX(), this.getY() + 1.5, this.getZ(), 1, 0.4, 0.4, 0.4, 0.01);
                    }
                    return;
                }
                phaseTick++;

                // Each case runs its attack every tick and ends it once phaseTick passes that
                // attack's length. Cases 0 and 3 also wait for no stagger, since those attacks set
                // a stagger of their own.
                switch (phase2AttackIndex) {
                    case 0 -> {
                        executeHeatseekingMassiveMeteor(serverWorld);
                        if (phaseTick > 140 && !isStaggered()) {
                            finishPhase2Attack();
                        }
                    }
                    case 1 -> {
                        executeCataclysmicRupture(serverWorld);
                        
                        if (phaseTick > 100) {
                            finishPhase2Attack();
                        }
                    }
                    case 2 -> {
                        executeAbyssalSingularity(serverWorld);
                        if (phaseTick > 115) {
                            finishPhase2Attack();
                        }
                    }
                    case 3 -> {
                        executeDragonWrathCombo(serverWorld);
                        if (phaseTick > 165 && !isStaggered()) {
                            finishPhase2Attack();
                        }
                    }
                    case 4 -> {
                        executeAstralStarfall(serverWorld);
                        if (phaseTick > 95) {
                            finishPhase2Attack();
                        }
                    }
                    case 5 -> {
                        executePhantomConvergentDash(serverWorld);
                        if (phaseTick > 80) {
                            finishPhase2Attack();
                        }
                    }
                    case 6 -> {
                        executeVoidflameTempest(serverWorld);
                        if (phaseTick > 90) {
                            finishPhase2Attack();
                        }
                    }
                    case 7 -> {
                        executeCelestialSatellites(serverWorld);
                        if (phaseTick > 95) {
                            finishPhase2Attack();
                        }
                    }
                }
            } else {
                // Phase-one loop: every attack gets a fixed 240-tick slot, though each acts only
                // within roughly its first 96 ticks. When the slot ends the next attack in order
                // starts and leftover visuals are discarded.
                phaseTick++;
                if (phaseTick > 240) {
                    phaseTick = 0;
                    attackPhase = (attackPhase + 1) % 5;
                    cleanupPhaseEntities();
                }

                switch (attackPhase) {
                    case 0 -> executeGlacialIceSnake(serverWorld);
                    case 1 -> executeArcanistChaosRay(serverWorld);
                    case 2 -> executeRiftWarpDash(serverWorld);
                    case 3 -> executeGravitationalDebrisVortex(serverWorld);
                    case 4 -> executeFloatingJudgmentBlades(serverWorld);
                }
            }
        }

        // Runs on every path that reaches the end of the server branch, and also on the client,
        // where it only changes the client's own copy.
        bossBar.setProgress(this.getHealth() / this.getMaxHealth());
    }

    /**
     * Recurring phase-three effects. Because the remainders differ, the surge fires at counter 20,
     * 200, 380…, the pinwheel at 55, 110…, the distortion at 75, 225… and the clones at 120, 340…,
     * so they rarely land together.
     */
    private void tickAscendedPhase3(ServerLevel world) {
        ascendedPhase3Tick++;

        if (ascendedPhase3Tick % 180 == 20) {
            spawnAttackVfx(world, RiftVfxEntity.TYPE_RADIANCE_SURGE, this.getX(), this.getY(), this.getZ(), 50, 12.0f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, this.getId(), 0);
        }

        // Pinwheel: six arms 60° apart, rotating 0.14 rad per counter tick. Each arm checks four
        // points, at 4.5, 9, 13.5 and 18 blocks.
        if (ascendedPhase3Tick % 55 == 0) {
            int arms = 6;
            double baseRot = ascendedPhase3Tick * 0.14;

            double pinwheelY = findSurfaceY(world, this.getX(), this.getY(), this.getZ());
            spawnAttackVfx(world, RiftVfxEntity.TYPE_STARFALL_PINWHEEL, this.getX(), pinwheelY, this.getZ(), 46, 18.0f, (float)Math.toDegrees(baseRot), 0.0f, 0.0, 0.0, 0.0, -1, 0);

            for (int a = 0; a < arms; a++) {
                double ang = baseRot + (a * Math.PI * 2.0 / arms);
                for (double dist = 4.5; dist <= 18.0; dist += 4.5) {
                    // Each point is twisted by its distance × 0.08 rad, so the 18-block point
                    // leads the arm's base angle by 1.44 rad and the arms curve like a pinwheel.
                    double sx = this.getX() + Math.cos(ang + dist * 0.08) * dist;
                    double sz = this.getZ() + Math.sin(ang + dist * 0.08) * dist;
                    double sy = this.getY();
                    // Each point checks a box 3.2 blocks wide that reaches 1 below and 4 above the
                    // boss's feet. The height is not snapped to the ground, and a player caught by
                    // several boxes is hit once per box.
                    List<Player> victims = world.getEntitiesOfClass(
                            Player.class, new AABB(sx - 1.6, sy - 1.0, sz - 1.6, sx + 1.6, sy + 4.0, sz + 1.6),
                            LivingEntity::isAlive);
                    for (Player pl : victims) {
                        if (!pl.isCreative() && !pl.isSpectator()) {
                            pl.hurt(world.damageSources().indirectMagic(this, this), 7.0F);
                        }
                    }
                }
            }
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 2.8f, 0.65f);
        }

        // Distortion: all non-creative players within 32 blocks (squared 1024) get Nausea and
        // Darkness plus a small random shove. Setting hurtMarked makes the server send the new
        // velocity to that player.
        if (ascendedPhase3Tick % 150 == 75) {
            double distY = findSurfaceY(world, this.getX(), this.getY(), this.getZ());
            spawnAttackVfx(world, RiftVfxEntity.TYPE_VOID_DISTORTION, this.getX(), distY, this.getZ(), 44, 16.0f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
            for (ServerPlayer pl : world.players()) {
                if (pl.distanceToSqr(this) < 1024) {
                    if (!pl.isCreative() && !pl.isSpectator()) {
                        pl.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 70, 0, false, false));
                        pl.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 45, 0, false, false));
                        pl.push((this.random.nextDouble() - 0.5) * 0.7, 0.18, (this.random.nextDouble() - 0.5) * 0.7);
                        pl.hurtMarked = true;
                        pl.displayClientMessage(Component.literal("§d§l✦ §5The Void Entity warps your perception!"), true);
                    }
                }
            }
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 2.0f, 1.8f);
        }

        // Counts living specters of that type within 48 blocks of the boss, whoever spawned them.
        // Below 3 it adds two more, so up to four can exist after a spawn.
        if (ascendedPhase3Tick % 220 == 120) {
            int existingClones = world.getEntitiesOfClass(AstralSpecterEntity.class,
                    this.getBoundingBox().inflate(48), LivingEntity::isAlive).size();
            if (existingClones < 3) {
                spawnAttackVfx(world, RiftVfxEntity.TYPE_SHADOW_PORTALS, this.getX(), this.getY(), this.getZ(), 50, 3.2f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, this.getId(), 0);
                double radYaw = Math.toRadians(this.getYRot());
                double rightX = Math.cos(radYaw);
                double rightZ = Math.sin(radYaw);
                // One clone per side, 4.5 blocks along the boss's right vector (cos yaw, sin yaw),
                // 1.5 blocks up and facing the same way.
                for (int side = -1; side <= 1; side += 2) {
                    AstralSpecterEntity clone = new AstralSpecterEntity(ExampleMod.ASTRAL_SPECTER.get(), world);
                    clone.moveTo(this.getX() + rightX * (side * 4.5), this.getY() + 1.5,
                            this.getZ() + rightZ * (side * 4.5), this.getYRot(), 0.0F);
                    clone.setCustomName(Component.literal("§5Riftwalker Shadow Clone"));
                    world.addFreshEntity(clone);
                }
                broadcastActionbar(world, Component.literal("§5§l✦ §dShadow Clones tear out of the Rift!"));
            }
        }
    }

    /**
     * Action-bar text for players within 80 blocks, a squared distance of 6400. Passing true to
     * sendSystemMessage shows it as an overlay rather than in chat.
     */
    private void broadcastActionbar(ServerLevel world, Component text) {
        for (ServerPlayer p : world.players()) {
            if (p.distanceToSqr(this) < 6400) {
                p.sendSystemMessage(text, true);
            }
        }
    }

    /**
     * Moves an angle toward another by at most maxStep along the short way around. From 170° to
     * −170° the wrapped difference is +20°, clamped to 5°, giving 175°.
     */
    private static float stepAngle(float from, float to, float maxStep) {
        float diff = Mth.wrapDegrees(to - from);
        float step = Mth.clamp(diff, -maxStep, maxStep);
        return from + step;
    }


    // Damages the player, then rolls back most of the durability lost on armor and shield.
    public boolean damagePlayerWithArmorPreservation(Player player, DamageSource source, float amount) {
        if (player == null || player.isDeadOrDying()) {
            return false;
        }

        // Records each armor piece's damage value before the hit. Undamageable or empty slots
        // record 0 and are skipped afterwards.
        ItemStack[] armorPieces = new ItemStack[4];
        int[] preDamages = new int[4];
        EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        
        for (int i = 0; i < 4; i++) {
            ItemStack stack = player.getItemBySlot(armorSlots[i]);
            armorPieces[i] = stack;
            preDamages[i] = !stack.isEmpty() && stack.isDamageableItem() ? stack.getDamageValue() : 0;
        }

        ItemStack offhand = player.getOffhandItem();
        int preShieldDamage = (!offhand.isEmpty() && offhand.isDamageableItem()) ? offhand.getDamageValue() : 0;

        // Durability loss happens inside the normal hurt call. The stacks captured above are then
        // compared against their values from before it.
        boolean damaged = player.hurt(source, amount);

        if (damaged) {
            for (int i = 0; i < 4; i++) {
                ItemStack stack = armorPieces[i];
                if (!stack.isEmpty() && stack.isDamageableItem()) {
                    int postDamage = stack.getDamageValue();
                    int lost = postDamage - preDamages[i];
                    if (lost > 0) {
                        // Each worn piece that lost durability is reset to its old value and keeps
                        // 1 point of loss 15% of the time, whatever the size of the hit.
                        int keptLoss = this.random.nextFloat() < 0.15f ? 1 : 0;
                        stack.setDamageValue(preDamages[i] + keptLoss);
                    }
                }
            }

            if (!offhand.isEmpty() && offhand.isDamageableItem() && offhand.is(Items.SHIELD)) {
                int postShield = offhand.getDamageValue();
                int lost = postShield - preShieldDamage;
                if (lost > 0) {
                    // A shield in the offhand keeps 20% of its loss, rounded up: losing 7 keeps
                    // ceil(1.4) = 2 points. Other damageable offhand items are left as the hit
                    // left them.
                    offhand.setDamageValue(preShieldDamage + (int) Math.ceil(lost * 0.2f));
                }
            }
        }
        return damaged;
    }

    /**
     * Routes boss damage: players go through armor preservation, other living targets take a plain
     * hurt, and null deals nothing.
     */
    public boolean dealBossDamage(LivingEntity target, DamageSource source, float amount) {
        if (target instanceof Player player) {
            return this.damagePlayerWithArmorPreservation(player, source, amount);
        }
        if (target != null) {
            return target.hurt(source, amount);
        }
        return false;
    }

    // Removes the given number of hearts regardless of armor or resistance.
    public boolean dealTrueDamage(Player player, float hearts) {
        if (player == null || !player.isAlive() || player.isCreative() || player.isSpectator()) {
            return false;
        }
        // One heart is 2 health points.
        float damagePoints = hearts * 2.0f;
        float initialHealth = player.getHealth();
        
        player.hurtTime = 0;
        
        boolean damaged = player.hurt(this.damageSources().magic(), damagePoints);
        
        // If armor, Resistance or absorption left the player above the intended value, health is
        // forced down. With 20 health and 1 heart, the expected value is 18, so a player left at
        // 19 is set to 18.
        if (player.isAlive()) {
            float expectedHealth = initialHealth - damagePoints;
            if (player.getHealth() > expectedHealth) {
                float targetHp = Math.max(0.0f, expectedHealth);
                // If the intended value is zero or less, a second 999-point magic hit is dealt
                // rather than setting health to 0, so the loss goes through the normal hurt path.
                if (targetHp <= 0.0f) {
                    player.hurt(this.damageSources().magic(), 999.0f);
                } else {
                    player.setHealth(targetHp);
                }
            }
        }
        return damaged;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (target instanceof Player player) {
            // Melee hits on players show a cleave visual, limited to one per 8 ticks. The seed
            // picks one of two variants.
            if (this.level() instanceof ServerLevel sw && ticksSinceSpawn - lastCleaveVfxTick >= 8) {
                lastCleaveVfxTick = ticksSinceSpawn;
                RiftVfxEntity.spawn(sw, RiftVfxEntity.TYPE_VOIDFANG_CLEAVE, this.getX(), this.getY() + 1.8, this.getZ(), 14, 4.6f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, -1, this.random.nextInt(2));
            }
            float amount = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // Player targets take the current attack-damage attribute through the armor-preserving
            // path rather than vanilla's melee handling. Other targets use vanilla.
            return this.damagePlayerWithArmorPreservation(player, this.damageSources().mobAttack(this), amount);
        }
        return super.doHurtTarget(target);
    }


    private void executeHalfHealthMeteor(ServerLevel world) {
        // The meteor advances its own phaseTick, since tick() returns before the usual increments.
        // Its timeline: aim at 5, charge sounds to 54, impact at 55, hover to 194, release at 195.
        phaseTick++;

        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§4§l✦ MASSIVE METEOR CATACLYSM ✦ §e— §f§lSEEK SHELTER!"));
            Player target = world.getNearestPlayer(this, 50.0);
            // The nearest player within 50 blocks is the target. With none, it aims 12 blocks
            // along the boss's look direction. Y is then snapped to the ground.
            Vec3 rawTarget = target != null ? target.position() : this.position().add(this.getLookAngle().scale(12.0));
            cachedTargetPos = new Vec3(rawTarget.x, findSurfaceY(world, rawTarget.x, rawTarget.y, rawTarget.z), rawTarget.z);

            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 5.0f, 0.5f);
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0f, 1.0f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_SKY_METEOR, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, 62, 9.0f, 0.0f, 0.0f, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, -1, 0);
        }

        if (phaseTick >= 5 && phaseTick < 55) {
            if (cachedTargetPos != null && phaseTick % 10 == 0) {
                // The charge pitch rises over 50 ticks: at phaseTick 10 the progress is 0.1,
                // giving a pitch of 0.88, and at 50 it is 0.9, giving 1.52.
                double progress = (phaseTick - 5) / 50.0;
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                        SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.5f, 0.8f + (float)progress * 0.8f);
            }
        }

        if (phaseTick == 25) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 40, cachedTargetPos.z,
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 5.0f, 0.4f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                        SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 4.0f, 0.5f);
            }
        }

        if (phaseTick == 35) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 40, cachedTargetPos.z,
                        SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 5.0f, 0.3f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 40, cachedTargetPos.z,
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 5.0f, 0.3f);
            }
        }

        if (phaseTick > 35 && phaseTick < 55) {
            if (cachedTargetPos != null && phaseTick % 4 == 0) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 20, cachedTargetPos.z,
                        SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 3.5f, 0.5f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 20, cachedTargetPos.z,
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 3.0f, 0.4f);
            }
        }

        // Impact. Every player in a box 36 wide, from 4 below to 12 above the aim point, takes 14
        // damage and is flung outward at 2.2 horizontally with 1.4 upward.
        if (phaseTick == 55 && cachedTargetPos != null) {
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0f, 0.4f);
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 5.0f, 0.5f);
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.5f, 0.6f);
            
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cachedTargetPos.x, cachedTargetPos.y + 0.5, cachedTargetPos.z, 1, 0, 0, 0, 0.0);

            List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(
                    cachedTargetPos.x - 18.0, cachedTargetPos.y - 4.0, cachedTargetPos.z - 18.0,
                    cachedTargetPos.x + 18.0, cachedTargetPos.y + 12.0, cachedTargetPos.z + 18.0), p -> true);
            for (Player p : victims) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 14.0f);
                Vec3 blast = p.position().subtract(cachedTargetPos).normalize().scale(2.2);
                p.setDeltaMovement(blast.x, 1.4, blast.z);
                p.hasImpulse = true;
            }

            // Phase two formally begins here, after the blast. The aura, terrain corruption and
            // attack selection in tick() key off this flag.
            entityData.set(PHASE_2_ACTIVE, true);
            
            for (ServerPlayer player : world.players()) {
                if (player.distanceToSqr(this) < 160000.0D) {
                    // Players within 400 blocks get 10 seconds of Resistance II and 7 of
                    // Regeneration II to recover before the attacks resume.
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 140, 1, false, false));
                }
            }
            // Sets a fixed time for phase two. The death cutscene puts back the time captured
            // before the fight.
            world.setDayTime(14000L);

            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.HOSTILE, 5.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0f, 0.5f);

            for (ServerPlayer player : world.players()) {
                if (player.distanceToSqr(this) < 160000.0D) {
                    player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
                    player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§9§l✦ MANA CONVERGENCE ✦")));
                    player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§b§oThe spirit absorbs the surrounding mana...")));
                }
            }
        }

        // Hover phase: the boss drifts up slowly while players regroup.
        if (phaseTick > 55 && phaseTick < 195) {
            this.setDeltaMovement(0.0, 0.02, 0.0);
            this.hasImpulse = true;

            if (phaseTick % 20 == 0) {
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 3.0f, 1.2f);
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_AMBIENT, SoundSource.HOSTILE, 2.5f, 0.8f);
                // Countdown in seconds: at phaseTick 60 it is (195 − 60) / 20 + 1 = 7, and at 180
                // it is 1.
                int secondsLeft = (195 - phaseTick) / 20 + 1;
                broadcastActionbar(world, Component.literal("§e§l⚠ PREPARE FOR PHASE 2 ⚠ §7— §aHeal & regroup! §7[" + secondsLeft + "s]"));
            }
        }

        if (phaseTick >= 195) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 5.0f, 0.6f);
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.8, this.getZ(), 2, 1.0, 1.0, 1.0, 0.0);
            executingHalfHealthMeteor = false;
            phaseTick = 0;
            // Hands over to the phase-two loop with a 40-tick cooldown. phaseTick is reset, so the
            // first attack starts cleanly.
            phase2CooldownTicks = 40;
            broadcastActionbar(world, Component.literal("§c§l✦ THE VENGEFUL SPIRIT AWAKENS ✦"));
        }
    }


    private void executeHeatseekingMassiveMeteor(ServerLevel world) {
        // Aims at the nearest player within 64 blocks, snapped to the ground, and spawns the
        // homing meteor visual as the tracked visual.
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§6§l✦ HEATSEEKING METEOR ✦ §e— §f§lEVADE & SEEK COVER!"));
            Player target = world.getNearestPlayer(this, 64.0);
            Vec3 rawTarget = target != null ? target.position() : this.position().add(this.getLookAngle().scale(12.0));
            cachedTargetPos = new Vec3(rawTarget.x, findSurfaceY(world, rawTarget.x, rawTarget.y, rawTarget.z), rawTarget.z);
            
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.PORTAL_TRAVEL, SoundSource.HOSTILE, 3.5f, 0.5f);
                    
            currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_HEATSEEKING_METEOR, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, 72, 8.0f, 0.0f, 0.0f, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, -1, 0);
        }

        // From tick 5 to 69 the strike point follows the nearest player's ground position every
        // tick and steers the visual with it. If no player is in range, the last point is kept.
        if (phaseTick >= 5 && phaseTick < 70) {
            Player target = world.getNearestPlayer(this, 64.0);
            if (target != null) {
                Vec3 raw = target.position();
                cachedTargetPos = new Vec3(raw.x, findSurfaceY(world, raw.x, raw.y, raw.z), raw.z);
            }
            if (cachedTargetPos != null) {
                if (currentTrackedVfx != null && currentTrackedVfx.isAlive()) {
                    currentTrackedVfx.setTargetPos(cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z);
                }

                if (phaseTick % 12 == 0) {
                    // The ping pitch climbs over the 65-tick approach: at phaseTick 60 the
                    // progress is 55 / 65, about 0.85, giving a pitch of about 1.45.
                    double progress = (phaseTick - 5) / 65.0;
                    world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                            SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.HOSTILE, 1.8f, 0.6f + (float)progress * 1.0f);
                }
            }
        }

        if (phaseTick == 25) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 45, cachedTargetPos.z,
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 5.0f, 0.4f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 45, cachedTargetPos.z,
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.5f, 0.5f);
            }
        }

        if (phaseTick == 30) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 45, cachedTargetPos.z,
                        SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 5.0f, 0.3f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 45, cachedTargetPos.z,
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 5.0f, 0.3f);
            }
        }

        if (phaseTick > 30 && phaseTick < 70) {
            if (phaseTick % 4 == 0 && cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 20, cachedTargetPos.z,
                        SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 3.5f, 0.5f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 20, cachedTargetPos.z,
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 3.0f, 0.4f);
            }
        }

        // Impact lands wherever the nearest player stood on the previous tick. It falls back to
        // the boss's own position only if no aim point was ever set.
        if (phaseTick == 70) {
            Vec3 impactCenter = cachedTargetPos != null ? cachedTargetPos : this.position();
            world.playSound(null, impactCenter.x, impactCenter.y, impactCenter.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0f, 0.4f);
            world.playSound(null, impactCenter.x, impactCenter.y, impactCenter.z,
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 5.0f, 0.5f);
            world.playSound(null, impactCenter.x, impactCenter.y, impactCenter.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 5.0f, 0.5f);
            
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactCenter.x, impactCenter.y + 0.5, impactCenter.z, 2, 0.0, 0.0, 0.0, 0.0);

            List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(
                    impactCenter.x - 18.0, impactCenter.y - 4.0, impactCenter.z - 18.0,
                    impactCenter.x + 18.0, impactCenter.y + 12.0, impactCenter.z + 18.0), p -> true);
            for (Player p : victims) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 14.0f);
                Vec3 blast = p.position().subtract(impactCenter).normalize().scale(2.4);
                p.setDeltaMovement(blast.x, 1.5, blast.z);
                p.hasImpulse = true;
            }

            // A 70-tick stagger follows. tick() returns during it without advancing phaseTick, and
            // finishPhase2Attack runs when it reaches zero.
            this.staggerTicks = 70;
            this.setDeltaMovement(0.0, -0.3, 0.0);
            this.hasImpulse = true;
        }
    }

    private void executeCataclysmicRupture(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§e§l✦ CATACLYSMIC RUPTURE ✦ §e— §f§lJUMP OVER SHOCKWAVES!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 4.0f, 0.7f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 3.5f, 0.6f);
                    
            // The shockwave visual is centred on the ground under the boss. Damage rings follow at
            // ticks 20, 32 and 46.
            double ruptureY = findSurfaceY(world, this.getX(), this.getY(), this.getZ());
            spawnAttackVfx(world, RiftVfxEntity.TYPE_CATACLYSMIC_RUPTURE, this.getX(), ruptureY, this.getZ(), 58, 14.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
        }

        if (phaseTick == 20) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.5f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 3.0f, 0.8f);
            // The rings expand from 0–5.5 to 5.5–10.5 to 10.5–16.5 blocks, so each player is
            // normally hit by at most one ring unless they move between rings.
            checkRuptureHit(world, 0.0, 5.5);
        }

        if (phaseTick == 32) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0f, 0.5f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 3.5f, 0.6f);
            checkRuptureHit(world, 5.5, 10.5);
        }

        if (phaseTick == 46) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.5f, 0.5f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 4.0f, 0.4f);
            checkRuptureHit(world, 10.5, 16.5);
        }
    }

    private void checkRuptureHit(ServerLevel world, double minRadius, double maxRadius) {
        // The box adds 2 blocks of margin past the outer radius. The exact ring test below decides
        // who is hit.
        List<Player> players = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(maxRadius + 2.0), p -> true);
        for (Player p : players) {
            // Distance is measured horizontally, because the player's own Y is used as the boss's
            // Y for the comparison.
            double dist = Math.sqrt(p.distanceToSqr(this.getX(), p.getY(), this.getZ()));
            if (dist >= minRadius && dist <= maxRadius) {
                // Only grounded players, or players no more than 0.6 above the boss's feet, are
                // hit, so a well-timed jump clears the wave.
                if (p.onGround() || p.getY() <= this.getY() + 0.6) {
                    dealBossDamage(p, this.damageSources().mobAttack(this), 8.0f);
                    Vec3 push = p.position().subtract(this.getX(), p.getY(), this.getZ()).normalize().scale(1.5);
                    p.setDeltaMovement(push.x, 1.1, push.z);
                    p.hasImpulse = true;
                    world.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0f, 0.8f);
                }
            }
        }
    }

    private void executeAbyssalSingularity(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§5§l✦ ABYSSAL SINGULARITY ✦ §e— §f§lFIGHT THE GRAVITY PULL!"));
            Player target = world.getNearestPlayer(this, 50.0);
            // The aim point is the target's exact position, not snapped to the ground. The
            // singularity visual hovers 2.6 above it.
            cachedTargetPos = target != null ? target.position() : this.position().add(this.getLookAngle().scale(8.0));
            
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 4.0f, 0.5f);
            world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                    SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 3.0f, 0.7f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_ABYSSAL_SINGULARITY, cachedTargetPos.x, cachedTargetPos.y + 2.6, cachedTargetPos.z, 72, 6.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
        }

        // From tick 10 to 64, every player in a 36-wide box around the point is pulled toward the
        // spot 1 block above it at speed 0.38. The vertical part is scaled to 0.4 of that so
        // players are dragged along the ground more than lifted.
        if (phaseTick >= 10 && phaseTick < 65 && cachedTargetPos != null) {
            List<Player> players = world.getEntitiesOfClass(Player.class, new AABB(
                    cachedTargetPos.x - 18.0, cachedTargetPos.y - 6.0, cachedTargetPos.z - 18.0,
                    cachedTargetPos.x + 18.0, cachedTargetPos.y + 12.0, cachedTargetPos.z + 18.0), p -> true);
            for (Player p : players) {
                // Velocity is set rather than added, so a player cannot outrun the pull by keeping
                // momentum.
                Vec3 pull = cachedTargetPos.add(0, 1.0, 0).subtract(p.position()).normalize().scale(0.38);
                p.setDeltaMovement(pull.x, pull.y * 0.4, pull.z);
                p.hasImpulse = true;
            }

            if (phaseTick % 10 == 0) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y + 2.2, cachedTargetPos.z,
                        SoundEvents.PORTAL_AMBIENT, SoundSource.HOSTILE, 2.0f, 1.2f);
            }
        }

        if (phaseTick == 65) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                        SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.5f, 0.6f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                        SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 4.0f, 0.5f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z,
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0f, 0.5f);
                
                world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cachedTargetPos.x, cachedTargetPos.y + 2.0, cachedTargetPos.z, 2, 0.0, 0.0, 0.0, 0.0);

                // The collapse hits a smaller 16-wide box than the pull, for 12 damage, and flings
                // players outward.
                List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(
                        cachedTargetPos.x - 8.0, cachedTargetPos.y - 4.0, cachedTargetPos.z - 8.0,
                        cachedTargetPos.x + 8.0, cachedTargetPos.y + 8.0, cachedTargetPos.z + 8.0), p -> true);
                for (Player p : victims) {
                    dealBossDamage(p, this.damageSources().mobAttack(this), 12.0f);
                    Vec3 blast = p.position().subtract(cachedTargetPos).normalize().scale(2.5);
                    p.setDeltaMovement(blast.x, 1.2, blast.z);
                    p.hasImpulse = true;
                }
            }
        }
    }

    private void executeDragonWrathCombo(ServerLevel world) {
        // Four-hit combo. The boss teleports 2.2 blocks behind the nearest player within 40, using
        // that player's horizontal look direction, and takes the player's yaw so it faces the
        // player's back.
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§c§l✦ RIFT-REAVER'S WRATH ✦ §e— §f§l4-HIT DRAGON COMBO!"));
            Player target = world.getNearestPlayer(this, 40.0);
            cachedTargetPos = target != null ? target.position() : this.position();
            world.sendParticles(ExampleMod.VOID_RIFT.get(), this.getX(), this.getY() + 1.2, this.getZ(), 4, 0.5, 0.5, 0.5, 0.05);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 4.0f, 0.8f);
            
            if (target != null) {
                Vec3 look = target.getLookAngle();
                double hLen = Math.sqrt(look.x * look.x + look.z * look.z);
                // If the player looks nearly straight up or down, the horizontal look is too short
                // to use, so the fallback offset is 2.2 along +Z.
                double behindX = hLen > 0.01 ? (-look.x / hLen) * 2.2 : 0.0;
                double behindZ = hLen > 0.01 ? (-look.z / hLen) * 2.2 : 2.2;
                float targetYaw = target.getYRot();
                // An empty relative-flag set means the coordinates are absolute. Current and
                // previous-tick rotations are both set so the boss snaps to the new facing rather
                // than turning.
                this.teleportTo(world, target.getX() + behindX, target.getY(), target.getZ() + behindZ, java.util.Set.of(), targetYaw, 0.0F);
                this.setYRot(targetYaw);
                this.yHeadRot = targetYaw;
                this.yHeadRotO = targetYaw;
                this.yBodyRot = targetYaw;
                this.yBodyRotO = targetYaw;
                this.setXRot(0.0F);
                this.setDeltaMovement(0, 0, 0);
                this.hasImpulse = true;
            }
        }

        // Hit 1: every player within 4.5 blocks of the boss's box loses exactly one heart, is
        // slowed for 2 seconds and is shoved away.
        if (phaseTick == 15) {
            broadcastActionbar(world, Component.literal("§c§l[1/4] SHADOW BLINK STRIKE!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 3.5f, 0.7f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 3.5f, 0.8f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_WRATH_SLASH, this.getX(), this.getY(), this.getZ(), 16, 5.2f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, -1, 1);
            
            List<Player> sweepVictims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(4.5), p -> true);
            for (Player p : sweepVictims) {
                dealTrueDamage(p, 1.0f);
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false));
                
                Vec3 shove = p.position().subtract(this.position()).normalize().scale(1.2);
                p.setDeltaMovement(shove.x, 0.25, shove.z);
                p.hasImpulse = true;
            }
        }

        // A seal visual marks, on the ground, where the target stood when the combo began.
        if (phaseTick == 18) {
            if (cachedTargetPos != null) {
                double sealY = findSurfaceY(world, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z);
                spawnAttackVfx(world, RiftVfxEntity.TYPE_OCTAGRAM_SEAL, cachedTargetPos.x, sealY, cachedTargetPos.z, 12, 3.2f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
            }
        }

        // Hit 2 retargets the nearest player within 35 blocks and launches everyone in an 8-wide
        // box around that player straight up at 1.85, setting up the aerial hits.
        if (phaseTick == 28) {
            broadcastActionbar(world, Component.literal("§6§l[2/4] SKYWARD ERUPTION!"));
            Player target = world.getNearestPlayer(this, 35.0);
            cachedTargetPos = target != null ? target.position() : this.position().add(this.getLookAngle().scale(4.0));
            
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 3.5f, 0.7f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_WRATH_SLASH, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, 16, 5.2f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, -1, 2);
            
            List<Player> launchVictims = world.getEntitiesOfClass(Player.class, new AABB(
                    cachedTargetPos.x - 4.0, cachedTargetPos.y - 2.0, cachedTargetPos.z - 4.0,
                    cachedTargetPos.x + 4.0, cachedTargetPos.y + 4.0, cachedTargetPos.z + 4.0), p -> true);

            for (Player p : launchVictims) {
                dealTrueDamage(p, 1.0f);
                p.setDeltaMovement(0.0, 1.85, 0.0);
                p.hasImpulse = true;
                world.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 3.0f, 0.7f);
            }
        }

        // The boss teleports beside the airborne player, offset (+1.8, +0.5, +1.2), ready for the
        // aerial cleave.
        if (phaseTick == 34) {
            Player targetAir = world.getNearestPlayer(this, 40.0);
            if (targetAir != null) {
                this.teleportTo(world, targetAir.getX() + 1.8, targetAir.getY() + 0.5, targetAir.getZ() + 1.2, java.util.Set.of(), this.getYRot(), 0.0F);
                this.yHeadRot = this.getYRot();
                this.yHeadRotO = this.getYRot();
                this.yBodyRot = this.getYRot();
                this.yBodyRotO = this.getYRot();
                this.setXRot(0.0F);
                this.setDeltaMovement(0.0, 0.04, 0.0);
                this.hasImpulse = true;
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 3.5f, 1.3f);
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 3.0f, 1.0f);
            }
        }

        // Hit 3 reaches 5.5 blocks and drives players down at −0.65 while pushing them away.
        if (phaseTick == 48) {
            broadcastActionbar(world, Component.literal("§d§l[3/4] AERIAL VOID CLEAVE!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 4.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 3.5f, 0.7f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.5f, 1.4f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_WRATH_SLASH, this.getX(), this.getY(), this.getZ(), 16, 5.5f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, -1, 3);
            
            List<Player> airVictims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(5.5), p -> true);
            for (Player p : airVictims) {
                dealTrueDamage(p, 1.0f);
                Vec3 push = p.position().subtract(this.position()).normalize().scale(1.5);
                p.setDeltaMovement(push.x, -0.65, push.z);
                p.hasImpulse = true;
            }
        }

        // A larger seal on the ground below the boss marks where the final crush will land.
        if (phaseTick == 55) {
            double groundY = findSurfaceY(world, this.getX(), this.getY(), this.getZ());
            spawnAttackVfx(world, RiftVfxEntity.TYPE_OCTAGRAM_SEAL, this.getX(), groundY, this.getZ(), 22, 6.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
        }

        if (phaseTick == 56) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 4.0f, 1.4f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 3.5f, 1.5f);
        }

        // Fast downward velocity so the boss slams down before the crush at tick 76.
        if (phaseTick == 68) {
            this.setDeltaMovement(0.0, -2.8, 0.0);
            this.hasImpulse = true;
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 4.0f, 0.4f);
        }

        // Hit 4: one heart to every player within 8 blocks and a strong outward fling, followed by
        // a 75-tick stagger that ends the combo through finishPhase2Attack.
        if (phaseTick == 76) {
            broadcastActionbar(world, Component.literal("§4§l[4/4] CELESTIAL METEOR CRUSH!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0f, 0.5f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 5.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.5f, 0.6f);
            
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 0.5, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_WRATH_SLASH, this.getX(), this.getY(), this.getZ(), 18, 6.2f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, -1, 4);
            
            List<Player> slamVictims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(8.0), p -> true);
            for (Player p : slamVictims) {
                dealTrueDamage(p, 1.0f);
                Vec3 fling = p.position().subtract(this.position()).normalize().scale(2.2);
                p.setDeltaMovement(fling.x, 1.0, fling.z);
                p.hasImpulse = true;
            }

            this.staggerTicks = 75;
            this.setDeltaMovement(0.0, -0.3, 0.0);
            this.hasImpulse = true;
        }
    }

    /**
     * Ends any phase-two attack: the timeline is reset, leftover visuals are discarded and a
     * 50-tick cooldown starts.
     */
    private void finishPhase2Attack() {
        phaseTick = 0;
        cleanupPhaseEntities();
        phase2CooldownTicks = 50;
        
        int next;
        // Rerolls until the next attack differs from the last one, so the same attack never runs
        // twice in a row. Each roll repeats with a chance of 1 in 8.
        do {
            next = random.nextInt(8);
        } while (next == phase2AttackIndex);
        phase2AttackIndex = next;
    }

    private void executeAstralStarfall(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§b§l✦ ASTRAL STARFALL ✦ §e— §f§lDODGE ORBITAL BEAMS!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 4.0f, 0.7f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 3.5f, 1.2f);
        }

        // Four strikes are aimed, at ticks 15, 30, 45 and 60, each within ±1.5 blocks of the
        // nearest player within 50 and snapped to the ground. With no player, the strike lands on
        // the boss.
        if (phaseTick >= 15 && phaseTick <= 60 && (phaseTick - 15) % 15 == 0) {
            Player target = world.getNearestPlayer(this, 50.0);
            Vec3 rawTarget = target != null ? target.position().add(this.random.nextDouble() * 3.0 - 1.5, 0, this.random.nextDouble() * 3.0 - 1.5) : this.position();
            Vec3 strikeTarget = new Vec3(rawTarget.x, findSurfaceY(world, rawTarget.x, rawTarget.y, rawTarget.z), rawTarget.z);
            cachedTargetPos = strikeTarget;
            
            world.playSound(null, strikeTarget.x, strikeTarget.y, strikeTarget.z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.5f, 1.5f);
            
            spawnAttackVfx(world, RiftVfxEntity.TYPE_STARFALL_PILLAR, strikeTarget.x, strikeTarget.y, strikeTarget.z, 30, 3.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
            
            // Two smaller flanking pillars stand 6.5 blocks on opposite sides of each strike at a
            // random angle. Only the centre strike point is checked for hits here.
            double sAng = this.random.nextDouble() * Math.PI * 2;
            double fx1 = strikeTarget.x + Math.cos(sAng) * 6.5;
            double fz1 = strikeTarget.z + Math.sin(sAng) * 6.5;
            double fy1 = findSurfaceY(world, fx1, strikeTarget.y, fz1);
            double fx2 = strikeTarget.x - Math.cos(sAng) * 6.5;
            double fz2 = strikeTarget.z - Math.sin(sAng) * 6.5;
            double fy2 = findSurfaceY(world, fx2, strikeTarget.y, fz2);
            spawnAttackVfx(world, RiftVfxEntity.TYPE_STARFALL_PILLAR, fx1, fy1, fz1, 30, 2.6f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 1);
            spawnAttackVfx(world, RiftVfxEntity.TYPE_STARFALL_PILLAR, fx2, fy2, fz2, 30, 2.6f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 2);
        }

        // Each strike lands 12 ticks after it is aimed, at 27, 42, 57 and 72, on the most recent
        // aim point: 6 damage and a 0.6 upward pop in a 7-wide box.
        if (phaseTick >= 27 && phaseTick <= 72 && (phaseTick - 27) % 15 == 0) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 3.5f, 0.5f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 3.0f, 0.8f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, 0.6f);
                
                List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(cachedTargetPos.x - 3.5, cachedTargetPos.y - 2.0, cachedTargetPos.z - 3.5, cachedTargetPos.x + 3.5, cachedTargetPos.y + 4.0, cachedTargetPos.z + 3.5), p -> true);
                for (Player p : victims) {
                    dealBossDamage(p, this.damageSources().mobAttack(this), 6.0f);
                    p.setDeltaMovement(0, 0.6, 0);
                    p.hasImpulse = true;
                }
            }
        }
    }

    private void executePhantomConvergentDash(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§d§l✦ SPECTRAL PHANTOMS ✦ §e— §f§lCONVERGING DASH!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 4.0f, 0.8f);
            Player target = world.getNearestPlayer(this, 40.0);
            Vec3 rawTarget = target != null ? target.position() : this.position();
            // The dash destination is the nearest player's ground position, fixed at tick 5. The
            // visual telegraphs it for the 45 ticks before the burst.
            cachedTargetPos = new Vec3(rawTarget.x, findSurfaceY(world, rawTarget.x, rawTarget.y, rawTarget.z), rawTarget.z);
            spawnAttackVfx(world, RiftVfxEntity.TYPE_PHANTOM_DASH, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, 56, 8.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, -1, 0);
        }

        if (phaseTick == 38) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 4.0f, 1.8f);
            }
        }

        if (phaseTick == 42) {
            if (cachedTargetPos != null) {
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.0f, 0.9f);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 4.0f, 0.6f);
                // At tick 42 the boss lunges toward the marked spot at 1.6 horizontal speed. The
                // spot does not follow the player.
                Vec3 bossDir = cachedTargetPos.subtract(this.position()).normalize().scale(1.6);
                this.setDeltaMovement(bossDir.x, 0.2, bossDir.z);
                this.hasImpulse = true;
            }
        }

        if (phaseTick == 50) {
            if (cachedTargetPos != null) {
                world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cachedTargetPos.x, cachedTargetPos.y + 1.0, cachedTargetPos.z, 1, 0, 0, 0, 0.0);
                world.playSound(null, cachedTargetPos.x, cachedTargetPos.y, cachedTargetPos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0f, 0.6f);
                
                // At tick 50 the marked spot bursts: 8 damage and outward knockback in an 11-wide
                // box.
                List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(cachedTargetPos.x - 5.5, cachedTargetPos.y - 2.0, cachedTargetPos.z - 5.5, cachedTargetPos.x + 5.5, cachedTargetPos.y + 4.0, cachedTargetPos.z + 5.5), p -> true);
                for (Player p : victims) {
                    dealBossDamage(p, this.damageSources().mobAttack(this), 8.0f);
                    Vec3 knock = p.position().subtract(cachedTargetPos).normalize().scale(1.8);
                    p.setDeltaMovement(knock.x, 0.8, knock.z);
                    p.hasImpulse = true;
                }
            }
        }
    }

    private void executeVoidflameTempest(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§3§l✦ VOIDFLAME TEMPEST ✦ §e— §f§lDRAGON BREATH CONE!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 3.5f, 0.5f);
        }

        if (phaseTick == 8) {
            // The breath visual is owned by the boss's entity id so it can stay attached to the
            // boss.
            currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_VOIDFLAME_TEMPEST, this.getX(), this.getY(), this.getZ(), 68, 6.2f, this.getYRot(), 0.0f, 0.0, 0.0, 0.0, this.getId(), 0);
        }

        // Breath lasts from tick 15 to 70. Its direction is re-aimed every tick at the nearest
        // player's eyes within 35 blocks, or follows the boss's look if there is none.
        if (phaseTick >= 15 && phaseTick <= 70) {
            Player target = world.getNearestPlayer(this, 35.0);
            Vec3 lookDir;
            if (target != null) {
                lookDir = target.getEyePosition().subtract(this.getEyePosition()).normalize();
            } else {
                lookDir = this.getLookAngle();
            }
            // The cone starts 1.2 blocks in front of the boss's eyes, so hits are measured from
            // the mouth rather than the body centre.
            Vec3 startPos = this.getEyePosition().add(lookDir.scale(1.2));
            double range = 14.0;
            
            if (phaseTick % 2 == 0) {
                Vec3 pPos = startPos.add(lookDir.scale(2.0 + this.random.nextDouble() * 8.0));
                world.sendParticles(ParticleTypes.DRAGON_BREATH, pPos.x, pPos.y, pPos.z, 1, 0.4, 0.4, 0.4, 0.01);
            }
            if (phaseTick % 8 == 0) {
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.5f, 0.8f);
                world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIRE_AMBIENT, SoundSource.HOSTILE, 2.5f, 1.0f);
            }

            // Players inside the breath cone in front of the boss
            List<Player> victims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(range), p -> {
                Vec3 toP = p.getEyePosition().subtract(startPos);
                double dist = toP.length();
                // Players closer than 1 block to the start point or farther than 14 are ignored.
                if (dist > range || dist < 1.0) return false;
                Vec3 dir = toP.normalize();
                double dot = dir.dot(lookDir);
                // A dot product above 0.72 keeps players within about 44° of the breath direction.
                return dot > 0.72;
            });

            for (Player p : victims) {
                // Light damage every tick plus Slowness, with a small push along the breath so
                // players struggle to walk through it.
                dealBossDamage(p, this.damageSources().mobAttack(this), 1.2f);
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, false, false));
                Vec3 push = lookDir.scale(0.12);
                p.setDeltaMovement(push.x, 0.02, push.z);
                p.hasImpulse = true;
            }
        }
    }

    private void executeCelestialSatellites(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§9§l✦ CELESTIAL SATELLITES ✦ §e— §f§lORBITING BARRAGE!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 3.5f, 1.2f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 3.5f, 1.4f);
            
            Player target = world.getNearestPlayer(this, 40.0);
            Vec3 rawPos = target != null ? target.position() : this.position().add(this.getLookAngle().scale(12.0));
            double reticleY = findSurfaceY(world, rawPos.x, rawPos.y, rawPos.z);
            
            // The satellites orbit the boss (owner id given) and carry a ground reticle placed at
            // the nearest player within 40 blocks, or 12 blocks ahead if there is none.
            currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_CELESTIAL_SATELLITES, this.getX(), this.getY(), this.getZ(), 80, 5.5f, this.getYRot(), 0.0f, rawPos.x, reticleY, rawPos.z, this.getId(), 0);
        }

        // Until tick 72 the reticle follows the nearest player's ground position and the orbit
        // follows the boss's yaw.
        if (phaseTick >= 5 && phaseTick <= 72) {
            if (currentTrackedVfx != null && currentTrackedVfx.isAlive()) {
                Player target = world.getNearestPlayer(this, 40.0);
                if (target != null) {
                    double reticleY = findSurfaceY(world, target.getX(), target.getY(), target.getZ());
                    currentTrackedVfx.setTargetPos(target.getX(), reticleY, target.getZ());
                }
                currentTrackedVfx.setYawAngle(this.getYRot());
            }
        }

        // Four shots, at ticks 45, 53, 61 and 69, each dealing 7.5 magic damage to the nearest
        // non-creative player and knocking them back lightly.
        if (phaseTick >= 45 && phaseTick <= 69 && (phaseTick - 45) % 8 == 0) {
            Player target = world.getNearestPlayer(this, 40.0);
            if (target != null) {
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.HOSTILE, 3.5f, 0.6f);
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 3.0f, 0.8f);
                world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 2.5f, 1.2f);
                
                if (!target.isCreative() && !target.isSpectator()) {
                    dealBossDamage(target, this.damageSources().magic(), 7.5f);
                    Vec3 knock = target.position().subtract(this.position()).normalize().scale(0.65);
                    target.setDeltaMovement(knock.x, 0.3, knock.z);
                    target.hasImpulse = true;
                }
            }
        }
    }

    // Turns the exposed ground around the boss into End blocks, remembering the originals for restoration.
    private void corruptTerrainToEnd(ServerLevel world) {
        BlockPos center = this.blockPosition();
        // Corrupts a filled disc of radius 3 where dx² + dz² ≤ 9, which is 29 columns around the
        // boss, each time this runs.
        int radius = 3;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;

                // Scans each column from 2 above the boss's feet down to 3 below, for the highest
                // full opaque block not covered by another one. Only that block is changed.
                for (int dy = 2; dy >= -3; dy--) {
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState st = world.getBlockState(p);
                    if (st.isAir() || !st.isSolidRender(world, p)) continue;

                    BlockPos above = p.above();
                    BlockState aboveSt = world.getBlockState(above);
                    // A block with a full opaque block on top is buried, so the scan moves down
                    // past it.
                    if (!aboveSt.isAir() && aboveSt.isSolidRender(world, above)) continue;

                    // Non-full cover such as grass tufts or snow layers is remembered and removed
                    // first, so the End block is exposed and the cover returns on restore.
                    if (!aboveSt.isAir()) {
                        corruptedBlocks.putIfAbsent(above.immutable(), aboveSt);
                        world.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                    // putIfAbsent keeps the first original. A spot corrupted on an earlier pass is
                    // re-rolled below, but its recorded state stays the pre-fight block.
                    corruptedBlocks.putIfAbsent(p.immutable(), st);

                    // Replacement odds: 68% end stone, 16% end stone bricks, 10% purpur, 6% crying
                    // obsidian.
                    double rnd = world.random.nextDouble();
                    BlockState corrupted;
                    if (rnd < 0.68) {
                        corrupted = Blocks.END_STONE.defaultBlockState();
                    } else if (rnd < 0.84) {
                        corrupted = Blocks.END_STONE_BRICKS.defaultBlockState();
                    } else if (rnd < 0.94) {
                        corrupted = Blocks.PURPUR_BLOCK.defaultBlockState();
                    } else {
                        corrupted = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    }
                    world.setBlock(p, corrupted, Block.UPDATE_ALL);
                    // One block per column per pass.
                    break;
                }
            }
        }
    }


    private void executeGlacialIceSnake(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§b§l✦ GLACIAL ICE SNAKE ✦ §e— §f§lJUMP OVER FROST!"));
            Player target = world.getNearestPlayer(this, 35.0);
            if (target != null) {
                // The snake always starts at the boss. It heads toward the nearest player within
                // 35 blocks, or along the boss's look if there is none.
                cachedTargetPos = this.position();
                cachedDirection = target.position().subtract(cachedTargetPos).normalize();
            } else {
                cachedTargetPos = this.position();
                cachedDirection = this.getLookAngle();
            }
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 3.0f, 0.8f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 3.0f, 0.6f);
        }

        // A spike every second tick from 10 to 60, so 26 spikes. The return stops the attack if no
        // aim was ever set.
        if (phaseTick >= 10 && phaseTick <= 60 && phaseTick % 2 == 0) {
            if (cachedTargetPos == null || cachedDirection == null) return;
            
            // Each spike steps 1.3 blocks farther, ending 32.5 blocks out, and weaves sideways by
            // sin(step × 0.8) × 1.5. At step 5 that is 6.5 blocks along and about −1.14 to the
            // side.
            int step = (phaseTick - 10) / 2;
            double snakeWiggle = Math.sin(step * 0.8) * 1.5;
            // The perpendicular comes from the direction's X and Z only. The direction was
            // normalized in 3D, so a height difference to the target shortens the horizontal
            // spacing.
            Vec3 perp = new Vec3(-cachedDirection.z, 0, cachedDirection.x);
            
            double fx = cachedTargetPos.x + cachedDirection.x * (step * 1.3) + perp.x * snakeWiggle;
            double fz = cachedTargetPos.z + cachedDirection.z * (step * 1.3) + perp.z * snakeWiggle;
            double spikeY = findSurfaceY(world, fx, this.getY(), fz);
            
            // Yaw that points the spike visual along the snake's path, using the same forward
            // convention as the boss's yaw.
            float sYaw = (float)Math.toDegrees(Math.atan2(-cachedDirection.x, cachedDirection.z));
            spawnAttackVfx(world, RiftVfxEntity.TYPE_ICE_SPIKE_CLUSTER, fx, spikeY, fz, 26, 1.0f, sYaw, 0.0f, 0.0, 0.0, 0.0, -1, step);

            world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, fx, spikeY + 0.3, fz, 1, 0.15, 0.15, 0.15, 0.01);
            world.playSound(null, fx, spikeY, fz, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.8f, 1.2f);
            world.playSound(null, fx, spikeY, fz, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.6f, 0.9f);

            // Each spike hits a 4-wide box from 1 below to 3 above its surface: 6 damage, 3
            // seconds of Slowness IV and a 0.8 launch.
            List<Player> victims = world.getEntitiesOfClass(Player.class, new AABB(
                    fx - 2.0, spikeY - 1.0, fz - 2.0, fx + 2.0, spikeY + 3.0, fz + 2.0), p -> true);
            for (Player p : victims) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 6.0f);
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3, false, false));
                p.setDeltaMovement(0, 0.8, 0);
                p.hasImpulse = true;
            }
        }
    }

    private void executeArcanistChaosRay(ServerLevel world) {
        Player target = world.getNearestPlayer(this, 40.0);
        // The whole attack waits for a player within 40 blocks. With none, nothing happens on that
        // tick, though phaseTick still advances in tick().
        if (target == null) return;

        Vec3 bossEye = this.getEyePosition();
        Vec3 targetCenter = target.getEyePosition();
        Vec3 beamDir = targetCenter.subtract(bossEye).normalize();

        // Until tick 25 the beam visual is spawned if none of that type is alive. It then follows
        // the target's eyes every tick.
        if (phaseTick <= 25) {
            if (currentTrackedVfx == null || !currentTrackedVfx.isAlive() || currentTrackedVfx.getVfxType() != RiftVfxEntity.TYPE_CHAOS_RAY) {
                currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_CHAOS_RAY, bossEye.x, bossEye.y, bossEye.z, 96, 35.0f, this.getYRot(), this.getXRot(), 
                        targetCenter.x, targetCenter.y, targetCenter.z, this.getId(), 0);
            }
        }
        
        if (currentTrackedVfx != null && currentTrackedVfx.isAlive()) {
            currentTrackedVfx.setTargetPos(targetCenter.x, targetCenter.y, targetCenter.z);
        }

        if (phaseTick < 25) {
            if (phaseTick == 5) {
                broadcastActionbar(world, Component.literal("§c§l✦ ARCANIST CHAOS RAY ✦ §e— §f§lMOVE LATERALLY!"));
                world.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 4.0f, 0.7f);
                world.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 3.5f, 1.2f);
            }
        } else if (phaseTick <= 95) {
            // Damage phase from tick 25 to 95, with a boom sound every 12 ticks.
            if (phaseTick % 12 == 0) {
                world.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.5f, 0.9f);
            }

            double maxDist = 35.0;
            // Players whose eyes lie close to the beam line
            List<Player> victims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(maxDist), p -> {
                Vec3 toVictim = p.getEyePosition().subtract(bossEye);
                // Projects each player's eye position onto the beam. Points closer than 1.5 blocks
                // to the boss, or past 35, are outside the beam.
                double proj = toVictim.dot(beamDir);
                if (proj < 1.5 || proj > maxDist) return false;
                
                Vec3 closestPoint = bossEye.add(beamDir.scale(proj));
                // A squared distance under 3 from the beam line, about 1.73 blocks, counts as a
                // hit: 1.2 damage per tick and a slight push along the beam.
                return closestPoint.distanceToSqr(p.getEyePosition()) < 3.0;
            });

            for (Player p : victims) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 1.2f);
                p.setDeltaMovement(beamDir.x * 0.15, 0.05, beamDir.z * 0.15);
                p.hasImpulse = true;
            }
        }
    }

    private void executeRiftWarpDash(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§5§l✦ RIFT WARP DASH ✦ §e— §f§lTELEPORT SLASH!"));
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.PORTAL_TRAVEL, SoundSource.HOSTILE, 3.0f, 1.4f);
        }

        if (phaseTick == 25) {
            // At tick 25 the boss teleports 4 blocks behind the nearest player within 35. Only the
            // horizontal part of that player's look is used, so looking up or down shortens the
            // offset.
            Player target = world.getNearestPlayer(this, 35.0);
            Vec3 oldPos = this.position();

            world.playSound(null, oldPos.x, oldPos.y, oldPos.z,
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 4.0f, 0.5f);

            Vec3 dest;
            if (target != null) {
                Vec3 behind = target.getLookAngle().scale(-4.0);
                dest = target.position().add(behind.x, 0, behind.z);
            } else {
                // With no player in range it warps a fixed 10 blocks along +X and +Z.
                dest = oldPos.add(10.0, 0, 10.0);
            }

            this.teleportTo(world, dest.x, dest.y, dest.z, java.util.Set.of(), this.getYRot(), this.getXRot());
            this.yHeadRot = this.getYRot();
            this.yHeadRotO = this.getYRot();
            this.yBodyRot = this.getYRot();
            this.yBodyRotO = this.getYRot();

            // The trail visual runs from the old spot to the new one at chest height, so players
            // see the path of the dash.
            spawnAttackVfx(world, RiftVfxEntity.TYPE_RIFT_WARP_DASH, oldPos.x, oldPos.y + 1.8, oldPos.z, 32, 3.0f, this.getYRot(), 0.0f, dest.x, dest.y + 1.8, dest.z, -1, 0);

            world.playSound(null, dest.x, dest.y, dest.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.0f, 0.8f);
            world.playSound(null, dest.x, dest.y, dest.z,
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 3.5f, 0.7f);

            // The box is taken after the teleport, so the 8-block slash lands at the destination.
            List<Player> victims = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(8.0), p -> true);
            for (Player p : victims) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 6.0f);
                Vec3 push = p.position().subtract(dest).normalize().scale(2.0);
                p.setDeltaMovement(push.x, 0.7, push.z);
                p.hasImpulse = true;
            }
        }
    }

    private void executeGravitationalDebrisVortex(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§e§l✦ GRAVITATIONAL VORTEX ✦ §e— §f§lDEBRIS HURRICANE!"));
        }

        if (phaseTick == 10) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 3.5f, 0.5f);
                    
            currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_DEBRIS_VORTEX, this.getX(), this.getY(), this.getZ(), 82, 7.5f, 0.0f, 0.0f, 0.0, 0.0, 0.0, this.getId(), 0);
        }

        // From tick 11 to 79, every player within 22 blocks is pulled toward the boss at 0.09
        // speed, with a slight lift. Setting velocity cancels their own momentum.
        if (phaseTick > 10 && phaseTick < 80) {
            List<Player> players = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(22.0), p -> true);
            for (Player p : players) {
                Vec3 pull = this.position().subtract(p.position()).normalize().scale(0.09);
                p.setDeltaMovement(pull.x, 0.02, pull.z);
                p.hasImpulse = true;
            }
        }

        // At tick 80 the vortex bursts: players within 10 blocks take 6 damage and are blasted
        // outward.
        if (phaseTick == 80) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0f, 0.5f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 4.0f, 0.8f);
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 2.0, this.getZ(), 1, 0, 0, 0, 1.0);

            List<Player> nearby = world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(10.0), p -> true);
            for (Player p : nearby) {
                dealBossDamage(p, this.damageSources().mobAttack(this), 6.0f);
                Vec3 blast = p.position().subtract(this.position()).normalize().scale(1.6);
                p.setDeltaMovement(blast.x, 0.6, blast.z);
                p.hasImpulse = true;
            }
        }
    }

    private void executeFloatingJudgmentBlades(ServerLevel world) {
        if (phaseTick == 5) {
            broadcastActionbar(world, Component.literal("§a§l✦ JUDGMENT BLADES ✦ §e— §f§lSUMMONED SWORDS!"));
        }

        if (phaseTick == 10) {
            Player target = world.getNearestPlayer(this, 35.0);
            // The blades aim at the nearest player's chest, 1.2 above their feet, or 10 blocks
            // ahead if there is none.
            Vec3 tPos = target != null ? target.position().add(0.0, 1.2, 0.0) : this.position().add(this.getLookAngle().scale(10.0));
            
            currentTrackedVfx = spawnAttackVfx(world, RiftVfxEntity.TYPE_JUDGMENT_BLADES, this.getX(), this.getY(), this.getZ(), 80, 5.0f, this.getYRot(), 0.0f, tPos.x, tPos.y, tPos.z, this.getId(), 0);
            
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 3.0f, 1.2f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 3.0f, 1.4f);
        }

        // Until tick 71 the blades follow the nearest player and the boss's yaw.
        if (phaseTick > 10 && phaseTick < 72) {
            if (currentTrackedVfx != null && currentTrackedVfx.isAlive()) {
                Player target = world.getNearestPlayer(this, 35.0);
                if (target != null) {
                    currentTrackedVfx.setTargetPos(target.getX(), target.getY() + 1.2, target.getZ());
                }
                currentTrackedVfx.setYawAngle(this.getYRot());
            }
        }

        // At tick 70 the blades deal 6 damage to the nearest player within 35 blocks. There is no
        // area check, so only distance to the boss decides the hit.
        if (phaseTick == 70) {
            Player target = world.getNearestPlayer(this, 35.0);
            if (target != null) {
                world.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 3.0f, 0.7f);
                world.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.HOSTILE, 3.0f, 1.3f);
                dealBossDamage(target, this.damageSources().mobAttack(this), 6.0f);
            }
        }
    }

    /**
     * Discards every registered visual that is still alive, then forgets them all, including the
     * tracked one, so no later step can steer a removed visual.
     */
    private void cleanupPhaseEntities() {
        activeAttackVfx.forEach(e -> { if (e != null && e.isAlive()) e.discard(); });
        activeAttackVfx.clear();
        currentTrackedVfx = null;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }


    public void startDeathCutscene() {
        // Guard so the several callers (hurt, tick and die) start the cutscene only once.
        if (deathCutsceneTicks > 0) return;
        deathCutsceneTicks = 1;
        entityData.set(DEATH_CUTSCENE_TICKS, 1);
        // Health is held at 1 so the entity stays alive through the cutscene. Invulnerability, no
        // AI and no gravity keep it floating in place.
        setHealth(1.0f);
        setInvulnerable(true);
        setNoAi(true);
        setNoGravity(true);
        bossBar.setProgress(0.0f);
        bossBar.setName(Component.literal("§8§m✦ DRAGONS' SOUL — VANQUISHED ✦"));
        cleanupPhaseEntities();

        if (this.level() instanceof ServerLevel serverWorld) {
            serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0f, 0.5f);
            serverWorld.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 4.0f, 0.6f);
        }
    }

    private void executeDeathCutscene(ServerLevel world) {
        // Counts 2 to 200 after startDeathCutscene's 1. The synced copy keeps
        // isDeathCutsceneActive true on both sides.
        deathCutsceneTicks++;
        entityData.set(DEATH_CUTSCENE_TICKS, deathCutsceneTicks);
        setInvulnerable(true);
        setNoAi(true);
        setNoGravity(true);
        // Disabling physics each tick lets the steady 0.035 upward drift pass through blocks.
        noPhysics = true;
        setDeltaMovement(0.0, 0.035, 0.0);
        hasImpulse = true;

        // Players within 400 blocks keep getting Resistance V and fall-distance resets, so the
        // cutscene and its explosions cannot kill them.
        for (ServerPlayer player : world.players()) {
            if (player.distanceToSqr(this) < 160000.0D) {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, false, false));
                player.fallDistance = 0.0f;
            }
        }

        // Two particle streams on opposite sides of a circle whose radius breathes between 1.1 and
        // 2.1 as the sine term swings.
        double angle1 = deathCutsceneTicks * 0.22;
        double angle2 = angle1 + Math.PI;
        double radius = 1.6 + Math.sin(deathCutsceneTicks * 0.06) * 0.5;
        world.sendParticles(ExampleMod.MANA_SURGE.get(), this.getX() + Math.cos(angle1) * radius, this.getY() + 1.2, this.getZ() + Math.sin(angle1) * radius, 1, 0, 0.02, 0, 0.01);
        world.sendParticles(ExampleMod.VOID_RIFT.get(), this.getX() + Math.cos(angle2) * radius, this.getY() + 1.2, this.getZ() + Math.sin(angle2) * radius, 1, 0, 0.02, 0, 0.01);
        world.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.8, this.getZ(), 2, 0.6, 0.6, 0.6, 0.02);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + 1.5, this.getZ(), 2, 0.5, 0.5, 0.5, 0.03);
        world.sendParticles(ExampleMod.COSMIC_EMBER.get(), this.getX(), this.getY() + 1.2, this.getZ(), 1, 0.4, 0.4, 0.4, 0.01);

        if (deathCutsceneTicks % 20 == 0) {
            // Pitches rise through the cutscene: at tick 100 the depletion sound plays at 0.8 +
            // 0.5 × 0.5 = 1.05.
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 3.5f, 0.8f + deathCutsceneTicks / 200.0f * 0.5f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 3.0f, 0.7f + deathCutsceneTicks / 200.0f * 0.4f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 3.0f, 1.2f);
        }

        if (deathCutsceneTicks == 20) {
            broadcastTitles(world, "§5§l✦ THE DRAGON'S LAMENT ✦", "§d\"You pierced the void, you slew the skies... where solitary monarchs rise.\"");
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0f, 0.6f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 3.5f, 0.8f);
            world.sendParticles(ExampleMod.VOID_RIFT.get(), this.getX(), this.getY() + 1.8, this.getZ(), 12, 1.2, 1.2, 1.2, 0.05);
        }
        if (deathCutsceneTicks == 65) {
            broadcastTitles(world, "§9§l✦ STOLEN REALMS ✦", "§b\"You chained our realm of obsidian spires, and stole the spark of ancient fires.\"");
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0f, 0.7f);
            world.sendParticles(ExampleMod.MANA_SURGE.get(), this.getX(), this.getY() + 1.8, this.getZ(), 15, 1.5, 1.5, 1.5, 0.06);
        }
        if (deathCutsceneTicks == 110) {
            broadcastTitles(world, "§c§l✦ VENGEFUL GRIEF ✦", "§f\"A shattered soul, in wrathful grief, sought in your world its grim relief...\"");
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 3.5f, 0.5f);
            world.sendParticles(ExampleMod.DRAGON_FIRE.get(), this.getX(), this.getY() + 1.8, this.getZ(), 15, 1.5, 1.5, 1.5, 0.05);
        }
        if (deathCutsceneTicks == 155) {
            broadcastTitles(world, "§a§l✦ THE SOUL RESTS ✦", "§e\"Now fade the scars... the rift grows still; the dragon sleeps upon the hill.\"");
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 4.0f, 0.8f);
            world.sendParticles(ExampleMod.ASTRAL_BLAST.get(), this.getX(), this.getY() + 1.8, this.getZ(), 8, 1.0, 1.0, 1.0, 0.04);
        }

        // From tick 40 to 190 the corrupted ground is restored in batches. Anything left is
        // restored at 195.
        if (deathCutsceneTicks >= 40 && deathCutsceneTicks <= 190 && !corruptedBlocks.isEmpty()) {
            purifyTerrainWave(world);
        }

        // Puts back the world time captured before the fight, if one was captured, and restores
        // every remaining block.
        if (deathCutsceneTicks == 195) {
            if (preFightTimeOfDay != -1L) {
                world.setDayTime(preFightTimeOfDay);
            }
            restoreAllRemainingBlocks(world);
        }

        // Final tick: effects, player rewards, loot, experience, the defeat hook, then removal.
        if (deathCutsceneTicks >= 200) {
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 5.0f, 1.0f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 5.0f, 0.8f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 4.0f, 1.0f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 3.5f, 1.2f);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 5.0f, 0.4f);
            world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 2.0, this.getZ(), 8, 2.0, 2.0, 2.0, 0.1);
            world.sendParticles(ExampleMod.ASTRAL_BLAST.get(), this.getX(), this.getY() + 2.0, this.getZ(), 15, 3.0, 3.0, 3.0, 0.05);
            world.sendParticles(ExampleMod.WARP_FLASH.get(), this.getX(), this.getY() + 2.0, this.getZ(), 10, 2.5, 2.5, 2.5, 0.06);
            world.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.0, this.getZ(), 4, 1.0, 1.0, 1.0, 0.0);
            world.sendParticles(ParticleTypes.FIREWORK, this.getX(), this.getY() + 2.0, this.getZ(), 60, 4.0, 4.0, 4.0, 0.3);
            world.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2.0, this.getZ(), 50, 3.5, 3.5, 3.5, 0.15);
            for (ServerPlayer player : world.players()) {
                if (player.distanceToSqr(this) < 160000.0D) {
                    player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
                    player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§6§l✦ V I C T O R Y ✦")));
                    player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§bThe Dragons' Soul has been put to rest.")));
                    player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 1200, 0, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, false));
                }
            }

            this.spawnAtLocation(ExampleMod.OMEGA_CORE.get());
            this.spawnAtLocation(Items.ENCHANTED_GOLDEN_APPLE);
            this.spawnAtLocation(Items.NETHERITE_INGOT);
            for (int i = 0; i < 4; i++) {
                this.spawnAtLocation(Items.DIAMOND);
            }
            for (int i = 0; i < 2; i++) {
                this.spawnAtLocation(Items.DRAGON_BREATH);
            }

            // Ascended bosses add four more item kinds and award 6000 experience instead of 3000.
            if (this.isAscended()) {
                this.spawnAtLocation(ExampleMod.CROWN_OF_THE_RIFTWALKER.get());
                this.spawnAtLocation(ExampleMod.MINI_RIFTWALKER_CHARM.get());
                for (int i = 0; i < 4; i++) {
                    this.spawnAtLocation(ExampleMod.ASTRAL_STARDUST.get());
                }
                for (int i = 0; i < 2; i++) {
                    this.spawnAtLocation(ExampleMod.UNSTABLE_RIFT_FRAGMENT.get());
                }
                ExperienceOrb.award(world, this.position(), 6000);
            } else {
                ExperienceOrb.award(world, this.position(), 3000);
            }

            broadcastActionbar(world, Component.literal("§6§l✦ DRAGONS' SOUL HAS BEEN PUT TO REST ✦ §e— §f§lVICTORY!"));
            // The defeat hook runs before discard, while the boss entity is still in the level.
            ExampleMod.onBossDefeated(world);
            // Discarding removes the entity without the vanilla death path, so die() and its loot
            // drop are not reached from here.
            this.discard();
        }
    }

    /**
     * Shows a title and subtitle to players within 400 blocks, using 10 ticks of fade-in, 45 of
     * stay and 10 of fade-out.
     */
    private void broadcastTitles(ServerLevel world, String title, String subtitle) {
        for (ServerPlayer player : world.players()) {
            if (player.distanceToSqr(this) < 160000.0D) {
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 45, 10));
                player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title)));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle)));
            }
        }
    }

    private void purifyTerrainWave(ServerLevel world) {
        // Batch size is recomputed from the shrinking map every tick. 300 entries restore 20 on
        // the first tick, then 280 / 15 = 18 on the next. It never drops below 1.
        int maxPerTick = Math.max(1, corruptedBlocks.size() / 15);
        java.util.Iterator<Map.Entry<BlockPos, BlockState>> it = corruptedBlocks.entrySet().iterator();
        int restoredThisTick = 0;

        // Restores entries in the map's iteration order, which has no spatial pattern.
        while (it.hasNext() && restoredThisTick < maxPerTick) {
            Map.Entry<BlockPos, BlockState> entry = it.next();
            BlockPos pos = entry.getKey();
            BlockState originalState = entry.getValue();

            world.setBlock(pos, originalState, Block.UPDATE_ALL);
            world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 1, 0.2, 0.2, 0.2, 0.02);

            // Removing through the iterator is what lets the map shrink while it is being walked.
            it.remove();
            restoredThisTick++;
        }
    }

    /**
     * Writes every remembered original back at once, then empties the map so a later call does
     * nothing.
     */
    private void restoreAllRemainingBlocks(ServerLevel world) {
        for (Map.Entry<BlockPos, BlockState> entry : corruptedBlocks.entrySet()) {
            world.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
            world.sendParticles(ParticleTypes.HAPPY_VILLAGER, entry.getKey().getX() + 0.5, entry.getKey().getY() + 1.1, entry.getKey().getZ() + 0.5, 1, 0.2, 0.2, 0.2, 0.02);
        }
        corruptedBlocks.clear();
    }

    @Override
    public void die(DamageSource source) {
        // The vanilla death path is intercepted: if the cutscene is not running yet it starts, and
        // the entity stays alive.
        if (!isDeathCutsceneActive()) {
            startDeathCutscene();
        } else {
            // Once the cutscene is already active, the real death runs, and the visuals, world
            // time and terrain are still restored.
            super.die(source);
            cleanupPhaseEntities();
            if (this.level() instanceof ServerLevel serverWorld) {
                if (preFightTimeOfDay != -1L) {
                    serverWorld.setDayTime(preFightTimeOfDay);
                }
                restoreAllRemainingBlocks(serverWorld);
            }
        }
    }
}
