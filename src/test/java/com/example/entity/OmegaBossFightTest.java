/*
 * Tests the boss fight end to end on a test server. Each test has players join and reach the arena
 * (through the beacon, the End return or an empowered core), spawns the boss, then ticks the
 * server and checks messages, effects, health, entities and blocks. The counter t is shared by
 * every helper: run and runUntil move it forward to absolute targets, so each call must ask for a
 * later tick than the one before. Entity lookups (boss, drops, xp, clones) all search inside the
 * ARENA box.
 */
package com.example.entity;

import static com.example.TestSupport.received;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.TestSupport;
import com.example.world.CrimsonColosseumManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class OmegaBossFightTest {
    /**
     * Spans 120 blocks square and heights 0 to 200, so players placed at z -75.5 or x 500.5 fall
     * outside it.
     */
    static final AABB ARENA = new AABB(-60, 0, -60, 60, 200, 60);
    ExampleHost host = TestSupport.start();
    int t; // server ticks since the boss appeared

    /**
     * Ticks until t reaches the given absolute value, so a target at or below t ticks nothing; for
     * example t = 10 and run(64) ticks 54 times.
     */
    void run(int until) { for (; t < until; t++) host.server.tickServer(); }

    /**
     * Polls one tick at a time, stopping once the text has arrived or t reaches max; the closing
     * assert fails with the text as its message on timeout.
     */
    void runUntil(ServerPlayer p, String text, int max) { while (!received(p, text) && t < max) run(t + 1); assertTrue(received(p, text), text); }

    /**
     * Returns hurt's result, which is false whenever the boss refuses the damage, as during the
     * intro shield or the death cutscene.
     */
    static boolean strike(OmegaBossEntity boss, ServerPlayer p, float amount) { return boss.hurt(p.damageSources().playerAttack(p), amount); }

    /**
     * Checks that the player took damage since the last reset and then restores full health, so
     * the next call only sees the next attack's damage.
     */
    static void hurtThenHealed(ServerPlayer p) {
        assertTrue(p.getHealth() < 20);
        p.setHealth(20);
    }

    /**
     * Hit result at the block's centre facing up, passed to block use calls as if the player
     * clicked that block.
     */
    static BlockHitResult on(BlockPos pos) { return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false); }

    // through the Rift Beacon into the Colosseum
    ServerPlayer enterArena(String name) {
        // Later helpers such as offer look up the level through p.serverLevel(), so they rely on
        // the beacon use having already moved the player.
        ServerPlayer p = host.join(name);
        ServerLevel ow = p.serverLevel();
        BlockPos beacon = new BlockPos(0, 63, 2);
        // Flag 3 sends a block update and tells clients about the change, so the beacon is usable
        // at once.
        ow.setBlock(beacon, ExampleMod.RIFT_BEACON.get().defaultBlockState(), 3);
        ow.getBlockState(beacon).useWithoutItem(ow, p, on(beacon));
        return p;
    }

    /**
     * Puts a fresh core stack in the main hand and uses it on the block at 0, 80, 0, then returns
     * the boss that use spawned.
     */
    static OmegaBossEntity offer(ServerPlayer p, Item core) {
        ItemStack stack = new ItemStack(core);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos centre = new BlockPos(0, 80, 0);
        p.serverLevel().getBlockState(centre).useItemOn(stack, p.serverLevel(), p, InteractionHand.MAIN_HAND, on(centre));
        return boss(p.serverLevel());
    }

    /**
     * Takes the first boss found in ARENA; with no boss the get(0) throws, which fails the test.
     */
    static OmegaBossEntity boss(ServerLevel level) { return level.getEntitiesOfClass(OmegaBossEntity.class, ARENA).get(0); }

    /**
     * Adds up stack counts rather than counting entities, so one dropped stack of 4 diamonds
     * counts as 4.
     */
    static int drops(ServerLevel level, Item item) {
        return level.getEntitiesOfClass(ItemEntity.class, ARENA, e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    static int xp(ServerLevel level) { return level.getEntitiesOfClass(ExperienceOrb.class, ARENA).stream().mapToInt(ExperienceOrb::getValue).sum(); }

    /**
     * Snapshots all 61 × 17 × 61 positions from -30, 74, -30 to 30, 90, 30; immutable() is needed
     * because betweenClosed hands out one reused mutable position, which would otherwise become
     * every map key.
     */
    static Map<BlockPos, BlockState> floor(ServerLevel level) {
        Map<BlockPos, BlockState> m = new HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-30, 74, -30), new BlockPos(30, 90, 30))) m.put(pos.immutable(), level.getBlockState(pos));
        return m;
    }

    @Test
    void introShieldsAndGrowsTheBossThenWakesIt() {
        ServerPlayer p = enterArena("IntroNear");
        // Placed 500 blocks along x from the near player, past the 400-block range of the intro
        // title and the resistance effect.
        ServerPlayer far = TestSupport.join(host, "IntroFar", CrimsonColosseumManager.COLOSSEUM_KEY, 500.5, 81, 0.5);
        OmegaBossEntity boss = offer(p, ExampleMod.OMEGA_CORE.get());
        run(10);
        float early = boss.getBbHeight();
        // After 64 ticks the title has not arrived; after the 65th it has, so the message lands on
        // exactly that tick.
        run(64);
        assertFalse(received(p, "D R A G O N S"));
        run(65);
        assertTrue(received(p, "D R A G O N S '   S O U L"));
        assertFalse(received(far, "D R A G O N S"), "beyond 400 blocks");
        // Amplifier 4 is Resistance V, which in vanilla cancels all incoming damage to the player
        // during the intro.
        assertEquals(4, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertFalse(far.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertFalse(strike(boss, p, 50));
        // The refused 50-point strike left the boss at its full 900.
        assertEquals(900f, boss.getHealth());
        assertTrue(boss.getBbHeight() > early);
        run(139);
        // The spawn z of -8.5 is unchanged through tick 139, so the boss never moved.
        assertEquals(-8.5, boss.getZ(), 1e-9, "no AI while the intro runs");
        run(140);
        // After the intro the height is 4.2 × 3.5 = 14.7, within 0.001.
        assertEquals(4.2f * 3.5f, boss.getBbHeight(), 1e-3);
        run(165);
        assertTrue(boss.getZ() > -5, "walks at the player");
        assertTrue(strike(boss, p, 50));
        // Once the intro ends hits land: 900 − 50 = 850.
        assertEquals(850f, boss.getHealth());
    }

    @Test
    void phaseOneRunsItsFiveAttacksInOrderEachHurtingThePlayerInItsArea() {
        ServerPlayer p = enterArena("PhaseOne");
        // At z -75.5 the bystander is outside the 40-block chaos ray range, and its health is
        // checked as untouched at the end.
        ServerPlayer bystander = TestSupport.join(host, "Bystander", CrimsonColosseumManager.COLOSSEUM_KEY, 0.5, 81, -75.5);
        OmegaBossEntity boss = offer(p, ExampleMod.OMEGA_CORE.get());
        p.setPos(0.5, 81, 20.5); // 29 blocks off: beyond the boss's follow range, inside its attacks'
        run(140 + 62); // attack n's tick k comes at 140 + 241 n + k
        hurtThenHealed(p);
        assertEquals(3, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "frozen by the ice snake");
        // 381 = 140 + 241, so this is tick 30 of the second attack, the chaos ray.
        run(381 + 30);
        hurtThenHealed(p);
        p.setPos(0.5, 81, 36.5); // out of the chaos ray's 40 blocks
        // 622 = 140 + 2 × 241; the player stays out of range up to tick 24 of the warp dash.
        run(622 + 24);
        p.setPos(0.5, 81, 20.5);
        run(622 + 25); // the warp dash lands behind the player
        hurtThenHealed(p);
        // Twenty blocks toward negative z from the boss, so a positive z velocity means motion
        // toward it.
        p.setPos(boss.getX(), 81, boss.getZ() - 20);
        run(863 + 40);
        assertTrue(p.getDeltaMovement().z > 0, "pulled toward the vortex");
        run(863 + 79);
        // Moved to 8 blocks off just before the vortex's tick 80, where the hit is then checked.
        p.setPos(boss.getX(), 81, boss.getZ() - 8);
        run(863 + 80);
        hurtThenHealed(p);
        p.setPos(boss.getX(), 81, boss.getZ() - 20);
        // 1104 = 140 + 4 × 241, tick 70 of the fifth attack.
        run(1104 + 70);
        hurtThenHealed(p);
        // Keeps action-bar lines that carry the attack marker, strips each two-character § colour
        // code, and takes the text between the first and second " ✦" markers as the attack name.
        List<String> order = p.connection.lines.stream().filter(l -> l.startsWith("actionbar: ") && l.contains("✦ §e—")).map(l -> l.replaceAll("§.", "").split(" ✦")[1].trim()).toList();
        assertEquals(List.of("GLACIAL ICE SNAKE", "ARCANIST CHAOS RAY", "RIFT WARP DASH", "GRAVITATIONAL VORTEX", "JUDGMENT BLADES"), order);
        assertEquals(20f, bystander.getHealth());
    }

    @Test
    void meleeGoalsStrikeThePlayerSparingTheirArmour() {
        ServerPlayer p = enterArena("Melee");
        ItemStack chest = new ItemStack(ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get());
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        OmegaBossEntity boss = offer(p, ExampleMod.OMEGA_CORE.get());
        p.setPos(0.5, 81, 27.5);
        run(205); // intro and ice snake over, chaos ray not begun
        assertEquals(20f, p.getHealth());
        // Moves the player to 10 blocks along z from the boss so the melee goals can reach it.
        p.setPos(boss.getX(), 81, boss.getZ() + 10);
        while (p.getHealth() == 20 && t < 260) run(t + 1);
        // 20 − 12 = 8, one full blow with no reduction.
        assertEquals(8f, p.getHealth(), 1e-4, "one blow of ATTACK_DAMAGE 12");
        assertTrue(chest.getDamageValue() <= 1, "durability loss rolled back");
        // A cleave effect must exist within 2 blocks of the boss's box, showing the melee blow
        // played its visual.
        assertFalse(p.serverLevel().getEntitiesOfClass(RiftVfxEntity.class, boss.getBoundingBox().inflate(2), v -> v.getVfxType() == RiftVfxEntity.TYPE_VOIDFANG_CLEAVE).isEmpty());
    }

    @Test
    void halfHealthBringsTheMeteorCorruptionEightAttacksAndStagger() {
        ServerPlayer p = enterArena("PhaseTwo");
        OmegaBossEntity boss = offer(p, ExampleMod.OMEGA_CORE.get());
        ServerLevel level = p.serverLevel();
        // Block snapshot from before any corruption, compared with the floor again after the kill.
        Map<BlockPos, BlockState> before = floor(level);
        p.setPos(0.5, 81, 12.5);
        // 141 ticks puts the fight past the intro's tick 140, so the next strike is not refused.
        run(141);
        // 450 of the boss's 900 brings it to half health, which starts the second phase.
        strike(boss, p, 450);
        runUntil(p, "MANA CONVERGENCE", 400);
        assertTrue(received(p, "MASSIVE METEOR CATACLYSM"));
        // 20 − 14 = 6 at the meteor's landing point.
        assertEquals(6f, p.getHealth(), 1e-4, "the meteor's 14 at its landing point");
        // Creative mode keeps the player alive through the rest of the long fight.
        p.setGameMode(GameType.CREATIVE);
        run(t + 150);
        Set<BlockState> end = Set.of(Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE_BRICKS.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState(), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        assertTrue(end.contains(level.getBlockState(boss.blockPosition().below())), "ground corrupted");
        boss.discard(); // saved and loaded again: no intro or meteor replay, the corrupted ground still restored at death
        // The copy is built from the discarded boss's saved tag and only added to the level a tick
        // later.
        OmegaBossEntity reloaded = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), level);
        reloaded.load(boss.saveWithoutId(new CompoundTag()));
        run(t + 1);
        level.addFreshEntity(reloaded);
        boss = reloaded;
        run(t + 1);
        // The reloaded boss must already be in phase two with no cutscene running.
        assertTrue(boss.isPhase2() && !boss.isCutsceneActive());
        float h = boss.getHealth();
        strike(boss, p, 10);
        assertEquals(h - 10, boss.getHealth(), 1e-3);
        runUntil(p, "SPIRIT STAGGERED", 2000);
        h = boss.getHealth();
        strike(boss, p, 10);
        // 10 × 1.5 = 15 while staggered, against the plain 10 before.
        assertEquals(h - 15, boss.getHealth(), 1e-3, "staggered: x1.5");
        List<String> names = List.of("HEATSEEKING METEOR", "CATACLYSMIC RUPTURE", "ABYSSAL SINGULARITY", "RIFT-REAVER'S WRATH", "ASTRAL STARFALL", "SPECTRAL PHANTOMS", "VOIDFLAME TEMPEST", "CELESTIAL SATELLITES");
        List<Integer> seen = new ArrayList<>();
        // Each tick scans only chat lines not yet read (shown keeps the position) and records the
        // index of every attack name followed by " ✦", stopping once all eight have appeared or t
        // reaches 60000.
        for (int shown = 0; seen.stream().distinct().count() < 8 && t < 60000; run(t + 1))
            for (; shown < p.connection.lines.size(); shown++)
                for (int i = 0; i < 8; i++) if (p.connection.lines.get(shown).contains(names.get(i) + " ✦")) seen.add(i);
        assertEquals(8, seen.stream().distinct().count(), "all eight attacks: " + seen);
        assertEquals(0, seen.get(0));
        // Any two neighbouring entries in the recorded order must differ, so no attack repeats
        // back to back.
        for (int i = 1; i < seen.size(); i++) assertNotEquals(seen.get(i - 1), seen.get(i), "no attack twice running");
        // 1000 exceeds any health left, so this blow starts the death.
        strike(boss, p, 1000);
        // 200 ticks covers the 199-tick death sequence seen in the lethal-blow test.
        run(t + 200);
        // Map equality compares the state at every position in the box, so any block still
        // corrupted fails.
        assertEquals(before, floor(level), "every corrupted block restored");
    }

    /**
     * Uses the empowered core from the hand instead of at the arena centre, waits out the intro,
     * then leaves the boss with exactly 300 health and waits up to t 800 for the third phase.
     */
    OmegaBossEntity ascendedInPhaseThree(ServerPlayer p) {
        ItemStack core = new ItemStack(ExampleMod.EMPOWERED_VOID_CORE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, core);
        core.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        OmegaBossEntity boss = boss(p.serverLevel());
        run(141);
        strike(boss, p, boss.getMaxHealth() - 300);
        runUntil(p, "PHASE III", 800);
        return boss;
    }

    @Test
    void ascendedBossSplitsIntoShadowClonesInPhaseThreeAndDropsItsRelics() {
        ServerPlayer p = enterArena("Ascended");
        ServerLevel level = p.serverLevel();
        // Creative keeps the player alive through phase three.
        p.setGameMode(GameType.CREATIVE);
        OmegaBossEntity boss = ascendedInPhaseThree(p);
        assertTrue(boss.getCustomName().getString().contains("Ascended Riftwalker §c[LVL 150]"));
        assertEquals(1024f, boss.getMaxHealth(), "capped at the attribute's 1024");
        assertEquals(22.0, boss.getAttributeValue(Attributes.ATTACK_DAMAGE));
        List<AstralSpecterEntity> clones = List.of();
        // Polls each tick up to t 1500 until shadow clones appear in ARENA.
        while (clones.isEmpty() && t < 1500) { run(t + 1); clones = level.getEntitiesOfClass(AstralSpecterEntity.class, ARENA); }
        assertEquals(2, clones.size());
        for (AstralSpecterEntity c : clones) {
            assertEquals("§5Riftwalker Shadow Clone", c.getCustomName().getString());
            // Each clone stands 4.5 blocks from the boss horizontally, within 0.6.
            assertEquals(4.5, Math.hypot(c.getX() - boss.getX(), c.getZ() - boss.getZ()), 0.6);
        }
        assertTrue(received(p, "Shadow Clones tear out of the Rift"));
        strike(boss, p, 1000);
        // 199 ticks is the length of the death cutscene, after which the drops are counted.
        run(t + 199);
        for (Item relic : List.of(ExampleMod.CROWN_OF_THE_RIFTWALKER.get(), ExampleMod.MINI_RIFTWALKER_CHARM.get())) assertEquals(1, drops(level, relic));
        assertEquals(4, drops(level, ExampleMod.ASTRAL_STARDUST.get()));
        assertEquals(2, drops(level, ExampleMod.UNSTABLE_RIFT_FRAGMENT.get()));
        assertEquals(6000, xp(level));
    }

    @Test
    void lethalBlowPlaysTheDeathCutsceneThenRewardsAndSendsTheAmbushedHome() {
        // Starts in the End so that leaving it triggers the return handling.
        ServerPlayer p = TestSupport.join(host, "Ambushed", Level.END, 100.5, 50, 0.5);
        host.server.tickServer();
        p.teleportTo(host.server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        host.server.tickServer(); // the End return drags the player into the Colosseum and spawns the boss
        ServerLevel level = p.serverLevel();
        OmegaBossEntity boss = boss(level);
        // 27 blocks along z from the arena centre, out of the boss's way.
        p.setPos(0.5, 81, 27.5);
        // Past the 140-tick intro, so the boss can take a blow.
        run(145);
        assertFalse(strike(boss, p, 2000), "the lethal blow is turned into the cutscene");
        String[] titles = {"THE DRAGON'S LAMENT", "STOLEN REALMS", "VENGEFUL GRIEF", "THE SOUL RESTS"};
        int[] at = new int[4];
        // Records, for each title, the first tick k after the blow at which it arrived; k = 100
        // checks that hits mid-cutscene are refused and k = 198 that the core has not dropped yet.
        for (int k = 1; k <= 199; k++) {
            host.server.tickServer();
            for (int i = 0; i < 4; i++) if (at[i] == 0 && received(p, titles[i])) at[i] = k;
            if (k == 100) assertFalse(strike(boss, p, 50));
            if (k == 198) assertEquals(0, drops(level, ExampleMod.OMEGA_CORE.get()));
        }
        // Titles arrive 45 ticks apart, each recorded one tick before the cutscene tick named in
        // the message.
        assertArrayEquals(new int[] {19, 64, 109, 154}, at, "cutscene ticks 20, 65, 110, 155");
        assertTrue(boss.isRemoved());
        assertTrue(received(p, "V I C T O R Y"));
        assertEquals(1, drops(level, ExampleMod.OMEGA_CORE.get()));
        assertEquals(1, drops(level, Items.ENCHANTED_GOLDEN_APPLE));
        assertEquals(1, drops(level, Items.NETHERITE_INGOT));
        assertEquals(4, drops(level, Items.DIAMOND));
        assertEquals(2, drops(level, Items.DRAGON_BREATH));
        assertEquals(0, drops(level, ExampleMod.CROWN_OF_THE_RIFTWALKER.get()));
        // Plain kill gives 3000 experience, against the ascended boss's 6000.
        assertEquals(3000, xp(level));
        assertTrue(received(p, "SAFE AT LAST"), "ExampleMod.onBossDefeated ran");
        assertEquals(Level.OVERWORLD, p.level().dimension());
    }

    @Test
    void savedBossKeepsAscensionAndPhaseThree() {
        ServerPlayer p = enterArena("Saved");
        p.setGameMode(GameType.CREATIVE);
        OmegaBossEntity boss = ascendedInPhaseThree(p);
        // The copy is loaded from the saved tag without being added to the level, so only saved
        // fields are checked.
        OmegaBossEntity copy = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), p.level());
        copy.load(boss.saveWithoutId(new CompoundTag()));
        assertTrue(copy.isAscended() && copy.isPhase3());
        assertEquals(1024f, copy.getMaxHealth());
        assertEquals(boss.getHealth(), copy.getHealth(), "no heal on reload");
        OmegaBossEntity plain = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), p.level());
        // A tag saved from a fresh boss loads as neither ascended nor phase three, with the
        // default 900 health.
        plain.load(new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), p.level()).saveWithoutId(new CompoundTag()));
        assertFalse(plain.isAscended() || plain.isPhase3());
        assertEquals(900f, plain.getMaxHealth());
    }
}
