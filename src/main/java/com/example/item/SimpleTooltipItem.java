/*
 * A plain item whose glint and tooltip are fixed when it is built: isFoil returns the constructor
 * flag, and appendHoverText adds each given string as one literal line, in the order passed.
 */
package com.example.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class SimpleTooltipItem extends Item {
    private final String[] lines;
    private final boolean glint;

    public SimpleTooltipItem(Properties properties, boolean glint, String... lines) {
        super(properties);
        this.glint = glint;
        this.lines = lines;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return glint;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // When the item is built with no strings, nothing is added to the tooltip.
        for (String line : lines) {
            tooltip.add(Component.literal(line));
        }
    }
}
