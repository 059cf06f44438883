package cobblemon.home.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server to request depositing all Pokemon from the player's PC into Home.
 */
public record RequestDepositAllPCPacket() implements CustomPacketPayload {

    /**
     * The channel id must match on client and server, because the payload is routed by this type.
     */
    public static final CustomPacketPayload.Type<RequestDepositAllPCPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_deposit_all_pc"));

    /**
     * The record has no fields, so the codec writes no bytes and always decodes to a fresh empty
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDepositAllPCPacket> CODEC =
            StreamCodec.unit(new RequestDepositAllPCPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Send this packet from the client to the server.
     * 
     * This packet contains NO PC contents data.
     * It is only a request signal to trigger bulk deposit.
     */
    public static void send() {
        // Only the request is sent, and the server works out what to deposit.
        ModNetworking.HANDLER.sendToServer(new RequestDepositAllPCPacket());
    }
}
