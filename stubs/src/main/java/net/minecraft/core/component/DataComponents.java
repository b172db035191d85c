// Stand-in for Minecraft's DataComponents: only the members this mod calls.
package net.minecraft.core.component;

import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Bare markers: unlike Minecraft's, these component types have no codec and no registry entry.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>() {};
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>() {};
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>() {};
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>() {};
    public static final DataComponentType<Rarity> RARITY = new DataComponentType<>() {};
    public static final DataComponentType<Boolean> FIRE_RESISTANT = new DataComponentType<>() {};
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>() {};
}
