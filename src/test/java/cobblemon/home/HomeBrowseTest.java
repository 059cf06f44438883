/*
 * Drives the HOME screen through the shared game helpers to check search, sorting, tooltips,
 * filters, favourites, paging and display settings. Each test first stores Pokemon by giving them
 * and depositing both the party and the PC, then reads screen dumps. levels() pulls out the Lv.N
 * labels in draw order and is the main way the tests see what is shown and in which order. Two
 * tests restart the game in a separate JVM to show that favourites and display choices are saved
 * to disk.
 */
package cobblemon.home;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Browsing the HOME screen (S6) and its display choices (S8). */
class HomeBrowseTest extends GameTest {
    /** Gives the Pokémon and deposits them all (the PC too) on a newly opened HOME screen. */
    private void store(String... pokegive) {
        for (String properties : pokegive) {
            run("/pokegive " + properties);
        }
        run("/home");
        // Deposit All moves the party; Deposit All PC only opens a dialog, and Confirm is needed
        // before anything moves, so all three clicks are needed even when the PC is empty.
        click("Deposit All");
        click("Deposit All PC");
        click("Confirm");
    }

    /** The levels of the Pokémon the open screen draws, in order (the party is empty). */
    private List<String> levels() {
        // The pointer goes to the corner before each dump so the labels do not depend on where it
        // was left, for example over a Pokemon after a tooltip check.
        return Pattern.compile("Lv\\.(\\d+)").matcher(run("move 0 0", "screen")).results().map(m -> m.group(1)).toList();
    }

    @Test
    void searchSortAndTooltipShowTheStoredPokemon() {
        store("pikachu level=30 shiny held_item=cobblemon:leftovers hp_ev=252", "bulbasaur level=12", "eevee level=5");
        click("Search");
        run("type eev");
        String screen = run("move 0 0", "screen");
        // Typing eev leaves one match; the padded " Eevee\n" check matches a whole label rather
        // than part of another line.
        assertTrue(screen.contains("1 found") && screen.contains(" Eevee\n") && !screen.contains("Pikachu"), screen);
        // 259 is the GLFW Backspace key code, so three presses erase the three typed letters and
        // bring back the full list.
        run("key 259", "key 259", "key 259");
        // The initial sort is Name (Bulbasaur 12, Eevee 5, Pikachu 30), which is why the loop's
        // first click is on the Name button.
        assertEquals(List.of("12", "5", "30"), levels());
        String[] labels = {"Lv ↑", "Lv ↓", "Recent", "Dex", "Name"};
        // A null entry skips the level-order check for that mode; Dex gives 12, 30, 5 because
        // Bulbasaur, Pikachu and Eevee come in that national order.
        String[] orders = {"[5, 12, 30]", "[30, 12, 5]", null, "[12, 30, 5]", "[12, 5, 30]"};
        // The sort button shows the current mode, and each click moves it on: Name, Lv ↑, Lv ↓,
        // Recent, Dex, then back to Name. Each pass therefore clicks the label set by the pass
        // before.
        for (int i = 0; i < labels.length; i++) {
            click(i == 0 ? "Name" : labels[i - 1]);
            assertTrue(run("screen").contains(" " + labels[i] + "\n"));
            if (orders[i] != null) {
                assertEquals(orders[i], levels().toString(), labels[i]);
            }
        }
        // The hovered Pokemon is Pikachu, the only one given a held item and EVs, so its 252 HP
        // EVs show as 252/510.
        String tooltip = run("move 268 114", "screen");
        for (String line : new String[] {"Level 30", "Held Item: Leftovers", "Nature: ", "Ability: ", "IVs (", "EVs (252/510)", "Origin: world"}) {
            assertTrue(tooltip.contains(line), tooltip);
        }
    }

    @Test
    void filtersCombineAndFavouritesComeFirstAfterARestart() throws Exception {
        store("bulbasaur level=5", "eevee level=20 shiny", "pikachu level=12 shiny");
        // The right click marks Eevee as a favourite, drawn with ♥, and moves it ahead of
        // Bulbasaur at Lv.5.
        click("Lv.20", "right");
        String screen = run("move 0 0", "screen");
        assertTrue(screen.contains(" ♥\n") && screen.indexOf("Lv.20") < screen.indexOf("Lv.5"), screen);
        // ☆ keeps the two shiny Pokemon, and ♡ then keeps only the favourite, so the filters
        // combine; a search for pika on top of them matches nothing because Pikachu is not a
        // favourite.
        click("☆");
        assertEquals(2, levels().size());
        click("♡");
        assertEquals(1, levels().size());
        click("Search");
        run("type pika");
        assertEquals(0, levels().size());
        // The restart runs a separate JVM, so the ♥ and the order can only come from saved data.
        String restarted = restart("world", "/home", "screen");
        assertTrue(restarted.contains(" ♥\n") && restarted.indexOf("Lv.20") < restarted.indexOf("Lv.5"), restarted);
    }

    @Test
    void pagesHoldThirtyAndStopAtTheFirstAndLast() {
        // 31 Squirtles at levels 1 to 31 fill two pages of 30, with one Pokemon on the second.
        String[] pokegive = new String[31];
        for (int i = 0; i < 31; i++) {
            pokegive[i] = "squirtle level=" + (i + 1);
        }
        store(pokegive);
        assertEquals(30, levels().size());
        // ◀ on the first page prints nothing and stays on page 1; ▶ on the last page likewise
        // stays on page 2.
        assertTrue(click("◀").isEmpty() && run("screen").contains("Page 1/2"));
        click("▶");
        assertTrue(run("screen").contains("Page 2/2"));
        assertEquals(1, levels().size());
        click("▶");
        assertTrue(run("screen").contains("Page 2/2"));
        // scroll 1 goes back a page and scroll -1 goes forward; the second scroll -1 stops at the
        // last page.
        run("scroll 1");
        assertTrue(run("screen").contains("Page 1/2"));
        run("scroll -1", "scroll -1");
        assertTrue(run("screen").contains("Page 2/2"));
    }

    @Test
    void spritePacksAndModelsAreSavedAndKeptAfterARestart() throws Exception {
        store("pikachu level=12");
        Path config = Path.of("config", "cobblemon_home.json");
        // Each click changes the saved config at once: X sets spritePack 1, E sets 2, and M turns
        // 3D models on and puts spritePack back to 0.
        click("X");
        assertTrue(Files.readString(config).contains("\"spritePack\": 1"));
        run("click 368 84"); // E, right of X (the title holds an E and an M too)
        assertTrue(Files.readString(config).contains("\"spritePack\": 2"));
        run("click 386 84"); // M
        assertTrue(Files.readString(config).contains("\"use3DModels\": true"));
        assertTrue(Files.readString(config).contains("\"spritePack\": 0"));
        String restarted = restart("world", "/home", "screen");
        // After the restart the label is P instead of Pikachu, so the models setting was reloaded;
        // a further click on M brings the name back and saves false.
        assertTrue(restarted.contains(" P\n") && !restarted.contains(" Pikachu\n"), restarted);
        run("click 386 84");
        assertTrue(run("screen").contains(" Pikachu\n"));
        assertTrue(Files.readString(config).contains("\"use3DModels\": false"));
    }
}
