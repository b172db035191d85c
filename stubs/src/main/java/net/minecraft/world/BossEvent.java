// Stand-in for Minecraft's BossEvent: only the members this mod calls.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) { this.id = id; this.name = name; this.color = color; this.overlay = overlay; }
    public UUID getId() { return id; }
    public void setName(Component name) { this.name = name; }
    public void setProgress(float progress) { this.progress = progress; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossEvent setDarkenScreen(boolean darken) { darkenScreen = darken; return this; }
    /**
     * Only four of Minecraft's seven bar colours exist here.
     */
    public enum BossBarColor { BLUE, RED, YELLOW, PURPLE }
    public enum BossBarOverlay { NOTCHED_10, NOTCHED_12 }
}
