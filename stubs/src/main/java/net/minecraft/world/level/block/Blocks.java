// Stand-in for Minecraft's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Every entry is a plain Block with default hardness, resistance and sound, where Minecraft gives
 * these blocks their own values and, for end rods, iron bars and end portals, their own classes.
 */
public final class Blocks {
    public static final Block AIR = register("air", Properties.of().air());
    public static final Block END_PORTAL = register("end_portal", Properties.of().noCollission().lightLevel(s -> 15));
    public static final Block END_ROD = register("end_rod", Properties.of().noOcclusion().lightLevel(s -> 14));
    public static final Block IRON_BARS = register("iron_bars", Properties.of().noOcclusion());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Properties.of());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Properties.of());
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Properties.of());
    public static final Block END_STONE = register("end_stone", Properties.of());
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", Properties.of());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", Properties.of());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Properties.of());
    public static final Block OBSIDIAN = register("obsidian", Properties.of());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Properties.of());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Properties.of());
    public static final Block PURPUR_BLOCK = register("purpur_block", Properties.of());
    public static final Block PURPUR_PILLAR = register("purpur_pillar", Properties.of());
    public static final Block SEA_LANTERN = register("sea_lantern", Properties.of().lightLevel(s -> 15));
    private static Block register(String id, Properties props) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(props)); }
}
