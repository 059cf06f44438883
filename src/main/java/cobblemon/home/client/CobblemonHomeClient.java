/*
 * Registers the client receivers for the six payloads the server sends. Each one is handed to a
 * ClientPacketHandler method through client().execute, so screen changes and file writes run on
 * the client's main thread rather than the network thread. The packet's fields are read inside the
 * queued task.
 */
package cobblemon.home.client;

import cobblemon.home.network.ClientPacketHandler;
import cobblemon.home.network.OpenHomeScreenPacket;
import cobblemon.home.network.SyncHomeDataPacket;
import cobblemon.home.network.server.DeleteLocalSnapshotPacket;
import cobblemon.home.network.server.RequestClientSnapshotsPacket;
import cobblemon.home.network.server.SyncPartyDataPacket;
import cobblemon.home.network.server.TransferToLocalPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client-side entrypoint: the receivers of the server's packets, run on the client thread.
 */
public class CobblemonHomeClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(SyncHomeDataPacket.TYPE, (packet, context) ->
                context.client().execute(() -> ClientPacketHandler.handleSyncHomeData(packet.snapshots())));
        // The server sends this after the data packets, and execute queues tasks in arrival order,
        // so the caches are already filled when the screen is built.
        ClientPlayNetworking.registerGlobalReceiver(OpenHomeScreenPacket.TYPE, (packet, context) ->
                context.client().execute(ClientPacketHandler::handleOpenHomeScreen));
        ClientPlayNetworking.registerGlobalReceiver(SyncPartyDataPacket.TYPE, (packet, context) ->
                context.client().execute(() -> ClientPacketHandler.handleSyncPartyData(packet.partyData())));
        // Replies by sending back every local snapshot file it can read.
        ClientPlayNetworking.registerGlobalReceiver(RequestClientSnapshotsPacket.TYPE, (packet, context) ->
                context.client().execute(ClientPacketHandler::handleRequestClientSnapshots));
        ClientPlayNetworking.registerGlobalReceiver(TransferToLocalPacket.TYPE, (packet, context) ->
                context.client().execute(() -> ClientPacketHandler.handleTransferToLocal(packet.snapshotJson())));
        ClientPlayNetworking.registerGlobalReceiver(DeleteLocalSnapshotPacket.TYPE, (packet, context) ->
                context.client().execute(() -> ClientPacketHandler.handleDeleteLocalSnapshot(packet.pokemonUuid())));
    }
}
