// Stand-in for Minecraft's ArmorItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;
    /**
     * Builds no armor or toughness attribute modifiers, which Minecraft's constructor adds from
     * the material.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) { super(properties); this.material = material; this.type = type; }
    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }
    public int getDefense() { return material.value().getDefense(type); }
    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11), CHESTPLATE(EquipmentSlot.CHEST, 16), LEGGINGS(EquipmentSlot.LEGS, 15), BOOTS(EquipmentSlot.FEET, 13), BODY(EquipmentSlot.BODY, 16);
        private final EquipmentSlot slot;
        private final int durability;
        Type(EquipmentSlot slot, int durability) { this.slot = slot; this.durability = durability; }
        public EquipmentSlot getSlot() { return slot; }
        public int getDurability(int multiplier) { return durability * multiplier; }
    }
}
