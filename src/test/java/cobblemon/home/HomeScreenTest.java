/*
 * Screen tests for moving Pokemon between party, PC and HOME, and for closing the screen. Each
 * test gives Pokemon, opens /home, clicks by visible text, and checks both the chat line the click
 * returns and a fresh screen dump. The party shows a shortened name such as Pikac and the grid a
 * longer one such as Pikachu, so which form appears shows where a Pokemon now is.
 */
package cobblemon.home;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The HOME screen's moves between party, PC and HOME, and its closing (S1 to S5, S9). */
class HomeScreenTest extends GameTest {
    @Test
    void homeOpensWithTheGridThePartyTheHeaderAndThePage() {
        run("/pokegive pikachu level=12 shiny", "/pokegive bulbasaur level=5", "/home");
        // Deposits Pikachu; Esc (key 256) then closes the screen and /home reopens it, so the
        // header counts come from a newly built screen.
        click("Pikac");
        String screen = run("key 256", "/home", "screen");
        // One registered species out of 1025 rounds to 0.1%.
        assertTrue(screen.contains("Pokémon HOME") && screen.contains("Pokédex: 1/1025 (0.1%) ★1"), screen);
        // Bulbasaur stays in the party as Bulba, while Pikachu now appears in the grid with its
        // full name.
        assertTrue(screen.contains(" Pikachu\n") && screen.contains("Your Party") && screen.contains(" Bulba\n"), screen);
        assertTrue(screen.contains("Page 1/1"), screen);
    }

    @Test
    void clickingAPartySlotDepositsThatPokemon() {
        run("/pokegive pikachu level=12", "/pokegive bulbasaur level=5", "/home");
        assertTrue(click("Pikac").contains("[chat] ✓ Deposited Pikachu into HOME."));
        String screen = run("screen");
        assertTrue(screen.contains(" Pikachu\n") && !screen.contains(" Pikac\n") && screen.contains(" Bulba\n"), screen);
    }

    @Test
    void depositAllMovesTheWholeParty() {
        run("/pokegive pikachu level=12", "/pokegive bulbasaur level=5", "/home");
        assertTrue(click("Deposit All").contains("[chat] ✓ Deposited 2 Pokémon into HOME."));
        String screen = run("screen");
        // The grid shows Bulbasaur as Bulbasau, and neither short party name may remain.
        assertTrue(screen.contains(" Pikachu\n") && screen.contains(" Bulbasau\n"), screen);
        assertFalse(screen.contains(" Pikac\n") || screen.contains(" Bulba\n"), screen);
    }

    @Test
    void aDepositWhoseFileCannotBeWrittenLeavesThePokemonInTheParty() throws IOException {
        // A plain file named data sits where the storage folder would go, so the deposit cannot be
        // written; the count of 0 and Pikachu staying in the party show that a failed write does
        // not remove it.
        Files.createDirectories(Path.of("cobblemon_home"));
        Files.writeString(Path.of("cobblemon_home", "data"), "not a folder");
        run("/pokegive pikachu level=12", "/home");
        assertTrue(click("Deposit All").contains("[chat] ✓ Deposited 0 Pokémon into HOME."));
        String screen = run("screen");
        assertTrue(screen.contains(" Pikac\n") && !screen.contains(" Pikachu\n"), screen);
    }

    @Test
    void depositAllPcMovesThePcOnlyOnConfirm() {
        // Six gives fill the party, so the seventh, Lucario, is sent to the PC.
        for (String species : new String[] {"bulbasaur", "charmander", "squirtle", "eevee", "snorlax", "dratini"}) {
            run("/pokegive " + species);
        }
        assertTrue(run("/pokegive lucario level=50", "/home").contains("sent to the PC"));
        // Deposit All PC only opens the dialog and prints nothing until Confirm is clicked.
        assertEquals("", click("Deposit All PC"));
        assertTrue(run("screen").contains("Deposit all PC Pokémon?"));
        assertTrue(click("Confirm").contains("[chat] ✓ Deposited 1 Pokémon from your PC into HOME."));
        String screen = run("screen");
        assertTrue(screen.contains(" Lucario\n") && !screen.contains("Confirm"), screen);
    }

    @Test
    void theDepositAllPcDialogSendsNothingUntilConfirmed() {
        run("/home");
        click("Deposit All PC");
        assertEquals("", click("Cancel"));
        assertFalse(run("screen").contains("Confirm"));
        click("Deposit All PC");
        // A click near the screen corner, away from the dialog, closes it without sending
        // anything.
        assertEquals("", run("click 2 2"));
        assertFalse(run("screen").contains("Confirm"));
        click("Deposit All PC");
        // Confirm with nothing in the PC reports an empty PC instead of a count.
        assertEquals("[chat] Your PC is empty.\n", click("Confirm"));
    }

    @Test
    void aLeftClickOnAStoredPokemonWithdrawsIt() {
        run("/pokegive pikachu level=12", "/home");
        click("Pikac");
        assertTrue(click("Lv.12").contains("[chat] ✓ Withdrew Pikachu from HOME."));
        String screen = run("screen");
        assertTrue(screen.contains(" Pikac\n") && !screen.contains(" Pikachu\n"), screen);
    }

    @Test
    void withAFullPartyTheWithdrawnPokemonStaysInHome() {
        run("/pokegive pikachu level=12", "/home");
        click("Pikac");
        // Esc closes the screen before the six Bulbasaurs fill the party.
        run("key 256");
        for (int i = 0; i < 6; i++) {
            run("/pokegive bulbasaur level=5");
        }
        run("/home");
        // With a full party the withdraw fails with ✗, and Pikachu stays both on the screen and in
        // /home list.
        assertEquals("[chat] ✗ Your party is full!\n", click("Lv.12"));
        assertTrue(run("screen").contains(" Pikachu\n"));
        assertTrue(run("/home list").contains("Pikachu Lv.12"));
    }

    @Test
    void closeAndEscCloseTheScreen() {
        run("/home");
        click("Close");
        assertEquals("[screen] none\n", run("screen"));
        run("/home");
        click("Search");
        // Esc closes the screen even after Search was clicked.
        assertEquals("[screen] none\n", run("key 256", "screen"));
    }
}
