package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Orange flame that flickers as it rises, shrinking and reddening over its short life (beacon, meteors, boss death).
 */
public class DragonFireParticle extends GlowParticle {
    DragonFireParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.gravity = -0.08F;
        this.friction = 0.9F;
        this.lifetime = 14 + this.random.nextInt(8);
        this.quadSize = 0.22F;
        this.setColor(1.0F, 0.5F, 0.12F);
    }

    @Override
    public void tick() {
        super.tick();
        float life = (float) this.age / this.lifetime;
        this.quadSize *= 0.96F;
        this.gCol = 0.5F * (1.0F - life);
        // Each tick picks a new brightness so the flame flickers.
        this.alpha = (0.6F + 0.4F * this.random.nextFloat()) * (1.0F - life);
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, DragonFireParticle::new); }
    }
}
