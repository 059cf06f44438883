/*
 * Settings live in a lazily created singleton that Gson fills from the config file. ModConfig has
 * a no-arg constructor, so the field initialisers run first and act as defaults for keys the file
 * lacks. Setters change only the in-memory object; nothing reaches disk until save is called.
 */
package cobblemon.home.config;

import cobblemon.home.CobblemonHome;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings kept in config/cobblemon_home.json, read on first use and written with defaults when absent.
 */
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get. After that it is never reset, so edits made to the file while the
     * game runs are not read.
     */
    private static ModConfig instance;

    private boolean allowCrossWorldTransfers = false;
    private boolean use3DModels = false;
    /** 0 default sprites, 1 the X pack, 2 the E pack. */
    private int spritePack = 0;

    private static Path getPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_home.json");
    }

    public static synchronized ModConfig get() {
        if (instance == null) {
            Path path = getPath();
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Gson returns null for an empty file, and that case falls through to the
                    // defaults below.
                    instance = GSON.fromJson(reader, ModConfig.class);
                } catch (Exception e) {
                    CobblemonHome.LOGGER.error("HOME: Failed to read config {}, using defaults", path, e);
                }
            }
            if (instance == null) {
                instance = new ModConfig();
                // save calls get() again. The lock is reentrant and instance is already set, so
                // this does not recurse. A file that failed to parse is overwritten with defaults
                // here.
                save();
            }
        }
        return instance;
    }

    public static synchronized void save() {
        Path path = getPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                // Going through get() means a save before any load first loads or creates the
                // instance.
                GSON.toJson(get(), writer);
            }
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to save config {}", path, e);
        }
    }

    public static boolean isAllowCrossWorldTransfers() {
        return get().getAllowCrossWorldTransfers();
    }

    public boolean getAllowCrossWorldTransfers() {
        return allowCrossWorldTransfers;
    }

    public void setAllowCrossWorldTransfers(boolean allowCrossWorldTransfers) {
        this.allowCrossWorldTransfers = allowCrossWorldTransfers;
    }

    public boolean getUse3DModels() {
        return use3DModels;
    }

    public void setUse3DModels(boolean use3DModels) {
        this.use3DModels = use3DModels;
    }

    public int getSpritePack() {
        return spritePack;
    }

    public void setSpritePack(int spritePack) {
        this.spritePack = spritePack;
    }

    /**
     * The chosen pack's texture folder, ending in "/".
     */
    public String getSpritePathPrefix() {
        // Any value other than 1 or 2, including a negative one, falls back to the default folder.
        return switch (spritePack) {
            case 1 -> "textures/gui/pokemon/xaeros/";
            case 2 -> "textures/gui/pokemon/e19/";
            default -> "textures/gui/pokemon/";
        };
    }
}
