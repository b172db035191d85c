/*
 * Slowly falling pale blue flake, gravity 0.12 and friction 0.96, that lives 30 to 39 ticks and
 * fades linearly.
 */
package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Pale blue frost flake that falls slowly, swaying from side to side, and fades out.
 */
public class SoulFrostParticle extends GlowParticle {
    SoulFrostParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.gravity = 0.12F;
        this.friction = 0.96F;
        this.lifetime = 30 + this.random.nextInt(10);
        this.quadSize = 0.1F;
        this.setColor(0.7F, 0.9F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // A sine of age adds to x speed each tick, so the flake sways; the period is about 21
        // ticks.
        this.xd += Math.sin(this.age * 0.3F) * 0.002F;
        this.alpha = 1.0F - (float) this.age / this.lifetime;
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, SoulFrostParticle::new); }
    }
}
