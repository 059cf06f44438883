// Stand-in for Minecraft 1.21.1's I18n: the client's translations, read from the same lang files as Component.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
