/*
 * Immutable view of one Pokemon stored in HOME, with display helpers and a hand-written wire
 * format used by SyncHomeDataPacket. write and read must handle the fields in the same order:
 * UUID, species, nullable nickname, level, shiny flag, origin name, timestamp, nature, ability,
 * gender, nullable held item, then six IVs and six EVs. Only nickname and heldItem may be null.
 */
package cobblemon.home.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What the client is told about one Pokemon in HOME; nickname and heldItem may be null.
 */
public record HomeSnapshotData(
        UUID pokemonUuid, String speciesName, String nickname, int level, boolean isShiny,
        String originWorldName, long snapshotTimestamp, String nature, String ability, String gender, String heldItem,
        int ivHp, int ivAtk, int ivDef, int ivSpAtk, int ivSpDef, int ivSpeed,
        int evHp, int evAtk, int evDef, int evSpAtk, int evSpDef, int evSpeed) {

    public String getDisplayName() {
        return nickname != null ? nickname : speciesName;
    }

    /**
     * Six stats at 31 each give 186.
     */
    public int getTotalIvs() {
        return ivHp + ivAtk + ivDef + ivSpAtk + ivSpDef + ivSpeed;
    }

    public int getTotalEvs() {
        return evHp + evAtk + evDef + evSpAtk + evSpDef + evSpeed;
    }

    void write(FriendlyByteBuf buf) {
        buf.writeUUID(pokemonUuid);
        buf.writeUtf(speciesName);
        buf.writeNullable(nickname, FriendlyByteBuf::writeUtf);
        buf.writeVarInt(level);
        buf.writeBoolean(isShiny);
        buf.writeUtf(originWorldName);
        buf.writeLong(snapshotTimestamp);
        buf.writeUtf(nature);
        buf.writeUtf(ability);
        buf.writeUtf(gender);
        buf.writeNullable(heldItem, FriendlyByteBuf::writeUtf);
        // Varints take one byte for values below 128, so an EV of 252 takes two.
        for (int v : new int[] {ivHp, ivAtk, ivDef, ivSpAtk, ivSpDef, ivSpeed, evHp, evAtk, evDef, evSpAtk, evSpDef, evSpeed}) {
            buf.writeVarInt(v);
        }
    }

    static HomeSnapshotData read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in declaration
        // order and match write.
        return new HomeSnapshotData(buf.readUUID(), buf.readUtf(), buf.readNullable(FriendlyByteBuf::readUtf),
                buf.readVarInt(), buf.readBoolean(), buf.readUtf(), buf.readLong(), buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readNullable(FriendlyByteBuf::readUtf),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }
}
