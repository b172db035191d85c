// Stand-in for Minecraft's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final boolean bypassesArmor;
    private final Entity causingEntity, directEntity;
    public DamageSource(String msgId, boolean bypassesArmor, Entity directEntity, Entity causingEntity) { this.msgId = msgId; this.bypassesArmor = bypassesArmor; this.directEntity = directEntity; this.causingEntity = causingEntity; }
    /**
     * A fixed flag here; Minecraft reads armor bypass from damage type tags.
     */
    public boolean bypassesArmor() { return bypassesArmor; }
    public Entity getEntity() { return causingEntity; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
