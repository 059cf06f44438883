// Stand-in for Cobblemon 1.6's Ability: only its name, e.g. "static".
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
