// Stand-in for Minecraft 1.21.1's Style: HOME sets a text colour, which nothing here draws.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }

    public Style withColor(int rgb) {
        return new Style();
    }
}
