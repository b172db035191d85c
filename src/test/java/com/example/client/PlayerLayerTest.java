/*
 * Checks the Grimoire layer drawn on the client player for each trigger: a crown in the head slot,
 * a charm kept in the inventory, and a held grimoire, whose aegis spell adds shields for a limited
 * time. Each case renders the player and collects vertices from the layer's lit and glow textures
 * relative to the player's feet. Nothing must be drawn when nothing is equipped or when the player
 * is invisible.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.item.GrimoireSpells;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class PlayerLayerTest {
    /**
     * Set once by the test and read by layer for every render.
     */
    static LocalPlayer player;

    // The layer's vertices (lit and glow passes), relative to the player's feet: {x, y, z, horizontal distance from the body axis}.
    static List<double[]> layer() {
        MultiBufferSource.BufferSource buffers = ClientHost.render(player, 0F);
        List<double[]> out = new ArrayList<>();
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit.png"), glow = ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit_glow.png");
        // A pass the renderer did not request is skipped, so the result can be empty.
        for (RenderType type : List.of(RenderType.entityTranslucent(texture), RenderType.eyes(glow)))
            if (buffers.buffers.containsKey(type))
                for (float[] v : buffers.getBuffer(type).vertices)
                    out.add(new double[]{v[0] - player.getX(), v[1] - player.getY(), v[2] - player.getZ(), Math.hypot(v[0] - player.getX(), v[2] - player.getZ())});
        return out;
    }

    @Test
    void grimoireLayerDrawsCrownHaloPetBookAndAegisShields() {
        ExampleHost host = ExampleHost.start(Dist.CLIENT);
        for (int t = 0; t < 1000; t++) host.server.tickServer(); // the player joins a server that has run on
        player = ClientHost.join(Level.OVERWORLD, "Sovereign");
        player.moveTo(10.5, 64, -3.5, 0, 0);
        // With nothing equipped the layer draws nothing.
        assertTrue(layer().isEmpty());

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ExampleMod.CROWN_OF_THE_RIFTWALKER.get()));
        List<double[]> crown = layer();
        assertFalse(crown.isEmpty());
        // Every vertex is more than 2 blocks above the feet.
        assertTrue(crown.stream().allMatch(v -> v[1] > 2.0), "the halo crown floats above the head");
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        // The charm only sits in inventory slot 4 and is not worn, yet it still triggers the pet.
        player.getInventory().setItem(4, new ItemStack(ExampleMod.MINI_RIFTWALKER_CHARM.get()));
        List<double[]> pet = layer();
        assertFalse(pet.isEmpty());
        // Every vertex is more than 0.6 blocks from the body axis and above 1.5 blocks.
        assertTrue(pet.stream().allMatch(v -> v[3] > 0.6 && v[1] > 1.5), "the mini pet beside the shoulder");
        player.getInventory().setItem(4, ItemStack.EMPTY);

        ServerPlayer caster = host.join("Caster");
        // The grimoire is set up on a server player so the spell call below acts on a server-side
        // stack; the client player receives a copy.
        caster.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExampleMod.GRIMOIRE.get()));
        player.setItemInHand(InteractionHand.MAIN_HAND, caster.getMainHandItem().copy());
        List<double[]> book = layer();
        assertFalse(book.isEmpty());
        // At yaw 0 the player faces positive Z, so the right arm is on the negative X side.
        assertTrue(book.stream().allMatch(v -> v[0] < -0.3), "the book beside the right arm holding it");
        assertTrue(book.stream().allMatch(v -> v[3] < 1.0));
        GrimoireSpells.castAegis(host.server.overworld(), caster, caster.getMainHandItem());
        // Copying again carries the state castAegis wrote onto the server stack over to the client
        // player.
        player.setItemInHand(InteractionHand.MAIN_HAND, caster.getMainHandItem().copy());
        List<double[]> shielded = layer();
        assertTrue(shielded.size() > book.size());
        assertTrue(shielded.stream().anyMatch(v -> v[3] > 1.0), "shields orbit around the body");
        // After 200 client ticks the aegis must have expired, leaving just the book's vertices.
        for (int t = 0; t < 200; t++) ClientHost.tick();
        assertEquals(book.size(), layer().size(), "no shields once aegis_until has passed");

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ExampleMod.CROWN_OF_THE_RIFTWALKER.get()));
        player.getInventory().setItem(4, new ItemStack(ExampleMod.MINI_RIFTWALKER_CHARM.get()));
        // Being invisible hides the crown, the pet and everything else the layer draws.
        player.setInvisible(true);
        assertTrue(layer().isEmpty());
    }
}
