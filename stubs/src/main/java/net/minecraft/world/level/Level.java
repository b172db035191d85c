// Stand-in for Minecraft's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds blocks and entities in plain maps, with no chunks, lighting or networking behind them as
 * in Minecraft.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;
    protected int minY = -64, height = 384;
    // particles and sounds counted per type (what a player would see and hear)
    public final Map<ParticleType<?>, Integer> particleCounts = new HashMap<>();
    public final Map<SoundEvent, Integer> soundCounts = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }
    private static ResourceKey<Level> key(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id)); }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    /**
     * Always null, where a server-side Minecraft level returns its server.
     */
    public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public int getMinBuildHeight() { return minY; }
    public int getMaxBuildHeight() { return minY + height; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < minY || pos.getY() >= minY + height; }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState()); }
    /**
     * Ignores the flags: no neighbour updates, block entities or client sync follow, unlike
     * Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos.asLong()); else blocks.put(pos.asLong(), state);
        return old != state;
    }
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= minY; y--) if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        return minY;
    }
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        // Samples points at most 1/20 block apart instead of walking each crossed block as
        // Minecraft does, so a ray grazing a block's corner can miss it.
        int steps = Math.max(1, (int) Math.ceil(d.length() * 20));
        BlockPos prev = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale(i / (double) steps));
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            BlockState s = getBlockState(bp);
            VoxelShape shape = ctx.block() == ClipContext.Block.COLLIDER ? s.getCollisionShape(this, bp) : s.getShape(this, bp);
            if (!shape.isEmpty() && shape.bounds().move(bp.getX(), bp.getY(), bp.getZ()).contains(p)) {
                Direction face = bp.getY() != prev.getY() ? (bp.getY() > prev.getY() ? Direction.DOWN : Direction.UP) : bp.getX() != prev.getX() ? (bp.getX() > prev.getX() ? Direction.WEST : Direction.EAST) : bp.getZ() > prev.getZ() ? Direction.NORTH : Direction.SOUTH;
                return new BlockHitResult(p, face, bp, i == 0);
            }
            prev = bp;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }
    public boolean noCollision(Entity entity, AABB box) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    VoxelShape s = getBlockState(p.set(x, y, z)).getCollisionShape(this, p);
                    if (!s.isEmpty() && s.bounds().move(x, y, z).intersects(box)) return false;
                }
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }
    public void onEntityRemoved(Entity entity) { if (entitiesById.get(entity.getId()) == entity) { entitiesById.remove(entity.getId()); entitiesByUuid.remove(entity.getUUID()); } }
    // The registry of that key from BuiltInRegistries, as a getter by key.
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        // Searches only BuiltInRegistries and throws if none matches, where Minecraft's level also
        // reaches data-driven registries.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.stream().filter(r -> r.key() == key).findFirst().orElseThrow();
        return k -> Optional.ofNullable(registry.get(k.location())).map(Holder.Reference::new);
    }
    public Entity getEntity(int id) { return entitiesById.get(id); }
    public Entity getEntity(UUID id) { return entitiesByUuid.get(id); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entitiesById.values()); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    /**
     * Only entities inside these fixed bounds count, where Minecraft lists every player in the
     * level.
     */
    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7)); }
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (!p.isSpectator() && p != from && (maxDistance < 0 || d < maxDistance * maxDistance) && (best == null || d < best.distanceToSqr(from))) best = p;
        }
        return best;
    }
    public void tickEntities() { for (Entity e : List.copyOf(entitiesById.values())) if (!e.isRemoved()) e.tick(); }

    /**
     * Only counts the event; nothing is played or sent, unlike Minecraft.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { soundCounts.merge(sound, 1, Integer::sum); }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { particleCounts.merge(particle.getType(), 1, Integer::sum); }
}
