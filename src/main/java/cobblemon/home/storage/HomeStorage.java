/*
 * Keeps each player's Home Pokemon as snapshots in a two-level in-memory map (player UUID to
 * Pokemon UUID to snapshot), backed by one JSON file per Pokemon at
 * cobblemon_home/data/<player>/<pokemon>.json. Deposits serialize the Pokemon through Cobblemon's
 * saveToJSON and work out its origin world. They pull indexed metadata, write the file first, then
 * cache it and register the species with DexCompletionTracker. Withdrawals read through a lazily
 * filled cache, rebuild the Pokemon with loadFromJSON, and only then delete the snapshot.
 * setCurrentWorld must run before any deposit can succeed, and a player's directory is read once,
 * on first access, until clearCache.
 */
package cobblemon.home.storage;

import cobblemon.home.CobblemonHome;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Manages Pokemon storage in Home
 * Handles deposit, withdraw, and JSON persistence
 */
public class HomeStorage {

    /**
     * Used both to parse snapshot files and to write them; pretty printing only changes the file
     * layout, not the keys that loadSnapshotFile expects.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Map of player UUID to their Pokemon snapshots
     * Structure: playerUuid -> (pokemonUuid -> snapshot)
     */
    private final Map<UUID, Map<UUID, PokemonSnapshot>> playerSnapshots = new ConcurrentHashMap<>();

    /**
     * Current world UUID
     */
    private UUID currentWorldUuid;
    /**
     * Paired with currentWorldUuid and used as the default origin name on deposit; unlike the
     * UUID, it is never checked before use.
     */
    private String currentWorldName;

    /**
     * Initialize storage for current world
     */
    public void setCurrentWorld(UUID worldUuid, String worldName) {
        // Both values are replaced together. Snapshots already stored keep the origin they were
        // given, so switching worlds does not touch them.
        this.currentWorldUuid = worldUuid;
        this.currentWorldName = worldName;
    }

    /**
     * Get current world UUID
     */
    public UUID getCurrentWorldUuid() {
        // Null until setCurrentWorld has been called, which is also the state in which
        // depositPokemon refuses.
        return currentWorldUuid;
    }

    // ===== Deposit =====

    /**
     * Deposit a Pokemon into Home
     * This snapshots the Pokemon's current state and stores it
     * @param registryAccess Required for Pokemon serialization
     */
    public boolean depositPokemon(ServerPlayer player, Pokemon pokemon, RegistryAccess registryAccess) {
        // Without a current world there is no default origin UUID, and saveSnapshot calls toString
        // on the origin UUID.
        if (currentWorldUuid == null) {
            CobblemonHome.LOGGER.warn("HOME: Cannot deposit - world UUID not set");
            return false;
        }

        UUID pokemonUuid = pokemon.getUuid();
        UUID playerUuid = player.getUUID();
        // Taken once, so the snapshot timestamp is the start of this deposit unless a stored
        // origin timestamp replaces it below.
        long now = System.currentTimeMillis();

        // Every failure in the body, including the UncheckedIOException thrown by saveSnapshot,
        // ends in the catch and makes the deposit return false.
        try {
            // Full snapshot using Pokemon.saveToJSON(registryAccess, json)
            JsonObject pokemonData = pokemon.saveToJSON(registryAccess, new JsonObject());

            // Check if Pokemon already has an origin world in persistent data
            UUID originWorldUuid = currentWorldUuid;
            String originWorldName = currentWorldName;
            // These three defaults stand when no stored origin is found, or when reading one
            // throws before a field is reassigned.
            long snapshotTimestamp = now;
            
            // Read origin from persistent data first
            CompoundTag persistentData = pokemon.getPersistentData();
            // Persistent data takes precedence, and the JSON fields are looked at only when this
            // key is absent. pokemonData was already built above, so removing the keys here
            // changes only the live Pokemon object.
            if (persistentData.contains("cobblemon_home_origin_world_uuid")) {
                try {
                    // The fields are assigned one at a time. If the name or the timestamp throws
                    // after the UUID parsed, the UUID assigned so far stays and the rest keep
                    // their defaults.
                    originWorldUuid = UUID.fromString(persistentData.getString("cobblemon_home_origin_world_uuid"));
                    originWorldName = persistentData.getString("cobblemon_home_origin_world_name");
                    snapshotTimestamp = persistentData.getLong("cobblemon_home_origin_timestamp");
                    CobblemonHome.LOGGER.debug("HOME: Preserving original origin world from persistent data: {}", originWorldName);
                    
                    // Clear the stored origin fields once read
                    persistentData.remove("cobblemon_home_origin_world_uuid");
                    persistentData.remove("cobblemon_home_origin_world_name");
                    persistentData.remove("cobblemon_home_origin_timestamp");
                } catch (Exception e) {
                    CobblemonHome.LOGGER.warn("HOME: Failed to parse stored origin world from persistent data, using current world", e);
                }
            }
            // Otherwise fall back to origin fields in the JSON
            else if (pokemonData.has("cobblemon_home_origin_world_uuid")) {
                try {
                    originWorldUuid = UUID.fromString(pokemonData.get("cobblemon_home_origin_world_uuid").getAsString());
                    originWorldName = pokemonData.get("cobblemon_home_origin_world_name").getAsString();
                    // A missing name or timestamp key makes get return null and throws here. This
                    // is caught below, leaving the current-world defaults for whatever was not yet
                    // assigned.
                    snapshotTimestamp = pokemonData.get("cobblemon_home_origin_timestamp").getAsLong();
                    CobblemonHome.LOGGER.debug("HOME: Preserving original origin world from JSON: {}", originWorldName);
                    
                    // Clear the origin fields from the snapshot JSON
                    pokemonData.remove("cobblemon_home_origin_world_uuid");
                    pokemonData.remove("cobblemon_home_origin_world_name");
                    pokemonData.remove("cobblemon_home_origin_timestamp");
                } catch (Exception e) {
                    CobblemonHome.LOGGER.warn("HOME: Failed to parse stored origin world from JSON, using current world", e);
                }
            }

            // Extract metadata for quick access
            String speciesName = pokemon.getSpecies().getName();
            // A null nickname stays null. saveSnapshot then omits the key and loadSnapshotFile
            // maps its absence back to null.
            String nickname = pokemon.getNickname() != null ? pokemon.getNickname().getString() : null;
            int level = pokemon.getLevel();
            boolean isShiny = pokemon.getShiny();
            // Only the path of the nature's resource location is kept, so the namespace before the
            // colon is dropped.
            String nature = pokemon.getNature().getName().getPath();
            String ability = pokemon.getAbility().getName();
            // The enum constant's name is stored, and loadSnapshotFile uses "Genderless" when the
            // key is missing.
            String gender = pokemon.getGender().name();

            // IVs from pokemon.getIvs()
            IVs ivs = pokemon.getIvs();
            // Each stat is read in a fixed order and passed positionally to the constructor, so
            // that order must match PokemonSnapshot's parameter list.
            int ivHp = ivs.get(Stats.HP);
            int ivAtk = ivs.get(Stats.ATTACK);
            int ivDef = ivs.get(Stats.DEFENCE);
            int ivSpAtk = ivs.get(Stats.SPECIAL_ATTACK);
            int ivSpDef = ivs.get(Stats.SPECIAL_DEFENCE);
            int ivSpeed = ivs.get(Stats.SPEED);

            // EVs from pokemon.getEvs()
            EVs evs = pokemon.getEvs();
            int evHp = evs.get(Stats.HP);
            int evAtk = evs.get(Stats.ATTACK);
            int evDef = evs.get(Stats.DEFENCE);
            int evSpAtk = evs.get(Stats.SPECIAL_ATTACK);
            int evSpDef = evs.get(Stats.SPECIAL_DEFENCE);
            int evSpeed = evs.get(Stats.SPEED);

            // Held item
            String heldItem = null;
            ItemStack heldItemStack = pokemon.heldItem();
            // An empty stack stores no item, giving null and an omitted key. Otherwise the full
            // registry key string, with namespace, is stored.
            if (!heldItemStack.isEmpty()) {
                ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(heldItemStack.getItem());
                heldItem = itemKey.toString();
            }

            // Create snapshot with original world preserved
            PokemonSnapshot snapshot = new PokemonSnapshot(
                    pokemonUuid,
                    originWorldUuid,
                    playerUuid,
                    originWorldName,
                    snapshotTimestamp,
                    pokemonData,
                    speciesName,
                    nickname,
                    level,
                    isShiny,
                    nature,
                    ability,
                    gender,
                    ivHp, ivAtk, ivDef, ivSpAtk, ivSpDef, ivSpeed,
                    evHp, evAtk, evDef, evSpAtk, evSpDef, evSpeed,
                    heldItem
            );

            // Persist to disk first, so a failed write leaves nothing in the cache and the deposit
            // fails
            saveSnapshot(playerUuid, snapshot);

            // Store in memory cache
            playerSnapshots.computeIfAbsent(playerUuid, k -> new ConcurrentHashMap<>())
                    .put(pokemonUuid, snapshot);

            // Register in Pokedex tracker
            DexCompletionTracker.registerSpecies(playerUuid, speciesName);

            CobblemonHome.LOGGER.debug("HOME: Pokemon deposited - {} ({})", nickname != null ? nickname : speciesName, pokemonUuid);
            // Reached only after the file write and the cache update have both succeeded.
            return true;

        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to deposit Pokemon", e);
            return false;
        }
    }

    // ===== Withdraw =====

    /**
     * Withdraw a Pokemon from Home
     * This removes the Pokemon's snapshot from Home storage and returns the Pokemon
     * @param registryAccess Required for Pokemon deserialization
     * @return The deserialized Pokemon, or null if failed
     */
    public Pokemon withdrawPokemon(ServerPlayer player, UUID pokemonUuid, RegistryAccess registryAccess) {
        // Deserialization happens before deletion, so a null result or a throw leaves the snapshot
        // in both memory and disk.
        try {
            // Get snapshot from storage
            PokemonSnapshot snapshot = getSnapshot(player.getUUID(), pokemonUuid);

            // The lookup loads the player's directory first if needed, so null here means no file
            // with this Pokemon UUID was loaded.
            if (snapshot == null) {
                CobblemonHome.LOGGER.warn("HOME: Cannot withdraw - snapshot not found for {}", pokemonUuid);
                return null;
            }

            // Full deserialization using Pokemon.Companion.loadFromJSON(registryAccess, json)
            Pokemon pokemon = Pokemon.Companion.loadFromJSON(registryAccess, snapshot.getPokemonData());

            // Checked separately from exceptions; either way the method returns null and keeps the
            // snapshot.
            if (pokemon == null) {
                CobblemonHome.LOGGER.error("HOME: Failed to deserialize Pokemon from snapshot {}", pokemonUuid);
                return null;
            }

            // Remove from Home storage (hand-off)
            deleteSnapshot(player.getUUID(), pokemonUuid);

            CobblemonHome.LOGGER.debug("HOME: Pokemon withdrawn - {} ({})",
                    snapshot.getNickname() != null ? snapshot.getNickname() : snapshot.getSpeciesName(),
                    pokemonUuid);

            // By now the snapshot is gone from cache and disk, so the returned object is the only
            // copy this class still holds.
            return pokemon;

        } catch (Exception e) {
            // deleteSnapshot handles its own I/O errors, so failures reaching this catch come from
            // lookup or deserialization, before anything was removed.
            CobblemonHome.LOGGER.error("HOME: Failed to withdraw Pokemon {}", pokemonUuid, e);
            return null;
        }
    }

    /**
     * Delete a snapshot from memory and disk
     */
    public void deleteSnapshot(UUID playerUuid, UUID pokemonUuid) {
        // Remove from memory
        Map<UUID, PokemonSnapshot> playerCache = playerSnapshots.get(playerUuid);
        // The cache entry may be absent if the player was never loaded, yet the file is still
        // deleted below.
        if (playerCache != null) {
            playerCache.remove(pokemonUuid);
        }

        // Delete from disk
        Path snapshotFile = getSnapshotPath(playerUuid, pokemonUuid);
        try {
            // A missing file is not an error. If deletion fails, the entry is already gone from
            // memory but the file would be read back after clearCache.
            Files.deleteIfExists(snapshotFile);
        } catch (IOException e) {
            CobblemonHome.LOGGER.error("HOME: Failed to delete snapshot file", e);
        }
    }

    // ===== Retrieval =====

    /**
     * Pre-load all snapshots for a player into memory cache.
     */
    public void preloadPlayerSnapshots(UUID playerUuid) {
        // This will populate the cache from disk
        loadPlayerSnapshots(playerUuid);
    }

    /**
     * Get all Pokemon for a player
     */
    public Collection<PokemonSnapshot> getPlayerSnapshots(UUID playerUuid) {
        // Returns the live values view of the player's concurrent map, so later deposits and
        // withdrawals show up in the returned collection.
        loadPlayerSnapshots(playerUuid); // Ensure loaded
        Map<UUID, PokemonSnapshot> cache = playerSnapshots.get(playerUuid);
        return cache != null ? cache.values() : Collections.emptyList();
    }

    /**
     * Get a specific Pokemon snapshot
     */
    public PokemonSnapshot getSnapshot(UUID playerUuid, UUID pokemonUuid) {
        // Same lazy load as getPlayerSnapshots, so the first lookup for a player reads the whole
        // directory.
        loadPlayerSnapshots(playerUuid); // Ensure loaded
        Map<UUID, PokemonSnapshot> cache = playerSnapshots.get(playerUuid);
        return cache != null ? cache.get(pokemonUuid) : null;
    }

    // ===== Persistence =====

    private Path getHomeDirectory() {
        // Relative to the process working directory and shared by every world, so snapshots from
        // different worlds sit together and only their origin fields tell them apart.
        return Paths.get("cobblemon_home").resolve("data");
    }

    private Path getPlayerDirectory(UUID playerUuid) {
        return getHomeDirectory().resolve(playerUuid.toString());
    }

    private Path getSnapshotPath(UUID playerUuid, UUID pokemonUuid) {
        // Keyed by Pokemon UUID, so depositing a Pokemon with the same UUID again overwrites the
        // earlier file.
        return getPlayerDirectory(playerUuid).resolve(pokemonUuid.toString() + ".json");
    }

    private void saveSnapshot(UUID playerUuid, PokemonSnapshot snapshot) {
        // The path comes from the snapshot's own Pokemon UUID, the same value loadPlayerSnapshots
        // later uses as the cache key.
        Path filePath = getSnapshotPath(playerUuid, snapshot.getPokemonUuid());

        try {
            // Create directory if needed
            Files.createDirectories(filePath.getParent());

            // Serialize to JSON
            JsonObject json = new JsonObject();
            // Key names here must match those read in loadSnapshotFile; the UUID, world,
            // timestamp, species, level and shiny keys are required there.
            json.addProperty("pokemonUuid", snapshot.getPokemonUuid().toString());
            json.addProperty("originWorldUuid", snapshot.getOriginWorldUuid().toString());
            json.addProperty("ownerUuid", snapshot.getOwnerUuid().toString());
            json.addProperty("originWorldName", snapshot.getOriginWorldName());
            json.addProperty("snapshotTimestamp", snapshot.getSnapshotTimestamp());

            // Indexed metadata
            json.addProperty("speciesName", snapshot.getSpeciesName());
            // Optional keys are written only when present, and the loader supplies null for the
            // missing ones.
            if (snapshot.getNickname() != null) {
                json.addProperty("nickname", snapshot.getNickname());
            }
            json.addProperty("level", snapshot.getLevel());
            json.addProperty("isShiny", snapshot.isShiny());
            json.addProperty("nature", snapshot.getNature());
            json.addProperty("ability", snapshot.getAbility());
            json.addProperty("gender", snapshot.getGender());

            // IVs
            json.addProperty("ivHp", snapshot.getIvHp());
            json.addProperty("ivAtk", snapshot.getIvAtk());
            json.addProperty("ivDef", snapshot.getIvDef());
            json.addProperty("ivSpAtk", snapshot.getIvSpAtk());
            json.addProperty("ivSpDef", snapshot.getIvSpDef());
            json.addProperty("ivSpeed", snapshot.getIvSpeed());

            // EVs
            json.addProperty("evHp", snapshot.getEvHp());
            json.addProperty("evAtk", snapshot.getEvAtk());
            json.addProperty("evDef", snapshot.getEvDef());
            json.addProperty("evSpAtk", snapshot.getEvSpAtk());
            json.addProperty("evSpDef", snapshot.getEvSpDef());
            json.addProperty("evSpeed", snapshot.getEvSpeed());

            // Held item
            if (snapshot.getHeldItem() != null) {
                json.addProperty("heldItem", snapshot.getHeldItem());
            }

            // Full Pokemon data
            json.add("pokemonData", snapshot.getPokemonData());

            // Write to file
            try (Writer writer = Files.newBufferedWriter(filePath)) {
                GSON.toJson(json, writer);
            }

        } catch (IOException e) {
            CobblemonHome.LOGGER.error("HOME: Failed to save snapshot to {}", filePath, e);
            // Rethrown so depositPokemon sees the failure and skips caching the snapshot.
            throw new UncheckedIOException(e);
        }
    }

    private void loadPlayerSnapshots(UUID playerUuid) {
        // Check if already loaded
        if (playerSnapshots.containsKey(playerUuid)) {
            return;
        }

        Path playerDir = getPlayerDirectory(playerUuid);

        // No directory means no deposits yet; an empty map is cached so later calls skip the
        // filesystem check.
        if (!Files.exists(playerDir)) {
            playerSnapshots.put(playerUuid, new ConcurrentHashMap<>());
            return;
        }

        Map<UUID, PokemonSnapshot> cache = new ConcurrentHashMap<>();

        // Only files matching *.json are read; other files in the directory are ignored.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(playerDir, "*.json")) {
            for (Path file : stream) {
                // Each file is handled on its own, so one unreadable or incomplete file is logged
                // and skipped while the rest still load.
                try {
                    PokemonSnapshot snapshot = loadSnapshotFile(file);
                    if (snapshot != null) {
                        // The cache key comes from the pokemonUuid inside the file, not from the
                        // file name.
                        cache.put(snapshot.getPokemonUuid(), snapshot);
                    }
                } catch (Exception e) {
                    CobblemonHome.LOGGER.error("HOME: Failed to load snapshot from {}", file, e);
                }
            }
        } catch (IOException e) {
            // A directory error still lets whatever was read so far be cached below, which marks
            // the player as loaded.
            CobblemonHome.LOGGER.error("HOME: Failed to read player directory {}", playerDir, e);
        }

        playerSnapshots.put(playerUuid, cache);
    }

    private PokemonSnapshot loadSnapshotFile(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            // A required key that is missing makes get return null and throws. That propagates to
            // the per-file catch in loadPlayerSnapshots.
            JsonObject json = GSON.fromJson(reader, JsonObject.class);

            // Older files without nature, ability or gender read as "Unknown", "Unknown" and
            // "Genderless", and missing IVs or EVs read as 0.
            return new PokemonSnapshot(
                    UUID.fromString(json.get("pokemonUuid").getAsString()),
                    UUID.fromString(json.get("originWorldUuid").getAsString()),
                    UUID.fromString(json.get("ownerUuid").getAsString()),
                    json.get("originWorldName").getAsString(),
                    json.get("snapshotTimestamp").getAsLong(),
                    json.getAsJsonObject("pokemonData"),
                    json.get("speciesName").getAsString(),
                    json.has("nickname") ? json.get("nickname").getAsString() : null,
                    json.get("level").getAsInt(),
                    json.get("isShiny").getAsBoolean(),
                    json.has("nature") ? json.get("nature").getAsString() : "Unknown",
                    json.has("ability") ? json.get("ability").getAsString() : "Unknown",
                    json.has("gender") ? json.get("gender").getAsString() : "Genderless",
                    json.has("ivHp") ? json.get("ivHp").getAsInt() : 0,
                    json.has("ivAtk") ? json.get("ivAtk").getAsInt() : 0,
                    json.has("ivDef") ? json.get("ivDef").getAsInt() : 0,
                    json.has("ivSpAtk") ? json.get("ivSpAtk").getAsInt() : 0,
                    json.has("ivSpDef") ? json.get("ivSpDef").getAsInt() : 0,
                    json.has("ivSpeed") ? json.get("ivSpeed").getAsInt() : 0,
                    json.has("evHp") ? json.get("evHp").getAsInt() : 0,
                    json.has("evAtk") ? json.get("evAtk").getAsInt() : 0,
                    json.has("evDef") ? json.get("evDef").getAsInt() : 0,
                    json.has("evSpAtk") ? json.get("evSpAtk").getAsInt() : 0,
                    json.has("evSpDef") ? json.get("evSpDef").getAsInt() : 0,
                    json.has("evSpeed") ? json.get("evSpeed").getAsInt() : 0,
                    json.has("heldItem") ? json.get("heldItem").getAsString() : null
            );
        }
    }

    /**
     * Clear cached data
     */
    public void clearCache() {
        // Drops every player's cache, so the next access reloads from disk; the current world
        // setting is left unchanged.
        playerSnapshots.clear();
    }
}
