/*
 * Defines a light, fast melee monster. createAttributes gives it 60 health, 8 attack damage and
 * 0.30 movement speed. It chases and strikes its target, fights back against whoever hurt it and
 * otherwise hunts the nearest visible player. On death it drops one Astral Stardust besides its
 * normal loot.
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

/** Astral Specter: a light, fast Rift Convergence elite that drops Astral Stardust. */
public class AstralSpecterEntity extends Monster {

    public AstralSpecterEntity(EntityType<? extends Monster> entityType, Level world) {
        super(entityType, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 keeps it swimming in water ahead of any attack.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.2 times its base speed; false means it does not keep pursuing a target it
        // cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false));
        // Retaliation outranks hunting, so a mob or player that hits it becomes its target first.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires line of sight before a player is picked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean causedByPlayer) {
        // Calling super first keeps the standard drops, with the stardust added on top.
        super.dropCustomDeathLoot(world, source, causedByPlayer);
        this.spawnAtLocation(ExampleMod.ASTRAL_STARDUST.get());
    }
}
