/*
 * Tests that move HOME Pokemon into the shared local store and then reach them from a second
 * world. The transfer helper turns the cross-world setting on, gives and deposits the Pokemon,
 * selects them by level label and presses Transfer; localFiles then counts entries in
 * cobblemon_home/local, one per transferred Pokemon. startWorldB stops the running game and opens
 * HOME on world B in the same folder, so anything still visible there must come from local
 * storage.
 */
package cobblemon.home;

import cobblemon.home.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CrossWorldTest extends GameTest {
    /** With the setting on: gives the species, deposits them all, selects those at the levels and transfers them. */
    private String transfer(String[] species, String... levels) {
        // Set before the screen opens; the last test turns it off again afterwards to check that
        // local Pokemon are hidden.
        ModConfig.get().setAllowCrossWorldTransfers(true);
        for (String give : species) {
            run("/pokegive " + give);
        }
        run("/home");
        click("Deposit All");
        click("Select");
        // Level labels such as Lv.12 pick a Pokemon because click takes the first screen text
        // containing the label, so two Pokemon given the same level would make the choice
        // ambiguous.
        for (String level : levels) {
            click(level);
        }
        return click("Transfer");
    }

    private static long localFiles() throws IOException {
        // Lists the directory without recursion, and try-with-resources closes the stream that
        // Files.list opens; the folder must exist, or Files.list throws.
        try (Stream<Path> files = Files.list(Path.of("cobblemon_home", "local"))) {
            return files.count();
        }
    }

    /** Opens HOME on another world of the same game folder. */
    private void startWorldB() {
        game.stop();
        // Starts world B with the same player name and third argument as the default world, in the
        // same folder.
        game = Game.start("B", "Player", 4);
        run("/home");
    }

    @Test
    void transferMovesTheSelectedPokemonToLocalStorage() throws IOException {
        // Three are deposited and two selected, so HOME keeps only Bulbasaur and two local files
        // appear.
        String out = transfer(new String[] {"pikachu level=12", "eevee level=5", "bulbasaur level=7"}, "Lv.12", "Lv.5");
        assertTrue(out.contains("Transferred 2 Pokémon to your local storage."), out);
        String list = run("/home list");
        assertTrue(list.contains("Total: 1") && list.contains("Bulbasaur"), list);
        assertEquals(2, localFiles());
    }

    @Test
    void localPokemonAreListedOnAnotherWorld() {
        transfer(new String[] {"pikachu level=12"}, "Lv.12");
        startWorldB();
        // Uses the right button, because a left click withdraws the Pokemon, as the next test
        // shows.
        click("Lv.12", "right");
        String screen = run("screen");
        assertTrue(screen.contains("Pikachu") && screen.contains("Origin: world (Local)"), screen);
    }

    @Test
    void withdrawingALocalPokemonKeepsItsOriginWorld() throws IOException {
        transfer(new String[] {"pikachu level=12"}, "Lv.12");
        startWorldB();
        // A left click on a local Pokemon withdraws it into the party and removes its file, so the
        // count drops from 1 to 0.
        String out = click("Lv.12");
        assertTrue(out.contains("Withdrew Pikachu from local storage."), out);
        assertEquals(0, localFiles());
        // After it is deposited back on world B, its origin must keep the first world's name
        // without the Local marker.
        assertTrue(click("Lv.12").contains("Deposited Pikachu into HOME."));
        click("Lv.12", "right");
        String screen = run("screen");
        assertTrue(screen.contains("Origin: world") && !screen.contains("(Local)"), screen);
    }

    @Test
    void withTheSettingOffLocalPokemonAreHiddenAndSelectIsDisabled() {
        transfer(new String[] {"pikachu level=12"}, "Lv.12");
        ModConfig.get().setAllowCrossWorldTransfers(false);
        run("/home");
        click("Select");
        String screen = run("screen");
        // Neither the local Pikachu nor a selection check mark may appear after Select is pressed.
        assertFalse(screen.contains("Pikachu") || screen.contains("✓"), screen);
    }
}
