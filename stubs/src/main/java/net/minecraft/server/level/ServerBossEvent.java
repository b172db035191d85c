// Stand-in for Minecraft's ServerBossEvent: only the members this mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * Unlike Minecraft's, setting the name, progress or colour here sends no update packet to players
 * who were already added.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }
    public void addPlayer(ServerPlayer player) { if (players.add(player)) player.connection.send(new ClientboundBossEventPacket(getId(), name, false)); }
    public void removePlayer(ServerPlayer player) { if (players.remove(player)) player.connection.send(new ClientboundBossEventPacket(getId(), name, true)); }
    public void removeAllPlayers() { List.copyOf(players).forEach(this::removePlayer); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
