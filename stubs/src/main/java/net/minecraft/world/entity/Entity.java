// Stand-in for Minecraft's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double xo, yo, zo;
    public float yRotO, xRotO, fallDistance;
    public int tickCount, invulnerableTime;
    public boolean noPhysics, noCulling, hurtMarked, hasImpulse;
    private boolean onGround, invisible, invulnerable, noGravity, shiftKeyDown, sprinting, customNameVisible;
    private int remainingFireTicks;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private RemovalReason removalReason;
    private Vec3 lerpPos;
    private float lerpYRot, lerpXRot;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public SynchedEntityData getEntityData() { return entityData; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbWidth() { return type.getWidth() * getScale(); }
    public float getBbHeight() { return type.getHeight() * getScale(); }
    public float getScale() { return 1f; }
    /**
     * Always 0.85 of the scaled height here, whereas Minecraft lets each entity type set its own
     * eye height.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y) + getEyeHeight(), Mth.lerp(partialTick, zo, z)); }
    public AABB getBoundingBox() { double w = getBbWidth() / 2.0; return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * Every pitch is clamped to -90..90 here; Minecraft's setXRot stores any finite value as
     * given.
     */
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot % 360f, -90f, 90f); }
    public float getViewYRot(float partialTick) { return partialTick == 1f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1f ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return getViewVector(1f); }
    public Vec3 getViewVector(float partialTick) {
        double p = Math.toRadians(getViewXRot(partialTick)), yw = Math.toRadians(-getViewYRot(partialTick));
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    // A position update: taken up in the entity's next tick, after its old position is stored.
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) { lerpPos = new Vec3(x, y, z); lerpYRot = yRot; lerpXRot = xRot; }
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (target != level) {
            if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.dimension())).isCanceled()) return false;
            level.onEntityRemoved(this);
            level = target;
            moveTo(x, y, z, yRot, xRot);
            target.addFreshEntity(this);
        } else moveTo(relative.contains(RelativeMovement.X) ? this.x + x : x, relative.contains(RelativeMovement.Y) ? this.y + y : y, relative.contains(RelativeMovement.Z) ? this.z + z : z,
                relative.contains(RelativeMovement.Y_ROT) ? yRot + this.yRot : yRot, relative.contains(RelativeMovement.X_ROT) ? xRot + this.xRot : xRot);
        return true;
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); hasImpulse = true; }
    public boolean onGround() { return onGround; }
    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        return level.clip(new ClipContext(from, from.add(getViewVector(partialTick).scale(distance)), ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public void setNoGravity(boolean v) { noGravity = v; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public boolean isSpectator() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20f)); }
    /**
     * Uses only the box's X width, while Minecraft uses the average side length scaled by the
     * view-distance setting.
     */
    public boolean shouldRenderAtSqrDistance(double distSqr) { double d = getBoundingBox().getXsize() * 64.0; return distSqr < d * d; }
    /**
     * The source is ignored here; in Minecraft some sources, such as creative players, still hurt
     * an invulnerable entity, and fire-immune entities are invulnerable to fire.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean shouldBeSaved() { return true; }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void setRemoved(RemovalReason reason) { if (removalReason == null) { removalReason = reason; level.onEntityRemoved(this); } }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0f); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity e = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(e);
        return e;
    }

    public void tick() {
        baseTick();
        if (!(this instanceof Player) && !level.isClientSide()) applyMovement();
        else { BlockPos below = BlockPos.containing(x, y - 1.0E-3, z); VoxelShape s = level.getBlockState(below).getCollisionShape(level, below); onGround = !s.isEmpty() && below.getY() + s.max(Direction.Axis.Y) >= y - 1.0E-3; }
    }
    public void baseTick() {
        setOldPosAndRot();
        if (lerpPos != null) { setPos(lerpPos.x, lerpPos.y, lerpPos.z); setYRot(lerpYRot); setXRot(lerpXRot); lerpPos = null; }
        tickCount++; if (remainingFireTicks > 0) remainingFireTicks--; if (invulnerableTime > 0) invulnerableTime--;
    }
    /**
     * Only downward collision in the block column under the entity is checked; walls, ceilings and
     * other entities never stop it, unlike Minecraft's move.
     */
    private void applyMovement() {
        Vec3 d = deltaMovement;
        if (noPhysics) { setPos(x + d.x, y + d.y, z + d.z); return; }
        double ny = y + d.y;
        onGround = false;
        if (d.y <= 0) {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int by = Mth.floor(y); by >= Mth.floor(ny); by--) {
                VoxelShape s = level.getBlockState(p.set(Mth.floor(x), by, Mth.floor(z))).getCollisionShape(level, p);
                double top = by + s.max(Direction.Axis.Y);
                if (!s.isEmpty() && top <= y + 1.0E-4 && top >= ny) { ny = top; onGround = true; fallDistance = 0f; break; }
            }
        }
        if (!onGround && d.y < 0) fallDistance -= (float) d.y;
        setPos(x + d.x, ny, z + d.z);
        double f = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(d.x * f, onGround ? 0 : (d.y - (noGravity ? 0 : 0.08)) * 0.98, d.z * f);
        if (y < level.getMinBuildHeight() - 64) discard();
    }

    /**
     * The layout differs from Minecraft's: position and rotation are separate X, Y, Z, Yaw and
     * Pitch values instead of Pos and Rotation lists, tags are a compound keyed by index instead
     * of a list, the custom name is plain text rather than JSON, and motion, fire and fall
     * distance are not saved.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x); tag.putDouble("Y", y); tag.putDouble("Z", z);
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Invulnerable", invulnerable); tag.putBoolean("NoGravity", noGravity); tag.putBoolean("Invisible", invisible);
        if (customName != null) tag.putString("CustomName", customName.getString());
        CompoundTag t = new CompoundTag(); int i = 0;
        for (String s : tags) t.putString(String.valueOf(i++), s);
        tag.put("Tags", t);
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        invulnerable = tag.getBoolean("Invulnerable"); noGravity = tag.getBoolean("NoGravity"); invisible = tag.getBoolean("Invisible");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        tags.clear();
        CompoundTag t = tag.getCompound("Tags");
        for (String k : t.getAllKeys()) tags.add(t.getString(k));
        readAdditionalSaveData(tag);
    }

    /**
     * Only two of Minecraft's five removal reasons exist here.
     */
    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
