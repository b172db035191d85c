// Stand-in for Minecraft's Items: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties().fireResistant());
    /**
     * A plain Item here, not Minecraft's ShieldItem, so it has no blocking behaviour.
     */
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    private static Item register(String id, Item.Properties props) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(props)); }
}
