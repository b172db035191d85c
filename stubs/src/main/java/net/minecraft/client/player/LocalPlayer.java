// Stand-in for Minecraft's LocalPlayer: only the members this mod calls; messages shown to it are kept.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final List<Component> messages = new ArrayList<>();
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
}
