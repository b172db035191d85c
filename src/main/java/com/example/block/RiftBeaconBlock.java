/*
 * Acts as a two-way gate and boss summoner for two arena dimensions. Outside both dimensions any
 * right-click sends the player into the Colosseum through CrimsonColosseumManager. Inside either
 * arena, holding one of two cores spawns an OmegaBossEntity if no living one is within 80 blocks,
 * and any other item or an empty hand leaves through the current dimension's manager. The
 * dimension is read from the player's server level on each call, so the same block acts
 * differently depending on where it is placed.
 */
package com.example.block;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import com.example.world.CrimsonColosseumManager;
import com.example.world.ShatteredSanctumManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class RiftBeaconBlock extends Block {

    public RiftBeaconBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // The client returns early with SUCCESS, and teleports, spawns and item use happen only on
        // the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        // Only a ServerPlayer is handled, and any other player falls through to
        // PASS_TO_DEFAULT_BLOCK_INTERACTION, which hands the click to useWithoutItem.
        if (player instanceof ServerPlayer sp) {
            ServerLevel sl = sp.serverLevel();
            boolean inColosseum = sl.dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY);
            boolean inSanctum = sl.dimension().equals(ShatteredSanctumManager.SANCTUM_KEY);

            // Outside the arenas the held item is ignored, and the beacon position is passed to
            // the manager.
            if (!inColosseum && !inSanctum) {
                // Outside both arenas -> enter the Colosseum
                CrimsonColosseumManager.enterColosseum(sp, pos);
                return ItemInteractionResult.SUCCESS;
            }

            // --- BOSS ARENA MODE (Colosseum or Sanctum) ---
            if (stack.is(ExampleMod.OMEGA_CORE.get()) || stack.is(ExampleMod.EMPOWERED_VOID_CORE.get())) {
                // Either core summons a boss, but only the empowered one marks it ascended, lowers
                // the spawn sound's pitch and is used up.
                boolean ascended = stack.is(ExampleMod.EMPOWERED_VOID_CORE.get());

                // Check if boss is already alive in the arena to prevent duplicates
                List<OmegaBossEntity> existingBosses = sl.getEntitiesOfClass(OmegaBossEntity.class, new AABB(pos).inflate(80), e -> e.isAlive());
                if (!existingBosses.isEmpty()) {
                    sp.displayClientMessage(Component.literal("§c✖ A Riftwalker is already manifesting in the arena!"), true);
                    return ItemInteractionResult.FAIL;
                }

                // Spawn the Omega Boss!
                OmegaBossEntity boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), sl);
                
                if (inColosseum) {
                    // The Colosseum uses fixed world coordinates whatever the beacon's position,
                    // while the Sanctum places the boss 1.5 above the beacon's centre.
                    boss.moveTo(0.5, 81.0, -8.5, 0f, 0f); // Fixed Colosseum spawn point
                } else {
                    boss.moveTo(pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, 0f, 0f); // Centered on beacon in Sanctum
                }
                
                if (ascended) {
                    // Set before addFreshEntity so the flag is already in place when the boss
                    // joins the level.
                    boss.setAscended(true);
                }
                sl.addFreshEntity(boss);

                // Spawn sound and particles
                sl.playSound(null, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 3.5f, ascended ? 0.65f : 0.9f);
                // Uses the boss's position after moveTo, 2 blocks above its feet, so the burst
                // follows the spawn point in either arena.
                sl.sendParticles(ExampleMod.DRAGON_FIRE.get(), boss.getX(), boss.getY() + 2.0, boss.getZ(), 40, 1.5, 1.5, 1.5, 0.12);

                // Only the empowered core is shrunk, and only for non-creative players, so the
                // plain core stays in the stack.
                if (!sp.isCreative()) {
                    if (ascended) {
                        stack.shrink(1); // Consume Empowered Core
                    }
                }

                sp.displayClientMessage(Component.literal(ascended
                        ? "§4§l✦ TRIAL OF THE VOID ENTITY: §cAscended Riftwalker [LVL 150] awakened!"
                        : "§c§l✦ §4The Corrupted Riftwalker awakens in The Crimson Colosseum!"), false);
                return ItemInteractionResult.SUCCESS;
            } else {
                // Wrong item -> exit Arena / Sanctum
                if (inColosseum) {
                    // If not in the Colosseum here, the player must be in the Sanctum, since the
                    // case of being in neither returned earlier.
                    CrimsonColosseumManager.exitColosseum(sp);
                } else {
                    ShatteredSanctumManager.exitSanctum(sp);
                }
                return ItemInteractionResult.SUCCESS;
            }
        }
        // Reached only for players that are not a ServerPlayer.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        
        // Same dimension dispatch as useItemOn without summoning, so an empty-hand click inside an
        // arena always leaves it.
        if (player instanceof ServerPlayer sp) {
            if (sp.serverLevel().dimension().equals(CrimsonColosseumManager.COLOSSEUM_KEY)) {
                CrimsonColosseumManager.exitColosseum(sp);
            } else if (sp.serverLevel().dimension().equals(ShatteredSanctumManager.SANCTUM_KEY)) {
                ShatteredSanctumManager.exitSanctum(sp);
            } else {
                // Outside both arenas -> enter the Colosseum
                CrimsonColosseumManager.enterColosseum(sp, pos);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Every display tick adds one flame particle within 0.3 of the centre, and about one tick
        // in three also adds a drifting spore.
        double cx = pos.getX() + 0.5, cy = pos.getY() + 1.2, cz = pos.getZ() + 0.5;
        level.addParticle(ExampleMod.DRAGON_FIRE.get(),
                cx + (random.nextDouble() - 0.5) * 0.6, cy, cz + (random.nextDouble() - 0.5) * 0.6,
                0, 0.06, 0);
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.CRIMSON_SPORE, cx, cy + 0.2, cz,
                    (random.nextDouble() - 0.5) * 0.08, 0.12, (random.nextDouble() - 0.5) * 0.08);
        }
    }
}
