// Stand-in for Minecraft's HurtByTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private int timestamp = -1;
    /**
     * Ignores toIgnoreDamage; Minecraft skips attackers of listed classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob); }
    @Override public boolean canUse() { return mob.getLastHurtByMobTimestamp() != timestamp && canAttack(mob.getLastHurtByMob()); }
    @Override public void start() { targetMob = mob.getLastHurtByMob(); timestamp = mob.getLastHurtByMobTimestamp(); super.start(); }
}
