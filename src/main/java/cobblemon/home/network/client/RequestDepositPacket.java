/*
 * Client request naming one party slot, sent as a single varint.
 */
package cobblemon.home.network.client;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server to deposit the Pokemon in one party slot (0-5).
 */
public record RequestDepositPacket(int partySlotIndex) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestDepositPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_deposit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDepositPacket> CODEC =
            CustomPacketPayload.codec(RequestDepositPacket::write, RequestDepositPacket::new);

    private RequestDepositPacket(RegistryFriendlyByteBuf buf) {
        // Indexes 0 to 5 fit in one varint byte. The record accepts any int, and the value reaches
        // the handler unchanged.
        this(buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(partySlotIndex);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
