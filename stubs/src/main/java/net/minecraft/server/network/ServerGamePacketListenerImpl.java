// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

public class ServerGamePacketListenerImpl {
    // every packet sent, and the text lines they carry ("title: ", "subtitle: ", "actionbar: ", "chat: ")
    public final List<Packet<?>> sent = new ArrayList<>();
    public final List<String> lines = new ArrayList<>();
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSetTitleTextPacket p) lines.add("title: " + p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) lines.add("subtitle: " + p.text().getString());
        else if (packet instanceof ClientboundSystemChatPacket p) lines.add((p.overlay() ? "actionbar: " : "chat: ") + p.content().getString());
    }
}
