// Stand-in for Minecraft 1.21.1's Component: literal and translatable text, only the members HOME calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text: translated through Language, arguments filled in, siblings appended. */
    String getString();
}
