/*
 * Drifting cyan spark: it keeps the speed it was spawned with, slowed by friction 0.96, lives 20
 * to 29 ticks and fades linearly.
 */
package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Small cyan spark that keeps drifting the way it was sent, wobbling a little, and fades out.
 */
public class ManaSparkParticle extends GlowParticle {
    ManaSparkParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.friction = 0.96F;
        this.lifetime = 20 + this.random.nextInt(10);
        this.quadSize = 0.08F;
        this.setColor(0.35F, 0.9F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Small random nudges each tick on x and z make the wobble; y is not nudged.
        this.xd += (this.random.nextFloat() - 0.5F) * 0.004F;
        this.zd += (this.random.nextFloat() - 0.5F) * 0.004F;
        // Alpha falls linearly from 1 at spawn to 0 at the end of its life.
        this.alpha = 1.0F - (float) this.age / this.lifetime;
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, ManaSparkParticle::new); }
    }
}
