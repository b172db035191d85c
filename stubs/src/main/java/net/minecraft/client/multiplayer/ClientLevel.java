// Stand-in for Minecraft's ClientLevel: only the members this mod calls; particles are made through the registered providers.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    public void tickTime() { gameTime++; dayTime++; }
    public void setTimeFromServer(long gameTime, long dayTime) { this.gameTime = gameTime; this.dayTime = dayTime; }
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(options, x, y, z, dx, dy, dz);
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
