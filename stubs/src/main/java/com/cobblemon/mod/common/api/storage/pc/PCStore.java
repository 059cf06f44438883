// Stand-in for Cobblemon 1.6's PCStore: an unlimited list, only the members HOME and the stand-in game call.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PCStore implements Iterable<Pokemon> {
    private final List<Pokemon> pokemon = new ArrayList<>();

    public synchronized boolean add(Pokemon member) {
        if (member == null || pokemon.contains(member)) {
            return false;
        }
        return pokemon.add(member);
    }

    public synchronized boolean remove(Pokemon member) {
        return pokemon.remove(member);
    }

    /** Iterates over a copy, so callers may remove while looping. */
    @Override
    public synchronized Iterator<Pokemon> iterator() {
        return new ArrayList<>(pokemon).iterator();
    }
}
