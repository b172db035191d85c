/*
 * Keeps players whose armour value is under ten out of the End. onTravelToDimension cancels such a
 * player's trip to the End, tells them why in the action bar, plays a low silverfish sound and
 * spawns three silverfish around them. checkPlayerPortal warns an under-armoured player who stands
 * near an end portal block. The per-player lastWarning map holds the game time of each player's
 * last warning, so the warning repeats at most once every 20 game ticks.
 */
package com.example;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

/** The Silverfish Ward: none bearing less than ten armour may cross into The End. */
public final class EndGatekeeper {
    private EndGatekeeper() {}

    public static final int REQUIRED_ARMOR = 10;
    /**
     * Game time of each player's last portal warning, keyed by UUID; an entry is written only when
     * a warning is actually shown.
     */
    private static final Map<UUID, Long> lastWarning = new HashMap<>();

    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        // Non-players and trips to any other dimension are left alone.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getDimension() != Level.END) return;
        // The check is inclusive: 10 armour passes, 9 is turned back.
        if (player.getArmorValue() >= REQUIRED_ARMOR) return;
        event.setCanceled(true);
        player.displayClientMessage(Component.literal("§c✖ The Silverfish Ward rejects you: §7at least §f" + REQUIRED_ARMOR + " armor §7is needed to cross into §dThe End§7!"), true);
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 1.2f, 0.7f);
        for (int i = 0; i < 3; i++) {
            Silverfish silverfish = EntityType.SILVERFISH.create(level);
            // A failed create only skips that slot, so fewer than three silverfish can appear.
            if (silverfish == null) continue;
            // Angles 0, 120 and 240 degrees on a circle of radius 2; for i = 1 the silverfish
            // lands about 1 block back in x and 1.73 forward in z.
            double a = i * Math.PI * 2.0 / 3.0;
            silverfish.moveTo(player.getX() + Math.cos(a) * 2.0, player.getY(), player.getZ() + Math.sin(a) * 2.0, 0f, 0f);
            level.addFreshEntity(silverfish);
        }
    }

    public static void checkPlayerPortal(ServerPlayer player) {
        if (player.getArmorValue() >= REQUIRED_ARMOR) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long last = lastWarning.get(player.getUUID());
        // Throttle: a player warned at tick 100 gets no new warning before tick 120.
        if (last != null && now - last < 20) return;
        BlockPos center = player.blockPosition();
        // Scans the 5 by 5 by 5 cube (125 blocks) centred on the player's block.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, -2, -2), center.offset(2, 2, 2))) {
            if (level.getBlockState(pos).is(Blocks.END_PORTAL)) {
                // The time is stored only when a portal is found, so standing away from portals
                // never starts the 20-tick wait.
                lastWarning.put(player.getUUID(), now);
                player.displayClientMessage(Component.literal("§5⚠ §dThe Silverfish Ward stirs: §7you need §f" + REQUIRED_ARMOR + " armor §7to pass this portal."), true);
                return;
            }
        }
    }
}
