// Stand-in for Minecraft's ModelLayers: only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player"), PLAYER_SLIM = main("player_slim"), WITHER_SKELETON = main("wither_skeleton");
    private static ModelLayerLocation main(String name) { return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", name), "main"); }
}
