// Stand-in for Cobblemon 1.6's PlayerPartyStore: six slots, only the members HOME and the stand-in game call.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    /** The Pokémon in that slot, or null for an empty or unknown slot. */
    public synchronized Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public synchronized PartyPosition getFirstAvailablePosition() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return new PartyPosition(i);
            }
        }
        return null;
    }

    /** Puts it in the first empty slot; false when the party is full or already holds it. */
    public synchronized boolean add(Pokemon pokemon) {
        PartyPosition position = getFirstAvailablePosition();
        if (position == null || indexOf(pokemon) >= 0) {
            return false;
        }
        slots[position.slot()] = pokemon;
        return true;
    }

    public synchronized boolean remove(Pokemon pokemon) {
        int index = indexOf(pokemon);
        if (index < 0) {
            return false;
        }
        slots[index] = null;
        return true;
    }

    /** Iterates over a copy of the filled slots, so callers may remove while looping. */
    @Override
    public synchronized Iterator<Pokemon> iterator() {
        List<Pokemon> members = new ArrayList<>();
        for (Pokemon pokemon : slots) {
            if (pokemon != null) {
                members.add(pokemon);
            }
        }
        return members.iterator();
    }

    private int indexOf(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == pokemon) {
                return i;
            }
        }
        return -1;
    }
}
