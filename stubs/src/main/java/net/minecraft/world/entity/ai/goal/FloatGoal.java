// Stand-in for Minecraft's FloatGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; }
    @Override public boolean canUse() { return !mob.level().getBlockState(mob.blockPosition()).getFluidState().isEmpty(); }
    @Override public void tick() { mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.04, 0)); }
}
