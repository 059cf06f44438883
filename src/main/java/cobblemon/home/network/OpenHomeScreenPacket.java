/*
 * Payload with no fields whose arrival tells the client to open the HOME screen.
 */
package cobblemon.home.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client to open the HOME screen, after the data packets.
 */
public record OpenHomeScreenPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenHomeScreenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "open_home_screen"));

    /**
     * The unit codec writes no bytes and decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenHomeScreenPacket> CODEC =
            StreamCodec.unit(new OpenHomeScreenPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
