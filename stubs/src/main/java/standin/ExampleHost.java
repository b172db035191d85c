// Stand-in for the game's host (loader, server start and tick loop): only what starting this mod needs.
package standin;

import com.example.ExampleMod;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ExampleHost {
    private static IEventBus setupBus;
    // each vanilla creative tab and what the mod put into it
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();
    public final MinecraftServer server;

    private ExampleHost(MinecraftServer server) { this.server = server; }

    public static synchronized ExampleHost start(Dist dist) {
        if (setupBus == null) {
            // the game ships a logging backend for the event bus; this host uses log4j's simple one
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            Bootstrap.bootStrap();
            FMLEnvironment.dist = dist;
            IEventBus modBus = BusBuilder.builder().build();
            new ExampleMod(modBus);
            BuiltInRegistries.REGISTRY.forEach(r -> modBus.post(new RegisterEvent(r)));
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
            // Posts the event for these five tabs only, unlike the game, which builds every
            // creative tab's contents.
            for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.COMBAT, CreativeModeTabs.INGREDIENTS, CreativeModeTabs.SPAWN_EGGS))
                CREATIVE_TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries());
            if (dist.isClient()) ClientHost.start(modBus);
            setupBus = modBus;
        }
        ExampleHost host = new ExampleHost(new MinecraftServer());
        ClientHost.server = host.server;
        return host;
    }

    public ServerPlayer join(String name) {
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        // Places the player at the spawn block's centre, unlike the game, which spreads new
        // players within the spawn radius.
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, overworld.getSharedSpawnAngle(), 0f);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void main(String[] args) {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Dist dist = args.length > 0 && args[0].equalsIgnoreCase("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 300;
        ExampleHost host = start(dist);
        ServerPlayer player = host.join("Player");
        out.println("Started " + ExampleMod.MOD_ID + " on " + dist + "; " + player.getScoreboardName() + " joined the Overworld at " + player.blockPosition());
        int shown = 0;
        for (int t = 1; t <= ticks; t++) {
            host.server.tickServer();
            List<String> lines = player.connection.lines;
            for (; shown < lines.size(); shown++) out.println("[tick " + t + "] " + lines.get(shown));
        }
        out.println("Ran " + ticks + " server ticks.");
    }
}
