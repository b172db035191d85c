package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Pale blue frost flake that falls slowly, swaying from side to side, and fades out.
 */
public class SoulFrostParticle extends TextureSheetParticle {
    SoulFrostParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.gravity = 0.12F;
        this.friction = 0.96F;
        this.lifetime = 30 + this.random.nextInt(10);
        this.quadSize = 0.1F;
        this.setColor(0.7F, 0.9F, 1.0F);
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.xd += Math.sin(this.age * 0.3F) * 0.002F;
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
            return new SoulFrostParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
