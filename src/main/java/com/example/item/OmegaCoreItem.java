package com.example.item;

import com.example.world.CrimsonColosseumManager;
import com.example.world.ShatteredSanctumManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Riftwalker's heart: the key to the Shattered Sanctum and, at an arena's Rift Beacon, to the boss. */
public class OmegaCoreItem extends Item {
    public OmegaCoreItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Inside an arena the core is offered at the Rift Beacon instead, so the use passes.
        if (world.dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY) || world.dimension().equals(ShatteredSanctumManager.SANCTUM_KEY)) {
            return InteractionResultHolder.pass(stack);
        }
        if (world.isClientSide()) return InteractionResultHolder.success(stack);
        // The user and every player within 6 blocks are taken; the core is never consumed.
        if (user instanceof ServerPlayer sp) ShatteredSanctumManager.enterSanctum(sp, sp.blockPosition());
        return InteractionResultHolder.success(stack);
    }

    @Override public boolean isFoil(ItemStack stack) { return true; }
}
