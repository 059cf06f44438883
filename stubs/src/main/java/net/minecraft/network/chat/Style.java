// Stand-in for Minecraft 1.21.1's Style: only the text colour HOME sets.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb);
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        return color;
    }
}
