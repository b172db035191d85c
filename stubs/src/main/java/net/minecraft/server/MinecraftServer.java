// Stand-in for Minecraft's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384, new BlockPos(0, 64, 0)));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 256, new BlockPos(0, 64, 0)));
        levels.put(Level.END, new ServerLevel(this, Level.END, 0, 256, new BlockPos(100, 49, 0)));
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    /**
     * Loads an unknown dimension on first request from its JSON on the classpath and caches null
     * when none is found, while Minecraft only looks up levels made at world load and returns null
     * for any other key.
     */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        if (!levels.containsKey(key)) levels.put(key, loadDatapackLevel(key));
        return levels.get(key);
    }
    public Iterable<ServerLevel> getAllLevels() { return levels.values().stream().filter(l -> l != null).toList(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tickTime();
    }

    private ServerLevel loadDatapackLevel(ResourceKey<Level> key) {
        if (key == null || !key.registry().equals(Registries.DIMENSION.location())) return null;
        String dim = read("data/" + key.location().getNamespace() + "/dimension/" + key.location().getPath() + ".json");
        if (dim == null) return null;
        Matcher type = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"").matcher(dim);
        ResourceLocation typeId = type.find() ? ResourceLocation.parse(type.group(1)) : key.location();
        String dimType = read("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json");
        int minY = dimType == null ? 0 : intField(dimType, "min_y", 0), height = dimType == null ? 256 : intField(dimType, "height", 256);
        return new ServerLevel(this, key, minY, height, new BlockPos(0, minY + 64, 0));
    }
    private static int intField(String json, String name, int def) { Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?\\d+)").matcher(json); return m.find() ? Integer.parseInt(m.group(1)) : def; }
    private static String read(String path) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) { return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        catch (IOException e) { return null; }
    }
}
