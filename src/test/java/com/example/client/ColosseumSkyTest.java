/*
 * Checks the colosseum dimension's sky effects: the dimension type JSON names them, the fog colour
 * is a fixed crimson, and one renderSky call draws five meshes in order. The five are a dome, two
 * rings, a star field and a textured moon quad, all placed around the camera. Vertices are read as
 * {x, y, z, r, g, b, a, ...}, so index 3 is red and index 6 is alpha.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.world.CrimsonColosseumManager;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class ColosseumSkyTest {
    /**
     * Length of the vertex position, which is its distance from the camera at the origin.
     */
    static double distance(float[] v) { return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]); }

    @Test
    void colosseumSkyDrawsDomeRingsStarsAndBloodMoonInCrimsonFog() throws Exception {
        ExampleHost.start(Dist.CLIENT);
        try (InputStream type = getClass().getResourceAsStream("/data/modid/dimension_type/crimson_colosseum.json")) {
            // A plain text check that the dimension type points its effects key at the mod's sky.
            assertTrue(new String(type.readAllBytes(), StandardCharsets.UTF_8).contains("\"effects\": \"modid:crimson_colosseum\""));
        }
        DimensionSpecialEffects sky = ClientHost.EFFECTS.get(ResourceLocation.fromNamespaceAndPath("modid", "crimson_colosseum"));
        // Both brightness values and the bluish input colour must give the same crimson, so the
        // renderer ignores its inputs here.
        for (float brightness : new float[]{0F, 1F}) assertEquals(new Vec3(0.34, 0.035, 0.055), sky.getBrightnessDependentFogColor(new Vec3(0.5, 0.5, 0.9), brightness));

        ClientHost.join(CrimsonColosseumManager.COLOSSEUM_KEY, "Gladiator");
        boolean[] fog = {false};
        // Clears earlier recorded draws so only meshes from this renderSky call are counted.
        BufferUploader.DRAWN.clear();
        // The call must return true, and its last argument is a fog setup callback that sets
        // fog[0].
        assertTrue(sky.renderSky(Minecraft.getInstance().level, 300, 0.5F, new Matrix4f().rotateY(0.3F), new Camera(), new Matrix4f(), false, () -> fog[0] = true));
        assertTrue(fog[0], "fog set up for the sky");
        List<MeshData> drawn = BufferUploader.DRAWN;
        assertEquals(5, drawn.size());

        List<float[]> dome = drawn.get(0).vertices;
        assertEquals(960, dome.size());
        // Each dome vertex lies within 0.01 of radius 100.
        assertTrue(dome.stream().allMatch(v -> Math.abs(distance(v) - 100) < 0.01), "a sphere of radius 100 around the camera");
        float[] horizon = dome.stream().filter(v -> Math.abs(v[1]) < 0.01).findFirst().orElseThrow(), zenith = dome.stream().filter(v -> v[1] > 99.9).findFirst().orElseThrow();
        // Red at the horizon must be above 0.45 and more than five times the red at the zenith.
        assertTrue(horizon[3] > 0.45 && horizon[3] > 5 * zenith[3], "crimson at the horizon, near black at the zenith");

        for (MeshData ring : drawn.subList(1, 3)) {
            assertEquals(288, ring.vertices.size());
            // Ring vertices lie between 91 and 95 blocks out with alpha at most 54/255, inside the
            // dome.
            assertTrue(ring.vertices.stream().allMatch(v -> distance(v) > 91 && distance(v) < 95 && v[6] <= 54 / 255F));
            // Some vertices at zero alpha and some above 0.1 show that the bands fade at their
            // edges.
            assertTrue(ring.vertices.stream().anyMatch(v -> v[6] == 0) && ring.vertices.stream().anyMatch(v -> v[6] > 0.1), "soft-edged bands");
        }
        List<float[]> stars = drawn.get(3).vertices;
        assertEquals(720, stars.size());
        // Stars sit between 95 and 97 blocks out, and only at positive y.
        assertTrue(stars.stream().allMatch(v -> distance(v) > 95 && distance(v) < 97 && v[1] > 0), "stars above the horizon");

        MeshData moon = drawn.get(4);
        assertEquals(CrimsonColosseumSkyRenderer.BLOOD_MOON_TEX, moon.texture);
        assertEquals(4, moon.vertices.size());
        // The four moon corners sit about 96.2 blocks out and more than 10 blocks up.
        assertTrue(moon.vertices.stream().allMatch(v -> v[1] > 10 && Math.abs(distance(v) - 96.2) < 0.1), "one moon quad up in the sky");
    }
}
