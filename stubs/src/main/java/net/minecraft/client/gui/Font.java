// Stand-in for Minecraft 1.21.1's Font: every visible character is 6 pixels wide, § codes take none.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return strip(text).length() * 6;
    }

    /** The text without its § formatting codes. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("§.?", "");
    }
}
