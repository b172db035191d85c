// Stand-in for Minecraft's ExperienceOrb: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) { this(EntityType.EXPERIENCE_ORB, level); setPos(x, y, z); this.value = value; }
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            // This only splits the amount into orbs of at most 2477; Minecraft rounds each orb to
            // fixed value steps and merges it into nearby orbs.
            int v = Math.min(amount, 2477);
            amount -= v;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, v));
        }
    }
    public int getValue() { return value; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Value", value); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { value = tag.getInt("Value"); }
}
