/*
 * One party member as sent to the client, written field by field in the same order read expects,
 * with slotIndex last.
 */
package cobblemon.home.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One party member as the screen's party panel shows it; nickname may be null.
 */
public record PartyPokemonData(UUID pokemonUuid, String speciesName, String nickname, int level,
        boolean isShiny, String gender, int slotIndex) {

    public void write(FriendlyByteBuf buf) {
        buf.writeUUID(pokemonUuid);
        buf.writeUtf(speciesName);
        buf.writeNullable(nickname, FriendlyByteBuf::writeUtf);
        buf.writeVarInt(level);
        buf.writeBoolean(isShiny);
        buf.writeUtf(gender);
        buf.writeVarInt(slotIndex);
    }

    public static PartyPokemonData read(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow the order of write.
        return new PartyPokemonData(buf.readUUID(), buf.readUtf(), buf.readNullable(FriendlyByteBuf::readUtf),
                buf.readVarInt(), buf.readBoolean(), buf.readUtf(), buf.readVarInt());
    }
}
