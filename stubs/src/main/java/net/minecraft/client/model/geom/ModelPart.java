// Stand-in for Minecraft's ModelPart: only the members this mod calls; cubes emit 24 vertices each through the pose.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }
    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }
    /**
     * No scale step here; the game's version also scales by xScale, yScale and zScale when any of
     * them differs from 1.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16F, y / 16F, z / 16F);
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) { render(poseStack, buffer, light, overlay, -1); }
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube c : cubes) c.emit(poseStack.last(), buffer, light, overlay, color);
        for (ModelPart p : children.values()) p.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    public static class Cube {
        private static final int[][] FACES = {{0, 1, 5, 4, 0, -1, 0}, {6, 7, 3, 2, 0, 1, 0}, {1, 0, 2, 3, 0, 0, -1},
                {4, 5, 7, 6, 0, 0, 1}, {0, 4, 6, 2, -1, 0, 0}, {5, 1, 3, 7, 1, 0, 0}};
        private final float[] min, max;
        private final float[][] uv = new float[6][];
        /**
         * Takes no inflation or mirror flag, unlike the game's Cube, which applies both to the box
         * and its texture layout.
         */
        public Cube(float[] c, int texWidth, int texHeight) {
            min = new float[]{c[2], c[3], c[4]};
            max = new float[]{c[2] + c[5], c[3] + c[6], c[4] + c[7]};
            float u = c[0], v = c[1], w = c[5], h = c[6], d = c[7];
            float[][] rects = {{d + w, 0, w, d}, {d, 0, w, d}, {d, d, w, h}, {2 * d + w, d, w, h}, {0, d, d, h}, {d + w, d, d, h}};
            for (int f = 0; f < 6; f++) {
                float[] r = rects[f];
                uv[f] = new float[]{(u + r[0]) / texWidth, (v + r[1]) / texHeight, (u + r[0] + r[2]) / texWidth, (v + r[1] + r[3]) / texHeight};
            }
        }
        void emit(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            for (int f = 0; f < 6; f++) {
                int[] q = FACES[f];
                for (int k = 0; k < 4; k++) {
                    int i = q[k];
                    buffer.addVertex(pose, ((i & 1) == 0 ? min[0] : max[0]) / 16F, ((i & 2) == 0 ? min[1] : max[1]) / 16F, ((i & 4) == 0 ? min[2] : max[2]) / 16F)
                            .setColor(color).setUv(uv[f][k == 1 || k == 2 ? 2 : 0], uv[f][k < 2 ? 1 : 3]).setOverlay(overlay).setLight(light).setNormal(pose, q[4], q[5], q[6]);
                }
            }
        }
    }
}
