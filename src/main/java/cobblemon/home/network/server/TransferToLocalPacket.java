/*
 * Server-to-client payload carrying one snapshot serialized as a JSON string, for the client to
 * save on the player's machine. Its wire form is that single string, written and read by the
 * methods that CODEC wraps.
 */
package cobblemon.home.network.server;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client carrying one snapshot as JSON, to be saved on the player's machine.
 */
public record TransferToLocalPacket(String snapshotJson) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransferToLocalPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "transfer_to_local"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransferToLocalPacket> CODEC =
            CustomPacketPayload.codec(TransferToLocalPacket::write, TransferToLocalPacket::new);

    private TransferToLocalPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readUtf());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // writeUtf applies the default maximum string length, so an oversized snapshot JSON fails
        // to encode and is not cut short.
        buf.writeUtf(snapshotJson);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
