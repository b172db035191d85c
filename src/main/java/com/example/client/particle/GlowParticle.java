package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * What the mod's particles share: a translucent sprite that glows full-bright and turns by its roll. Each particle's
 * Factory is a Provider that builds that particle with the sprite set it was registered with.
 */
public abstract class GlowParticle extends TextureSheetParticle {
    GlowParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
    }

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

    /** Full-bright: the glow shows in the dark. */
    @Override
    protected int getLightColor(float partialTick) { return 0xF000F0; }

    interface Constructor {
        GlowParticle create(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Constructor constructor;

        Provider(SpriteSet sprites, Constructor constructor) {
            this.sprites = sprites;
            this.constructor = constructor;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return constructor.create(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
