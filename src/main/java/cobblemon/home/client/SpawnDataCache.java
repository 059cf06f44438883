/*
 * Builds a map from a normalised species key to SpawnInfo by scanning every JSON spawn pool in the
 * cobblemon mod's data folder. initialize is synchronized and does nothing once the map exists.
 * getSpawnInfo calls it on demand, and clearCache drops the map so the next lookup scans again.
 * readPool merges the spawn entries of each species into one SpawnInfo, and words turns bucket and
 * context ids into display text.
 */
package cobblemon.home.client;

import cobblemon.home.CobblemonHome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

/**
 * Where each species spawns in the wild, read from Cobblemon's spawn pool files
 * (data/cobblemon/spawn_pool_world/*.json). Species without a wild spawn have no entry.
 */
public class SpawnDataCache {
    /**
     * Null means not yet loaded. The map is built in a local variable and assigned only once the
     * scan ends, so a non-null value is always complete.
     */
    private static Map<String, SpawnInfo> spawnData;

    public static class SpawnInfo {
        private final String bucket;
        private final String context;
        /**
         * Both lists keep first-seen order and no duplicates, because readPool checks contains
         * before each add.
         */
        private final List<String> biomeLocations = new ArrayList<>();
        private final List<String> dimensions = new ArrayList<>();

        SpawnInfo(String bucket, String context) {
            this.bucket = bucket;
            this.context = context;
        }

        public String getBucket() {
            return bucket;
        }

        /**
         * Biome keys the lang file names (gui.cobblemon_home.biome.<key>), else "unknown.<id path>".
         */
        public List<String> getBiomeLocations() {
            return biomeLocations;
        }

        /** Dimension id paths, e.g. "overworld". */
        public List<String> getDimensions() {
            return dimensions;
        }
    }

    /**
     * Biome entries depend on which lang keys existed at scan time, so clearing forces a rescan
     * under the current language.
     */
    public static synchronized void clearCache() {
        spawnData = null;
    }

    public static boolean isReady() {
        return spawnData != null;
    }

    public static synchronized void initialize() {
        if (spawnData != null) {
            return;
        }
        Map<String, SpawnInfo> map = new HashMap<>();
        // If the cobblemon mod or the folder is missing, an empty map is still stored. Lookups
        // then return null instead of scanning again each time.
        Optional<Path> dir = FabricLoader.getInstance().getModContainer("cobblemon")
                .flatMap(mod -> mod.findPath("data/cobblemon/spawn_pool_world"));
        if (dir.isPresent()) {
            // The catch sits outside the loop, so one unreadable or malformed pool stops the scan.
            // Pools read before it stay in the map, and those after it are skipped.
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.get(), "*.json")) {
                for (Path file : files) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        readPool(JsonParser.parseReader(reader).getAsJsonObject(), map);
                    }
                }
            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to read Cobblemon spawn data", e);
            }
        }
        spawnData = map;
    }

    /**
     * A species with several spawns keeps its first bucket and context; biomes and dimensions are merged.
     */
    private static void readPool(JsonObject pool, Map<String, SpawnInfo> map) {
        // A pool counts as enabled unless it says "enabled": false. A disabled pool, or one
        // without "spawns", adds nothing.
        if ((pool.has("enabled") && !pool.get("enabled").getAsBoolean()) || !pool.has("spawns")) {
            return;
        }
        for (JsonElement element : pool.getAsJsonArray("spawns")) {
            JsonObject spawn = element.getAsJsonObject();
            if (!spawn.has("pokemon")) {
                continue;
            }
            // Only the first space-separated word names the species, so "Mr_Mime xyz" keys on
            // "mrmime". computeIfAbsent means bucket (default "common") and context (default null)
            // come from the first entry seen, and directory listing order is unspecified.
            SpawnInfo info = map.computeIfAbsent(key(spawn.get("pokemon").getAsString().split(" ")[0]), k -> new SpawnInfo(
                    spawn.has("bucket") ? spawn.get("bucket").getAsString() : "common",
                    spawn.has("context") ? spawn.get("context").getAsString() : null));
            // getAsJsonObject returns null when the key is absent. The species still keeps its
            // entry, with empty lists.
            JsonObject condition = spawn.getAsJsonObject("condition");
            if (condition == null) {
                continue;
            }
            if (condition.has("biomes")) {
                for (JsonElement biome : condition.getAsJsonArray("biomes")) {
                    // "#" is removed so tag ids parse, and only the path is kept:
                    // "#cobblemon:is_jungle" becomes "is_jungle".
                    String path = ResourceLocation.parse(biome.getAsString().replace("#", "")).getPath();
                    // I18n.exists checks the language loaded at the time of the scan.
                    String location = I18n.exists("gui.cobblemon_home.biome." + path) ? path : "unknown." + path;
                    if (!info.biomeLocations.contains(location)) {
                        info.biomeLocations.add(location);
                    }
                }
            }
            if (condition.has("dimensions")) {
                for (JsonElement dimension : condition.getAsJsonArray("dimensions")) {
                    String path = ResourceLocation.parse(dimension.getAsString()).getPath();
                    if (!info.dimensions.contains(path)) {
                        info.dimensions.add(path);
                    }
                }
            }
        }
    }

    /** "Mr. Mime", "mr_mime" and "mrmime" all give "mrmime". */
    private static String key(String species) {
        // Non-ASCII letters are dropped too, so "Flabébé" gives "flabb".
        return species.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Loads the data first when it isn't loaded, so sorting by rarity works before any tooltip.
     */
    public static SpawnInfo getSpawnInfo(String species) {
        initialize();
        // Null for a species with no wild spawn, or when no spawn data could be read.
        return spawnData.get(key(species));
    }

    /** The spawn context capitalised, e.g. "Grounded". */
    public static String getSpawnTypeString(String species) {
        SpawnInfo info = getSpawnInfo(species);
        // Null when the species is unknown or its first spawn entry had no context.
        return info == null || info.context == null ? null : words(info.context);
    }

    /** The bucket as words, e.g. "Ultra Rare". */
    public static String getRarityString(String species) {
        SpawnInfo info = getSpawnInfo(species);
        return info == null ? null : words(info.bucket);
    }

    /**
     * Splits on "-", "_" and spaces, skips empty pieces and upper-cases only the first letter of
     * each word: "__a_bC" gives "A BC".
     */
    private static String words(String id) {
        StringBuilder result = new StringBuilder();
        for (String word : id.split("[-_ ]")) {
            if (!word.isEmpty()) {
                result.append(result.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return result.toString();
    }
}
