// Stand-in for Minecraft's DefaultAttributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /**
     * This map holds only four types and can be changed; Minecraft's table is immutable and covers
     * every vanilla living type.
     */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build(),
            EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build(),
            EntityType.SILVERFISH, Silverfish.createAttributes().build()));
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) { return SUPPLIERS.get(type); }
}
