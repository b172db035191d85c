package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * The glow of the boss's and the Grimoire's attacks (auras, rifts, blasts, frost, beams, glints). One class serves 14 types;
 * GenericFactory gives each its size, lifetime, spin, whether it grows or shrinks, whether it floats upward, and its light.
 */
public class AttackParticle extends GlowParticle {
    private final float baseSize;
    private final float spin;
    private final boolean grows;
    private final boolean rises;
    private final int light;

    AttackParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites,
                   float size, int lifetime, float spin, boolean grows, boolean rises, int light) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.baseSize = 0.1F * size;
        this.quadSize = this.baseSize;
        this.lifetime = lifetime;
        // spin is radians per tick; each particle picks its direction so a burst does not turn as one.
        this.spin = this.random.nextBoolean() ? spin : -spin;
        this.grows = grows;
        this.rises = rises;
        this.light = light;
        this.friction = 0.9F;
        this.roll = this.oRoll = this.random.nextFloat() * 6.2831855F;
    }

    @Override
    public void tick() {
        super.tick();
        float life = (float) this.age / this.lifetime;
        this.roll += this.spin;
        // Growing types swell to 1.6 times their size; the others shrink away to nothing.
        this.quadSize = this.baseSize * (this.grows ? 1.0F + 0.6F * life : 1.0F - life);
        if (this.rises) this.yd += 0.004;
        // Fully opaque for the first 60% of its life, then fades out.
        this.alpha = Math.min(1.0F, 2.5F * (1.0F - life));
    }

    @Override
    protected int getLightColor(float partialTick) { return this.light; }

    public static class GenericFactory extends Provider {
        public GenericFactory(SpriteSet sprites, float size, int lifetime, float spin, boolean grows, boolean rises, int light) {
            super(sprites, (level, x, y, z, dx, dy, dz, s) -> new AttackParticle(level, x, y, z, dx, dy, dz, s, size, lifetime, spin, grows, rises, light));
        }
    }
}
