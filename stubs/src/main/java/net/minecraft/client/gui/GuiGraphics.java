// Stand-in for Minecraft's GuiGraphics: only the members this mod calls; fills and strings are recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<int[]> fills = new ArrayList<>();
    public final List<String> strings = new ArrayList<>();
    private final int width, height;
    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new int[]{x1, y1, x2, y2, color}); }
    /**
     * Mojang's drawString returns one more when dropShadow is set; this stub ignores dropShadow.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        strings.add(text.getString());
        return x + font.width(text);
    }
}
