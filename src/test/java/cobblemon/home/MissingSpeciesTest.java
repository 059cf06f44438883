package cobblemon.home;

import cobblemon.home.client.SpawnDataCache;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MissingSpeciesTest extends GameTest {
    /** The sort button's middle: its label grows wider than the button. */
    private static final String SORT = "click 305 88";

    /** Deposits Pikachu and Eevee, opens the missing view with `?` and returns its screen. */
    private String openMissing() {
        run("/pokegive pikachu", "/pokegive eevee", "/home");
        click("Deposit All");
        click("?");
        return run("screen");
    }

    /** The species of the 8 slots in grid order, read from each slot's tooltip. */
    private String order() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            String screen = run("move " + (184 + 36 * (i % 6)) + " " + (111 + 36 * (i / 6)), "screen");
            names.append(screen.replaceAll("(?s).*✗ ([^\n]+).*", "$1")).append(i < 7 ? "," : "");
        }
        return names.toString();
    }

    @Test
    void missingViewListsSortsAndExplainsTheSpeciesNotInHome() {
        String screen = openMissing();
        assertTrue(screen.contains("Missing: 8 | Page 1/1"), screen);
        run(SORT);
        run(SORT);
        run(SORT);
        String tip = run("move 184 111", "screen");
        assertTrue(tip.contains("✗ Charmander") && tip.contains("Spawns in: The Nether")
                && tip.contains("Spawn Type: Grounded") && tip.contains("Rarity: Rare"), tip);
        tip = run("move 364 111", "screen");
        assertTrue(tip.contains("✗ Lucario") && tip.contains("Spawns in: Mountains") && tip.contains("  Windswept Hills"), tip);
        tip = run("move 184 147", "screen");
        assertTrue(tip.contains("✗ Magearna") && tip.contains("No wild spawns"), tip);
        click("Search...");
        assertTrue(run("type char", "screen").contains("Missing: 1 |"));
        run("key 259", "key 259", "key 259", "key 259");
        click("?");
        screen = run("screen");
        assertTrue(screen.contains("Pikachu") && !screen.contains("Missing"), screen);
    }

    @Test
    void everySpeciesNotDepositedIsMissingAndTheSortsOrderThem() {
        openMissing();
        assertEquals("Bulbasaur,Charmander,Dratini,Lucario,Magearna,Mr. Mime,Snorlax,Squirtle", order());
        run(SORT);
        assertEquals("Bulbasaur,Squirtle,Charmander,Snorlax,Dratini,Lucario,Magearna,Mr. Mime", order());
        run(SORT);
        assertEquals("Squirtle,Bulbasaur,Charmander,Snorlax,Dratini,Lucario,Magearna,Mr. Mime", order());
        run(SORT);
        assertEquals("Charmander,Snorlax,Bulbasaur,Squirtle,Dratini,Lucario,Magearna,Mr. Mime", order());
        run(SORT);
        assertEquals("Dratini,Lucario,Bulbasaur,Squirtle,Charmander,Snorlax,Magearna,Mr. Mime", order());
        run(SORT);
        assertEquals("Bulbasaur,Charmander,Squirtle,Mr. Mime,Snorlax,Dratini,Lucario,Magearna", order());
    }

    @Test
    void biomesTheLangFileNamesKeepTheirKeyOthersAreUnknown() {
        assertEquals(List.of("is_mountain", "unknown.windswept_hills"), SpawnDataCache.getSpawnInfo("Lucario").getBiomeLocations());
        assertEquals(List.of("the_nether"), SpawnDataCache.getSpawnInfo("Charmander").getDimensions());
        assertEquals(List.of("river", "is_ocean"), SpawnDataCache.getSpawnInfo("Dratini").getBiomeLocations());
    }
}
