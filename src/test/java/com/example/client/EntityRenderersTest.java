/*
 * Renders mod entities through the client host and inspects the vertices each render type
 * received. The boss must draw only its accessories, in matching lit and glow passes placed at the
 * boss, and draw more glow once it starts casting. The specter and the golem must draw their model
 * with a glow pass over it, and their heights must keep the expected ratio.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class EntityRenderersTest {
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(Dist.CLIENT);
        ClientHost.join(Level.OVERWORLD, "Onlooker");
    }

    /**
     * Builds the render type for a mod entity texture; the lookup below works only if this equals
     * the type the renderer itself requested.
     */
    static RenderType type(Function<ResourceLocation, RenderType> kind, String texture) {
        return kind.apply(ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/" + texture + ".png"));
    }

    static List<float[]> drawn(MultiBufferSource.BufferSource buffers, RenderType type) {
        // A render type that was never requested counts as zero vertices instead of failing the
        // lookup.
        return buffers.buffers.containsKey(type) ? buffers.getBuffer(type).vertices : List.of();
    }

    static double height(List<float[]> vertices) {
        // Vertical extent of the vertices; an empty list gives 0.
        return vertices.stream().mapToDouble(v -> v[1]).max().orElse(0) - vertices.stream().mapToDouble(v -> v[1]).min().orElse(0);
    }

    @Test
    void bossIsDrawnFromItsAccessoriesAloneWithBothHandsRaisedWhileCasting() {
        ServerLevel level = host.server.overworld();
        OmegaBossEntity onServer = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), level);
        onServer.moveTo(5.5, 64, 5.5, 0, 0);
        level.addFreshEntity(onServer);
        OmegaBossEntity boss = ClientHost.track(onServer);
        RenderType lit = type(RenderType::entityTranslucent, "riftwalker_boss"), glow = type(RenderType::eyes, "riftwalker_boss_glow");
        MultiBufferSource.BufferSource idle = ClientHost.render(boss, 0F);
        assertFalse(drawn(idle, glow).isEmpty());
        // Equal vertex counts mean every part drawn in the lit pass is also drawn in the glow
        // pass.
        assertEquals(drawn(idle, glow).size(), drawn(idle, lit).size(), "the hidden base model parts add nothing to the lit pass");
        // Every lit vertex lies within 8 blocks horizontally of (5.5, 5.5) and above y 63.
        assertTrue(drawn(idle, lit).stream().allMatch(v -> Math.hypot(v[0] - 5.5, v[2] - 5.5) < 8 && v[1] > 63), "drawn at the boss");
        // 70 paired server and client ticks carry the boss into spell casting.
        for (int i = 0; i < 70; i++) {
            host.server.tickServer();
            ClientHost.tick();
        }
        assertTrue(boss.isSpellCasting());
        MultiBufferSource.BufferSource casting = ClientHost.render(boss, 0F);
        assertEquals(drawn(casting, glow).size(), drawn(casting, lit).size());
        assertTrue(drawn(casting, glow).size() > drawn(idle, glow).size(), "the second hand orb while casting");
    }

    @Test
    void specterAndGolemDrawTheirModelAndGlowingEyes() {
        double[] heights = new double[2];
        int i = 0;
        for (String name : List.of("astral_specter", "rift_golem")) {
            // i picks the entity type, matching the name in the list: 0 is the specter, 1 the
            // golem.
            Entity mob = ((EntityType<?>) (i == 0 ? ExampleMod.ASTRAL_SPECTER.get() : ExampleMod.RIFT_GOLEM.get())).create(Minecraft.getInstance().level);
            // x positions -4.5 and 4.5 keep the two mobs apart, so the 2-block check below
            // measures each mob alone.
            mob.moveTo(-4.5 + 9 * i, 64, -6.5, 0, 0);
            Minecraft.getInstance().level.addFreshEntity(mob);
            MultiBufferSource.BufferSource buffers = ClientHost.render(mob, 0F);
            // The specter's body pass is translucent and the golem's is cutout without culling.
            List<float[]> body = drawn(buffers, type(i == 0 ? RenderType::entityTranslucent : RenderType::entityCutoutNoCull, name));
            assertFalse(body.isEmpty(), name);
            assertEquals(body.size(), drawn(buffers, type(RenderType::eyes, name + "_glow")).size(), name + " eyes over the whole model");
            assertTrue(body.stream().allMatch(v -> Math.hypot(v[0] - mob.getX(), v[2] - mob.getZ()) < 2), name);
            heights[i++] = height(body);
        }
        // 1.48 / 1.05 is about 1.41, with a tolerance of 0.1 on the golem-to-specter height ratio.
        assertEquals(1.48 / 1.05, heights[1] / heights[0], 0.1, "the golem stands about a third taller than the specter");
    }
}
