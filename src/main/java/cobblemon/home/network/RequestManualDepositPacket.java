package cobblemon.home.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server to request depositing the whole party into Home.
 */
public record RequestManualDepositPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestManualDepositPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_manual_deposit"));

    /**
     * No payload, so every decode gives an equal empty record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestManualDepositPacket> CODEC =
            StreamCodec.unit(new RequestManualDepositPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Send this packet from the client to the server; the server reads the party itself.
     */
    public static void send() {
        // HANDLER is set in CobblemonHome.onInitialize, so this only works after mod
        // initialisation and on a client.
        ModNetworking.HANDLER.sendToServer(new RequestManualDepositPacket());
    }
}
