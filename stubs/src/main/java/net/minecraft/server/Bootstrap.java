// Stand-in for Minecraft's Bootstrap: only the members this mod calls.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static volatile boolean done;
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only loads these classes, while Minecraft's bootstrap also freezes the registries
        // afterward.
        Object[] touch = { SoundEvents.PORTAL_TRIGGER, MobEffects.REGENERATION, Attributes.MAX_HEALTH, Blocks.AIR, Items.AIR, EntityType.PLAYER, ParticleTypes.FLASH, DefaultAttributes.SUPPLIERS };
    }
}
