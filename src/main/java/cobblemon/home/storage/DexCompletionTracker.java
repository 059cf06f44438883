package cobblemon.home.storage;

import cobblemon.home.CobblemonHome;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Manages Pokedex completion tracking for Magearna rewards
 * Tracks which Pokemon species a player has registered across all worlds
 */
public class DexCompletionTracker {

    /**
     * Pretty printing keeps the per-player tracker files readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Cached player dex data
     */
    private static final Map<UUID, PlayerDexData> playerData = new ConcurrentHashMap<>();

    /**
     * Player dex data structure
     */
    public static class PlayerDexData {
        /**
         * Names are stored lower-cased with Locale.ROOT, so "Pikachu" and "pikachu" count as one
         * species and the count cannot double up.
         */
        private final Set<String> registeredSpecies = new HashSet<>();
        private boolean magearnaRewarded = false;

        public Set<String> getRegisteredSpecies() {
            return registeredSpecies;
        }

        public boolean isMagearnaRewarded() {
            return magearnaRewarded;
        }

        public void setMagearnaRewarded(boolean rewarded) {
            this.magearnaRewarded = rewarded;
        }

        /**
         * Locale.ROOT keeps lower-casing the same on every system locale.
         */
        public void registerSpecies(String speciesName) {
            registeredSpecies.add(speciesName.toLowerCase(Locale.ROOT));
        }

        public boolean hasRegistered(String speciesName) {
            return registeredSpecies.contains(speciesName.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Register a Pokemon species in the player's Pokedex
     */
    public static void registerSpecies(UUID playerUuid, String speciesName) {
        // This loads from disk the first time and uses the cache after that.
        PlayerDexData data = getOrLoadPlayerData(playerUuid);
        String normalizedName = speciesName.toLowerCase(Locale.ROOT);
        
        // The file is written only when a new species is added, so depositing a species again does
        // no disk I/O.
        if (!data.hasRegistered(normalizedName)) {
            data.registerSpecies(normalizedName);
            savePlayerData(playerUuid, data);
            CobblemonHome.LOGGER.debug("HOME: Registered species {} for player {}", speciesName, playerUuid);
        }
    }

    /**
     * Check if player has completed their Pokedex and should receive Magearna
     * 
     * @return true if all species are registered and the reward hasn't been given yet
     */
    public static boolean checkAndRewardCompletion(ServerPlayer player) {
        UUID playerUuid = player.getUUID();
        PlayerDexData data = getOrLoadPlayerData(playerUuid);

        // Already rewarded
        if (data.isMagearnaRewarded()) {
            return false;
        }

        // Get total species count from Cobblemon
        int totalSpecies = getTotalSpeciesCount();
        // Only registered names in the current species list count toward the total.
        int registeredCount = getRegisteredCount(playerUuid);

        CobblemonHome.LOGGER.debug("HOME: Player {} has {}/{} species registered",
                player.getName().getString(), registeredCount, totalSpecies);

        // Check if all species are registered
        if (registeredCount >= totalSpecies && totalSpecies > 0) {
            // This only reports readiness; the caller must call markMagearnaRewarded after
            // granting, or later checks keep returning true.
            return true; // Ready for reward
        }

        return false;
    }

    /**
     * Mark that the player has received their Magearna reward
     */
    public static void markMagearnaRewarded(UUID playerUuid) {
        // The flag is saved at once so the reward cannot be claimed again after a restart.
        PlayerDexData data = getOrLoadPlayerData(playerUuid);
        data.setMagearnaRewarded(true);
        savePlayerData(playerUuid, data);
        CobblemonHome.LOGGER.info("HOME: Marked Magearna reward as claimed for player {}", playerUuid);
    }

    /**
     * Get the total number of Pokemon species in Cobblemon
     */
    public static int getTotalSpeciesCount() {
        // Any lookup or cast failure is caught and returns 0, which checkAndRewardCompletion
        // treats as never complete.
        try {
            // getSpecies() is looked up by reflection
            Method getSpeciesMethod = PokemonSpecies.class.getMethod("getSpecies");
            Collection<Species> allSpecies = (Collection<Species>) getSpeciesMethod.invoke(PokemonSpecies.INSTANCE);
            return allSpecies.size();
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to get species count", e);
            return 0;
        }
    }

    /**
     * Get registered species count for a player
     */
    public static int getRegisteredCount(UUID playerUuid) {
        PlayerDexData data = getOrLoadPlayerData(playerUuid);
        return (int) PokemonSpecies.INSTANCE.getSpecies().stream().filter(species -> data.hasRegistered(species.getName())).count();
    }

    /**
     * Check if player has already received their Magearna reward
     */
    public static boolean hasMagearnaReward(UUID playerUuid) {
        return getOrLoadPlayerData(playerUuid).isMagearnaRewarded();
    }

    // ===== File I/O =====

    private static Path getTrackerDirectory() {
        // This is a relative path, so it resolves against the process working directory rather
        // than a world folder, and one file serves all worlds.
        return Paths.get("cobblemon_home").resolve("dex_tracker");
    }

    private static Path getPlayerFile(UUID playerUuid) {
        return getTrackerDirectory().resolve(playerUuid.toString() + ".json");
    }

    /**
     * A get followed by a put is not atomic, so two first-time callers for the same player may
     * each load and cache a separate instance, and the last put wins.
     */
    private static PlayerDexData getOrLoadPlayerData(UUID playerUuid) {
        PlayerDexData data = playerData.get(playerUuid);
        if (data != null) {
            return data;
        }

        Path file = getPlayerFile(playerUuid);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // Loaded names go through registerSpecies, so files written with mixed case are
                // normalised on read.
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                data = new PlayerDexData();

                // Load registered species
                if (json.has("registeredSpecies")) {
                    JsonArray species = json.getAsJsonArray("registeredSpecies");
                    for (JsonElement elem : species) {
                        data.registerSpecies(elem.getAsString());
                    }
                }

                // Load reward status
                if (json.has("magearnaRewarded")) {
                    data.setMagearnaRewarded(json.get("magearnaRewarded").getAsBoolean());
                }

                playerData.put(playerUuid, data);
                return data;

            } catch (Exception e) {
                // A broken or unreadable file falls through to empty data. It is first moved aside
                // to <uuid>.json.broken, so the next save does not overwrite it.
                CobblemonHome.LOGGER.error("HOME: Failed to load dex tracker for {}", playerUuid, e);
                try {
                    Files.move(file, file.resolveSibling(file.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException moveError) {
                    CobblemonHome.LOGGER.error("HOME: Failed to move aside dex tracker {}", file, moveError);
                }
            }
        }

        // Create new data
        data = new PlayerDexData();
        playerData.put(playerUuid, data);
        return data;
    }

    /**
     * The whole file is rewritten on every save, and an IOException is only logged, so the cached
     * state can be ahead of the disk.
     */
    private static void savePlayerData(UUID playerUuid, PlayerDexData data) {
        Path file = getPlayerFile(playerUuid);
        try {
            // Create directory if needed
            Files.createDirectories(file.getParent());

            // Serialize to JSON
            JsonObject json = new JsonObject();

            // Save registered species
            JsonArray speciesArray = new JsonArray();
            for (String species : data.getRegisteredSpecies()) {
                speciesArray.add(species);
            }
            json.add("registeredSpecies", speciesArray);

            // Save reward status
            json.addProperty("magearnaRewarded", data.isMagearnaRewarded());

            // Write to file
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(json, writer);
            }

        } catch (IOException e) {
            CobblemonHome.LOGGER.error("HOME: Failed to save dex tracker for {}", playerUuid, e);
        }
    }

    /**
     * Clear cached data
     */
    public static void clearCache() {
        // This drops only memory; the next access reloads from the JSON files.
        playerData.clear();
    }
}
