// Stand-in for Cobblemon 1.6's PokemonSpecies registry, read from the stand-in's data/cobblemon/species.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private static final String FILE = "data/cobblemon/species.json";

    private final List<Species> species = load();

    private PokemonSpecies() {
    }

    /** Every species, in dex order. */
    public Collection<Species> getSpecies() {
        return species;
    }

    /** By id ("mrmime") or lower-cased name ("mr. mime"); null when unknown. */
    public Species getByName(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        for (Species s : species) {
            if (s.showdownId().equals(key) || s.getName().toLowerCase(Locale.ROOT).equals(key)) {
                return s;
            }
        }
        return null;
    }

    private static List<Species> load() {
        InputStream in = PokemonSpecies.class.getClassLoader().getResourceAsStream(FILE);
        if (in == null) {
            throw new IllegalStateException("Missing resource " + FILE);
        }
        List<Species> list = new ArrayList<>();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                List<String> abilities = new ArrayList<>();
                for (JsonElement ability : row.getAsJsonArray("abilities")) {
                    abilities.add(ability.getAsString());
                }
                list.add(new Species(row.get("name").getAsString(), row.get("id").getAsString(),
                        row.get("dex").getAsInt(), abilities, row.get("genderless").getAsBoolean()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return List.copyOf(list);
    }
}
