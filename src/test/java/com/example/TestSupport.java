package com.example;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import standin.ExampleHost;

/** Starts the mod as the example host does and drives the server; shared by the server-side tests. */
public final class TestSupport {
    private TestSupport() {}

    public static ExampleHost start() { return ExampleHost.start(Dist.DEDICATED_SERVER); }

    public static void tick(ExampleHost host, int ticks) {
        for (int i = 0; i < ticks; i++) host.server.tickServer();
    }

    /** Joins a player who logs in at the given place, as one who left there would. */
    public static ServerPlayer join(ExampleHost host, String name, ResourceKey<Level> dim, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(host.server, host.server.getLevel(dim), name);
        p.moveTo(x, y, z, 0f, 0f);
        host.server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** True when a line the player received (title, subtitle, action bar or chat) contains the text. */
    public static boolean received(ServerPlayer player, String text) {
        List<String> lines = player.connection.lines;
        return lines.stream().anyMatch(l -> l.contains(text));
    }
}
