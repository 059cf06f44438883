package cobblemon.home;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends GameTest {
    @Test
    void homeOpensTheScreenWithThePartyAfterPokegive() {
        run("/pokegive pikachu level=12 shiny");
        String screen = run("/home", "screen");
        assertTrue(screen.contains("Pokémon HOME") && screen.contains("Pokédex: 0/1025"), screen);
        assertTrue(screen.contains("Your Party") && screen.contains("Pikac") && screen.contains("Lv.12"), screen);
    }
}
