// Stand-in for Minecraft's SpawnEggItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor, highlightColor;
    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) { super(properties); defaultType = type; this.backgroundColor = backgroundColor; this.highlightColor = highlightColor; }
    public EntityType<?> getType(ItemStack stack) { return getDefaultType(); }
    protected EntityType<? extends Mob> getDefaultType() { return defaultType; }
    public int getColor(int tintIndex) { return tintIndex == 0 ? backgroundColor : highlightColor; }
    @Override public InteractionResult useOn(UseOnContext ctx) {
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        Entity e = getType(ctx.getItemInHand()).create(ctx.getLevel());
        if (e == null) return InteractionResult.FAIL;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.getLevel().random.nextFloat() * 360f, 0f);
        ctx.getLevel().addFreshEntity(e);
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
