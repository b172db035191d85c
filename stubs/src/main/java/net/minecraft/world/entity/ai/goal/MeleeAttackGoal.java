// Stand-in for Minecraft's MeleeAttackGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private int ticksUntilNextAttack;
    /**
     * followingTargetEvenIfNotSeen is ignored here, unlike Minecraft, where it changes when the
     * goal may continue.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) { this.mob = mob; this.speedModifier = speedModifier; }
    @Override public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator())); }
    @Override public boolean canContinueToUse() { return canUse(); }
    @Override public void start() { ticksUntilNextAttack = 0; }
    @Override public void stop() { mob.getNavigation().stop(); }
    @Override public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        mob.getNavigation().moveTo(t, speedModifier);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (ticksUntilNextAttack <= 0 && mob.getBoundingBox().inflate(0.8, 0.0, 0.8).intersects(t.getBoundingBox())) {
            ticksUntilNextAttack = 20;
            mob.doHurtTarget(t);
        }
    }
}
