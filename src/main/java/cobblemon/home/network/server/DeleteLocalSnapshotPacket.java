/*
 * Server-to-client payload that names, by UUID, one local snapshot for the client to delete. The
 * wire form is a single UUID, written by write and read by the private buffer constructor that
 * CODEC wraps.
 */
package cobblemon.home.network.server;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client to delete a local snapshot once it was withdrawn.
 */
public record DeleteLocalSnapshotPacket(UUID pokemonUuid) implements CustomPacketPayload {

    /**
     * Identifier under the cobblemon_home namespace, returned from type(); each payload here uses
     * its own path, which is how the receiver tells them apart.
     */
    public static final CustomPacketPayload.Type<DeleteLocalSnapshotPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "delete_local_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteLocalSnapshotPacket> CODEC =
            CustomPacketPayload.codec(DeleteLocalSnapshotPacket::write, DeleteLocalSnapshotPacket::new);

    private DeleteLocalSnapshotPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(pokemonUuid);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
