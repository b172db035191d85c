package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Large magenta circle at the caster's feet: it stays where it is put, widens and turns slowly, fading in and out.
 */
public class SpellCircleParticle extends GlowParticle {
    SpellCircleParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.friction = 0.6F;
        this.lifetime = 40;
        this.quadSize = 0.5F;
        this.setColor(0.8F, 0.4F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        float life = (float) this.age / this.lifetime;
        this.roll += 0.04F;
        this.quadSize = 0.5F + life;
        this.alpha = (float) Math.sin(Math.PI * life);
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, SpellCircleParticle::new); }
    }
}
