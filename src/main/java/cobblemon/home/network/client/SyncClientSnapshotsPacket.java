/*
 * Client-to-server payload listing the snapshots kept on the player's machine, each as flat
 * metadata plus the full Pokemon JSON. The outer codec writes a counted list and hands each
 * element to ClientSnapshotData.write, then reads it back with ClientSnapshotData.read. The
 * element layout therefore lives entirely in that pair of methods, and a field added to the record
 * must go into both at the same position.
 */
package cobblemon.home.network.client;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server with the snapshots kept on the player's machine.
 */
public record SyncClientSnapshotsPacket(List<ClientSnapshotData> snapshots) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncClientSnapshotsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_home", "sync_client_snapshots"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncClientSnapshotsPacket> CODEC =
            CustomPacketPayload.codec(SyncClientSnapshotsPacket::write, SyncClientSnapshotsPacket::new);

    private SyncClientSnapshotsPacket(RegistryFriendlyByteBuf buf) {
        this(buf.readList(ClientSnapshotData::read));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // The lambda adapts each element's own write method to the buffer-first writer that
        // writeCollection expects.
        buf.writeCollection(snapshots, (b, s) -> s.write(b));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One local snapshot; the UUIDs travel as strings, pokemonDataJson is the full Pokemon JSON.
     * nickname and heldItem may be null.
     */
    public record ClientSnapshotData(
            String pokemonUuid, String originWorldUuid, String originWorldName, long snapshotTimestamp,
            String speciesName, String nickname, int level, boolean isShiny,
            String nature, String ability, String gender, String heldItem,
            int ivHp, int ivAtk, int ivDef, int ivSpAtk, int ivSpDef, int ivSpeed,
            int evHp, int evAtk, int evDef, int evSpAtk, int evSpDef, int evSpeed,
            String pokemonDataJson) {

        /**
         * The field order here is the wire layout read relies on: three strings, a long, the
         * species, a nullable nickname, the level as a VarInt, the shiny flag, three strings, a
         * nullable held item, twelve VarInt stats and the JSON last.
         */
        void write(FriendlyByteBuf buf) {
            buf.writeUtf(pokemonUuid);
            buf.writeUtf(originWorldUuid);
            buf.writeUtf(originWorldName);
            buf.writeLong(snapshotTimestamp);
            buf.writeUtf(speciesName);
            // writeNullable puts a boolean presence flag before the value, so a null nickname
            // costs one byte and readNullable restores it as null.
            buf.writeNullable(nickname, FriendlyByteBuf::writeUtf);
            buf.writeVarInt(level);
            buf.writeBoolean(isShiny);
            buf.writeUtf(nature);
            buf.writeUtf(ability);
            buf.writeUtf(gender);
            buf.writeNullable(heldItem, FriendlyByteBuf::writeUtf);
            // IVs come first and then EVs, each in the order HP, Atk, Def, SpAtk, SpDef, Speed.
            // read takes them back by position, so reordering this array would swap stats without
            // any error.
            for (int v : new int[] {ivHp, ivAtk, ivDef, ivSpAtk, ivSpDef, ivSpeed, evHp, evAtk, evDef, evSpAtk, evSpDef, evSpeed}) {
                buf.writeVarInt(v);
            }
            // writeUtf applies the default maximum string length, so a Pokemon JSON longer than
            // that fails to encode.
            buf.writeUtf(pokemonDataJson);
        }

        static ClientSnapshotData read(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so these reads consume the
            // buffer in exactly the order write produced it.
            return new ClientSnapshotData(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readLong(),
                    buf.readUtf(), buf.readNullable(FriendlyByteBuf::readUtf), buf.readVarInt(), buf.readBoolean(),
                    buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readNullable(FriendlyByteBuf::readUtf),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readUtf());
        }
    }
}
