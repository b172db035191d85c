/*
 * Keeps all of the spellbook's state in the stack's custom data tag: the selected spell index, a
 * per-spell ready tick under "cd" plus the index, the last cast tick, and the inscription and
 * unlock flags. On the server, sneak-use moves the selection to the next unlocked spell. Plain use
 * checks the selected spell's ready tick, hands the cast to GrimoireSpells, and records a new
 * cooldown and cast time only when that call reports success. The client returns a result without
 * touching the data, and the tooltip reads the same flags to show what is attuned, unlocked and
 * inscribed.
 */
package com.example.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** Mythic Spellbook: five spells, cycled with sneak + use and cast with use. */
public class GrimoireItem extends Item {
    /**
     * The position in this array is the spell index used by COOLDOWNS, isSpellUnlocked and the
     * cast switch in use, and its length bounds both the clamp in getSpell and the wrap-around
     * when cycling.
     */
    public static final String[] SPELL_NAMES = {
            "§6§l☄ Celestial Meteor Call",
            "§5§l✧ Void Blink",
            "§9§l◉ Singularity Pull",
            "§b§l❖ Aegis of the Cosmos",
            "§e§l☀ Supernova Ray"
    };
    /**
     * The entries follow SPELL_NAMES order, and at 20 ticks per second they give 6, 3, 10, 12 and
     * 14 seconds, the figures printed in the tooltip.
     */
    public static final int[] COOLDOWNS = { 120, 60, 200, 240, 280 }; // ticks
    public static final int CAST_ANIM_TICKS = 30; // 1.5s casting animation
    /**
     * The three inscription flags are passed to the meteor, blink and singularity casts. The two
     * unlock flags gate spells 3 and 4, and KEY_AEGIS_END stores a game tick rather than a flag.
     */
    public static final String KEY_CLUSTER = "inscr_cluster";
    public static final String KEY_PHASING = "inscr_phasing";
    public static final String KEY_HORIZON = "inscr_horizon";
    public static final String KEY_AEGIS = "unlock_aegis";
    public static final String KEY_SUPERNOVA = "unlock_supernova";
    public static final String KEY_AEGIS_END = "aegis_until";

    public GrimoireItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a copy of the tag, or an empty tag if the stack has no custom data, so edits only
     * take effect once they are written back with stack.set, as setFlag and use do.
     */
    public static CompoundTag getData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
    /**
     * A key that is absent reads as false.
     */
    public static boolean hasFlag(ItemStack stack, String key) { return getData(stack).getBoolean(key); }
    public static void setFlag(ItemStack stack, String key, boolean val) {
        CompoundTag t = getData(stack); t.putBoolean(key, val); stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }
    /**
     * Any index below 3 is open without a flag, 3 and 4 each need their own unlock flag, and
     * anything above 4 is refused.
     */
    public static boolean isSpellUnlocked(ItemStack stack, int spell) {
        if (spell < 3) return true;
        if (spell == 3) return hasFlag(stack, KEY_AEGIS);
        if (spell == 4) return hasFlag(stack, KEY_SUPERNOVA);
        return false;
    }
    /**
     * A missing "spell" key reads as 0. A stored 7 clamps to 4, and if Supernova is still locked
     * the result falls back to 0.
     */
    public static int getSpell(ItemStack stack) {
        int s = Mth.clamp(getData(stack).getInt("spell"), 0, SPELL_NAMES.length - 1);
        return isSpellUnlocked(stack, s) ? s : 0;
    }
    /**
     * A stack that has never been cast reports -100000, a tick far in the past, instead of 0.
     */
    public static long getCastTime(ItemStack stack) { CompoundTag t = getData(stack); return t.contains("cast") ? t.getLong("cast") : -100000L; }
    /**
     * Reports 0 when no aegis end tick has been stored.
     */
    public static long getAegisUntil(ItemStack stack) { CompoundTag t = getData(stack); return t.contains(KEY_AEGIS_END) ? t.getLong(KEY_AEGIS_END) : 0L; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // The client only picks the result type, consume for sneak and success otherwise, and all
        // data changes happen on the server.
        if (world.isClientSide()) return user.isShiftKeyDown() ? InteractionResultHolder.consume(stack) : InteractionResultHolder.success(stack);
        ServerLevel sw = (ServerLevel) world;
        CompoundTag tag = getData(stack);
        // Game time in ticks is the clock for both the cooldown ready ticks and the cast stamp.
        long now = world.getGameTime();

        if (user.isShiftKeyDown()) {
            // next starts at cur and each following index is tried with wrap-around. From 2 with 3
            // locked and 4 unlocked the result is 4; with both locked it is 0. If no other spell
            // is open, the fifth step lands back on cur.
            int cur = getSpell(stack), next = cur;
            for (int step = 1; step <= SPELL_NAMES.length; step++) {
                int cand = (cur + step) % SPELL_NAMES.length;
                if (isSpellUnlocked(stack, cand)) { next = cand; break; }
            }
            tag.putInt("spell", next);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // Both pitches rise with the new index, so spell 4 plays at 1.38 and 1.72.
            sw.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.2F, 0.9F + next * 0.12F);
            sw.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.0F + next * 0.18F);
            user.displayClientMessage(Component.literal("§d✦ Grimoire attuned: " + SPELL_NAMES[next]), true);
            return InteractionResultHolder.consume(stack);
        }

        int spell = getSpell(stack);
        // A spell that has never been cast has no "cd" key, reads 0, and is therefore ready.
        long readyAt = tag.getLong("cd" + spell);
        if (now < readyAt) {
            // Converts the remaining ticks to seconds, so 50 ticks left shows as "2.5s".
            float secs = (readyAt - now) / 20.0F;
            user.displayClientMessage(Component.literal("§c✖ " + SPELL_NAMES[spell] + " §7is recharging... §f" + String.format("%.1f", secs) + "s"), true);
            return InteractionResultHolder.fail(stack);
        }

        // Blink needs a ServerPlayer, so any other Player makes the case false. The default branch
        // covers index 4, the only value left after getSpell.
        boolean cast = switch (spell) {
            case 0 -> GrimoireSpells.castMeteor(sw, user, hasFlag(stack, KEY_CLUSTER));
            case 1 -> user instanceof ServerPlayer sp && GrimoireSpells.castBlink(sw, sp, hasFlag(stack, KEY_PHASING));
            case 2 -> GrimoireSpells.castSingularity(sw, user, hasFlag(stack, KEY_HORIZON));
            case 3 -> GrimoireSpells.castAegis(sw, user, stack);
            default -> GrimoireSpells.castSupernova(sw, user);
        };
        // A cast that reports failure leaves no cooldown and no cast stamp.
        if (!cast) return InteractionResultHolder.fail(stack);

        // The tag is read again because castAegis receives the stack and may have stored data on
        // it, and writing back the earlier copy would discard that.
        tag = getData(stack);
        // Casting spell 2 at tick 1000 stores cd2 = 1200, so the spell is ready again at tick
        // 1200.
        tag.putLong("cd" + spell, now + COOLDOWNS[spell]);
        tag.putLong("cast", now);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        GrimoireSpells.bookCastFx(sw, user, hand);
        return InteractionResultHolder.success(stack);
    }

    /**
     * Only a change of slot replays the hand's re-equip animation, so the data writes made by
     * casting and cycling do not trigger it.
     */
    @Override public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return slotChanged; }
    @Override public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Mythic Spellbook • Sentient Relic"));
        tooltip.add(Component.literal("§3§o\"The Riftwalker's own tome, still"));
        tooltip.add(Component.literal("§3§owhispering of collapsing stars.\""));
        tooltip.add(Component.literal(" "));
        // Uses getSpell rather than the raw key, so a locked or out-of-range stored index shows as
        // the spell that would actually be cast.
        tooltip.add(Component.literal("§fAttuned: " + SPELL_NAMES[getSpell(stack)]));
        String cTag = hasFlag(stack, KEY_CLUSTER) ? " §e[Cluster]" : "";
        String pTag = hasFlag(stack, KEY_PHASING) ? " §b[Phasing]" : "";
        String hTag = hasFlag(stack, KEY_HORIZON) ? " §d[Event Horizon]" : "";
        tooltip.add(Component.literal("§6☄ Meteor Call" + cTag + " §7— rift meteor (6s)"));
        tooltip.add(Component.literal("§5✧ Void Blink" + pTag + " §7— warp 12 blocks + decoy (3s)"));
        tooltip.add(Component.literal("§9◉ Singularity" + hTag + " §7— black hole vortex (10s)"));
        if (hasFlag(stack, KEY_AEGIS)) tooltip.add(Component.literal("§b❖ Aegis of the Cosmos §7— 3 astral shields, 50% DR & reflect (12s)"));
        else tooltip.add(Component.literal("§8❖ [Locked] Inscribe Unstable Rift Fragment at Altar"));
        if (hasFlag(stack, KEY_SUPERNOVA)) tooltip.add(Component.literal("§e☀ Supernova Ray §7— piercing cosmic beam + recoil (14s)"));
        else tooltip.add(Component.literal("§8☀ [Locked] Inscribe Astral Stardust at Altar"));
        // The inscriptions line is added only when at least one of the three flags is set.
        List<String> inscr = new ArrayList<>();
        if (hasFlag(stack, KEY_CLUSTER)) inscr.add("Cluster");
        if (hasFlag(stack, KEY_PHASING)) inscr.add("Phasing");
        if (hasFlag(stack, KEY_HORIZON)) inscr.add("Event Horizon");
        if (!inscr.isEmpty()) tooltip.add(Component.literal("§dInscriptions: §f" + String.join(", ", inscr)));
        tooltip.add(Component.literal(" "));
        tooltip.add(Component.literal("§8Right-click: Cast  •  Sneak + Right-click: Cycle"));
    }
}
