package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Pale crystal shard that spins fast, falls once its burst speed is spent and fades in its last third.
 */
public class CosmicShardParticle extends TextureSheetParticle {
    private final float spin;

    CosmicShardParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.gravity = 0.35F;
        this.friction = 0.94F;
        this.lifetime = 25 + this.random.nextInt(10);
        this.quadSize = 0.12F;
        this.setColor(0.85F, 0.8F, 1.0F);
        // Each shard spins its own way.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.6F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.roll += this.spin;
        this.alpha = Math.min(1.0F, 3.0F * (1.0F - (float) this.age / this.lifetime));
    }

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

    /** Full-bright: the glow shows in the dark. */
    @Override
    protected int getLightColor(float partialTick) { return 0xF000F0; }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new CosmicShardParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
