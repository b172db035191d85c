// Stand-in for Minecraft's EnderDragon: only the members this mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public int dragonDeathTime;
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); setNoGravity(true); xpReward = 500; }
    public static AttributeSupplier.Builder createAttributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0); }
    /**
     * Finishes dying after 200 ticks but drops no experience, unlike Minecraft's dragon.
     */
    @Override protected void tickDeath() { if (++dragonDeathTime >= 200 && !level().isClientSide()) discard(); }
}
