/*
 * Runs the codex item on the server, where its state lives in the stack's custom data. A plain use
 * shows the stored page through AstralEchoManager and advances it. Sneak plus use calls the echo
 * pulse, unless the stored cooldown time has not yet passed. Each change is written back with
 * stack.set, since the tag is not stored until then.
 */
package com.example.item;

import com.example.world.AstralEchoManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** Chronicle of the Whispering Echoes: use pages through the chapters, sneak + use pulses for nearby echoes. */
public class AstralCodexItem extends Item {
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second.
     */
    public static final int PULSE_COOLDOWN = 100; // ticks, the echo scan's period

    public AstralCodexItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // The client returns success without doing anything; the server does the work.
        if (world.isClientSide() || !(user instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);

        CompoundTag tag = GrimoireItem.getData(stack);
        if (user.isShiftKeyDown()) {
            // "pulse" holds the game time the next pulse is allowed; a missing key reads as 0, so
            // a new codex can pulse at once.
            if (world.getGameTime() < tag.getLong("pulse")) {
                user.displayClientMessage(Component.literal("§c✖ §dThe Codex §7is still resonating..."), true);
                return InteractionResultHolder.fail(stack);
            }
            AstralEchoManager.pulseEchoResonance(sp);
            // Setting CUSTOM_DATA stores the new cooldown, which would otherwise be lost.
            tag.putLong("pulse", world.getGameTime() + PULSE_COOLDOWN); stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return InteractionResultHolder.success(stack);
        }

        // The page shown is kept in the stack, so each use turns to the next chapter.
        int page = tag.getInt("page");
        // The page is shown before it is advanced, so a new codex starts at page 0.
        AstralEchoManager.displayCodexPage(sp, page);
        // Wraps past the last chapter; with a count of 5, page 4 turns back to 0.
        tag.putInt("page", (page + 1) % AstralEchoManager.CHAPTER_COUNT);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return InteractionResultHolder.consume(stack);
    }
}
