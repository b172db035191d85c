// Stand-in host's client part: hooks the mod's client class on the game bus, posts the client registration events and keeps what they register.
package standin;

import com.example.client.ExampleModClient;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHost {
    // Dimension effects by effects id, as RegisterDimensionSpecialEffectsEvent registered them.
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    // Renderer providers by entity type, as EntityRenderersEvent.RegisterRenderers registered them.
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new LinkedHashMap<>();

    private static final Map<Entity, Entity> TRACKED = new LinkedHashMap<>();
    // The server the client joins, set by ExampleHost.start.
    static MinecraftServer server;

    // Hooks ExampleModClient (its @EventBusSubscriber) and posts the client registration events on the mod bus; renderers are built from the providers.
    public static void start(IEventBus modBus) {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.register(ExampleModClient.class);
        modBus.post(new RegisterDimensionSpecialEffectsEvent(EFFECTS));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS));
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        RENDERER_PROVIDERS.forEach((type, provider) -> dispatcher.renderers.put(type, provider.create(context)));
        dispatcher.playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        dispatcher.playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.playerRenderers));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
    }

    // A fresh client level of that dimension, its time set from the server's level, holding a new local player at the origin; both become Minecraft's level and player.
    public static LocalPlayer join(ResourceKey<Level> dimension, String name) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(dimension);
        ServerLevel serverLevel = server.getLevel(dimension);
        if (serverLevel != null) mc.level.setTimeFromServer(serverLevel.getGameTime(), serverLevel.getDayTime());
        mc.player = new LocalPlayer(mc.level, name);
        mc.level.addFreshEntity(mc.player);
        mc.particleEngine.particles.clear();
        TRACKED.clear();
        return mc.player;
    }

    // The client level's copy of a server entity, as the game's entity tracking makes it: same id and place; each client tick hands it the server entity's place and rotation (taken up in its own next tick), synched data (health too), name and invisibility, and removes it with the server entity.
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T track(T entity) {
        Entity copy = entity.getType().create(Minecraft.getInstance().level);
        copy.setId(entity.getId());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        TRACKED.put(entity, copy);
        sync();
        Minecraft.getInstance().level.addFreshEntity(copy);
        return (T) copy;
    }

    private static void sync() {
        TRACKED.entrySet().removeIf(e -> {
            Entity from = e.getKey(), to = e.getValue();
            if (from.isRemoved()) to.discard();
            else { to.lerpTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot(), 3); to.getEntityData().assignValues(from.getEntityData()); to.setCustomName(from.getCustomName()); to.setInvisible(from.isInvisible()); }
            return to.isRemoved();
        });
    }

    // One client tick: the tasks told to Minecraft, the level's time and entities, the tracked entities' updates, then the particles, then ClientTickEvent.Post on the game bus.
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        mc.runAllTasks();
        if (mc.level != null) { mc.level.tickTime(); mc.level.tickEntities(); }
        sync();
        mc.particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Posts RenderGuiEvent.Post for a screen of that size and returns what was drawn on it.
    public static GuiGraphics renderHud(int width, int height) {
        GuiGraphics graphics = new GuiGraphics(width, height);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    // Renders the entity through its registered renderer (camera at the world origin, full light) and returns the buffers it filled.
    public static MultiBufferSource.BufferSource render(Entity entity, float partialTick) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, Mth.lerp(partialTick, entity.xo, entity.getX()), Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ()), Mth.lerp(partialTick, entity.yRotO, entity.getYRot()), partialTick, new PoseStack(), buffers, 0xF000F0);
        return buffers;
    }
}
