/*
 * Checks the hover text and enchantment glint of three items. The set chestplate shows four lines
 * naming the set and both bonuses, the crown shows three lines without the set name, and the
 * stardust shows three exact lines. The tooltip helper also asserts that each item glints.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class TooltipsTest {
    static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // The EMPTY context with the NORMAL flag asks for the plain tooltip, without advanced
        // lines.
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        assertTrue(item.isFoil(new ItemStack(item)), item + " glints");
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void armourAndTrophyItemsShowTheirLinesAndGlint() {
        // Starts the mod first, as the other tests do, before reading ExampleMod's items.
        TestSupport.start();
        List<String> set = tooltip(ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get());
        assertEquals(4, set.size());
        assertTrue(set.get(0).endsWith("Astral Sovereign Set") && set.get(1).contains("2-Piece (Void Step)") && set.get(2).contains("4-Piece (Cosmic Defiance)"), set.toString());
        List<String> crown = tooltip(ExampleMod.CROWN_OF_THE_RIFTWALKER.get());
        assertEquals(3, crown.size());
        assertTrue(crown.get(0).contains("Ascended Trophy") && crown.stream().noneMatch(l -> l.contains("Astral Sovereign")));
        assertEquals(List.of("§bCelestial Reagent • Rift Convergence Drop", "§7• Use at §bAstral Inscription Altar §7to unlock §eSupernova Ray",
                "§7• Crafts Astral Sovereign gear, Runes & Empowered Void Core"), tooltip(ExampleMod.ASTRAL_STARDUST.get()));
    }
}
