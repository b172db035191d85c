package com.example.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Violet rune glyph that rises slowly from where it is spawned (altar, echoes, Grimoire), turning as it fades.
 */
public class VoidRuneParticle extends GlowParticle {
    VoidRuneParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        // Negative gravity makes it float upward; friction keeps the spawn speed from carrying it far.
        this.gravity = -0.04F;
        this.friction = 0.9F;
        this.lifetime = 30 + this.random.nextInt(12);
        this.quadSize = 0.16F;
        this.setColor(0.62F, 0.3F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        this.roll += 0.05F;
        this.alpha = 1.0F - (float) this.age / this.lifetime;
    }

    public static class Factory extends Provider {
        public Factory(SpriteSet sprites) { super(sprites, VoidRuneParticle::new); }
    }
}
