package cobblemon.home;

import cobblemon.home.storage.DexCompletionTracker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Game;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-in game with HOME, as the README's start command does, in an emptied scratch folder
 * (the tests' working directory under target/) for each test, and drives it by the game's input lines.
 */
public abstract class GameTest {
    protected Game game;

    @BeforeEach
    void startGame() throws IOException {
        Path dir = Path.of("").toAbsolutePath();
        // The next step deletes everything under the working directory, so any other folder is
        // refused.
        assertTrue(dir.endsWith("test-run"), "tests must run in target/test-run, not in " + dir);
        try (Stream<Path> files = Files.walk(dir)) {
            // Deepest paths first, so files go before their folders. The working directory itself
            // is kept.
            for (Path file : files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(dir)).toList()) {
                Files.delete(file);
            }
        }
        // The tracker cache outlives a test in this JVM. It is cleared so data from deleted files
        // is not served from memory.
        DexCompletionTracker.clearCache();
        // The third argument is the level that dexCompleteAndResetNeedLevelTwo varies. Tests use 4
        // unless they say otherwise.
        game = Game.start("world", "Player", 4);
    }

    @AfterEach
    void stopGame() {
        game.stop();
    }

    /** Runs each line and returns everything they printed, one string a line. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            game.run(line).forEach(l -> out.append(l).append('\n'));
        }
        return out.toString();
    }

    /** Clicks the first text on the open screen that contains the given text. */
    protected String click(String text, String... button) {
        for (String line : game.run("screen")) {
            // Screen lines look like "x,y text". Only lines with that coordinate prefix are
            // clickable.
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2 && parts[1].contains(text) && parts[0].matches("-?\\d+,-?\\d+")) {
                String[] xy = parts[0].split(",");
                // Clicks one past the text's coordinates. For example, "10,20 Select" becomes
                // "click 11 21".
                String at = (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 1);
                return run("click " + at + (button.length > 0 ? " " + button[0] : ""));
            }
        }
        // fail throws, so this return only gives the method its String type.
        return fail("no text \"" + text + "\" on the screen:\n" + run("screen"));
    }

    /** Starts the game again in a new JVM (a real restart) in this folder, and returns what the lines printed. */
    protected static String restart(String world, String... lines) throws IOException, InterruptedException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child runs in this same folder with the same class path. Its stderr is discarded, so
        // only stdout comes back.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.Game", world)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the input, so the game can exit after the given lines.
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }
}
