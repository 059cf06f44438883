/*
 * Keeps the player's favourite Pokemon UUIDs as a lazily loaded in-memory set. toggleFavorite
 * flips one entry and then rewrites the whole file. If a read fails partway, the entries parsed
 * before the error are kept.
 */
package cobblemon.home.client;

import cobblemon.home.CobblemonHome;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The player's favourite Pokemon, kept as a JSON array of UUIDs in config/cobblemon_home_favorites.json.
 */
public class FavoritesManager {
    private static final Gson GSON = new Gson();
    /**
     * Null until the first load. After that it is never reset, so later edits to the file are not
     * picked up.
     */
    private static Set<UUID> favorites;

    private static Path getPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_home_favorites.json");
    }

    private static Set<UUID> load() {
        if (favorites == null) {
            favorites = new HashSet<>();
            Path path = getPath();
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // A single malformed UUID throws and ends the loop, so only the entries before
                    // it are loaded. A file holding JSON null makes fromJson return null, and the
                    // loop's NullPointerException is caught the same way.
                    for (JsonElement e : GSON.fromJson(reader, JsonArray.class)) {
                        favorites.add(UUID.fromString(e.getAsString()));
                    }
                } catch (Exception e) {
                    CobblemonHome.LOGGER.error("HOME: Failed to read favourites {}", path, e);
                }
            }
        }
        return favorites;
    }

    public static boolean isFavorite(UUID pokemonUuid) {
        return load().contains(pokemonUuid);
    }

    public static void toggleFavorite(UUID pokemonUuid) {
        // remove returns false when the UUID was absent, and the UUID is then added. Two toggles
        // in a row restore the original state.
        if (!load().remove(pokemonUuid)) {
            // favorites is non-null here because load() already ran in the condition.
            favorites.add(pokemonUuid);
        }
        JsonArray array = new JsonArray();
        favorites.forEach(uuid -> array.add(uuid.toString()));
        Path path = getPath();
        try {
            // If saving fails, the toggle still holds in memory for this session but is lost on
            // restart.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(array, writer);
            }
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to save favourites {}", path, e);
        }
    }
}
