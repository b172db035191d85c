/*
 * Consumable item that, when used on the server in one of three allowed dimensions, spawns an
 * ascended boss seven blocks ahead of the player. The spawn is refused if a living boss of that
 * class is already within 80 blocks. Failures show an action-bar message and leave the stack
 * untouched. Success plays sounds and particles, consumes one item outside creative mode and sends
 * a chat message.
 */
package com.example.item;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import com.example.world.CrimsonColosseumManager;
import com.example.world.ShatteredSanctumManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EmpoweredVoidCoreItem extends Item {

    public EmpoweredVoidCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        if (world.isClientSide()) {
            // The client reports success at once, and only the server checks and spawns.
            return InteractionResultHolder.success(stack);
        }

        ServerLevel sw = (ServerLevel) world;

        // Arena whitelist: The End OR the Crimson Colosseum OR the Shattered Sanctum.
        boolean inBossArena =
            sw.dimension() == Level.END ||
            sw.dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY) ||
            sw.dimension().equals(ShatteredSanctumManager.SANCTUM_KEY);

        if (!inBossArena) {
            user.displayClientMessage(
                Component.literal(
                    "§c✖ Offer the Empowered Void Core in §dThe End §cor §4The Crimson Colosseum§c!"
                ),
                true
            );
            return InteractionResultHolder.fail(stack);
        }

        // inflate(80) makes a 160-block cube, so a boss 90 blocks away along one axis does not
        // block the spawn.
        java.util.List<OmegaBossEntity> existing = sw.getEntitiesOfClass(
            OmegaBossEntity.class,
            new AABB(user.position(), user.position()).inflate(80.0),
            e -> e.isAlive()
        );
        if (!existing.isEmpty()) {
            user.displayClientMessage(
                Component.literal("Â§câœ– A Riftwalker already reigns over this arena!"),
                true
            );
            return InteractionResultHolder.fail(stack);
        }

        Vec3 look = user.getLookAngle();
        // Only the horizontal look direction is kept and rescaled to length 1. Looking (0.6,
        // -0.64, 0.48) gives hLen 0.768 and an offset of about (5.47, 4.38), 7 blocks away. The
        // 0.001 floor avoids dividing by zero when looking straight up or down.
        double hLen = Math.max(0.001, Math.hypot(look.x, look.z));
        double bx = user.getX() + (look.x / hLen) * 7.0;
        double bz = user.getZ() + (look.z / hLen) * 7.0;
        double by = user.getY();

        OmegaBossEntity boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), sw);
        // Adding 180 turns the boss to face the player; a yaw of 90 becomes 270.
        boss.moveTo(bx, by, bz, (user.getYRot() + 180.0f) % 360.0f, 0.0f);
        boss.setAscended(true);
        sw.addFreshEntity(boss);

        sw.playSound(null, bx, by, bz, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0f, 0.55f);
        sw.playSound(null, bx, by, bz, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 3.0f, 0.80f);

        sw.sendParticles(
            ExampleMod.ASTRAL_BLAST.get(),
            bx, by + 2.0, bz, 40, 2.0, 2.0, 2.0, 0.15
        );
        sw.sendParticles(
            ExampleMod.WARP_FLASH.get(),
            bx, by + 2.0, bz, 20, 1.5, 1.5, 1.5, 0.08
        );

        // Creative players keep the item.
        if (!user.isCreative()) {
            stack.shrink(1);
        }

        user.displayClientMessage(
            Component.literal(
                "Â§6Â§lâœ¦ TRIAL OF THE VOID ENTITY BEGINS! Â§cAscended Riftwalker [LVL 150] summoned!"
            ),
            false
        );

        return InteractionResultHolder.success(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§6§lAscended Challenge Catalyst"));
        tooltip.add(Component.literal("§7Right-click in §dThe End §7or §4The Crimson Colosseum"));
        tooltip.add(Component.literal("§7to summon the §6Ascended Riftwalker §c[LVL 150]§7."));
        tooltip.add(Component.literal("§eRewards: §fCrown of the Riftwalker & Mini Riftwalker Pet"));
    }
}
