/*
 * Covers the Omega Core's trip to the Shattered Sanctum and the Astral Codex. In the core test,
 * the user brings a friend standing 4 blocks away into the sanctum, but not a stranger 10 blocks
 * away. Both land at (0.5, 81.2, 20.5), south of a Rift Beacon. Offering the core at the beacon
 * summons one boss without using up the core, and using the beacon empty-handed returns each
 * player to the exact spot they left. The codex tests cover cycling through its pages and a
 * sneaking pulse with its recharge.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import com.example.entity.OmegaBossEntity;
import com.example.item.AstralCodexItem;
import com.example.world.ShatteredSanctumManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class OmegaCoreAndCodexTest {
    final ExampleHost host = TestSupport.start();

    /**
     * Moves the player within their current level, at height 64.
     */
    ServerPlayer at(String name, double x, double z) {
        ServerPlayer p = host.join(name);
        p.teleportTo(x, 64, z);
        return p;
    }

    static InteractionResult use(ServerPlayer p, Item item) {
        // The main-hand stack is replaced only when it is not already the item, so repeated uses
        // keep the same stack and whatever it stores.
        if (!p.getMainHandItem().is(item)) p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clearing first means each check reads only the lines this use produced.
        p.connection.lines.clear();
        // An item on cooldown returns PASS without calling use, the same result the game would
        // give.
        if (p.getCooldowns().isOnCooldown(item)) return InteractionResult.PASS; // the game does not use an item on cooldown
        return p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND).getResult();
    }

    @Test
    void omegaCoreTakesThePartyToTheSanctumAndTheBeaconBringsThemBack() {
        // Friend is 4 blocks from the user and goes along; Stranger is 10 blocks away and stays
        // behind.
        ServerPlayer user = at("CoreUser", 100.5, 200.5), friend = at("Friend", 104.5, 200.5), stranger = at("Stranger", 110.5, 200.5);
        Item core = ExampleMod.OMEGA_CORE.get();
        assertEquals(InteractionResult.SUCCESS, use(user, core));
        ServerLevel sanctum = host.server.getLevel(ShatteredSanctumManager.SANCTUM_KEY);
        BlockPos beacon = new BlockPos(0, 81, 0);
        assertTrue(sanctum.getBlockState(beacon).is(ExampleMod.RIFT_BEACON.get()));
        for (ServerPlayer p : List.of(user, friend)) {
            assertSame(sanctum, p.level());
            assertEquals(new Vec3(0.5, 81.2, 20.5), p.position());
            assertTrue(TestSupport.received(p, "THE SHATTERED SANCTUM"));
        }
        assertEquals(Level.OVERWORLD, stranger.level().dimension());
        // The core is still in hand after the trip, one item.
        assertEquals(1, user.getMainHandItem().getCount());

        // A second use inside the sanctum passes and leaves the user where they are.
        assertEquals(InteractionResult.PASS, use(user, core));
        assertSame(sanctum, user.level());

        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false);
        // Offering the core at the beacon summons one boss at (0.5, 82.5, 0.5), 1.5 blocks above
        // the beacon block, not ascended, and the core is kept.
        sanctum.getBlockState(beacon).useItemOn(user.getMainHandItem(), sanctum, user, InteractionHand.MAIN_HAND, hit);
        List<OmegaBossEntity> bosses = sanctum.getEntitiesOfClass(OmegaBossEntity.class, new AABB(beacon).inflate(80), b -> true);
        assertEquals(1, bosses.size());
        assertEquals(new Vec3(0.5, 82.5, 0.5), bosses.get(0).position());
        assertFalse(bosses.get(0).isAscended());
        assertEquals(1, user.getMainHandItem().getCount());
        // Using the beacon empty-handed sends each player back to their own position before the
        // trip, not to a common point.
        for (ServerPlayer p : List.of(user, friend)) sanctum.getBlockState(beacon).useWithoutItem(sanctum, p, hit);
        assertEquals(new Vec3(100.5, 64, 200.5), user.position());
        assertEquals(new Vec3(104.5, 64, 200.5), friend.position());
        assertEquals(Level.OVERWORLD, friend.level().dimension());
    }

    @Test
    void codexPagesThroughChaptersAndWraps() {
        ServerPlayer p = at("Reader", 0.5, 0.5);
        p.addTag("ds_echo_1");
        Item codex = ExampleMod.ASTRAL_CODEX.get();
        List<String> pages = new ArrayList<>();
        // Seven uses are recorded, so the seventh can be compared with the first.
        for (int i = 0; i < 7; i++) {
            use(p, codex);
            pages.add(String.join("\n", p.connection.lines));
        }
        assertTrue(pages.get(0).contains("Hint: Explore") && pages.get(0).contains("Strongholds (Near End Portals)"));
        assertTrue(pages.get(1).contains("ten bulwarks") && !pages.get(1).contains("Hint"));
        assertTrue(pages.get(5).contains("The Shattered Sanctum"));
        // The seventh page equals the first, so the codex has six pages and then wraps around.
        assertEquals(pages.get(0), pages.get(6));
    }

    @Test
    void codexPulseSpawnsAnEligibleEchoThenRecharges() {
        ServerPlayer p = host.join("Seeker");
        p.getAttribute(Attributes.ARMOR).setBaseValue(10);
        host.server.tickServer();
        p.teleportTo(host.server.getLevel(Level.END), 0.5, 64, 0.5, Set.of(), 0, 0);
        p.setShiftKeyDown(true);
        Item codex = ExampleMod.ASTRAL_CODEX.get();
        // A sneaking use in the End starts the pulse, which reports an echo nearby.
        assertEquals(InteractionResult.SUCCESS, use(p, codex));
        assertTrue(TestSupport.received(p, "Whispering Astral Echo resonates nearby"));
        p.setShiftKeyDown(false);
        // A normal use during the recharge still turns a page and returns CONSUME.
        assertEquals(InteractionResult.CONSUME, use(p, codex));
        assertTrue(TestSupport.received(p, "Hint: Explore"), "the pulse's recharge does not stop page-turning");
        p.setShiftKeyDown(true);
        p.serverLevel().particleCounts.clear();
        // A second pulse during the recharge fails, gives a message and no particles.
        assertEquals(InteractionResult.FAIL, use(p, codex));
        assertTrue(TestSupport.received(p, "still resonating"));
        assertTrue(p.serverLevel().particleCounts.isEmpty());
        // After one tick at 3 blocks from the start, toward the echo, the player gets the
        // ds_echo_2 tag.
        p.setPos(0.5, 64, 3.5); // toward the echo 5 blocks ahead
        host.server.tickServer();
        assertTrue(p.getTags().contains("ds_echo_2"));
        // Together with the tick above this makes PULSE_COOLDOWN ticks since the pulse, and the
        // next sneaking use succeeds with one spell circle.
        TestSupport.tick(host, AstralCodexItem.PULSE_COOLDOWN - 1);
        assertEquals(InteractionResult.SUCCESS, use(p, codex));
        assertEquals(1, p.serverLevel().particleCounts.get(ExampleMod.SPELL_CIRCLE.get()));
    }
}
