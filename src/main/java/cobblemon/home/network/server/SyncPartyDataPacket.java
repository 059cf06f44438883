/*
 * Server-to-client payload that carries the player's party for the screen's party panel as a
 * counted list of PartyPokemonData. The element layout belongs to PartyPokemonData's read and
 * write, and this record only adds the list count around them.
 */
package cobblemon.home.network.server;

import cobblemon.home.network.PartyPokemonData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client with the player's party, for the screen's party panel.
 */
public record SyncPartyDataPacket(List<PartyPokemonData> partyData) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncPartyDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "sync_party_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPartyDataPacket> CODEC =
            CustomPacketPayload.codec(SyncPartyDataPacket::write, SyncPartyDataPacket::new);

    private SyncPartyDataPacket(RegistryFriendlyByteBuf buf) {
        // An empty party travels as a count of zero and decodes to an empty list.
        this(buf.readList(PartyPokemonData::read));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // The lambda adapts the element's own write method to the buffer-first signature that
        // writeCollection expects.
        buf.writeCollection(partyData, (b, p) -> p.write(b));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
