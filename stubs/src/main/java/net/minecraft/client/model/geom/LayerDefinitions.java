// Stand-in for Minecraft's LayerDefinitions: only the members this mod calls; the vanilla humanoid layers the mod bakes.
package net.minecraft.client.model.geom;

import java.util.Map;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        // Mojang's createRoots holds every vanilla layer, but here there are only three.
        return Map.of(ModelLayers.PLAYER, humanoid(4, 4, 64), ModelLayers.PLAYER_SLIM, humanoid(3, 4, 64), ModelLayers.WITHER_SKELETON, humanoid(2, 2, 32));
    }
    private static LayerDefinition humanoid(float arm, float leg, int texHeight) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4.5F, -8.5F, -4.5F, 9, 9, 9), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        // Mojang's player layers keep slim arms 4 deep, add overlay parts and give the left limbs
        // their own texture offsets.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(1 - arm, -2, -arm / 2, arm, 12, arm), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-1, -2, -arm / 2, arm, 12, arm), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-leg / 2, 0, -leg / 2, leg, 12, leg), PartPose.offset(-1.9F, 12, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-leg / 2, 0, -leg / 2, leg, 12, leg), PartPose.offset(1.9F, 12, 0));
        return LayerDefinition.create(mesh, 64, texHeight);
    }
}
