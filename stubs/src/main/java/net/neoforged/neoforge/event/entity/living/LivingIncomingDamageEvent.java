// Stand-in for NeoForge's LivingIncomingDamageEvent: only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private float amount;
    /**
     * Drops the source, which NeoForge's event returns from getSource.
     */
    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) { super(entity); this.amount = amount; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
}
