/*
 * Tests of the /home command family: list, retrieve, info, the dex subcommands and opening the
 * screen, each run through the game's input lines. Most tests store Pokemon with depositTwo, which
 * uses the screen's Deposit All, and then use find to pull UUID prefixes out of /home list.
 * Permission rules are covered by sending commands from the console and by restarting the game
 * with a different third argument to Game.start.
 */
package cobblemon.home;

import com.cobblemon.mod.common.Cobblemon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HomeCommandsTest extends GameTest {
    /**
     * Exact text that the console receives for every player-only subcommand tested below.
     */
    private static final String PLAYER_ONLY = "[console] This command can only be used by a player.";

    /** Gives Pikachu and Eevee and deposits them with the screen's Deposit All; returns /home list. */
    private String depositTwo() {
        run("/pokegive pikachu level=12 shiny", "/pokegive eevee level=5", "/home");
        // Asserting on the deposit output keeps later checks from running against an empty HOME.
        assertTrue(click("Deposit All").contains("Deposited 2"));
        return run("/home list");
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails the test with the pattern and the text when nothing matches; otherwise returns the
        // first group of the first match.
        assertTrue(m.find(), regex + " in:\n" + text);
        return m.group(1);
    }

    @Test
    void listShowsEveryStoredPokemon() {
        assertEquals("[chat] You have no Pokémon stored in HOME.\n", run("/home list"));
        String list = depositTwo();
        assertTrue(list.contains("Total: 2 Pokémon") && list.contains("Use /home retrieve"), list);
        // Reads storage directly to tell which list entry belongs to which snapshot: the shiny one
        // is Pikachu, listed with ★, and the other is Eevee.
        for (var s : CobblemonHome.getStorage().getPlayerSnapshots(game.player().getUUID())) {
            String name = s.isShiny() ? "★ Pikachu Lv\\.12" : "Eevee Lv\\.5";
            // Each entry is a name line with a date and time, then an indented UUID line with the
            // first eight characters followed by "...", which must be a prefix of the real UUID.
            String uuid = find(name + " \\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\)\n\\[chat]   UUID: (\\w{8})\\.\\.\\.", list);
            assertTrue(s.getPokemonUuid().toString().startsWith(uuid));
        }
    }

    @Test
    void retrieveMovesThePokemonToTheParty() {
        // Takes Eevee's eight-character UUID prefix from the list to use as the retrieve argument.
        String eevee = find("Eevee Lv.5 .*\n.*UUID: (\\w{8})", depositTwo());
        String out = run("/home retrieve " + eevee);
        assertTrue(out.contains("Withdrew Eevee from HOME") && out.contains("Origin: world"), out);
        // depositTwo emptied the party, so the retrieved Eevee sits at index 0.
        assertEquals("Eevee", Cobblemon.INSTANCE.getStorage().getParty(game.player()).get(0).getSpecies().getName());
        assertFalse(run("/home list").contains("Eevee"));
    }

    @Test
    void infoShowsTheSameWorldUuidAfterARestart() throws Exception {
        // The UUID a player sees must equal the console's and must be the same after a restart in
        // a separate JVM.
        String uuid = find("\\[chat] World UUID: ([0-9a-f-]{36})", run("/home info"));
        String console = run("console /home info");
        assertTrue(console.contains("[console] World UUID: " + uuid) && console.contains("Storage system:"), console);
        game.stop();
        assertTrue(restart("world", "/home info").contains("World UUID: " + uuid));
    }

    @Test
    void dexStatusCountsTheRegisteredSpecies() {
        depositTwo();
        String status = run("/home dex status");
        // Two of the ten species give 2/10, 20.0% and 8 still missing.
        assertTrue(status.contains("Species registered: 2/10") && status.contains("Completion: 20.0%")
                && status.contains("8 species still missing"), status);
    }

    @Test
    void dexCompleteRegistersEverySpecies() {
        assertTrue(run("/home dex complete").contains("Registered all 10 species"));
        String status = run("/home dex status");
        assertTrue(status.contains("Species registered: 10/10") && status.contains("Living Dex complete!"), status);
    }

    @Test
    void dexResetClearsTheProgress() {
        run("/home dex complete");
        assertTrue(run("/home dex reset").contains("progress has been reset"));
        assertTrue(run("/home dex status").contains("Species registered: 0/10"));
    }

    @Test
    void homeOpensTheScreen() {
        assertTrue(run("/home", "screen").contains("[screen] HomeScreen"));
    }

    @Test
    void playerOnlyCommandsFailFromTheConsole() {
        // The empty string tests bare /home; every case must print only the player-only message.
        for (String command : new String[] {"", " list", " retrieve a", " dex status"}) {
            assertEquals(PLAYER_ONLY + "\n", run("console /home" + command), command);
        }
    }

    @Test
    void retrieveFailsForAnUnknownPrefixAndAFullParty() {
        String eevee = find("Eevee Lv.5 .*\n.*UUID: (\\w{8})", depositTwo());
        assertTrue(run("/home retrieve zzzz").contains("No Pokémon with UUID starting with zzzz found"));
        // Six gives fill the party, so the retrieve must fail and Eevee must stay listed in HOME.
        for (int i = 0; i < 6; i++) {
            run("/pokegive bulbasaur");
        }
        assertTrue(run("/home retrieve " + eevee).contains("Your party is full!"));
        assertTrue(run("/home list").contains("Eevee Lv.5"));
    }

    @Test
    void dexCompleteAndResetNeedLevelTwo() {
        game.stop();
        game = Game.start("world", "Player", 1);
        // With 1 as the third argument, complete and reset are unknown commands while status still
        // works; with 2, complete runs.
        assertEquals("[chat] Unknown or incomplete command\n".repeat(2), run("/home dex complete", "/home dex reset"));
        assertTrue(run("/home dex status").contains("Species registered: 0/10"));
        game.stop();
        game = Game.start("world", "Player", 2);
        assertTrue(run("/home dex complete").contains("Registered all 10 species"));
    }
}
