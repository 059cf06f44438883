/*
 * Server-side logic for a HOME storage feature on top of Cobblemon. It gathers a player's stored
 * snapshots, merged when enabled with snapshots the player's client holds locally, sends them with
 * the current party to the client and opens the screen. It then handles the deposit, withdraw,
 * delete, transfer-to-local and config requests that come back from that screen. When cross-world
 * transfers are on, opening is a handshake: a request goes to the client, then either the client's
 * reply or a two-second timeout finishes it, and a shared waiting set lets only the first of them
 * open the screen. Received client snapshots are cached per player and later used both to withdraw
 * local Pokemon and to decide the Living Dex reward.
 */
package cobblemon.home.network;

import cobblemon.home.CobblemonHome;
import cobblemon.home.config.ModConfig;
import cobblemon.home.network.client.SyncClientSnapshotsPacket;
import cobblemon.home.network.server.DeleteLocalSnapshotPacket;
import cobblemon.home.network.server.RequestClientSnapshotsPacket;
import cobblemon.home.network.server.SyncPartyDataPacket;
import cobblemon.home.network.server.TransferToLocalPacket;
import cobblemon.home.storage.DexCompletionTracker;
import cobblemon.home.storage.HomeStorage;
import cobblemon.home.storage.PokemonSnapshot;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared networking logic for both client and server.
 * Actual packet sending is delegated to the installed NetworkHandler.
 */
public class ModNetworking {
    /**
     * One shared Gson instance, used both to parse client JSON into JsonObject trees and to
     * serialize snapshots sent to the client for local storage.
     */
    private static final Gson GSON = new Gson();

    /**
     * Platform hook that actually delivers packets; this class only builds packet objects and
     * hands them over, so every packet type used here must be one the installed implementation can
     * encode.
     */
    public interface NetworkHandler {
        void sendToServer(Object packet);
        void sendToPlayer(ServerPlayer player, Object packet);
    }

    /**
     * Set by platform setup. openHomeGui logs and returns when it is null, but the other senders
     * here call it directly and would throw a NullPointerException if it were still unset.
     */
    public static NetworkHandler HANDLER;

    // Client snapshots cached per player
    private static final Map<UUID, Map<UUID, SyncClientSnapshotsPacket.ClientSnapshotData>> cachedClientSnapshots = new ConcurrentHashMap<>();
    /**
     * Players whose screen open is waiting for a client snapshot reply. openHomeGui adds the
     * entry, and the reply handler and the timeout thread each try to remove it; Set.remove
     * returns true for only one of them, so only that one opens the screen. The map above keeps
     * the last snapshot list each client sent, keyed by player UUID then Pokemon UUID, and is
     * replaced whole on each reply. Both are concurrent because the timeout runs on its own
     * thread.
     */
    private static final Set<UUID> playersWaitingForClientSnapshots = ConcurrentHashMap.newKeySet();

    // ========== SERVER METHODS ==========


    public static void openHomeGui(ServerPlayer player) {
        // Entry point for showing the screen, called on first open and again after most actions to
        // refresh it. Nothing is sent when the platform handler was never installed.
        if (HANDLER == null) {
            CobblemonHome.LOGGER.error("HOME: Network handler not initialized!");
            return;
        }

        // The config is read on every call, so a change made through handleConfigUpdate takes
        // effect on the next open.
        boolean allowLocal = ModConfig.isAllowCrossWorldTransfers();

        if (allowLocal) {
            CobblemonHome.LOGGER.debug("HOME: Cross-world transfers enabled, requesting client snapshots for {}",
                player.getName().getString());

            // The player is marked as waiting before the request goes out, so a fast reply already
            // finds the entry and opens the screen itself.
            playersWaitingForClientSnapshots.add(player.getUUID());

            HANDLER.sendToPlayer(player, new RequestClientSnapshotsPacket());

            // The timeout is scheduled through the server executor; 40 ticks at 50 ms each gives
            // 2000 ms before the fallback opens the screen with server data only.
            player.server.execute(() -> {
                scheduleDelayedTask(player, 40);
            });
        } else {
            // With transfers disabled no client data is requested, and the screen opens at once
            // from server storage alone.
            sendHomeDataAndOpenGui(player, new ArrayList<>());
        }
    }

    /**
     * Waits on a fresh background thread rather than on the server tick loop, so the server keeps
     * running during the delay. Ticks are converted at 50 ms each, so 40 becomes
     * Thread.sleep(2000).
     */
    private static void scheduleDelayedTask(ServerPlayer player, int delayTicks) {
        new Thread(() -> {
            try {
                Thread.sleep(delayTicks * 50L);

                // Removing the entry claims the open; if the client reply already removed it,
                // remove returns false and nothing happens. The data building and sending are
                // handed back to the server thread instead of running on this helper thread.
                if (playersWaitingForClientSnapshots.remove(player.getUUID())) {
                    CobblemonHome.LOGGER.debug("HOME: Client didn't respond with snapshots, opening GUI with server data only");
                    player.server.execute(() -> sendHomeDataAndOpenGui(player, new ArrayList<>()));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag. An interrupted wait skips the fallback, leaving the
                // player in the waiting set until a reply arrives.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    /**
     * Handles a client's list of local snapshots: it rebuilds that player's cache from the list
     * and, if a screen open was pending, opens it with these snapshots merged in.
     */
    public static void handleClientSnapshots(ServerPlayer player, List<SyncClientSnapshotsPacket.ClientSnapshotData> clientSnapshots) {
        CobblemonHome.LOGGER.info("HOME: Received {} client snapshots from {}", clientSnapshots.size(), player.getName().getString());

        // A new map replaces any earlier cache for this player, so local Pokemon missing from this
        // reply can no longer be withdrawn through the old cache.
        Map<UUID, SyncClientSnapshotsPacket.ClientSnapshotData> playerCache = new ConcurrentHashMap<>();
        for (SyncClientSnapshotsPacket.ClientSnapshotData snapshot : clientSnapshots) {
            try {
                // An unparseable UUID throws here; that entry is skipped with an error log while
                // the rest of the list is still cached.
                UUID pokemonUuid = UUID.fromString(snapshot.pokemonUuid());
                playerCache.put(pokemonUuid, snapshot);

                // Check if this is Original Color Magearna (from local storage)
                // and mark as rewarded to prevent duplicate rewards
                if (snapshot.speciesName().equalsIgnoreCase("magearna")) {
                    // A local Magearna with an original-color aspect counts as the Living Dex
                    // reward already received on this server, so checkLivingDexCompletion will not
                    // hand out another.
                    try {
                        JsonObject pokemonData = GSON.fromJson(snapshot.pokemonDataJson(), JsonObject.class);
                        if (pokemonData != null && pokemonData.has("Aspects")) {
                            // The whole Aspects element is stringified and lowercased, so an array
                            // like ["Original-Color"] becomes the text ["original-color"], and the
                            // substring checks match whether a hyphen or an underscore is used.
                            String aspects = pokemonData.get("Aspects").toString().toLowerCase();
                            // Match both "original-color" and "original_color" patterns
                            if (aspects.contains("original-color") || aspects.contains("original_color")) {
                                // Only log if not already marked
                                if (!DexCompletionTracker.hasMagearnaReward(player.getUUID())) {
                                    CobblemonHome.LOGGER.info("HOME: Player {} has Original Color Magearna in local storage, marking as rewarded on this server", player.getName().getString());
                                    DexCompletionTracker.markMagearnaRewarded(player.getUUID());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures of this check are logged at debug level only and do not undo
                        // caching, since the put has already happened.
                        CobblemonHome.LOGGER.debug("HOME: Error checking client snapshot for Magearna reward", e);
                    }
                }
            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to cache client snapshot", e);
            }
        }

        // The cache is stored even when no screen open was pending, so withdraws and reward checks
        // use the most recent reply.
        cachedClientSnapshots.put(player.getUUID(), playerCache);

        // Passes the raw list rather than the cache, so entries whose UUID failed to parse are
        // rejected again, with a log, inside sendHomeDataAndOpenGui.
        if (playersWaitingForClientSnapshots.remove(player.getUUID())) {
            sendHomeDataAndOpenGui(player, clientSnapshots);
        }
    }

    /**
     * Builds the list the screen shows: every server snapshot first, then each client snapshot
     * whose Pokemon UUID is not already on the server. It sends home data, party data and the open
     * command in that order, then runs the Living Dex check.
     */
    private static void sendHomeDataAndOpenGui(ServerPlayer player, List<SyncClientSnapshotsPacket.ClientSnapshotData> clientSnapshots) {
        HomeStorage storage = CobblemonHome.getStorage();

        List<HomeSnapshotData> dataList = new ArrayList<>();
        // UUIDs already covered by a server snapshot. A client snapshot with the same UUID is
        // skipped, so the Pokemon is listed once and the server copy wins.
        Set<UUID> serverPokemonUuids = new HashSet<>();

        for (PokemonSnapshot snapshot : storage.getPlayerSnapshots(player.getUUID())) {
            serverPokemonUuids.add(snapshot.getPokemonUuid());

            dataList.add(new HomeSnapshotData(
                snapshot.getPokemonUuid(),
                snapshot.getSpeciesName(),
                snapshot.getNickname(),
                snapshot.getLevel(),
                snapshot.isShiny(),
                snapshot.getOriginWorldName(),
                snapshot.getSnapshotTimestamp(),
                snapshot.getNature(),
                snapshot.getAbility(),
                snapshot.getGender(),
                snapshot.getHeldItem(),
                snapshot.getIvHp(), snapshot.getIvAtk(), snapshot.getIvDef(),
                snapshot.getIvSpAtk(), snapshot.getIvSpDef(), snapshot.getIvSpeed(),
                snapshot.getEvHp(), snapshot.getEvAtk(), snapshot.getEvDef(),
                snapshot.getEvSpAtk(), snapshot.getEvSpDef(), snapshot.getEvSpeed()
            ));
        }

        for (SyncClientSnapshotsPacket.ClientSnapshotData clientSnapshot : clientSnapshots) {
            try {
                UUID pokemonUuid = UUID.fromString(clientSnapshot.pokemonUuid());

                if (serverPokemonUuids.contains(pokemonUuid)) {
                    continue;
                }

                // Local entries are marked in the list only by the suffix on the origin world
                // name: a formatting code followed by "(Local)". They keep their real UUID, which
                // handleRetrieveRequest looks up in the cache when server storage has no match.
                dataList.add(new HomeSnapshotData(
                    pokemonUuid,
                    clientSnapshot.speciesName(),
                    clientSnapshot.nickname(),
                    clientSnapshot.level(),
                    clientSnapshot.isShiny(),
                    clientSnapshot.originWorldName() + " §7(Local)",
                    clientSnapshot.snapshotTimestamp(),
                    clientSnapshot.nature(),
                    clientSnapshot.ability(),
                    clientSnapshot.gender(),
                    clientSnapshot.heldItem(),
                    clientSnapshot.ivHp(), clientSnapshot.ivAtk(), clientSnapshot.ivDef(),
                    clientSnapshot.ivSpAtk(), clientSnapshot.ivSpDef(), clientSnapshot.ivSpeed(),
                    clientSnapshot.evHp(), clientSnapshot.evAtk(), clientSnapshot.evDef(),
                    clientSnapshot.evSpAtk(), clientSnapshot.evSpDef(), clientSnapshot.evSpeed()
                ));

                CobblemonHome.LOGGER.debug("HOME: Added client snapshot {} ({})",
                    clientSnapshot.speciesName(), pokemonUuid);
            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to process client snapshot", e);
            }
        }

        // The reward check runs after the open packet, so a newly granted reward reaches the
        // already-open screen as a second home data packet.
        HANDLER.sendToPlayer(player, new SyncHomeDataPacket(dataList));
        sendPartyDataToClient(player);
        HANDLER.sendToPlayer(player, new OpenHomeScreenPacket());

        // Check for Living Dex completion after sending data
        checkLivingDexCompletion(player, () -> {
            // Callback: Re-send data after reward is granted
            List<HomeSnapshotData> updatedDataList = new ArrayList<>();
            // The callback rebuilds the list from server storage, where the reward was deposited;
            // client snapshot entries are not part of this resent list.
            for (PokemonSnapshot snapshot : storage.getPlayerSnapshots(player.getUUID())) {
                updatedDataList.add(new HomeSnapshotData(
                    snapshot.getPokemonUuid(),
                    snapshot.getSpeciesName(),
                    snapshot.getNickname(),
                    snapshot.getLevel(),
                    snapshot.isShiny(),
                    snapshot.getOriginWorldName(),
                    snapshot.getSnapshotTimestamp(),
                    snapshot.getNature(),
                    snapshot.getAbility(),
                    snapshot.getGender(),
                    snapshot.getHeldItem(),
                    snapshot.getIvHp(), snapshot.getIvAtk(), snapshot.getIvDef(),
                    snapshot.getIvSpAtk(), snapshot.getIvSpDef(), snapshot.getIvSpeed(),
                    snapshot.getEvHp(), snapshot.getEvAtk(), snapshot.getEvDef(),
                    snapshot.getEvSpAtk(), snapshot.getEvSpDef(), snapshot.getEvSpeed()
                ));
            }
            HANDLER.sendToPlayer(player, new SyncHomeDataPacket(updatedDataList));
        });
    }

    /**
     * Reads party slots 0 to 5 and skips empty ones, but each entry carries its slot index; for
     * example, Pokemon in slots 0 and 3 arrive as two entries with indexes 0 and 3.
     */
    private static void sendPartyDataToClient(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

        List<PartyPokemonData> partyData = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                // The nickname is sent as null when unset, and gender as its enum constant name.
                partyData.add(new PartyPokemonData(
                    pokemon.getUuid(),
                    pokemon.getSpecies().getName(),
                    pokemon.getNickname() != null ? pokemon.getNickname().getString() : null,
                    pokemon.getLevel(),
                    pokemon.getShiny(),
                    pokemon.getGender().name(),
                    i
                ));
            }
        }

        HANDLER.sendToPlayer(player, new SyncPartyDataPacket(partyData));
    }

    /**
     * Tries server HOME storage first, then, only with cross-world transfers enabled, the cached
     * client snapshot with that UUID. If neither yields a Pokemon, the player gets a failure
     * message.
     */
    public static void handleRetrieveRequest(ServerPlayer player, UUID pokemonUuid) {
        HomeStorage storage = CobblemonHome.getStorage();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

        // Party space is checked before any withdrawal, so a full party fails without touching
        // either storage.
        if (party.getFirstAvailablePosition() == null) {
            player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.party_full")));
            return;
        }

        Pokemon pokemon = storage.withdrawPokemon(player, pokemonUuid, player.server.registryAccess());

        // A null result means server storage supplied no Pokemon, and the code falls through to
        // the local cache.
        if (pokemon != null) {
            party.add(pokemon);

            String displayName = pokemon.getNickname() != null
                ? pokemon.getNickname().getString()
                : pokemon.getSpecies().getName();
            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.withdrew", displayName)));
            // Reopening refreshes the screen; with transfers enabled it also asks the client again
            // and replaces the cache.
            openHomeGui(player);
            return;
        }

        if (ModConfig.isAllowCrossWorldTransfers()) {
            Map<UUID, SyncClientSnapshotsPacket.ClientSnapshotData> playerCache =
                cachedClientSnapshots.get(player.getUUID());

            if (playerCache != null) {
                SyncClientSnapshotsPacket.ClientSnapshotData clientSnapshot = playerCache.get(pokemonUuid);

                if (clientSnapshot != null) {
                    try {
                        // The full Pokemon data from the client JSON is rebuilt through
                        // loadFromJSON with the server's registry access. A parse or load
                        // exception is logged and ends in the failure message.
                        JsonObject pokemonData = GSON.fromJson(clientSnapshot.pokemonDataJson(), JsonObject.class);
                        Pokemon localPokemon = Pokemon.Companion.loadFromJSON(
                            player.server.registryAccess(),
                            pokemonData
                        );

                        if (localPokemon != null) {
                            // The snapshot's origin world UUID, name and timestamp are written
                            // into the Pokemon's persistent data under cobblemon_home keys, so the
                            // withdrawn Pokemon keeps its origin record.
                            CompoundTag persistentData = localPokemon.getPersistentData();
                            persistentData.putString("cobblemon_home_origin_world_uuid", clientSnapshot.originWorldUuid());
                            persistentData.putString("cobblemon_home_origin_world_name", clientSnapshot.originWorldName());
                            persistentData.putLong("cobblemon_home_origin_timestamp", clientSnapshot.snapshotTimestamp());

                            party.add(localPokemon);

                            String displayName = localPokemon.getNickname() != null
                                ? localPokemon.getNickname().getString()
                                : localPokemon.getSpecies().getName();
                            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.withdrew_local", displayName)));

                            // The cache entry is dropped and the client is told to delete its
                            // local copy, so the same local Pokemon cannot be withdrawn again
                            // through this cache.
                            playerCache.remove(pokemonUuid);
                            HANDLER.sendToPlayer(player, new DeleteLocalSnapshotPacket(pokemonUuid));

                            openHomeGui(player);
                            return;
                        }
                    } catch (Exception e) {
                        CobblemonHome.LOGGER.error("HOME: Failed to reconstruct local Pokemon {}", pokemonUuid, e);
                    }
                }
            }
        }

        // Reached when the server withdraw returned null and the local path was disabled, had no
        // cache or entry, returned null, or threw.
        player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.failed_withdraw")));
    }

    /**
     * Deposits every party Pokemon into HOME. Each successful deposit removes the Pokemon from the
     * party and is counted; failed ones stay in the party.
     */
    public static void handleManualDepositRequest(ServerPlayer player) {
        HomeStorage storage = CobblemonHome.getStorage();
        int count = 0;

        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            List<Pokemon> toDeposit = new ArrayList<>();

            // The party is copied into a list first, so removals in the deposit loop do not change
            // the store while it is being iterated.
            party.forEach(pokemon -> {
                if (pokemon != null) toDeposit.add(pokemon);
            });

            for (Pokemon pokemon : toDeposit) {
                if (storage.depositPokemon(player, pokemon, player.server.registryAccess())) {
                    party.remove(pokemon);
                    count++;
                }
            }

            // With an empty party the count is 0, and the message and screen refresh still go out.
            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.deposited_count", count)));
            openHomeGui(player);
        } catch (Exception e) {
            // Any exception aborts the rest of the loop; Pokemon deposited before it stay
            // deposited, and no count is shown.
            CobblemonHome.LOGGER.error("HOME: Failed to manual deposit", e);
            player.sendSystemMessage(Component.literal("§c").append(Component.translatable("message.cobblemon_home.failed_deposit")));
        }
    }

    /**
     * Works like the party deposit, but over every Pokemon in the PC.
     */
    public static void handleDepositAllPCRequest(ServerPlayer player) {
        HomeStorage storage = CobblemonHome.getStorage();
        int count = 0;

        try {
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            List<Pokemon> toDeposit = new ArrayList<>();

            // Collect all Pokemon in the PC
            // PCStore is Iterable<Pokemon>, so we can iterate directly
            for (Pokemon pokemon : pc) {
                if (pokemon != null) {
                    toDeposit.add(pokemon);
                }
            }

            // Unlike the party version, an empty PC stops here with a notice and no screen
            // refresh.
            if (toDeposit.isEmpty()) {
                player.sendSystemMessage(Component.literal("§e").append(Component.translatable("message.cobblemon_home.pc_empty")));
                return;
            }

            // Deposit all Pokemon
            for (Pokemon pokemon : toDeposit) {
                if (storage.depositPokemon(player, pokemon, player.server.registryAccess())) {
                    pc.remove(pokemon);
                    count++;
                }
            }

            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.deposited_pc_count", count)));
            openHomeGui(player);
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to deposit all PC Pokemon", e);
            player.sendSystemMessage(Component.literal("§c").append(Component.translatable("message.cobblemon_home.failed_deposit")));
        }
    }

    /**
     * Deletes only server HOME snapshots. A local-only entry shown on the screen is not found here
     * and gets the not-found message.
     */
    public static void handleDeleteRequest(ServerPlayer player, UUID pokemonUuid) {
        HomeStorage storage = CobblemonHome.getStorage();

        PokemonSnapshot snapshot = storage.getSnapshot(player.getUUID(), pokemonUuid);
        if (snapshot == null) {
            player.sendSystemMessage(Component.literal("§cSnapshot not found!"));
            return;
        }

        // The display name is taken from the snapshot before deletion, preferring the nickname
        // over the species name.
        String name = snapshot.getNickname() != null
            ? snapshot.getNickname()
            : snapshot.getSpeciesName();

        storage.deleteSnapshot(player.getUUID(), pokemonUuid);

        player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.deleted", name)));

        openHomeGui(player);
    }

    /**
     * Deposits the Pokemon in one party slot chosen on the client. The index comes from the
     * packet, so it is range-checked before use; only 0 through 5 pass.
     */
    public static void handleDepositRequest(ServerPlayer player, int partySlotIndex) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

        if (partySlotIndex < 0 || partySlotIndex >= 6) {
            CobblemonHome.LOGGER.warn("HOME SERVER: Invalid party slot index: {}", partySlotIndex);
            player.sendSystemMessage(Component.literal("§c✗ Invalid party slot!"));
            return;
        }

        Pokemon pokemon = party.get(partySlotIndex);

        // An empty slot is logged and ignored, with no message to the player.
        if (pokemon == null) {
            CobblemonHome.LOGGER.warn("HOME SERVER: No Pokemon in slot {}", partySlotIndex);
            return;
        }

        HomeStorage storage = CobblemonHome.getStorage();

        // The Pokemon leaves the party only after the deposit reports success, so a failed deposit
        // leaves it in place.
        if (storage.depositPokemon(player, pokemon, player.server.registryAccess())) {
            party.remove(pokemon);

            String displayName = pokemon.getNickname() != null
                ? pokemon.getNickname().getString()
                : pokemon.getSpecies().getName();
            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.deposited", displayName)));
            openHomeGui(player);
        } else {
            CobblemonHome.LOGGER.error("HOME SERVER: Failed to deposit Pokemon");
            player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.failed_deposit")));
        }
    }

    /**
     * Withdraw and retrieve are the same operation; this simply delegates.
     */
    public static void handleWithdrawRequest(ServerPlayer player, UUID pokemonUuid) {
        handleRetrieveRequest(player, pokemonUuid);
    }

    /**
     * Lets players with permission level 3 or higher toggle cross-world transfers. The value is
     * saved through ModConfig.save and is read by the next openHomeGui and transfer request.
     */
    public static void handleConfigUpdate(ServerPlayer player, boolean allowCrossWorldTransfers) {
        if (!player.hasPermissions(3)) {
            CobblemonHome.LOGGER.warn("HOME: Player {} tried to change config without permission", player.getName().getString());
            player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.no_permission")));
            return;
        }

        ModConfig config = ModConfig.get();
        boolean oldValue = config.getAllowCrossWorldTransfers();

        config.setAllowCrossWorldTransfers(allowCrossWorldTransfers);
        ModConfig.save();

        CobblemonHome.LOGGER.info("HOME: {} changed allowCrossWorldTransfers from {} to {}",
            player.getName().getString(), oldValue, allowCrossWorldTransfers);

        if (allowCrossWorldTransfers) {
            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.cross_world_enabled")));
        } else {
            player.sendSystemMessage(Component.literal("§e✓ ").append(Component.translatable("message.cobblemon_home.cross_world_disabled")));
        }
    }

    /**
     * Moves server snapshots to the client's local storage: for each UUID it serializes the
     * snapshot to JSON, sends it in a TransferToLocalPacket and deletes the server copy.
     */
    public static void handleTransferToLocalRequest(ServerPlayer player, List<UUID> pokemonUuids) {
        if (!ModConfig.isAllowCrossWorldTransfers()) {
            player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.cross_world_disabled")));
            return;
        }

        HomeStorage storage = CobblemonHome.getStorage();
        int transferred = 0;

        for (UUID pokemonUuid : pokemonUuids) {
            PokemonSnapshot snapshot = storage.getSnapshot(player.getUUID(), pokemonUuid);

            // Unknown UUIDs are skipped with a warning and are not counted.
            if (snapshot == null) {
                CobblemonHome.LOGGER.warn("HOME: Cannot transfer to local - snapshot not found for {}", pokemonUuid);
                continue;
            }

            try {
                JsonObject json = new JsonObject();
                json.addProperty("pokemonUuid", snapshot.getPokemonUuid().toString());
                json.addProperty("originWorldUuid", snapshot.getOriginWorldUuid().toString());
                json.addProperty("ownerUuid", snapshot.getOwnerUuid().toString());
                json.addProperty("originWorldName", snapshot.getOriginWorldName());
                json.addProperty("snapshotTimestamp", snapshot.getSnapshotTimestamp());
                json.addProperty("speciesName", snapshot.getSpeciesName());
                // Nickname and held item are added only when non-null, so the client sees them as
                // absent fields rather than JSON nulls; every other field is always written.
                if (snapshot.getNickname() != null) {
                    json.addProperty("nickname", snapshot.getNickname());
                }
                json.addProperty("level", snapshot.getLevel());
                json.addProperty("isShiny", snapshot.isShiny());
                json.addProperty("nature", snapshot.getNature());
                json.addProperty("ability", snapshot.getAbility());
                json.addProperty("gender", snapshot.getGender());
                json.addProperty("ivHp", snapshot.getIvHp());
                json.addProperty("ivAtk", snapshot.getIvAtk());
                json.addProperty("ivDef", snapshot.getIvDef());
                json.addProperty("ivSpAtk", snapshot.getIvSpAtk());
                json.addProperty("ivSpDef", snapshot.getIvSpDef());
                json.addProperty("ivSpeed", snapshot.getIvSpeed());
                json.addProperty("evHp", snapshot.getEvHp());
                json.addProperty("evAtk", snapshot.getEvAtk());
                json.addProperty("evDef", snapshot.getEvDef());
                json.addProperty("evSpAtk", snapshot.getEvSpAtk());
                json.addProperty("evSpDef", snapshot.getEvSpDef());
                json.addProperty("evSpeed", snapshot.getEvSpeed());
                if (snapshot.getHeldItem() != null) {
                    json.addProperty("heldItem", snapshot.getHeldItem());
                }
                // The full Pokemon data as a JSON element; this is what handleRetrieveRequest
                // later passes to loadFromJSON when the Pokemon comes back from local storage.
                json.add("pokemonData", snapshot.getPokemonData());

                String snapshotJson = GSON.toJson(json);
                // The snapshot is deleted only after the send call returns. If serialization or
                // sending throws, the snapshot stays on the server and is not counted.
                HANDLER.sendToPlayer(player, new TransferToLocalPacket(snapshotJson));

                storage.deleteSnapshot(player.getUUID(), pokemonUuid);
                transferred++;

                CobblemonHome.LOGGER.debug("HOME: Transferred {} to local storage for {}",
                    snapshot.getSpeciesName(), player.getName().getString());

            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to transfer Pokemon {} to local", pokemonUuid, e);
            }
        }

        // The screen is reopened only when at least one Pokemon moved; for example, a request for
        // three UUIDs where one is unknown reports 2.
        if (transferred > 0) {
            player.sendSystemMessage(Component.literal("§a✓ ").append(Component.translatable("message.cobblemon_home.transferred_to_local", transferred)));
            openHomeGui(player);
        } else {
            player.sendSystemMessage(Component.literal("§c✗ ").append(Component.translatable("message.cobblemon_home.transfer_failed")));
        }
    }

    /**
     * Check if player has completed the Living Dex and award Original Color Magearna.
     * The onRewardGiven callback is called after the reward is successfully given,
     * allowing the caller to refresh and send updated data to the client.
     */
    private static void checkLivingDexCompletion(ServerPlayer player, Runnable onRewardGiven) {
        // Checks run in order: a completed dex without the reward yet, then a Magearna in server
        // HOME, in the cached client snapshots, and in the party or PC. Any Magearna found there,
        // whatever its form, marks the reward as given without creating one.
        try {
            if (!DexCompletionTracker.checkAndRewardCompletion(player)) {
                return;
            }

            // Player has completed the Living Dex and hasn't been rewarded yet,
            // but may already have a Magearna in HOME (server or local)
            HomeStorage storage = CobblemonHome.getStorage();

            // Check server-side HOME
            for (PokemonSnapshot snapshot : storage.getPlayerSnapshots(player.getUUID())) {
                if (snapshot.getSpeciesName().equalsIgnoreCase("magearna")) {
                    // They have Magearna in HOME, mark as rewarded without giving duplicate
                    CobblemonHome.LOGGER.info("HOME: Player {} already has Magearna in HOME, marking as rewarded", player.getName().getString());
                    DexCompletionTracker.markMagearnaRewarded(player.getUUID());
                    return;
                }
            }

            // Check client-side cached snapshots
            Map<UUID, SyncClientSnapshotsPacket.ClientSnapshotData> playerCache = cachedClientSnapshots.get(player.getUUID());
            // The cache holds the client's last reply, so a Magearna withdrawn or deleted locally
            // since then still counts here.
            if (playerCache != null) {
                for (SyncClientSnapshotsPacket.ClientSnapshotData clientSnapshot : playerCache.values()) {
                    if (clientSnapshot.speciesName().equalsIgnoreCase("magearna")) {
                        // They have Magearna in local storage, mark as rewarded
                        CobblemonHome.LOGGER.info("HOME: Player {} already has Magearna in local HOME storage, marking as rewarded", player.getName().getString());
                        DexCompletionTracker.markMagearnaRewarded(player.getUUID());
                        return;
                    }
                }
            }

            // Check if they have Magearna in their active party or PC
            if (hasMagearnaInStorage(player)) {
                CobblemonHome.LOGGER.info("HOME: Player {} already has Magearna in party/PC, marking as rewarded", player.getName().getString());
                DexCompletionTracker.markMagearnaRewarded(player.getUUID());
                return;
            }

            // Player has completed Living Dex and doesn't have Magearna anywhere, give them the Original Color Magearna
            CobblemonHome.LOGGER.info("HOME: Player {} completed the Living Dex! Awarding Original Color Magearna", player.getName().getString());

            // Create Original Color Magearna using PokemonProperties parse
            Pokemon magearna = null;
            try {
                // Use reflection to access PokemonProperties.Companion.parse
                Class<?> propsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties");
                // PokemonProperties is reached by reflection. Its static Companion field holds the
                // Kotlin companion object, whose parse method takes the property text and two
                // separator strings.
                Field companionField = propsClass.getField("Companion");
                Object companion = companionField.get(null);

                Method parseMethod = companion.getClass().getMethod("parse", String.class, String.class, String.class);
                // Parses a level 50 Magearna with the original-color aspect, using a space between
                // properties and "=" between each key and value.
                Object props = parseMethod.invoke(companion, "magearna aspect=original-color level=50", " ", "=");

                // Call create() on the properties object
                Method createMethod = propsClass.getMethod("create");
                // create() builds the Pokemon from the parsed properties. Any reflection failure
                // is logged and ends the check without marking the reward, so it is tried again on
                // a later open.
                magearna = (Pokemon) createMethod.invoke(props);
            } catch (Exception e) {
                CobblemonHome.LOGGER.error("HOME: Failed to create Original Color Magearna", e);
                e.printStackTrace();
                return;
            }

            if (magearna == null) {
                CobblemonHome.LOGGER.error("HOME: Failed to create Magearna - result was null");
                return;
            }

            // Deposit the Magearna directly to HOME
            if (storage.depositPokemon(player, magearna, player.server.registryAccess())) {
                // Mark that they've been rewarded
                DexCompletionTracker.markMagearnaRewarded(player.getUUID());

                // Notify the player
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§6§l★ ")
                    .append(Component.translatable("message.cobblemon_home.living_dex_complete"))
                    .append(Component.literal(" §6§l★")));
                player.sendSystemMessage(Component.translatable("message.cobblemon_home.magearna_reward"));
                player.sendSystemMessage(Component.literal(""));

                // Call the callback so the caller can refresh data
                if (onRewardGiven != null) {
                    // Runs only after a successful deposit and mark; sendHomeDataAndOpenGui passes
                    // a callback that resends the home list so the new Magearna appears.
                    onRewardGiven.run();
                }
            } else {
                // On a failed deposit the reward is not marked, so the next open tries again.
                CobblemonHome.LOGGER.error("HOME: Failed to deposit Magearna reward to HOME");
            }
        } catch (Exception e) {
            // Errors from the reward check are caught here and logged, so they do not reach the
            // caller after the screen has been opened.
            CobblemonHome.LOGGER.error("HOME: Error checking Living Dex completion", e);
        }
    }

    /**
     * Check if the player has a Magearna in their party or PC,
     * so no duplicate reward is given.
     */
    private static boolean hasMagearnaInStorage(ServerPlayer player) {
        // Any exception, such as a failed store lookup, is logged at debug level and treated as no
        // Magearna found, so the reward can still be given.
        try {
            // Check party
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // Returns at the first Magearna of any form, checking the party before the PC.
            for (Pokemon pokemon : party) {
                if (pokemon != null && pokemon.getSpecies().getName().equalsIgnoreCase("magearna")) {
                    return true;
                }
            }

            // Check PC
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            for (Pokemon pokemon : pc) {
                if (pokemon != null && pokemon.getSpecies().getName().equalsIgnoreCase("magearna")) {
                    return true;
                }
            }
        } catch (Exception e) {
            CobblemonHome.LOGGER.debug("HOME: Error checking for Magearna in storage", e);
        }

        return false;
    }
}
