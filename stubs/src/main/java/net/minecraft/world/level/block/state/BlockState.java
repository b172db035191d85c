// Stand-in for Minecraft's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    public BlockState(Block owner) { this.owner = owner; }
    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean isAir() { return owner.properties().isAir; }
    /**
     * Non-empty only for blocks marked liquid, where Minecraft asks the block for its fluid.
     */
    public FluidState getFluidState() { return new FluidState(!owner.properties().liquid); }
    /**
     * Every non-air block gets a full cube shape, unlike Minecraft's per-block shapes.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return isAir() ? Shapes.empty() : Shapes.block(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.properties().hasCollision ? Shapes.block() : Shapes.empty(); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return owner.properties().canOcclude && owner.properties().hasCollision; }
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit); }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    @Override public String toString() { return "Block{" + owner + "}"; }
}
