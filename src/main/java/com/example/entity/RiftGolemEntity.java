/*
 * Defines a slow, heavily armoured melee brute. createAttributes gives it 120 health, 14 attack
 * damage, 0.22 movement speed, 10 armour and 0.8 knockback resistance. It retaliates against
 * whoever hurt it first and otherwise hunts the nearest visible player at its base speed. On death
 * it drops one Unstable Rift Fragment besides its normal loot.
 */
package com.example.entity;

import com.example.ExampleMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Rift Golem: a slow, armoured Rift Convergence brute that drops an Unstable Rift Fragment. */
public class RiftGolemEntity extends Monster {

    public RiftGolemEntity(EntityType<? extends Monster> entityType, Level world) {
        super(entityType, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // A speed multiplier of 1.0 keeps it at its slow base speed; false means it stops chasing
        // targets it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        // Retaliation outranks hunting, so a mob or player that hits it becomes its target first.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires line of sight before a player is picked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean causedByPlayer) {
        // Calling super first keeps the standard drops, with the fragment added on top.
        super.dropCustomDeathLoot(world, source, causedByPlayer);
        this.spawnAtLocation(ExampleMod.UNSTABLE_RIFT_FRAGMENT.get());
    }
}
