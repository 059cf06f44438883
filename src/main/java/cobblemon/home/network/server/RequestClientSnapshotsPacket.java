/*
 * Server-to-client payload with no fields that asks the client for its local snapshots; its
 * arrival alone is the whole message.
 */
package cobblemon.home.network.server;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client asking for the player's local snapshots.
 */
public record RequestClientSnapshotsPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestClientSnapshotsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_client_snapshots"));

    /**
     * StreamCodec.unit writes no bytes and decodes to this one shared instance, which works
     * because the record carries no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestClientSnapshotsPacket> CODEC =
            StreamCodec.unit(new RequestClientSnapshotsPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
