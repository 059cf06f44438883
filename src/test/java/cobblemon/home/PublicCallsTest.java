package cobblemon.home;

import cobblemon.home.config.ModConfig;
import cobblemon.home.network.ModNetworking;

import com.cobblemon.mod.common.Cobblemon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PublicCallsTest extends GameTest {
    @Test
    void deleteRemovesAStoredPokemon() {
        run("/pokegive pikachu");
        UUID uuid = Cobblemon.INSTANCE.getStorage().getParty(game.player()).get(0).getUuid();
        run("/home");
        click("Deposit All");
        ModNetworking.handleDeleteRequest(game.player(), uuid);
        String out = run("", "/home list");
        assertTrue(out.contains("Deleted Pikachu from HOME.") && out.contains("no Pokémon stored"), out);
        ModNetworking.handleDeleteRequest(game.player(), uuid);
        assertTrue(run("").contains("Snapshot not found!"));
    }

    private static String configFile() throws IOException {
        return Files.readString(Path.of("config", "cobblemon_home.json"));
    }

    /** Sets the cross-world setting as a player of that permission level; returns the messages. */
    private String setAs(int level, boolean value) {
        game.stop();
        game = Game.start("world", "Player", level);
        ModNetworking.handleConfigUpdate(game.player(), value);
        return run("");
    }

    @Test
    void anOperatorChangesTheCrossWorldSetting() throws IOException {
        assertTrue(setAs(3, true).contains("Cross-world transfers are enabled."));
        assertTrue(ModConfig.isAllowCrossWorldTransfers());
        assertTrue(configFile().contains("\"allowCrossWorldTransfers\": true"), configFile());
    }

    @Test
    void belowLevelThreeTheSettingStays() throws IOException {
        ModConfig.get().setAllowCrossWorldTransfers(false);
        ModConfig.save();
        String before = configFile();
        assertTrue(setAs(2, true).contains("You don't have permission to do that."));
        assertFalse(ModConfig.isAllowCrossWorldTransfers());
        assertEquals(before, configFile());
    }
}
