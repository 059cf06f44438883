/*
 * Client-to-server payload that names the HOME Pokemon to move to the player's machine as a list
 * of UUIDs. The codec pairs the instance write method with the private buffer constructor, so the
 * two must keep the same layout: a VarInt count followed by that many UUIDs.
 */
package cobblemon.home.network.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server to move the selected Pokemon out of HOME to the player's machine.
 */
public record RequestTransferToLocalPacket(List<UUID> pokemonUuids) implements CustomPacketPayload {

    /**
     * Channel id under the cobblemon_home namespace; type() returns it so the network layer can
     * route the payload to its handler.
     */
    public static final CustomPacketPayload.Type<RequestTransferToLocalPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_transfer_to_local"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTransferToLocalPacket> CODEC =
            CustomPacketPayload.codec(RequestTransferToLocalPacket::write, RequestTransferToLocalPacket::new);

    private RequestTransferToLocalPacket(RegistryFriendlyByteBuf buf) {
        // Reads the count, then that many UUIDs, mirroring write; an empty selection travels as a
        // count of zero and decodes to an empty list.
        this(buf.readList(FriendlyByteBuf::readUUID));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeCollection(pokemonUuids, FriendlyByteBuf::writeUUID);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
