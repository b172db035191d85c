/*
 * Checks three effects on players. The Grimoire's Aegis spell halves damage for 200 ticks. Two
 * Astral Sovereign pieces add a movement-speed modifier only while the player sprints. All four
 * pieces turn one lethal hit per cooldown into survival and push back nearby mobs. The host is
 * started once for the class, and every player carries the prologue tag and armour filled in from
 * head to feet.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.*;

import com.example.item.GrimoireItem;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ExampleHost;

class PlayerHooksTest {
    static ExampleHost host;

    @BeforeAll
    static void start() { host = TestSupport.start(); }

    // a player who has already seen the prologue (its Resistance V would swallow damage)
    static ServerPlayer player(String name, Item... armour) {
        ServerPlayer p = host.join(name);
        p.addTag("dragons_soul_backstory_seen");
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // The armour items fill the slots in order, helmet first, up to four of them.
        for (int i = 0; i < armour.length; i++) p.setItemSlot(slots[i], new ItemStack(armour[i]));
        return p;
    }

    /**
     * 100 generic damage would kill a plain player; the result says whether the player survived.
     */
    static boolean lethalHit(ServerPlayer p) {
        p.hurt(p.damageSources().generic(), 100f);
        return p.isAlive();
    }

    @Test
    void aegisHalvesDamageWhileActive() {
        ServerPlayer caster = player("AegisCaster"), plain = player("Unwarded");
        ItemStack book = new ItemStack(ExampleMod.GRIMOIRE.get());
        // Stores the Aegis flag with spell index 3 in the book's custom data before using it.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(GrimoireItem.KEY_AEGIS, true);
        tag.putInt("spell", 3);
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        caster.setItemInHand(InteractionHand.MAIN_HAND, book);
        assertTrue(book.getItem().use(caster.level(), caster, InteractionHand.MAIN_HAND).getResult() == InteractionResult.SUCCESS);
        caster.hurt(caster.damageSources().generic(), 8f);
        plain.hurt(plain.damageSources().generic(), 8f);
        // The 8 damage is halved to 4 for the caster (20 to 16), while the unwarded player takes
        // all 8 (20 to 12).
        assertEquals(16f, caster.getHealth(), 1e-4);
        assertEquals(12f, plain.getHealth(), 1e-4);
        // After 200 ticks the shield is gone, and the caster takes the full 8, going from 16 to 8.
        TestSupport.tick(host, 200);
        caster.hurt(caster.damageSources().generic(), 8f);
        assertEquals(8f, caster.getHealth(), 1e-4, "the shield lapses after 10 s");
    }

    @Test
    void voidStepNeedsTwoPiecesWhileSprinting() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("modid", "void_step_speed");
        ServerPlayer two = player("Strider", ExampleMod.ASTRAL_SOVEREIGN_HELMET.get(), ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get());
        ServerPlayer crowned = player("Crowned", ExampleMod.CROWN_OF_THE_RIFTWALKER.get(), ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get());
        AttributeInstance speed = two.getAttribute(Attributes.MOVEMENT_SPEED);
        // One tick of walking adds no modifier.
        TestSupport.tick(host, 1);
        assertFalse(speed.hasModifier(id), "walking");
        two.setSprinting(true);
        crowned.setSprinting(true);
        TestSupport.tick(host, 1);
        assertTrue(speed.hasModifier(id));
        // While sprinting, the modifier raises speed from 0.1 to 0.115; it is removed within one
        // tick of stopping.
        assertEquals(0.115, speed.getValue(), 1e-9);
        // A crown in the head slot with only the chestplate makes just one set piece, so no
        // modifier is added.
        assertFalse(crowned.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(id), "the crown is not a set piece");
        two.setSprinting(false);
        TestSupport.tick(host, 1);
        assertFalse(speed.hasModifier(id));
        assertEquals(0.1, speed.getValue(), 1e-9);
    }

    @Test
    void cosmicDefianceCancelsALethalBlowOncePerCooldown() {
        Item[] set = {ExampleMod.ASTRAL_SOVEREIGN_HELMET.get(), ExampleMod.ASTRAL_SOVEREIGN_CHESTPLATE.get(), ExampleMod.ASTRAL_SOVEREIGN_LEGGINGS.get(), ExampleMod.ASTRAL_SOVEREIGN_BOOTS.get()};
        ServerPlayer p = player("Defiant", set);
        p.setPos(500.5, 64, 0.5);
        Silverfish near = new Silverfish(EntityType.SILVERFISH, p.level()), far = new Silverfish(EntityType.SILVERFISH, p.level());
        near.moveTo(503.5, 64, 0.5);
        far.moveTo(530.5, 64, 0.5);
        p.level().addFreshEntity(near);
        p.level().addFreshEntity(far);
        // The lethal hit leaves the player at 6 health with Resistance amplifier 4 and
        // Regeneration.
        assertTrue(lethalHit(p));
        assertEquals(6f, p.getHealth(), 1e-4);
        assertEquals(4, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        assertTrue(TestSupport.received(p, "COSMIC DEFIANCE"));
        // The silverfish 3 blocks away gets Slowness amplifier 255 and is pushed east at more than
        // 1.8; the one 30 blocks away is untouched.
        assertEquals(255, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(near.getDeltaMovement().x > 1.8, "pushed away from the player");
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // 41 ticks later the effect is still on cooldown, so a second lethal hit kills the player.
        TestSupport.tick(host, 41);
        assertFalse(lethalHit(p), "on cooldown");

        ServerPlayer three = player("ThreePieces", set[0], set[1], set[2]);
        // With three pieces the effect never starts.
        assertFalse(lethalHit(three));
    }
}
