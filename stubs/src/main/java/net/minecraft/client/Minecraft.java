// Stand-in for Minecraft 1.21.1's Minecraft (the client): the open screen, the font, a resource manager over the
// classpath and a sound manager; only the members HOME and the stand-in game call. The GUI is 640 x 360.
package net.minecraft.client;

import java.net.URL;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    /**
     * The size is fixed here, unlike Minecraft, whose scaled GUI size follows the window.
     */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;

    public Screen screen;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = location -> {
        URL url = Minecraft.class.getClassLoader()
            .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource());
    };

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Stand-in only: the game calls this on stop so the next start begins with a fresh client. */
    public static synchronized void reset() {
        instance = null;
    }

    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * Always false in this stub, unlike Minecraft, which reports whether its integrated server is
     * running.
     */
    public boolean isSingleplayer() {
        return false;
    }
}
