// Stand-in for Minecraft's LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected boolean dead;
    public int hurtTime, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public boolean swinging;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for " + EntityType.getKey(type));
        supplier.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1f); }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance a = attributes.get(attribute);
        if (a == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return a.getValue();
    }
    @Override public float getScale() { AttributeInstance a = attributes.get(Attributes.SCALE); return a == null ? 1f : (float) a.getValue(); }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float h) { entityData.set(DATA_HEALTH_ID, Math.max(0f, Math.min(h, getMaxHealth()))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }
    /**
     * Each worn ArmorItem's defense is added straight onto the ARMOR attribute, so the total is
     * not capped at 30. In Minecraft, armor pieces act through attribute modifiers and the result
     * is the clamped attribute value.
     */
    public int getArmorValue() {
        double v = attributes.containsKey(Attributes.ARMOR) ? getAttributeValue(Attributes.ARMOR) : 0;
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.isArmor() && getItemBySlot(s).getItem() instanceof ArmorItem a && a.getEquipmentSlot() == s) v += a.getDefense();
        return (int) Math.floor(v);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /**
     * This always returns RIGHT, while in Minecraft the method is abstract and each subclass
     * supplies its own arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    /**
     * A stronger or longer effect replaces the old instance outright and no event fires; Minecraft
     * merges through MobEffectInstance.update and posts effect events.
     */
    public boolean addEffect(MobEffectInstance e) {
        MobEffectInstance old = activeEffects.get(e.getEffect());
        if (old != null && (e.getAmplifier() < old.getAmplifier() || e.getAmplifier() == old.getAmplifier() && e.getDuration() <= old.getDuration())) return false;
        activeEffects.put(e.getEffect(), e);
        return true;
    }
    public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }

    /**
     * Unlike Minecraft, there is no invulnerability window between hits, and armor, toughness and
     * enchantments never lower the amount; only the resistance effect and the damage event change
     * it.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        if (this instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null) amount *= Math.max(0f, 1f - 0.2f * (res.getAmplifier() + 1));
        if (!source.bypassesArmor()) hurtArmor(amount);
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) setLastHurtByMob(attacker);
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    protected void hurtArmor(float amount) {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = getItemBySlot(s);
            if (s.isArmor() && st.getItem() instanceof ArmorItem && st.isDamageableItem()) {
                st.setDamageValue(st.getDamageValue() + Math.max(1, (int) (amount / 4f)));
                if (st.getDamageValue() >= st.getMaxDamage()) st.shrink(1);
            }
        }
    }
    /**
     * This only marks the entity dead and calls dropCustomDeathLoot; Minecraft also drops
     * loot-table items, equipment and experience and sends a death message.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel sl) dropCustomDeathLoot(sl, source, source.getEntity() instanceof Player);
    }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean causedByPlayer) {}
    protected void tickDeath() { if (++deathTime >= 20 && !(this instanceof Player) && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED); }

    @Override public void baseTick() {
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        activeEffects.values().removeIf(e -> !e.tick());
        if (isDeadOrDying() && (dead || level().isClientSide())) tickDeath();
    }
    @Override public void tick() {
        super.tick();
        if (!isDeadOrDying()) aiStep();
        float moved = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(Math.min(moved * 4f, 1f), 0.4f);
    }
    public void aiStep() {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", getHealth()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) setHealth(tag.getFloat("Health")); }
}
