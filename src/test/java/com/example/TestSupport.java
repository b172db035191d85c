package com.example;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.ExampleHost;

/** Starts the mod as the example host does and drives the server; shared by the server-side tests. */
public final class TestSupport {
    private TestSupport() {}

    public static ExampleHost start() { return ExampleHost.start(Dist.DEDICATED_SERVER); }

    public static void tick(ExampleHost host, int ticks) {
        for (int i = 0; i < ticks; i++) host.server.tickServer();
    }

    /** True when a line the player received (title, subtitle, action bar or chat) contains the text. */
    public static boolean received(ServerPlayer player, String text) {
        List<String> lines = player.connection.lines;
        return lines.stream().anyMatch(l -> l.contains(text));
    }
}
