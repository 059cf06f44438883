// Stand-in for Cobblemon 1.6's Species: a row of the stand-in's data/cobblemon/species.json.
package com.cobblemon.mod.common.pokemon;

import java.util.List;

public class Species {
    private final String name;
    private final String id;
    private final int dexNumber;
    private final List<String> abilities;
    private final boolean genderless;

    public Species(String name, String id, int dexNumber, List<String> abilities, boolean genderless) {
        this.name = name;
        this.id = id;
        this.dexNumber = dexNumber;
        this.abilities = List.copyOf(abilities);
        this.genderless = genderless;
    }

    /** The display name, e.g. "Mr. Mime". */
    public String getName() {
        return name;
    }

    /** The lower-case id, e.g. "mrmime". */
    public String showdownId() {
        return id;
    }

    public int getNationalPokedexNumber() {
        return dexNumber;
    }

    /** Ability names, e.g. "static". */
    public List<String> getAbilities() {
        return abilities;
    }

    public boolean isGenderless() {
        return genderless;
    }
}
