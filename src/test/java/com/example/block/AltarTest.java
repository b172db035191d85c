/*
 * Covers the inscription altar placed two blocks east of a fresh player. JUnit makes a new
 * instance for each test, so each test gets its own player, altar and book. offer puts a stack in
 * the main hand and uses it on the altar. The first test shows that each of five reagents sets its
 * own flag in a grimoire carried anywhere in the inventory, consuming one item only the first time
 * and none in creative mode. The second test covers refusal without a grimoire, hints, and the
 * status readout.
 */
package com.example.block;

import static com.example.TestSupport.received;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.TestSupport;
import com.example.item.GrimoireItem;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AltarTest {
    final ServerPlayer p = TestSupport.start().join("Scribe");
    final ServerLevel lvl = p.serverLevel();
    final BlockPos pos = new BlockPos(2, 64, 0);
    final BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    final ItemStack book = new ItemStack(ExampleMod.GRIMOIRE.get());
    { lvl.setBlock(pos, ExampleMod.ASTRAL_INSCRIPTION_ALTAR.get().defaultBlockState(), 3); }

    ItemInteractionResult offer(ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        return lvl.getBlockState(pos).useItemOn(held, lvl, p, InteractionHand.MAIN_HAND, hit);
    }

    @Test void eachRuneFragmentAndStardustInscribesItsFlagOnce() {
        // The book sits in inventory slot 7, not in hand, so the altar must search the inventory
        // for it.
        p.getInventory().setItem(7, book);
        Map<Item, String> flags = Map.of(ExampleMod.CLUSTER_RUNE.get(), GrimoireItem.KEY_CLUSTER, ExampleMod.PHASING_RUNE.get(), GrimoireItem.KEY_PHASING,
                ExampleMod.EVENT_HORIZON_RUNE.get(), GrimoireItem.KEY_HORIZON, ExampleMod.UNSTABLE_RIFT_FRAGMENT.get(), GrimoireItem.KEY_AEGIS,
                ExampleMod.ASTRAL_STARDUST.get(), GrimoireItem.KEY_SUPERNOVA);
        flags.forEach((item, flag) -> {
            // A stack of 2 shows that a success uses one item and a repeat uses none.
            ItemStack held = new ItemStack(item, 2);
            p.connection.lines.clear();
            assertEquals(ItemInteractionResult.SUCCESS, offer(held));
            assertTrue(GrimoireItem.hasFlag(book, flag), flag);
            assertEquals(1, held.getCount());
            // The first line of a success is a chat line.
            assertTrue(p.connection.lines.get(0).startsWith("chat: ") && received(p, "INSCRIBED"));
            assertEquals(ItemInteractionResult.CONSUME, offer(held));
            assertTrue(received(p, "already holds"));
            assertEquals(1, held.getCount());
        });
        // Clearing one flag and switching to creative mode shows that re-inscribing sets it again
        // while keeping the rune's count at 1.
        GrimoireItem.setFlag(book, GrimoireItem.KEY_CLUSTER, false);
        p.setGameMode(GameType.CREATIVE);
        ItemStack rune = new ItemStack(ExampleMod.CLUSTER_RUNE.get());
        offer(rune);
        assertTrue(GrimoireItem.hasFlag(book, GrimoireItem.KEY_CLUSTER));
        assertEquals(1, rune.getCount());
    }

    @Test void withoutGrimoireRefusesAndOtherwiseShowsStatus() {
        ItemStack rune = new ItemStack(ExampleMod.PHASING_RUNE.get());
        // With no grimoire anywhere, the offer fails and the rune is not consumed.
        assertEquals(ItemInteractionResult.FAIL, offer(rune));
        assertEquals(1, rune.getCount());
        assertTrue(received(p, "in your inventory or offhand to inscribe"));
        // A non-reagent item without a grimoire only gets the hint to carry one, with no status.
        offer(new ItemStack(ExampleMod.VOIDFANG_SCYTHE.get()));
        assertTrue(received(p, "Carry a"));
        assertFalse(received(p, "Inscription Status"));
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, book);
        // An empty hand with a grimoire in the offhand returns SUCCESS and shows the status.
        assertEquals(ItemInteractionResult.SUCCESS, offer(ItemStack.EMPTY));
        assertTrue(received(p, "Grimoire Inscription Status:"));
        p.connection.lines.clear();
        assertEquals(InteractionResult.SUCCESS, lvl.getBlockState(pos).useWithoutItem(lvl, p, hit));
        // Using the altar with no item prints the status in exactly 7 lines.
        assertEquals(7, p.connection.lines.size());
        assertTrue(received(p, "Grimoire Inscription Status:"));
    }
}
