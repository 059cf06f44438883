package cobblemon.home;

import cobblemon.home.network.ModNetworking;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PersistenceTest extends GameTest {
    @Test
    void storedPokemonDexFavouritesAndSettingsSurviveARestart() throws Exception {
        ModNetworking.handleConfigUpdate(game.player(), true);
        run("/pokegive pikachu level=12", "/pokegive eevee level=5", "/home");
        click("Deposit All");
        click("Lv.12", "right");
        game.stop();
        // 349,296 is the Select button, which works only with cross-world transfers on.
        String out = restart("world", "/home list", "/home dex status", "/home", "click 349 296", "screen");
        assertTrue(out.contains("Total: 2") && out.contains("Pikachu Lv.12") && out.contains("Eevee Lv.5"), out);
        assertTrue(out.contains("Species registered: 2/10"), out);
        assertTrue(out.contains("♥") && out.contains("✓ Select"), out);
    }
}
