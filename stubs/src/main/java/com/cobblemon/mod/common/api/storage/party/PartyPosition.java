// Stand-in for Cobblemon 1.6's PartyPosition: a slot of a party.
package com.cobblemon.mod.common.api.storage.party;

public record PartyPosition(int slot) {
}
