// Stand-in for Minecraft's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Not armor-bypassing here, unlike Minecraft's generic damage type.
     */
    public DamageSource generic() { return new DamageSource("generic", false, null, null); }
    public DamageSource magic() { return new DamageSource("magic", true, null, null); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource("indirectMagic", true, direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", false, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", false, player, player); }
}
