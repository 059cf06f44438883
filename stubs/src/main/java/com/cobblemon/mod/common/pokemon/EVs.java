// Stand-in for Cobblemon 1.6's EVs: a Pokémon's effort values, 0 to 252 per stat.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.EnumMap;
import java.util.Map;

public class EVs {
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public Integer get(Stats stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stats stat, int value) {
        values.put(stat, value);
    }
}
