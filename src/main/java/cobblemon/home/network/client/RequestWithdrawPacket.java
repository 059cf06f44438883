/*
 * Client-to-server payload carrying the UUID of one Pokemon to withdraw into the party. Its whole
 * wire form is a single UUID, written by write and read back by the private buffer constructor
 * that CODEC wraps.
 */
package cobblemon.home.network.client;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server to withdraw one stored (or local) Pokemon into the party.
 */
public record RequestWithdrawPacket(UUID pokemonUuid) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestWithdrawPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "request_withdraw"));

    /**
     * Built from the instance write method and the private constructor, so any field added to the
     * record must be written and read in the same position by both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWithdrawPacket> CODEC =
            CustomPacketPayload.codec(RequestWithdrawPacket::write, RequestWithdrawPacket::new);

    private RequestWithdrawPacket(RegistryFriendlyByteBuf buf) {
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
