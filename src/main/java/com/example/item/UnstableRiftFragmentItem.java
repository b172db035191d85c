/*
 * Sneak-use on the server consumes one fragment to start the Rift Convergence through
 * RiftConvergenceManager. This happens only in The End and only while no convergence is active.
 * Every refused attempt sends an action-bar message and keeps the fragment.
 */
package com.example.item;

import com.example.world.RiftConvergenceManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Celestial Catalyst: sneak-use in The End to start The Rift Convergence. */
public class UnstableRiftFragmentItem extends Item {
    public UnstableRiftFragmentItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Without sneaking, the use passes, so the item does nothing on a normal right-click.
        if (!user.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        // The client reports success without checking the dimension or the convergence state, and
        // the server makes the decision.
        if (world.isClientSide()) return InteractionResultHolder.success(stack);

        ServerLevel sw = (ServerLevel) world;
        if (sw.dimension() != Level.END) {
            user.displayClientMessage(Component.literal("§c✖ Shatter this fragment in §dThe End §cto invoke The Rift Convergence!"), true);
            return InteractionResultHolder.fail(stack);
        }
        // Stops a second start while one convergence is running, and the fragment is not used up.
        if (RiftConvergenceManager.isActive()) {
            user.displayClientMessage(Component.literal("§d✦ The Rift Convergence is already active!"), true);
            return InteractionResultHolder.fail(stack);
        }
        RiftConvergenceManager.startConvergence(sw);
        // The fragment is removed only after startConvergence has been called, and creative
        // players keep it.
        if (!user.isCreative()) stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }

    @Override public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§dCelestial Catalyst • Rift Convergence Loot"));
        tooltip.add(Component.literal("§7• Use at §bAstral Inscription Altar §7to unlock §bAegis of the Cosmos"));
        tooltip.add(Component.literal("§7• §eSneak + Right-click in The End §7to invoke The Rift Convergence"));
    }
}
