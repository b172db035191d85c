// Stand-in for Minecraft's NbtUtils: only the members this mod calls; a block state is saved by its block's name.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    /**
     * Only Name is written; Minecraft also writes Properties.
     */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        return tag;
    }
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // Always a default state; Minecraft applies saved Properties.
        return blocks.get(ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name")))).map(h -> h.value().defaultBlockState()).orElse(Blocks.AIR.defaultBlockState());
    }
}
