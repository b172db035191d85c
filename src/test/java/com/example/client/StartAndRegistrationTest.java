/*
 * Starts the client side once and checks registration end to end. Every public DeferredHolder on
 * the mod class must be registered, with counts matching the registries. Creative tabs, mob
 * health, spawn eggs, entity renderers, sky effects, particle providers and the Grimoire player
 * layer are each checked in turn. Later steps reuse objects set up earlier, such as the level, the
 * renderer dispatcher and the crown.
 */
package com.example.client;

import static com.example.ExampleMod.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.ExampleMod;
import com.example.entity.AstralSpecterEntity;
import com.example.entity.OmegaBossEntity;
import com.example.entity.RiftGolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.ExampleHost;

class StartAndRegistrationTest {
    /**
     * Resolves each holder to its object so lists can be compared by identity of the registered
     * items.
     */
    static List<Object> items(Supplier<?>... holders) { return List.of(holders).stream().map(h -> (Object) h.get()).toList(); }

    @Test
    void startRegistersTheContentAndTheClientPart() throws Exception {
        ExampleHost host = ExampleHost.start(Dist.CLIENT);
        int holders = 0;
        // getFields returns public fields only, and get(null) needs each of them to be static.
        for (Field f : ExampleMod.class.getFields())
            if (f.get(null) instanceof DeferredHolder<?, ?> h) {
                holders++;
                // The object in some registry under the holder's id must be the very object the
                // holder returns.
                assertTrue(BuiltInRegistries.REGISTRY.stream().anyMatch(r -> r.get(h.getId()) == h.get()), h.getId() + " registered");
            }
        assertEquals(64, holders);
        // The registries must hold as many mod-namespace ids as there are holders, so both counts
        // have to change together.
        assertEquals(64, BuiltInRegistries.REGISTRY.stream().mapToLong(r -> r.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).count()).sum());
        assertEquals(ResourceLocation.fromNamespaceAndPath(MOD_ID, "music.dragons_soul"), DRAGONS_SOUL_MUSIC.get().getLocation());

        Map<?, List<ItemStack>> tabs = ExampleHost.CREATIVE_TABS;
        // Exact map equality means no other tab gets mod items and the item order within each tab
        // matters.
        assertEquals(Map.of(CreativeModeTabs.SPAWN_EGGS, items(OMEGA_BOSS_SPAWN_EGG, ASTRAL_SPECTER_SPAWN_EGG, RIFT_GOLEM_SPAWN_EGG),
                CreativeModeTabs.COMBAT, items(OMEGA_CORE, GRIMOIRE, VOIDFANG_SCYTHE, ASTRAL_SOVEREIGN_HELMET, ASTRAL_SOVEREIGN_CHESTPLATE, ASTRAL_SOVEREIGN_LEGGINGS, ASTRAL_SOVEREIGN_BOOTS, CROWN_OF_THE_RIFTWALKER, MINI_RIFTWALKER_CHARM),
                CreativeModeTabs.FUNCTIONAL_BLOCKS, items(ASTRAL_INSCRIPTION_ALTAR_ITEM, RIFT_BEACON_ITEM),
                CreativeModeTabs.BUILDING_BLOCKS, items(CRIMSON_ARENA_STONE_ITEM, BLOOD_STAINED_STONE_ITEM, BLOOD_SOAKED_BRICKS_ITEM, CRIMSON_PILLAR_ITEM, CONGEALED_BLOOD_BLOCK_ITEM, GILDED_BLOODSTONE_ITEM, CRIMSON_BRAZIER_ITEM),
                CreativeModeTabs.INGREDIENTS, items(ASTRAL_STARDUST, UNSTABLE_RIFT_FRAGMENT, CLUSTER_RUNE, PHASING_RUNE, EVENT_HORIZON_RUNE, EMPOWERED_VOID_CORE, ASTRAL_CODEX)),
                tabs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().stream().map(s -> (Object) s.getItem()).toList())));

        ServerLevel level = host.server.overworld();
        // Maximum health of each mob right after construction: boss 900, specter 60, golem 120
        // with armor 10.
        assertEquals(900, new OmegaBossEntity(OMEGA_BOSS.get(), level).getMaxHealth());
        assertEquals(60, new AstralSpecterEntity(ASTRAL_SPECTER.get(), level).getMaxHealth());
        RiftGolemEntity golem = new RiftGolemEntity(RIFT_GOLEM.get(), level);
        assertEquals(List.of(120.0, 10.0), List.of(golem.getAttributeValue(Attributes.MAX_HEALTH), golem.getAttributeValue(Attributes.ARMOR)));

        ServerPlayer hatcher = host.join("Hatcher");
        BlockPos floor = new BlockPos(8, 63, 8);
        // Each egg is used on the top face of the block at (8, 63, 8).
        for (DeferredItem<Item> egg : List.of(OMEGA_BOSS_SPAWN_EGG, ASTRAL_SPECTER_SPAWN_EGG, RIFT_GOLEM_SPAWN_EGG)) {
            hatcher.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg.get()));
            egg.get().useOn(new UseOnContext(hatcher, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
            // The joined player is expected to be in survival, so each egg is consumed.
            assertTrue(hatcher.getMainHandItem().isEmpty(), "a survival player's egg is used up");
        }
        // The box is the block space above the floor; the mob types must come back in egg order,
        // each at the block's top centre.
        assertEquals(List.of(OMEGA_BOSS.get(), ASTRAL_SPECTER.get(), RIFT_GOLEM.get()), level.getEntitiesOfClass(Mob.class, new AABB(floor.above()))
                .stream().filter(m -> m.position().equals(new Vec3(8.5, 64, 8.5))).map(Mob::getType).toList(), "each egg spawns its own mob on the block");

        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        assertInstanceOf(OmegaBossRenderer.class, dispatcher.renderers.get(OMEGA_BOSS.get()));
        assertInstanceOf(AstralMobRenderers.AstralSpecterRenderer.class, dispatcher.renderers.get(ASTRAL_SPECTER.get()));
        assertInstanceOf(AstralMobRenderers.RiftGolemRenderer.class, dispatcher.renderers.get(RIFT_GOLEM.get()));
        assertInstanceOf(RiftVfxRenderer.class, dispatcher.renderers.get(RIFT_VFX.get()));
        assertInstanceOf(CrimsonColosseumSkyRenderer.class, ClientHost.EFFECTS.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, "crimson_colosseum")));

        LocalPlayer player = ClientHost.join(Level.OVERWORLD, "Crowned");
        BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID))
                .forEach(id -> player.level().addParticle((ParticleOptions) BuiltInRegistries.PARTICLE_TYPE.get(id), 0, 70, 0, 0, 0, 0));
        // Spawning one particle per mod type must give 20 particles, the same count as the
        // particle test.
        assertEquals(20, Minecraft.getInstance().particleEngine.particles.size(), "a provider for every mod particle");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CROWN_OF_THE_RIFTWALKER.get()));
        // Each player model variant must carry the layer.
        for (var renderer : dispatcher.playerRenderers.values()) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            ((PlayerRenderer) renderer).render(player, 0, 0, new PoseStack(), buffers, 0xF000F0);
            // The crown set above must make the layer request the glow texture's eyes render type.
            assertTrue(buffers.buffers.containsKey(RenderType.eyes(ResourceLocation.fromNamespaceAndPath(MOD_ID, "textures/entity/omega_boss_spirit_glow.png"))), "the Grimoire layer on each player model");
        }
    }
}
