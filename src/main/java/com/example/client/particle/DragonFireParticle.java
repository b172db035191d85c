package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Orange flame that flickers as it rises, shrinking and reddening over its short life (beacon, meteors, boss death).
 */
public class DragonFireParticle extends TextureSheetParticle {
    DragonFireParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.gravity = -0.08F;
        this.friction = 0.9F;
        this.lifetime = 14 + this.random.nextInt(8);
        this.quadSize = 0.22F;
        this.setColor(1.0F, 0.5F, 0.12F);
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        float life = (float) this.age / this.lifetime;
        this.quadSize *= 0.96F;
        this.gCol = 0.5F * (1.0F - life);
        // Each tick picks a new brightness so the flame flickers.
        this.alpha = (0.6F + 0.4F * this.random.nextFloat()) * (1.0F - life);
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
            return new DragonFireParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
