/*
 * Turns a right-click with one of five recognised items into a named flag stored through
 * GrimoireItem on the player's grimoire, or shows a status sheet. useItemOn maps the held item to
 * a flag name and a display label, then finds a grimoire with findGrimoire. It refuses when there
 * is no grimoire or the flag is already set; otherwise it sets the flag, uses up one item outside
 * creative, and plays particles and sounds above the block. Empty-hand clicks and unmatched items
 * both go to showStatus, and animateTick adds ambient particles on the client.
 */
package com.example.block;

import com.example.ExampleMod;
import com.example.item.GrimoireItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class AstralInscriptionAltarBlock extends Block {

    public AstralInscriptionAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // The client returns early with SUCCESS so the hand swings, while flag writes, item use
        // and messages run only on the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        Item held = stack.getItem();
        // flag stays null when the held item matches none of the five items below, which sends the
        // call to the status display instead of inscribing.
        String flag = null;
        String label = null;

        if (held == ExampleMod.CLUSTER_RUNE.get()) {
            flag = "inscr_cluster";
            label = "Â§6Cluster Inscription Â§7(Meteor spawns 3 homing mini-comets)";
        } else if (held == ExampleMod.PHASING_RUNE.get()) {
            flag = "inscr_phasing";
            label = "Â§bPhasing Inscription Â§7(Void Blink grants 1.5s invulnerability & dual decoys)";
        } else if (held == ExampleMod.EVENT_HORIZON_RUNE.get()) {
            flag = "inscr_horizon";
            label = "Â§dEvent Horizon Inscription Â§7(Singularity ends in massive collapse blast)";
        } else if (held == ExampleMod.UNSTABLE_RIFT_FRAGMENT.get()) {
            flag = "unlock_aegis";
            label = "";
        } else if (held == ExampleMod.ASTRAL_STARDUST.get()) {
            flag = "unlock_supernova";
            label = "Â§e\u00e2\u02dc\u20ac Supernova Ray Â§7(New Spell Unlocked!)";
        }

        // Looked up before the flag test because showStatus also needs it for unmatched items.
        ItemStack grimoire = findGrimoire(player);
        if (flag != null) {
            // Checked before the duplicate test, so a player without a grimoire gets this message
            // even for an item they used before.
            if (grimoire.isEmpty()) {
                player.displayClientMessage(
                        Component.literal("Â§c\u00e2\u0153\u2013 Keep your Â§dGrimoire of the Void Â§cin your inventory or offhand to inscribe!"),
                        true);
                return ItemInteractionResult.FAIL;
            }

            // An already-set flag returns CONSUME without shrinking the stack, so a repeated item
            // is kept.
            if (GrimoireItem.hasFlag(grimoire, flag)) {
                player.displayClientMessage(
                        Component.literal("Â§e\u00e2\u0153\u00a6 Your Grimoire already holds " + label),
                        true);
                return ItemInteractionResult.CONSUME;
            }

            // Apply inscription!
            GrimoireItem.setFlag(grimoire, flag, true);
            // Creative players keep the item, so one stack can inscribe any number of grimoires.
            if (!player.isCreative()) stack.shrink(1);

            // The cast relies on the client branch having returned at the top; ServerLevel's
            // sendParticles broadcasts the effects to nearby clients.
            ServerLevel sl = (ServerLevel) level;
            // Centre of the block's top face raised by 1.15, e.g. pos (10, 64, -3) gives (10.5,
            // 65.15, -2.5).
            double cx = pos.getX() + 0.5, cy = pos.getY() + 1.15, cz = pos.getZ() + 0.5;

            // SPAWN CUSTOM VISUALS & PARTICLES
            sl.sendParticles(ExampleMod.SPELL_CIRCLE.get(), cx, cy, cz, 1, 0.0, 0.0, 0.0, 0.0);
            // The four trailing numbers are the x, y and z spread and the speed, so the single
            // circle above sits exactly at the centre while these bursts scatter around it.
            sl.sendParticles(ExampleMod.WARP_FLASH.get(), cx, cy + 0.4, cz, 10, 0.35, 0.4, 0.35, 0.04);
            sl.sendParticles(ExampleMod.MANA_SURGE.get(), cx, cy + 0.3, cz, 22, 0.45, 0.5, 0.45, 0.08);
            sl.sendParticles(ParticleTypes.ENCHANT, cx, cy + 0.6, cz, 40, 0.5, 0.6, 0.5, 0.8);

            // SOUNDS
            sl.playSound(null, cx, cy, cz, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.8f, 0.8f);
            sl.playSound(null, cx, cy, cz, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1.2f, 1.25f);

            // false puts the result in chat, while the refusal messages above pass true for the
            // action bar.
            player.displayClientMessage(
                    Component.literal("Â§dÂ§l\u00e2\u0153\u00a6 INSCRIBED: " + label),
                    false);
            return ItemInteractionResult.SUCCESS;
        }

        // Empty hand / wrong rune -> show current status
        showStatus(player, grimoire);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Shows the same status sheet as an unmatched item, only on the server, and returns
            // SUCCESS on both sides.
            showStatus(player, findGrimoire(player));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Search order is offhand, main hand, then every inventory slot by index, and the first match
     * wins, so with several grimoires the offhand one is used. Returns ItemStack.EMPTY rather than
     * null when none is found, which callers test with isEmpty.
     */
    private static ItemStack findGrimoire(Player player) {
        if (player.getOffhandItem().is(ExampleMod.GRIMOIRE.get())) return player.getOffhandItem();
        if (player.getMainHandItem().is(ExampleMod.GRIMOIRE.get())) return player.getMainHandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(ExampleMod.GRIMOIRE.get())) return s;
        }
        return ItemStack.EMPTY;
    }

    private static void showStatus(Player player, ItemStack grimoire) {
        // A blank chat line first separates the status sheet from earlier chat.
        player.displayClientMessage(Component.literal(""), false);
        // Without a grimoire it lists the accepted items, and with one it lists the five flags a
        // grimoire can hold.
        if (grimoire.isEmpty()) {
            player.displayClientMessage(
                    Component.literal("Â§7Carry a Â§dGrimoire of the Void Â§7and right-click with:"), false);
            player.displayClientMessage(Component.literal("Â§6\u00e2\u20ac\u00a2 Cluster / Phasing / Event Horizon Runes Â§7(Upgrade Spells)"), false);
            player.displayClientMessage(Component.literal("Â§b\u00e2\u20ac\u00a2 Unstable Rift Fragment Â§7(Unlock Aegis of the Cosmos)"), false);
            player.displayClientMessage(Component.literal("Â§e\u00e2\u20ac\u00a2 Astral Stardust Â§7(Unlock Supernova Ray)"), false);
        } else {
            player.displayClientMessage(Component.literal("Â§7Grimoire Inscription Status:"), false);
            player.displayClientMessage(Component.literal(
                    (GrimoireItem.hasFlag(grimoire, "inscr_cluster") ? "" : "") + "Â§6Cluster Rune Â§7\u00e2\u2020\u2019 Meteor Mini-Comets"), false);
            player.displayClientMessage(Component.literal(
                    (GrimoireItem.hasFlag(grimoire, "inscr_phasing") ? "" : "") + "Â§bPhasing Rune Â§7\u00e2\u2020\u2019 Blink 1.5s Invulnerability"), false);
            player.displayClientMessage(Component.literal(
                    (GrimoireItem.hasFlag(grimoire, "inscr_horizon") ? "" : "") + "Â§dEvent Horizon Rune Â§7\u00e2\u2020\u2019 Singularity Implosion"), false);
            player.displayClientMessage(Component.literal(
                    (GrimoireItem.hasFlag(grimoire, "unlock_aegis") ? "" : "") + "Â§bUnstable Rift Fragment Â§7\u00e2\u2020\u2019 Unlock Aegis of the Cosmos"), false);
            player.displayClientMessage(Component.literal(
                    (GrimoireItem.hasFlag(grimoire, "unlock_supernova") ? "" : "") + "Â§eAstral Stardust Â§7\u00e2\u2020\u2019 Unlock Supernova Ray"), false);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // animateTick runs on the client, and this gate spawns particles on about half of its
        // calls.
        if (random.nextInt(2) == 0) {
            // x and z vary by up to 0.45 either side of the centre, and y lies between 1.15 and
            // 1.55 above the block's base.
            double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.9;
            double y = pos.getY() + 1.15 + random.nextDouble() * 0.4;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.9;
            level.addParticle(ExampleMod.VOID_RUNE.get(), x, y, z, 0.0, 0.03, 0.0);
            level.addParticle(ParticleTypes.ENCHANT, x, y + 0.2, z, 0.0, 0.15, 0.0);
        }
    }
}
