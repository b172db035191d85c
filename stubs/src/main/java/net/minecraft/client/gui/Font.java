// Stand-in for Minecraft's Font: only the members this mod calls; every visible character is 6 pixels wide, bold ones 7.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(Component text) {
        String s = text.getString();
        int w = 0;
        boolean bold = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7' && i + 1 < s.length()) {
                char f = Character.toLowerCase(s.charAt(++i));
                bold = f == 'l' || bold && (f < '0' || f > '9') && (f < 'a' || f > 'f') && f != 'r';
            } else w += bold ? 7 : 6;
        }
        return w;
    }
}
