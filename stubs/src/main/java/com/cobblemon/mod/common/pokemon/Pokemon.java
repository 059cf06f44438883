// Stand-in for Cobblemon 1.6's Pokemon: only the members HOME, the stand-in's PokemonProperties and the stand-in game call.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class Pokemon {
    public static final Companion Companion = new Companion();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private MutableComponent nickname;
    private int level = 1;
    private boolean shiny;
    private Nature nature;
    private Ability ability;
    private Gender gender = Gender.GENDERLESS;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private ItemStack heldItem = ItemStack.EMPTY;
    private CompoundTag persistentData = new CompoundTag();
    private final Set<String> aspects = new LinkedHashSet<>();

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    /** The nickname, or null when it has none. */
    public MutableComponent getNickname() {
        return nickname;
    }

    public void setNickname(MutableComponent nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack stack) {
        this.heldItem = stack;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Set<String> getAspects() {
        return Collections.unmodifiableSet(aspects);
    }

    public void setAspects(Set<String> aspects) {
        this.aspects.clear();
        this.aspects.addAll(aspects);
    }

    /** Writes every field into json (aspects as an array under "Aspects") and returns it. */
    public JsonObject saveToJSON(RegistryAccess registryAccess, JsonObject json) {
        json.addProperty("UUID", uuid.toString());
        json.addProperty("Species", species.showdownId());
        if (nickname != null) {
            json.addProperty("Nickname", nickname.getString());
        }
        json.addProperty("Level", level);
        json.addProperty("Shiny", shiny);
        json.addProperty("Nature", nature.getName().toString());
        json.addProperty("Ability", ability.getName());
        json.addProperty("Gender", gender.name());
        JsonObject ivJson = new JsonObject();
        JsonObject evJson = new JsonObject();
        for (Stats stat : Stats.values()) {
            String key = stat.name().toLowerCase(Locale.ROOT);
            ivJson.addProperty(key, ivs.get(stat));
            evJson.addProperty(key, evs.get(stat));
        }
        json.add("IVs", ivJson);
        json.add("EVs", evJson);
        if (!heldItem.isEmpty()) {
            json.addProperty("HeldItem", BuiltInRegistries.ITEM.getKey(heldItem.getItem()).toString());
        }
        json.add("PersistentData", persistentData.toJson());
        JsonArray aspectJson = new JsonArray();
        aspects.forEach(aspectJson::add);
        json.add("Aspects", aspectJson);
        return json;
    }

    /** Stands in for Kotlin's companion object: Pokemon.Companion.loadFromJSON(...). */
    public static final class Companion {
        private Companion() {
        }

        /** The inverse of saveToJSON, UUID kept; an unknown species or a missing field throws. */
        public Pokemon loadFromJSON(RegistryAccess registryAccess, JsonObject json) {
            Pokemon pokemon = new Pokemon();
            pokemon.uuid = UUID.fromString(json.get("UUID").getAsString());
            String speciesId = json.get("Species").getAsString();
            pokemon.species = PokemonSpecies.INSTANCE.getByName(speciesId);
            if (pokemon.species == null) {
                throw new IllegalArgumentException("Unknown species: " + speciesId);
            }
            if (json.has("Nickname")) {
                pokemon.nickname = Component.literal(json.get("Nickname").getAsString());
            }
            pokemon.level = json.get("Level").getAsInt();
            pokemon.shiny = json.get("Shiny").getAsBoolean();
            pokemon.nature = Nature.byName(json.get("Nature").getAsString());
            if (pokemon.nature == null) {
                throw new IllegalArgumentException("Unknown nature: " + json.get("Nature").getAsString());
            }
            pokemon.ability = new Ability(json.get("Ability").getAsString());
            pokemon.gender = Gender.valueOf(json.get("Gender").getAsString());
            JsonObject ivJson = json.getAsJsonObject("IVs");
            JsonObject evJson = json.getAsJsonObject("EVs");
            for (Stats stat : Stats.values()) {
                String key = stat.name().toLowerCase(Locale.ROOT);
                pokemon.ivs.set(stat, ivJson.get(key).getAsInt());
                pokemon.evs.set(stat, evJson.get(key).getAsInt());
            }
            if (json.has("HeldItem")) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("HeldItem").getAsString()));
                pokemon.heldItem = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
            }
            if (json.has("PersistentData")) {
                pokemon.persistentData = CompoundTag.fromJson(json.getAsJsonObject("PersistentData"));
            }
            if (json.has("Aspects")) {
                for (JsonElement aspect : json.getAsJsonArray("Aspects")) {
                    pokemon.aspects.add(aspect.getAsString());
                }
            }
            return pokemon;
        }
    }
}
