/*
 * Armor item whose static helpers apply two set bonuses based on how many non-crown pieces a
 * player wears. tickPlayerArmor adds or removes a sprint speed modifier and emits trail particles
 * when at least two pieces are worn and the player sprints. tryCosmicDefiance needs all four
 * pieces and an elapsed per-player cooldown; it restores health, resets effects, slows and knocks
 * back nearby hostiles, plays particles and sounds, and reports whether it fired. The cooldown map
 * is static, keyed by player UUID and compared against level game time. Instances carry an isCrown
 * flag that excludes them from the count and switches the tooltip.
 */
package com.example.item;

import com.example.ExampleMod;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AstralArmorHelper extends ArmorItem {

    private static final ResourceLocation VOID_STEP_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
        "modid",
        "void_step_speed"
    );

    /**
     * Maps player UUID to the game time at which the ability is ready again; a player with no
     * entry reads 0 and is ready.
     */
    private static final java.util.Map<java.util.UUID, Long> DEFIANCE_COOLDOWN = new java.util.HashMap<>();
    private static final int DEFIANCE_COOLDOWN_TICKS = 6000; // 5-minute cooldown

    private final boolean isCrown;

    public AstralArmorHelper(
        Holder<ArmorMaterial> material,
        ArmorItem.Type type,
        Properties properties,
        boolean isCrown
    ) {
        super(material, type, properties);
        this.isCrown = isCrown;
    }

    public static int countAstralPieces(Player player) {
        int count = 0;
        // Only the four armor slots are checked, so held pieces do not count. Crown items are
        // skipped even in the head slot, so the result ranges from 0 to 4.
        EquipmentSlot[] slots = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
        for (EquipmentSlot slot : slots) {
            Item item = player.getItemBySlot(slot).getItem();
            if (item instanceof AstralArmorHelper a && !a.isCrown) count++;
        }
        return count;
    }

    public static void tickPlayerArmor(ServerPlayer player) {
        int pieces = AstralArmorHelper.countAstralPieces(player);
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Evaluated on every call, so a player who stops sprinting loses the modifier on the next
        // call.
        boolean voidStepActive = pieces >= 2 && player.isSprinting();

        if (speedAttr != null) {
            // The fixed id makes the modifier unique; checking hasModifier first keeps it from
            // being added twice, which the attribute rejects.
            boolean hasMod = speedAttr.hasModifier(VOID_STEP_MODIFIER_ID);
            if (voidStepActive && !hasMod) {
                // ADD_MULTIPLIED_TOTAL scales the final speed by 1.15, and transient means it is
                // not saved with the player. With base 0.1 and the sprint multiplier 1.3, the
                // speed is 0.1 × 1.3 × 1.15 = 0.1495.
                speedAttr.addTransientModifier(
                    new AttributeModifier(VOID_STEP_MODIFIER_ID, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                );
            } else if (!voidStepActive && hasMod) {
                speedAttr.removeModifier(VOID_STEP_MODIFIER_ID);
            }
        }

        // Even tick counts only, so particles appear every other call.
        if (voidStepActive && player.tickCount % 2 == 0) {
            ServerLevel sw = player.serverLevel();
            sw.sendParticles(
                ExampleMod.VOID_RIFT.get(),
                player.getX(), player.getY() + 0.15, player.getZ(), 1, 0.18, 0.05, 0.18, 0.01
            );
            sw.sendParticles(
                ExampleMod.MANA_SPARK.get(),
                player.getX(), player.getY() + 0.4, player.getZ(), 2, 0.25, 0.25, 0.25, 0.02
            );
        }
    }

    public static boolean tryCosmicDefiance(ServerPlayer player) {
        if (AstralArmorHelper.countAstralPieces(player) < 4) return false;
        ServerLevel sw = player.serverLevel();
        long now = sw.getGameTime();
        long readyAt = DEFIANCE_COOLDOWN.getOrDefault(player.getUUID(), 0L);
        // Ready once game time reaches readyAt; a trigger at time 1000 stores 7000 and blocks
        // every call until then.
        if (now < readyAt) return false;
        DEFIANCE_COOLDOWN.put(player.getUUID(), now + DEFIANCE_COOLDOWN_TICKS);
        // Health becomes 30% of max but never below 6: max 20 gives max(6, 6) = 6, and max 40
        // gives 12.
        player.setHealth(Math.max(6.0f, player.getMaxHealth() * 0.30f));
        // Clearing comes first so the resistance and regeneration added next survive; beneficial
        // effects are cleared as well.
        player.removeAllEffects();
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 1, false, false));
        // The box is a 20-block cube centred on the player's position, not a sphere.
        for (LivingEntity e : sw.getEntitiesOfClass(
            LivingEntity.class,
            new AABB(player.position(), player.position()).inflate(10.0),
            ent -> GrimoireSpells.isHostileTarget(ent, player)
        )) {
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 255, false, false));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 4, false, false));
            Vec3 push = e.position().subtract(player.position());
            // The push is scaled to 1.85, but only x and z are used, so vertical offset shrinks
            // it: an offset of (3, 0, 4) gives (1.11, 1.48). An entity at the player's exact spot
            // gets (1, 0, 0).
            push = push.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : push.normalize().scale(1.85);
            e.setDeltaMovement(push.x, 0.55, push.z);
            // Marking the entity as hurt makes the server send the new velocity to clients.
            e.hurtMarked = true;
            sw.sendParticles(
                ExampleMod.ARCANE_LENS.get(),
                e.getX(), e.getY() + 1.0, e.getZ(), 1, 0, 0, 0, 0
            );
        }
        sw.sendParticles(
            ParticleTypes.FLASH,
            player.getX(), player.getY() + 1.0, player.getZ(), 3, 0.2, 0.2, 0.2, 0
        );
        sw.sendParticles(
            ExampleMod.ASTRAL_BLAST.get(),
            player.getX(), player.getY() + 1.0, player.getZ(), 30, 1.5, 1.0, 1.5, 0.10
        );
        // 36 points at 10-degree steps on a circle of radius 4.5 around the player.
        for (int i = 0; i < 36; i++) {
            double ang = i * Math.PI * 2.0 / 36.0;
            sw.sendParticles(
                ExampleMod.MANA_SURGE.get(),
                player.getX() + Math.cos(ang) * 4.5, player.getY() + 0.6, player.getZ() + Math.sin(ang) * 4.5,
                1, 0, 0.08, 0, 0.02
            );
        }
        // A null player means every nearby client hears it, including this player.
        sw.playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            SoundEvents.TOTEM_USE,
            SoundSource.PLAYERS,
            2.2f,
            0.85f
        );
        sw.playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            SoundEvents.WARDEN_SONIC_BOOM,
            SoundSource.PLAYERS,
            1.8f,
            1.2f
        );
        // true sends the message to the action bar instead of chat.
        player.displayClientMessage(
            Component.literal("Â§bÂ§lâœ¦ COSMIC DEFIANCE âœ¦ Â§dTime fractures â€” lethal blow defied! Â§7(5m cooldown)"),
            true
        );
        return true;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        Item.TooltipContext context,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        // The crown and the set pieces show different tooltips.
        if (isCrown) {
            tooltip.add(Component.literal("Â§6Â§lAscended Trophy â€¢ Floating 3D Halo Crown"));
            tooltip.add(Component.literal("Â§eÂ§o\"Forged from the shattered radiance of Level 150.\""));
            tooltip.add(Component.literal("Â§7Projects dual rotating cosmic halo rings above your head."));
        } else {
            tooltip.add(Component.literal("Â§dAstral Sovereign Set"));
            tooltip.add(Component.literal("Â§b2-Piece (Void Step): Â§7+15% Sprint Speed & Rift Trails"));
            tooltip.add(Component.literal("Â§64-Piece (Cosmic Defiance): Â§7Defy death with a 1s Time-Freeze"));
            tooltip.add(Component.literal("Â§7Shockwave & 30% HP restore (5m cooldown)."));
        }
    }
}
