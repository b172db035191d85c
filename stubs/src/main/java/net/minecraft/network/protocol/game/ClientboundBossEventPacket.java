// Stand-in for Minecraft's ClientboundBossEventPacket: only what the stand-in's boss bars send.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundBossEventPacket(UUID id, Component name, boolean remove) implements Packet<ClientGamePacketListener> {
}
