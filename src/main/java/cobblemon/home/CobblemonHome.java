/*
 * Sets up HOME when the mod initialises. It creates the one HomeStorage, registers six
 * client-to-server and six server-to-client payload types, and routes each client request to a
 * ModNetworking handler that runs on the server thread. It installs ModNetworking.HANDLER, which
 * casts the untyped packet objects other code passes in and sends them through Fabric. Once the
 * server has started, the storage is told which world is current, using a UUID kept in the world
 * folder and the level name. getStorage returns null until onInitialize has run.
 */
package cobblemon.home;

import cobblemon.home.commands.HomeCommands;
import cobblemon.home.network.ModNetworking;
import cobblemon.home.network.OpenHomeScreenPacket;
import cobblemon.home.network.RequestDepositAllPCPacket;
import cobblemon.home.network.RequestManualDepositPacket;
import cobblemon.home.network.SyncHomeDataPacket;
import cobblemon.home.network.client.RequestDepositPacket;
import cobblemon.home.network.client.RequestTransferToLocalPacket;
import cobblemon.home.network.client.RequestWithdrawPacket;
import cobblemon.home.network.client.SyncClientSnapshotsPacket;
import cobblemon.home.network.server.DeleteLocalSnapshotPacket;
import cobblemon.home.network.server.RequestClientSnapshotsPacket;
import cobblemon.home.network.server.SyncPartyDataPacket;
import cobblemon.home.network.server.TransferToLocalPacket;
import cobblemon.home.storage.HomeStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entrypoint: packets, commands, and the world identity HOME records as origin.
 */
public class CobblemonHome implements ModInitializer {
    /**
     * Shared logger; the client-side classes and the config also log their file errors through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_home");

    /**
     * Static so packet handlers and commands can reach it through getStorage. Each call to
     * onInitialize replaces it.
     */
    private static HomeStorage storage;

    public static HomeStorage getStorage() {
        return storage;
    }

    @Override
    public void onInitialize() {
        storage = new HomeStorage();

        // The payload types are registered here, before the receivers below and in
        // CobblemonHomeClient are bound to the same TYPE values.
        PayloadTypeRegistry<RegistryFriendlyByteBuf> c2s = PayloadTypeRegistry.playC2S();
        PayloadTypeRegistry<RegistryFriendlyByteBuf> s2c = PayloadTypeRegistry.playS2C();
        c2s.register(RequestDepositAllPCPacket.TYPE, RequestDepositAllPCPacket.CODEC);
        c2s.register(RequestManualDepositPacket.TYPE, RequestManualDepositPacket.CODEC);
        c2s.register(RequestDepositPacket.TYPE, RequestDepositPacket.CODEC);
        c2s.register(RequestWithdrawPacket.TYPE, RequestWithdrawPacket.CODEC);
        c2s.register(RequestTransferToLocalPacket.TYPE, RequestTransferToLocalPacket.CODEC);
        c2s.register(SyncClientSnapshotsPacket.TYPE, SyncClientSnapshotsPacket.CODEC);
        // These server-to-client types are the ones CobblemonHomeClient registers receivers for.
        s2c.register(SyncHomeDataPacket.TYPE, SyncHomeDataPacket.CODEC);
        s2c.register(OpenHomeScreenPacket.TYPE, OpenHomeScreenPacket.CODEC);
        s2c.register(SyncPartyDataPacket.TYPE, SyncPartyDataPacket.CODEC);
        s2c.register(RequestClientSnapshotsPacket.TYPE, RequestClientSnapshotsPacket.CODEC);
        s2c.register(TransferToLocalPacket.TYPE, TransferToLocalPacket.CODEC);
        s2c.register(DeleteLocalSnapshotPacket.TYPE, DeleteLocalSnapshotPacket.CODEC);

        // Handlers run on the server thread, since they touch the party, the PC and HOME's storage.
        ServerPlayNetworking.registerGlobalReceiver(RequestDepositAllPCPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleDepositAllPCRequest(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(RequestManualDepositPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleManualDepositRequest(context.player())));
        // The slot index is passed on exactly as the packet decoded it.
        ServerPlayNetworking.registerGlobalReceiver(RequestDepositPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleDepositRequest(context.player(), packet.partySlotIndex())));
        ServerPlayNetworking.registerGlobalReceiver(RequestWithdrawPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleWithdrawRequest(context.player(), packet.pokemonUuid())));
        ServerPlayNetworking.registerGlobalReceiver(RequestTransferToLocalPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleTransferToLocalRequest(context.player(), packet.pokemonUuids())));
        // This packet is the client's reply to RequestClientSnapshotsPacket and carries every
        // local snapshot file it could read.
        ServerPlayNetworking.registerGlobalReceiver(SyncClientSnapshotsPacket.TYPE, (packet, context) ->
                context.server().execute(() -> ModNetworking.handleClientSnapshots(context.player(), packet.snapshots())));

        // Adapter between the packet classes and Fabric. Both methods cast to CustomPacketPayload,
        // so passing any other object throws ClassCastException.
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToServer(Object packet) {
                // Client-side send; ClientPacketHandler.sendToServer and the packets' send helpers
                // reach it through HANDLER.
                ClientPlayNetworking.send((CustomPacketPayload) packet);
            }

            @Override
            public void sendToPlayer(ServerPlayer player, Object packet) {
                ServerPlayNetworking.send(player, (CustomPacketPayload) packet);
            }
        };

        // Runs every time the server builds its command dispatcher, so the HOME commands are
        // re-added to each new dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> HomeCommands.register(dispatcher));

        // By SERVER_STARTED the world is loaded, so its folder and level name are known. In single
        // player this fires again for each world opened, which updates the current world.
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                storage.setCurrentWorld(getWorldUuid(server), server.getWorldData().getLevelName()));
    }

    /**
     * The world's UUID is made once and kept in the world folder, so it stays the same across restarts.
     */
    private static UUID getWorldUuid(MinecraftServer server) {
        // LevelResource.ROOT is the world's own folder, so each save gets its own identity file.
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("cobblemon_home_world_uuid.txt");
        try {
            if (Files.exists(file)) {
                // trim drops a trailing newline from a hand-edited file. Content that is not a
                // UUID throws IllegalArgumentException, which the catch below handles.
                return UUID.fromString(Files.readString(file).trim());
            }
            UUID uuid = UUID.randomUUID();
            Files.createDirectories(file.getParent());
            Files.writeString(file, uuid.toString());
            return uuid;
        } catch (Exception e) {
            LOGGER.error("HOME: Failed to read or write the world UUID in {}", file, e);
            // The fallback UUID is not written to disk, so this session's world gets an identity
            // that differs from later sessions until the file can be read or written.
            return UUID.randomUUID();
        }
    }
}
