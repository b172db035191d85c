/*
 * Tests the Rift Beacon that links the Overworld with the Crimson Colosseum. Using it takes nearby
 * players into the arena, builds the arena only once, and later sends each player back to where
 * they came from. Offering cores at the arena's central beacon summons the Omega boss, and players
 * who fall well below the arena are pulled back up. The host and the arena level are static, so
 * both tests share one server and any blocks or entities the other test left behind.
 */
package com.example.world;

import static com.example.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class ColosseumTest {
    static final ExampleHost host = start();
    static final ServerLevel arena = host.server.getLevel(CrimsonColosseumManager.COLOSSEUM_KEY);
    static final BlockState BEACON = ExampleMod.RIFT_BEACON.get().defaultBlockState();
    static final BlockPos CENTRE = new BlockPos(0, 80, 0);

    static BlockHitResult hit(BlockPos pos) { return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false); }

    /**
     * The item is used at CENTRE in the player's current level, so it only reaches the arena's
     * central beacon while the player is in the arena.
     */
    static void offer(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BEACON.useItemOn(stack, p.level(), p, InteractionHand.MAIN_HAND, hit(CENTRE));
    }

    /**
     * Only living bosses within 80 blocks of the centre are counted, so a discarded boss drops out
     * of the list.
     */
    static List<OmegaBossEntity> bosses() { return arena.getEntitiesOfClass(OmegaBossEntity.class, new AABB(CENTRE).inflate(80), e -> e.isAlive()); }

    @Test
    void beaconTakesThePartyInAndBack() {
        ServerLevel ow = host.server.overworld();
        BlockPos beacon = new BlockPos(40, 64, 40);
        // The beacon block's centre is at (40.5, 64.5, 40.5). A stands 1 and 2 blocks off, B 4
        // blocks west and Far 10 blocks east, and only A and B are expected to be taken along.
        ServerPlayer a = join(host, "A", Level.OVERWORLD, 41.5, 65, 42.5), b = join(host, "B", Level.OVERWORLD, 36.5, 65, 40.5);
        ServerPlayer far = join(host, "Far", Level.OVERWORLD, 50.5, 65, 40.5);
        BEACON.useWithoutItem(ow, a, hit(beacon));
        for (ServerPlayer p : List.of(a, b)) {
            assertSame(arena, p.level());
            assertEquals(new Vec3(0.5, 81, 0.5), p.position());
            assertTrue(received(p, "title: ") && received(p, "THE CRIMSON COLOSSEUM"));
        }
        assertSame(ow, far.level());
        assertTrue(arena.getBlockState(CENTRE).is(ExampleMod.RIFT_BEACON.get()));
        assertTrue(arena.getBlockState(CENTRE.below()).is(ExampleMod.GILDED_BLOODSTONE.get()));

        offer(a, new ItemStack(ExampleMod.ASTRAL_STARDUST.get()));
        assertSame(ow, a.level());
        assertEquals(new Vec3(41.5, 65, 42.5), a.position());
        assertTrue(received(a, "Returned from The Crimson Colosseum"));
        BEACON.useWithoutItem(arena, b, hit(CENTRE));
        assertEquals(new Vec3(36.5, 65, 40.5), b.position());

        arena.setBlock(new BlockPos(3, 81, 3), Blocks.OBSIDIAN.defaultBlockState(), 3);
        BEACON.useWithoutItem(ow, a, hit(beacon));
        assertTrue(arena.getBlockState(new BlockPos(3, 81, 3)).is(Blocks.OBSIDIAN), "the arena is built only once");
    }

    @Test
    void coresAwakenTheBossOnceAndFallersAreRescued() {
        ServerPlayer p = join(host, "Fighter", CrimsonColosseumManager.COLOSSEUM_KEY, 0.5, 81, 4.5);
        ItemStack omega = new ItemStack(ExampleMod.OMEGA_CORE.get()), empowered = new ItemStack(ExampleMod.EMPOWERED_VOID_CORE.get(), 2);
        // The Omega Core stack still holds its one item afterwards, while the Empowered Void Core
        // stack goes down by one when it works. The first boss appears 9 blocks north of the
        // centre and is not ascended.
        offer(p, omega);
        assertEquals(1, omega.getCount());
        OmegaBossEntity boss = bosses().get(0);
        assertEquals(new Vec3(0.5, 81, -8.5), boss.position());
        assertFalse(boss.isAscended());

        // A second summon is refused while a boss lives, and both the stack and the boss count
        // stay the same. Once that boss is discarded, the empowered core summons an ascended boss.
        offer(p, empowered);
        assertTrue(received(p, "already manifesting"));
        assertEquals(2, empowered.getCount());
        assertEquals(1, bosses().size());
        boss.discard();
        offer(p, empowered);
        assertEquals(1, empowered.getCount());
        assertTrue(bosses().get(0).isAscended());
        assertSame(arena, p.level());

        // At y 56 the player is left alone for a tick, but at y 54 the player is moved just above
        // the central beacon and given Slow Falling. The rescue line therefore lies between those
        // two heights.
        p.setPos(6, 56, 6);
        tick(host, 1);
        assertEquals(56, p.getY());
        p.setPos(6, 54, 6);
        tick(host, 1);
        assertEquals(new Vec3(0.5, 81.2, 0.5), p.position());
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(received(p, "Blood Rift Rescue"));
        BEACON.useWithoutItem(arena, p, hit(CENTRE));
        assertEquals(new Vec3(0.5, 65, 0.5), p.position(), "no return point: world spawn");
    }
}
