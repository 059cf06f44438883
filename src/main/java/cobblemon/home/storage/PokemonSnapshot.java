/*
 * Immutable record of one Pokemon held in HOME. It keeps the full Pokemon JSON next to flat copies
 * of the fields that a list or tooltip shows, so those can be displayed without loading the
 * Pokemon. The constructor sets every value once and getters expose them. The JSON object is
 * stored and returned as the same reference, so a caller that changes it also changes the
 * snapshot.
 */
package cobblemon.home.storage;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * One Pokemon stored in HOME: the full Pokemon JSON plus the metadata shown without loading it.
 * nickname and heldItem may be null.
 */
public class PokemonSnapshot {
    /**
     * Identity of the Pokemon itself; the command tests match the eight-character prefix printed
     * by /home list against the start of this UUID's string form.
     */
    private final UUID pokemonUuid;
    /**
     * World the Pokemon was stored from, kept apart from the owner; the cross-world tests expect
     * it to stay the same after the Pokemon goes to another world and back into HOME.
     */
    private final UUID originWorldUuid;
    private final UUID ownerUuid;
    /**
     * Display name of the origin world, which the tests see as text such as "Origin: world".
     */
    private final String originWorldName;
    private final long snapshotTimestamp;
    /**
     * Full serialized Pokemon. The flat fields below repeat parts of it for display, so whoever
     * builds a snapshot has to fill both from the same Pokemon.
     */
    private final JsonObject pokemonData;
    private final String speciesName;
    private final String nickname;
    private final int level;
    private final boolean isShiny;
    private final String nature;
    private final String ability;
    private final String gender;
    /**
     * Individual values per stat, in the order HP, Atk, Def, SpAtk, SpDef, Speed, which is also
     * the order the client snapshot packet sends them.
     */
    private final int ivHp;
    private final int ivAtk;
    private final int ivDef;
    private final int ivSpAtk;
    private final int ivSpDef;
    private final int ivSpeed;
    /**
     * Effort values in the same stat order; the browse test expects a tooltip to show their sum
     * out of 510, so an EV of 252 in HP alone shows as 252/510.
     */
    private final int evHp;
    private final int evAtk;
    private final int evDef;
    private final int evSpAtk;
    private final int evSpDef;
    private final int evSpeed;
    private final String heldItem;

    /**
     * Takes every field by position. Many neighbouring parameters share a type, such as six int
     * IVs followed by six int EVs and runs of Strings, so a swapped argument still compiles and
     * only shows up as wrong data.
     */
    public PokemonSnapshot(UUID pokemonUuid, UUID originWorldUuid, UUID ownerUuid, String originWorldName,
            long snapshotTimestamp, JsonObject pokemonData, String speciesName, String nickname, int level,
            boolean isShiny, String nature, String ability, String gender,
            int ivHp, int ivAtk, int ivDef, int ivSpAtk, int ivSpDef, int ivSpeed,
            int evHp, int evAtk, int evDef, int evSpAtk, int evSpDef, int evSpeed, String heldItem) {
        this.pokemonUuid = pokemonUuid;
        this.originWorldUuid = originWorldUuid;
        this.ownerUuid = ownerUuid;
        this.originWorldName = originWorldName;
        this.snapshotTimestamp = snapshotTimestamp;
        this.pokemonData = pokemonData;
        this.speciesName = speciesName;
        this.nickname = nickname;
        this.level = level;
        this.isShiny = isShiny;
        this.nature = nature;
        this.ability = ability;
        this.gender = gender;
        this.ivHp = ivHp;
        this.ivAtk = ivAtk;
        this.ivDef = ivDef;
        this.ivSpAtk = ivSpAtk;
        this.ivSpDef = ivSpDef;
        this.ivSpeed = ivSpeed;
        this.evHp = evHp;
        this.evAtk = evAtk;
        this.evDef = evDef;
        this.evSpAtk = evSpAtk;
        this.evSpDef = evSpDef;
        this.evSpeed = evSpeed;
        this.heldItem = heldItem;
    }

    public UUID getPokemonUuid() {
        return pokemonUuid;
    }

    public UUID getOriginWorldUuid() {
        return originWorldUuid;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOriginWorldName() {
        return originWorldName;
    }

    public long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public JsonObject getPokemonData() {
        return pokemonData;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public boolean isShiny() {
        return isShiny;
    }

    public String getNature() {
        return nature;
    }

    public String getAbility() {
        return ability;
    }

    public String getGender() {
        return gender;
    }

    public int getIvHp() {
        return ivHp;
    }

    public int getIvAtk() {
        return ivAtk;
    }

    public int getIvDef() {
        return ivDef;
    }

    public int getIvSpAtk() {
        return ivSpAtk;
    }

    public int getIvSpDef() {
        return ivSpDef;
    }

    public int getIvSpeed() {
        return ivSpeed;
    }

    public int getEvHp() {
        return evHp;
    }

    public int getEvAtk() {
        return evAtk;
    }

    public int getEvDef() {
        return evDef;
    }

    public int getEvSpAtk() {
        return evSpAtk;
    }

    public int getEvSpDef() {
        return evSpDef;
    }

    public int getEvSpeed() {
        return evSpeed;
    }

    public String getHeldItem() {
        return heldItem;
    }
}
