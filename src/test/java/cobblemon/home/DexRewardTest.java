package cobblemon.home;

import cobblemon.home.config.ModConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DexRewardTest extends GameTest {
    @Test
    void completingTheDexGivesOneOriginalColorMagearna() throws IOException {
        // The reward is sent when HOME opens after the dex is complete, arriving as a level 50
        // Magearna stored in HOME.
        String out = run("/home dex complete", "/home", "/home list");
        assertTrue(out.contains("★ Living Dex Complete! ★") && out.contains("Original Color Magearna has been sent"), out);
        assertTrue(out.contains("Total: 1") && out.contains("Magearna Lv.50"), out);
        try (Stream<Path> files = Files.walk(Path.of("cobblemon_home", "data"))) {
            Path file = files.filter(Files::isRegularFile).findFirst().orElseThrow();
            // The stored Pokemon JSON must carry the "original-color" tag.
            assertTrue(Files.readString(file).contains("\"original-color\""), file.toString());
        }
        // A second opening sends nothing more, and status reports the reward as claimed.
        out = run("/home", "/home list", "/home dex status");
        assertFalse(out.contains("Living Dex Complete"), out);
        assertTrue(out.contains("Total: 1") && out.contains("reward: claimed"), out);
    }

    @Test
    void aBrokenTrackerFileIsMovedAsideNotOverwritten() throws IOException {
        Path file = Path.of("cobblemon_home", "dex_tracker", game.player().getUUID() + ".json");
        Files.createDirectories(file.getParent());
        // JSON cut off inside a string, so parsing the tracker fails.
        Files.writeString(file, "{\"registeredSpecies\": [\"pikachu\", \"bulba");
        run("/pokegive eevee", "/home");
        click("Deposit All");
        // The unreadable content is kept byte for byte beside the tracker, and a new tracker is
        // written that holds eevee.
        assertEquals("{\"registeredSpecies\": [\"pikachu\", \"bulba", Files.readString(Path.of(file + ".broken")));
        assertTrue(Files.readString(file).contains("eevee"));
    }

    /** Each case starts a new player; the local storage (the machine's) is shared by them. */
    private void asPlayer(String name) {
        game.stop();
        // Same world, new player name. Local storage is shared by every player of the folder.
        game = Game.start("world", name, 4);
    }

    @Test
    void aMagearnaInPartyPcHomeOrLocalStorageMeansNoRewardButClaimed() {
        // Magearna in the party; in the PC, since six Eevees fill the party first; in HOME; and in
        // local storage. The local case must stay last, because that storage is shared by the
        // later players.
        List<Runnable> cases = List.of(
            () -> run("/pokegive magearna"),
            () -> run("/pokegive eevee", "/pokegive eevee", "/pokegive eevee", "/pokegive eevee", "/pokegive eevee",
                "/pokegive eevee", "/pokegive magearna"),
            () -> {
                run("/pokegive magearna", "/home");
                click("Deposit All");
            },
            () -> {
                ModConfig.get().setAllowCrossWorldTransfers(true);
                run("/pokegive magearna", "/home");
                click("Deposit All");
                click("Select");
                click("Lv.1");
                click("Transfer");
            });
        for (int i = 0; i < cases.size(); i++) {
            // A new player for each case, so one case's Magearna cannot count for the next, except
            // through shared local storage.
            asPlayer("Player" + i);
            cases.get(i).run();
            String out = run("/home dex complete", "/home", "/home dex status");
            assertFalse(out.contains("Living Dex Complete"), i + ": " + out);
            assertTrue(out.contains("reward: claimed"), i + ": " + out);
        }
    }

    @Test
    void anOriginalColorMagearnaInLocalStorageMarksTheRewardClaimed() {
        ModConfig.get().setAllowCrossWorldTransfers(true);
        run("/home dex complete", "/home");
        click("Select");
        click("Lv.50");
        click("Transfer");
        asPlayer("Other");
        String out = run("/home", "/home dex status");
        // This player registered nothing, so 0/10. The reward still counts as claimed because an
        // Original Color Magearna is in the shared local storage.
        assertTrue(out.contains("0/10") && out.contains("reward: claimed"), out);
    }
}
