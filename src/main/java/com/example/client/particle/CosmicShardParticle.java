package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Pale crystal shard that spins fast, falls once its burst speed is spent and fades in its last third.
 */
public class CosmicShardParticle extends GlowParticle {
    private final float spin;

    CosmicShardParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.gravity = 0.35F;
        this.friction = 0.94F;
        this.lifetime = 25 + this.random.nextInt(10);
        this.quadSize = 0.12F;
        this.setColor(0.85F, 0.8F, 1.0F);
        // Each shard spins its own way.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.6F;
    }

    @Override
    public void tick() {
        super.tick();
        this.roll += this.spin;
        this.alpha = Math.min(1.0F, 3.0F * (1.0F - (float) this.age / this.lifetime));
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, CosmicShardParticle::new); }
    }
}
