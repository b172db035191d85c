/*
 * Tests the two item uses that depend on the player's dimension. The fragment starts the rift
 * convergence only when used while sneaking in the End, taking one item and refusing a second
 * start. The empowered core spawns an ascended boss 7 blocks ahead in the End and in both arena
 * dimensions, and is refused in the overworld or near another boss. One static host serves every
 * test, so events and bosses started earlier stay in place.
 */
package com.example.item;

import static com.example.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import com.example.world.CrimsonColosseumManager;
import com.example.world.ShatteredSanctumManager;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class RiftItemsTest {
    static final ExampleHost host = start();

    /**
     * Returns the main-hand stack after use, so its count shows whether an item was taken.
     */
    static ItemStack use(ServerPlayer p, Item item, int count) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        item.use(p.level(), p, InteractionHand.MAIN_HAND);
        return p.getMainHandItem();
    }

    /**
     * Searches a box 200 blocks out from the player's block.
     */
    static List<OmegaBossEntity> bosses(ServerPlayer p) {
        return p.serverLevel().getEntitiesOfClass(OmegaBossEntity.class, new AABB(p.blockPosition()).inflate(200));
    }

    @Test
    void fragmentStartsConvergenceOnlyBySneakingInTheEnd() {
        Item frag = ExampleMod.UNSTABLE_RIFT_FRAGMENT.get();
        ServerPlayer over = host.join("FragOver"), end = join(host, "FragEnd", Level.END, 100.5, 50, 0.5);
        over.setShiftKeyDown(true);
        // Sneaking in the overworld takes nothing and sends a hint instead.
        assertEquals(3, use(over, frag, 3).getCount());
        assertTrue(received(over, "Shatter this fragment in"));
        assertEquals(3, use(end, frag, 3).getCount(), "plain use does nothing");
        assertFalse(received(end, "THE RIFT CONVERGENCE"));
        end.setShiftKeyDown(true);
        assertEquals(2, use(end, frag, 3).getCount());
        assertTrue(received(end, "title: ") && received(end, "THE RIFT CONVERGENCE"));
        // A second sneaking use while the convergence runs takes nothing.
        assertEquals(3, use(end, frag, 3).getCount());
        assertTrue(received(end, "already active"));
    }

    @Test
    void empoweredCoreSummonsAscendedBossAheadInArenasOnly() {
        Item core = ExampleMod.EMPOWERED_VOID_CORE.get();
        ServerPlayer over = host.join("CoreOver");
        assertEquals(2, use(over, core, 2).getCount());
        assertTrue(received(over, "Offer the Empowered Void Core"));
        assertTrue(bosses(over).isEmpty());

        ServerPlayer p = join(host, "CoreEnd", Level.END, 300.5, 60, 0.5);
        // Yaw -90 faces positive x, so the boss appears at 300.5 + 7 = 307.5.
        p.setYRot(-90f);
        assertEquals(1, use(p, core, 2).getCount());
        List<OmegaBossEntity> b = bosses(p);
        assertEquals(1, b.size());
        assertEquals(307.5, b.get(0).getX(), 1e-6);
        assertEquals(60, b.get(0).getY(), 1e-6);
        assertEquals(0.5, b.get(0).getZ(), 1e-6);
        assertTrue(b.get(0).isAscended());

        assertEquals(2, use(p, core, 2).getCount());
        assertTrue(received(p, "already reigns"));
        p.teleportTo(390.5, 60, 0.5);
        // The player is now 83 blocks from the first boss, past the 80-block limit, so a second
        // one spawns.
        assertEquals(1, use(p, core, 2).getCount(), "a boss beyond 80 blocks does not block");
        assertEquals(2, bosses(p).size());
        // In each arena dimension a one-item stack is used up, leaving 0.
        for (var dim : List.of(CrimsonColosseumManager.COLOSSEUM_KEY, ShatteredSanctumManager.SANCTUM_KEY))
            assertEquals(0, use(join(host, dim.location().getPath(), dim, 0.5, 81, 0.5), core, 1).getCount());
    }
}
