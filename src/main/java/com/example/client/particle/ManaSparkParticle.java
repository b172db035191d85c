package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Small cyan spark that keeps drifting the way it was sent, wobbling a little, and fades out.
 */
public class ManaSparkParticle extends TextureSheetParticle {
    ManaSparkParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.friction = 0.96F;
        this.lifetime = 20 + this.random.nextInt(10);
        this.quadSize = 0.08F;
        this.setColor(0.35F, 0.9F, 1.0F);
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.xd += (this.random.nextFloat() - 0.5F) * 0.004F;
        this.zd += (this.random.nextFloat() - 0.5F) * 0.004F;
        this.alpha = 1.0F - (float) this.age / this.lifetime;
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
            return new ManaSparkParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
