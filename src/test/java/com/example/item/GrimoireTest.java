/*
 * Tests the grimoire item: a sneaking use moves the selected spell to the next unlocked one, and a
 * plain use casts the selected spell. Results are read from the book's custom data, where the
 * selected spell and each spell's cooldown end are stored as absolute game times. Each test builds
 * a fresh host with a player holding the book over an end stone floor, turns unlocks on with
 * setFlag, and measures spells through the health of AI-less golems.
 */
package com.example.item;

import static com.example.TestSupport.received;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.TestSupport;
import com.example.entity.RiftGolemEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class GrimoireTest {
    final ExampleHost host = TestSupport.start();
    final ServerPlayer p = host.join("Caster");
    final ServerLevel lvl = p.serverLevel();
    final ItemStack book = new ItemStack(ExampleMod.GRIMOIRE.get());
    {
        // The floor at y 63 puts golems and the player at y 64 and reaches z 24, beyond where the
        // blinks land.
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 24; z++) lvl.setBlock(new BlockPos(x, 63, z), Blocks.END_STONE.defaultBlockState(), 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, book);
    }

    /**
     * Sneak state picks the branch: true cycles the spell, false casts it.
     */
    InteractionResult use(boolean sneak) { p.setShiftKeyDown(sneak); return book.getItem().use(lvl, p, InteractionHand.MAIN_HAND).getResult(); }
    CompoundTag data() { return GrimoireItem.getData(book); }
    /**
     * With AI off the golem stays where placed, so health is the only thing a spell changes.
     */
    RiftGolemEntity golem(double x, double z) {
        RiftGolemEntity g = new RiftGolemEntity(ExampleMod.RIFT_GOLEM.get(), lvl);
        g.setNoAi(true); g.moveTo(x, 64, z); lvl.addFreshEntity(g);
        return g;
    }
    /**
     * Writes the spell id straight into the data, skipping cycling, so a locked spell can be
     * selected.
     */
    void storeSpell(int id) { CompoundTag t = data(); t.putInt("spell", id); book.set(DataComponents.CUSTOM_DATA, CustomData.of(t)); }
    void tick(int n) { TestSupport.tick(host, n); }

    @Test void cyclingSkipsLockedSpellsAndEachSpellHasItsOwnCooldown() {
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) { use(true); seen[i] = data().getInt("spell"); }
        // Starting from 0, spells 3 and 4 are locked, so cycling goes 1, 2, back to 0, then 1.
        assertArrayEquals(new int[] {1, 2, 0, 1}, seen);
        assertTrue(received(p, "Grimoire attuned: " + GrimoireItem.SPELL_NAMES[1]));
        GrimoireItem.setFlag(book, GrimoireItem.KEY_SUPERNOVA, true);
        use(true); use(true);
        // With only supernova unlocked, two steps from 1 go 1 → 2 → 4, skipping spell 3.
        assertEquals(4, data().getInt("spell"));
        use(true);
        assertEquals(0, data().getInt("spell"));

        long now = lvl.getGameTime();
        assertEquals(InteractionResult.SUCCESS, use(false));
        // Spell 0's cooldown ends 120 ticks after the cast.
        assertEquals(now + 120, data().getLong("cd0"));
        assertEquals(now, data().getLong("cast"));
        tick(30);
        assertEquals(InteractionResult.FAIL, use(false));
        // 120 − 30 = 90 ticks left, shown as 4.5 s at 20 ticks a second.
        assertTrue(received(p, "is recharging... \u00a7f4.5s"));
        use(true);
        assertEquals(InteractionResult.SUCCESS, use(false));
        // Spell 1's cooldown is 60 ticks, counted from its cast 30 ticks later.
        assertEquals(now + 30 + 60, data().getLong("cd1"));
        tick(90);
        use(true); use(true); use(true);
        // Three steps from 1 go 2, 4, 0; by now 120 ticks have passed, so spell 0 is ready again.
        assertEquals(0, data().getInt("spell"));
        assertEquals(InteractionResult.SUCCESS, use(false));
    }

    float meteor(boolean cluster) {
        GrimoireItem.setFlag(book, GrimoireItem.KEY_CLUSTER, cluster);
        RiftGolemEntity g = golem(3.5, 0.5);
        p.setXRot(90f);
        use(false);
        // Still at full 120 health 21 ticks after the cast, so the meteor has not landed yet.
        tick(21);
        assertEquals(120f, g.getHealth());
        // 21 + 100 = 121 ticks, past the 120-tick cooldown, so a second call can cast again.
        tick(100);
        g.discard();
        return g.getHealth();
    }
    @Test void meteorStrikesWhereTheCasterLooksAndClusterAddsThreeComets() {
        // Plain meteor takes 18 health; the cluster version takes 54.
        assertEquals(102f, meteor(false), 0.1f);
        assertTrue(received(p, "A celestial rift meteor"));
        assertEquals(66f, meteor(true), 0.1f);
        assertTrue(received(p, "A Cluster Rift Meteor"));
    }

    @Test void voidBlinkWarpsThroughFoesLeavesDecoysAndRefusesWhenBlocked() {
        RiftGolemEntity g = golem(0.5, 6.5);
        g.setTarget(p);
        // One sneaking use selects spell 1, the blink.
        use(true);
        lvl.particleCounts.clear();
        assertEquals(InteractionResult.SUCCESS, use(false));
        // From z 0.5 the blink passes the golem at 6.5 and lands 12 blocks ahead at 12.5.
        assertEquals(12.5, p.getZ(), 1e-6);
        // Passing through costs the golem 14 health.
        assertEquals(106f, g.getHealth());
        assertTrue(g.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        lvl.particleCounts.clear();
        tick(1);
        assertNull(g.getTarget());
        // Particle count from one tick after a plain blink, the baseline for the phasing check.
        int oneDecoy = lvl.particleCounts.get(ExampleMod.RIFT_SHADOW.get());

        // 70 ticks clears spell 1's 60-tick cooldown.
        tick(70);
        GrimoireItem.setFlag(book, GrimoireItem.KEY_PHASING, true);
        // Yaw 180 faces negative z, back toward the start.
        p.setYRot(180f);
        use(false);
        assertEquals(0.5, p.getZ(), 1e-6);
        assertEquals(4, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(received(p, "Phasing Blink"));
        lvl.particleCounts.clear();
        tick(1);
        // The phasing blink doubles the shadow particles of a plain blink.
        assertEquals(2 * oneDecoy, lvl.particleCounts.get(ExampleMod.RIFT_SHADOW.get()));

        tick(60);
        // A 5 × 5 wall at z -2 fills the path of a blink toward negative z.
        for (int x = -2; x <= 2; x++) for (int y = 64; y <= 68; y++) lvl.setBlock(new BlockPos(x, y, -2), Blocks.END_STONE.defaultBlockState(), 3);
        long cd = data().getLong("cd1");
        assertEquals(InteractionResult.FAIL, use(false));
        assertEquals(0.5, p.getZ(), 1e-6);
        assertTrue(received(p, "The rift is blocked"));
        // A refused blink leaves the cooldown time unchanged.
        assertEquals(cd, data().getLong("cd1"));
    }

    /**
     * The golem stands 4 blocks from the player along x; the spell must pull it within 1.5 blocks
     * in 60 ticks before damage is read after 200.
     */
    float singularity(boolean horizon) {
        GrimoireItem.setFlag(book, GrimoireItem.KEY_HORIZON, horizon);
        RiftGolemEntity g = golem(4.5, 0.5);
        p.setXRot(90f);
        use(false);
        tick(60);
        assertTrue(g.position().distanceTo(p.position()) < 1.5);
        tick(140);
        g.discard();
        return g.getHealth();
    }
    @Test void singularityPullsShredsAndEventHorizonHitsHarder() {
        use(true); use(true);
        // Two sneaking uses select spell 2; plain loses 46 health, with the horizon unlock 70.5.
        assertEquals(74f, singularity(false), 0.1f);
        assertEquals(49.5f, singularity(true), 0.1f);
    }

    @Test void aegisNeedsItsUnlock() {
        storeSpell(3);
        use(false);
        // With aegis locked the use still sets cd0 and never sets aegis_until, so no aegis is
        // cast.
        assertTrue(data().contains("cd0"));
        assertFalse(data().contains("aegis_until"));
        GrimoireItem.setFlag(book, GrimoireItem.KEY_AEGIS, true);
        long now = lvl.getGameTime();
        assertEquals(InteractionResult.SUCCESS, use(false));
        assertEquals(now + 200, data().getLong("aegis_until"));
        // The aegis lasts 200 ticks and its cooldown runs 240.
        assertEquals(now + 240, data().getLong("cd3"));
        assertTrue(received(p, "Aegis of the Cosmos"));
    }

    @Test void supernovaNeedsItsUnlockAndBurnsAlongTheBeam() {
        // Ten blocks ahead along z, in the beam's path.
        RiftGolemEntity g = golem(0.5, 10.5);
        storeSpell(4);
        use(false);
        assertFalse(received(p, "Supernova Ray"));
        GrimoireItem.setFlag(book, GrimoireItem.KEY_SUPERNOVA, true);
        assertEquals(InteractionResult.SUCCESS, use(false));
        assertTrue(received(p, "Supernova Ray"));
        // The player is pushed toward negative z, opposite the beam.
        assertTrue(p.getDeltaMovement().z < 0);
        tick(30);
        // 30 ticks later the golem has lost 7 × 8.5 = 59.5 and is burning.
        assertEquals(120f - 7 * 8.5f, g.getHealth(), 0.1f);
        assertTrue(g.isOnFire());
    }
}
