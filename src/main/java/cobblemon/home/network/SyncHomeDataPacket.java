/*
 * Carries the full list of HOME snapshots to the client, which replaces its cache with it. Each
 * element is encoded by HomeSnapshotData's own write and read.
 */
package cobblemon.home.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from server to client with everything the HOME grid shows.
 */
public record SyncHomeDataPacket(List<HomeSnapshotData> snapshots) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncHomeDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "sync_home_data"));

    /**
     * Builds the codec from the private writer and the private buffer constructor below.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncHomeDataPacket> CODEC =
            CustomPacketPayload.codec(SyncHomeDataPacket::write, SyncHomeDataPacket::new);

    private SyncHomeDataPacket(RegistryFriendlyByteBuf buf) {
        // readList first reads a varint count and then that many snapshots, so an empty list costs
        // a single byte.
        this(buf.readList(HomeSnapshotData::read));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeCollection(snapshots, (b, s) -> s.write(b));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
