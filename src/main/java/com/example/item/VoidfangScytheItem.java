/*
 * A netherite-tier sword with two extra attacks, both of which pick targets through
 * GrimoireSpells.isHostileTarget. A melee hit by a player also damages other hostiles in a wide
 * horizontal cone in front of them. Sneak-use, limited by the item cooldown, damages and knocks
 * back hostiles all around the user and then launches a rift wave. Both attacks spawn
 * RiftVfxEntity visuals and sweep sounds on the server.
 */
package com.example.item;

import com.example.ExampleMod;
import com.example.entity.RiftVfxEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class VoidfangScytheItem extends SwordItem {
    public VoidfangScytheItem(Properties properties) {
        super(Tiers.NETHERITE, properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The cleave needs a player attacker on the server, and any other attacker gets only the
        // normal sword behaviour.
        if (!attacker.level().isClientSide() && attacker.level() instanceof ServerLevel sw && attacker instanceof Player p) {
            Vec3 fwd = p.getLookAngle();
            Vec3 flatFwd = new Vec3(fwd.x, 0.0D, fwd.z);
            // Looking straight up or down leaves almost no horizontal component, so a fixed +Z
            // direction keeps the cone with a usable axis.
            if (flatFwd.lengthSqr() < 0.0001D) flatFwd = new Vec3(0.0D, 0.0D, 1.0D); else flatFwd = flatFwd.normalize();

            RiftVfxEntity.spawn(sw, 20, p.getX(), p.getY() + 1.15D, p.getZ(), 12, 4.2F, p.getYRot(), 0.0F, 0.0D, 0.0D, 0.0D, -1, 0);
            sw.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.3F, 0.75F);

            // Cleave other hostiles within 4.2 blocks in front of the attacker
            DamageSource src = sw.damageSources().playerAttack(p);
            // Searches a box 4.2 blocks out horizontally and 2 blocks vertically. The struck
            // target is left out because it already takes the normal hit.
            for (LivingEntity other : sw.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(4.2D, 2.0D, 4.2D), e -> e != target && GrimoireSpells.isHostileTarget(e, p))) {
                Vec3 toE = other.position().subtract(p.position());
                Vec3 flatToE = new Vec3(toE.x, 0.0D, toE.z);
                // Distance and angle are both measured flat. A dot above 0.25 means within about
                // 75.5 degrees of forward, so a foe 3 blocks ahead and 3 to the side (dot about
                // 0.71) is hit, and one directly to the side (dot 0) is not.
                if (flatToE.length() <= 4.2D && flatToE.normalize().dot(flatFwd) > 0.25D) {
                    // Each cleaved foe takes a flat 8 damage as a player attack, whatever the
                    // sword's own damage is.
                    other.hurt(src, 8.0F);
                    sw.sendParticles(ExampleMod.VOID_RIFT.get(), other.getX(), other.getY() + 1.0D, other.getZ(), 4, 0.25D, 0.3D, 0.25D, 0.02D);
                }
            }
        }
        // Returns super's result so the usual sword hit handling still runs after the cleave.
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Without sneaking, the use passes, so only sneak-use triggers the spin attack.
        if (!user.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (world.isClientSide()) return InteractionResultHolder.success(stack);
        // The cooldown is per item type, so every Voidfang Scythe the player holds shares it.
        if (user.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);

        ServerLevel sw = (ServerLevel) world;
        // 80 ticks is 4 seconds, the figure in the tooltip. It is set before any effect runs, so
        // each accepted use starts a full cooldown.
        user.getCooldowns().addCooldown(this, 80);

        RiftVfxEntity.spawn(sw, 20, user.getX(), user.getY() + 1.1D, user.getZ(), 16, 5.2F, user.getYRot(), 0.0F, 0.0D, 0.0D, 0.0D, -1, 1);

        DamageSource src = sw.damageSources().indirectMagic(user, user);
        // A zero-size box at the user's feet, inflated, covers 8 by 4 by 8 blocks. It is a square,
        // so its corners reach about 5.66 blocks horizontally.
        for (LivingEntity e : sw.getEntitiesOfClass(LivingEntity.class, new AABB(user.position(), user.position()).inflate(4.0D, 2.0D, 4.0D), e -> GrimoireSpells.isHostileTarget(e, user))) {
            e.hurt(src, 11.0F);
            // Knockback is 0.85 away from the user in the horizontal plane, with a fixed 0.35
            // upward.
            Vec3 push = e.position().subtract(user.position()).normalize().scale(0.85D);
            e.push(push.x, 0.35D, push.z);
            // Marks the changed velocity so it is sent to clients.
            e.hurtMarked = true;
        }

        // The travelling wave comes after the instant radial hit, so foes in range take both.
        GrimoireSpells.launchRiftWave(sw, user);

        sw.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.8F, 0.55F);
        sw.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.2F, 1.4F);
        user.displayClientMessage(Component.literal("§d§l✦ §5Spinning Rift Cleave §funleashed!"), true);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Astral Weapon • Wide-Cleave Scythe"));
        tooltip.add(Component.literal("§b✦ Sweeping Arc: §7Melee hits cleave all foes in a 140° cone"));
        tooltip.add(Component.literal("§d✦ Sneak + Right-Click: §7Spinning Rift Cleave wave (4s)"));
    }
}
