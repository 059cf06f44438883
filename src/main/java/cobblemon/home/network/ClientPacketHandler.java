/*
 * Holds the client-side state the HOME screen reads: two cached lists, each replaced whole by its
 * sync packet. It also manages the local snapshot files. When the server sends
 * RequestClientSnapshotsPacket, every file is parsed and sent back. A transfer writes the server's
 * JSON to a file named after the Pokemon's UUID, and a delete removes that file.
 * CobblemonHomeClient runs every handler on the client thread.
 */
package cobblemon.home.network;

import cobblemon.home.CobblemonHome;
import cobblemon.home.client.HomeScreen;
import cobblemon.home.network.client.SyncClientSnapshotsPacket;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Client side of HOME's networking: the data the screen shows, and the player's local snapshots
 * (one JSON file per Pokemon under cobblemon_home/local/ in the game folder).
 */
public class ClientPacketHandler {
    private static final Gson GSON = new Gson();

    /**
     * Replaced rather than changed in place on each sync, so a list a caller got earlier keeps the
     * old contents.
     */
    private static List<HomeSnapshotData> cachedSnapshots = new ArrayList<>();
    private static List<PartyPokemonData> cachedPartyData = new ArrayList<>();

    public static List<HomeSnapshotData> getCachedSnapshots() {
        return cachedSnapshots;
    }

    public static List<PartyPokemonData> getCachedPartyData() {
        return cachedPartyData;
    }

    public static void sendToServer(Object packet) {
        ModNetworking.HANDLER.sendToServer(packet);
    }

    private static Path getLocalDirectory() {
        return FabricLoader.getInstance().getGameDir().resolve("cobblemon_home").resolve("local");
    }

    /**
     * An open HOME screen is re-initialised so it shows the new data.
     */
    public static void handleSyncHomeData(List<HomeSnapshotData> snapshots) {
        // The copy keeps the cache separate from the packet's list.
        cachedSnapshots = new ArrayList<>(snapshots);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof HomeScreen screen) {
            // Calling resize with the current size re-runs the screen's init, which rebuilds its
            // widgets from the new cache.
            screen.resize(mc, screen.width, screen.height);
        }
    }

    public static void handleOpenHomeScreen() {
        Minecraft.getInstance().setScreen(new HomeScreen());
    }

    public static void handleSyncPartyData(List<PartyPokemonData> partyData) {
        // Unlike handleSyncHomeData, this does not re-initialise an open screen.
        cachedPartyData = new ArrayList<>(partyData);
    }

    /**
     * Answers the server with every local snapshot; a file that can't be read is skipped.
     */
    public static void handleRequestClientSnapshots() {
        List<SyncClientSnapshotsPacket.ClientSnapshotData> snapshots = new ArrayList<>();
        Path dir = getLocalDirectory();
        // With no local folder, an empty list is still sent, so the server always gets a reply.
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : files) {
                    try {
                        // Every key except nickname and heldItem is required. A missing one makes
                        // get() return null, the getAs call throws, and only that file is skipped.
                        JsonObject json = GSON.fromJson(Files.readString(file), JsonObject.class);
                        snapshots.add(new SyncClientSnapshotsPacket.ClientSnapshotData(
                                json.get("pokemonUuid").getAsString(),
                                json.get("originWorldUuid").getAsString(),
                                json.get("originWorldName").getAsString(),
                                json.get("snapshotTimestamp").getAsLong(),
                                json.get("speciesName").getAsString(),
                                json.has("nickname") ? json.get("nickname").getAsString() : null,
                                json.get("level").getAsInt(),
                                json.get("isShiny").getAsBoolean(),
                                json.get("nature").getAsString(),
                                json.get("ability").getAsString(),
                                json.get("gender").getAsString(),
                                json.has("heldItem") ? json.get("heldItem").getAsString() : null,
                                json.get("ivHp").getAsInt(), json.get("ivAtk").getAsInt(), json.get("ivDef").getAsInt(),
                                json.get("ivSpAtk").getAsInt(), json.get("ivSpDef").getAsInt(), json.get("ivSpeed").getAsInt(),
                                json.get("evHp").getAsInt(), json.get("evAtk").getAsInt(), json.get("evDef").getAsInt(),
                                json.get("evSpAtk").getAsInt(), json.get("evSpDef").getAsInt(), json.get("evSpeed").getAsInt(),
                                GSON.toJson(json.get("pokemonData"))));
                    } catch (Exception e) {
                        CobblemonHome.LOGGER.error("HOME: Failed to read local snapshot {}", file, e);
                    }
                }
            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to read local snapshots in {}", dir, e);
            }
        }
        // Also sent after a directory error, carrying the files read before it.
        sendToServer(new SyncClientSnapshotsPacket(snapshots));
    }

    public static void handleTransferToLocal(String snapshotJson) {
        try {
            // The file name comes from the parsed UUID in its canonical form, the same form
            // handleDeleteLocalSnapshot builds, so a later delete finds the file. A value that is
            // not a UUID throws and nothing is written.
            String pokemonUuid = GSON.fromJson(snapshotJson, JsonObject.class).get("pokemonUuid").getAsString();
            Path file = getLocalDirectory().resolve(UUID.fromString(pokemonUuid) + ".json");
            Files.createDirectories(file.getParent());
            // Overwrites any earlier snapshot of the same Pokemon.
            Files.writeString(file, snapshotJson);
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to save local snapshot", e);
        }
    }

    public static void handleDeleteLocalSnapshot(UUID pokemonUuid) {
        try {
            // A file that is already gone is not an error.
            Files.deleteIfExists(getLocalDirectory().resolve(pokemonUuid + ".json"));
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to delete local snapshot {}", pokemonUuid, e);
        }
    }
}
