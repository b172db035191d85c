// Stand-in for Minecraft's PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;
    public PathNavigation(Mob mob, Level level) { this.mob = mob; }
    public boolean moveTo(double x, double y, double z, double speed) { target = new Vec3(x, y, z); targetEntity = null; speedModifier = speed; return true; }
    public boolean moveTo(Entity entity, double speed) { targetEntity = entity; target = entity.position(); speedModifier = speed; return true; }
    public void stop() { target = null; targetEntity = null; }
    /**
     * Steers straight at the target on the horizontal plane each tick, with no path search around
     * blocks as Minecraft does.
     */
    public void tick() {
        if (targetEntity != null) target = targetEntity.position();
        if (target == null) return;
        Vec3 d = new Vec3(target.x - mob.getX(), 0, target.z - mob.getZ());
        double dist = d.length(), step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (dist < 0.5) { if (targetEntity == null) stop(); return; }
        Vec3 v = d.scale(Math.min(step, dist) / dist);
        mob.setDeltaMovement(v.x, mob.getDeltaMovement().y, v.z);
        mob.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90f);
        mob.yBodyRot = mob.getYRot();
    }
}
