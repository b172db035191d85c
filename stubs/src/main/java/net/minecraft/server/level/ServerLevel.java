// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private BlockPos sharedSpawn;
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, BlockPos spawn) {
        super(dimension, false);
        this.server = server; this.minY = minY; this.height = height; this.sharedSpawn = spawn;
    }
    @Override public MinecraftServer getServer() { return server; }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }
    public float getSharedSpawnAngle() { return sharedSpawnAngle; }
    public void setDayTime(long time) { dayTime = time; }
    /**
     * Only players inside this fixed box count here, whereas Minecraft's players() returns the
     * level's own player list.
     */
    @Override public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7)); }

    public void tick(BooleanSupplier hasTimeLeft) { tickEntities(); }
    public void tickTime() { gameTime++; dayTime++; }

    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (entity instanceof ServerPlayer sp) for (Entity e : getAllEntities()) { if (e != sp) e.startSeenByPlayer(sp); }
        else for (ServerPlayer p : players()) entity.startSeenByPlayer(p);
        return true;
    }
    @Override public void onEntityRemoved(Entity entity) {
        boolean present = getEntity(entity.getId()) == entity;
        super.onEntityRemoved(entity);
        if (!present) return;
        if (entity instanceof ServerPlayer sp) for (Entity e : getAllEntities()) e.stopSeenByPlayer(sp);
        else for (ServerPlayer p : players()) entity.stopSeenByPlayer(p);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Here this only adds the count to a per-type total and sends no packets; Minecraft
        // returns how many players the particles reached, not every player in the level.
        particleCounts.merge(particle.getType(), Math.max(1, count), Integer::sum);
        return players().size();
    }
}
