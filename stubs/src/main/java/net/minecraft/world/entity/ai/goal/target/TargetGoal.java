// Stand-in for Minecraft's TargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected LivingEntity targetMob;
    protected TargetGoal(Mob mob) { this.mob = mob; }
    protected double getFollowDistance() { return mob.getAttribute(Attributes.FOLLOW_RANGE) == null ? 16.0 : mob.getAttributeValue(Attributes.FOLLOW_RANGE); }
    protected boolean canAttack(LivingEntity e) { return e != null && e != mob && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator())); }
    /**
     * Skips the same-team and lost-sight timeout checks that Minecraft's TargetGoal makes.
     */
    @Override public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget() != null ? mob.getTarget() : targetMob;
        return canAttack(t) && mob.distanceToSqr(t) <= getFollowDistance() * getFollowDistance();
    }
    @Override public void start() { mob.setTarget(targetMob); }
    @Override public void stop() { mob.setTarget(null); targetMob = null; }
}
