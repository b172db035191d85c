// Stand-in for Minecraft's Particle: only the members this mod calls; it moves by its speed, ages and is removed after its lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z, xd, yd, zd;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F, rCol = 1, gCol = 1, bCol = 1, alpha = 1, roll, oRoll;
    protected boolean removed;
    private AABB bb;
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        lifetime = (int) (4F / (random.nextFloat() * 0.9F + 0.1F));
    }
    /**
     * Speeds are kept as given; the game adds a random spread and rescales them.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        xd = xSpeed; yd = ySpeed; zd = zSpeed;
    }
    public void tick() {
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
    }
    /**
     * No block collision here, unlike the game.
     */
    public void move(double dx, double dy, double dz) { setPos(x + dx, y + dy, z + dz); }
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        bb = new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1);
    }
    public AABB getBoundingBox() { return bb; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    public int getLifetime() { return lifetime; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    /**
     * Fixed full light; the game reads the light at the particle's position.
     */
    protected int getLightColor(float partialTick) { return 0xF000F0; }
    public abstract ParticleRenderType getRenderType();
}
