// The stand-in game: one process plays Fabric Loader, the Minecraft server and the player's client for HOME.
// It calls the entrypoints fabric.mod.json names, starts the world in ./<world>/, joins the player and then
// follows the lines it reads (see run). Tests drive it in process through start, run, player and stop.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.command.PokeGiveCommand;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Game {
    static {
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> out = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerPlayer player;
    private int mouseX;
    private int mouseY;
    private boolean stopped;

    public static void main(String[] args) throws IOException {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Game game = start(args.length > 0 ? args[0] : "world", args.length > 1 ? args[1] : "Player",
            args.length > 2 ? Integer.parseInt(args[2]) : 4);
        game.drain().forEach(stdout::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            game.run(line).forEach(stdout::println);
        }
        game.stop();
        game.drain().forEach(stdout::println);
        System.exit(0);
    }

    /** Loads the mod, starts the world ./<world>/ and joins the player, as main does before reading lines. */
    public static Game start(String world, String playerName, int permission) {
        return new Game(world, playerName, permission);
    }

    private Game(String world, String playerName, int permission) {
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (String name : classNames(entrypoints, "main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : classNames(entrypoints, "client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
        PokeGiveCommand.register(dispatcher);

        Path folder = Path.of(world).toAbsolutePath();
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new MinecraftServer(folder, world);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, playerName, uuid, permission);
        player.messageListener = message -> out.add("[chat] " + Font.strip(message.getString()));
        ClientPlayNetworking.connect(player);
        Minecraft.getInstance();
        runTasks();
    }

    private static JsonObject readModJson() {
        try (InputStream stream = Game.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (stream == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> classNames(JsonObject entrypoints, String kind) {
        List<String> names = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement element : entrypoints.getAsJsonArray(kind)) {
                names.add(element.getAsString());
            }
        }
        return names;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    public ServerPlayer player() {
        return player;
    }

    /**
     * Follows one line and returns what it printed. Lines: "/..." (a command as the player), "console /..."
     * (from the console), "screen", "move X Y", "click X Y [right]", "scroll N", "type TEXT", "key CODE".
     */
    public List<String> run(String line) {
        String text = line.strip();
        String[] words = text.split("\\s+");
        try {
            if (text.isEmpty()) {
                return drain();
            } else if (text.startsWith("/")) {
                command(text.substring(1), CommandSourceStack.forPlayer(player));
            } else if (words[0].equals("console") && words.length > 1) {
                String input = text.substring("console".length()).strip();
                command(input.startsWith("/") ? input.substring(1) : input, CommandSourceStack.forConsole(server,
                    message -> out.add("[console] " + Font.strip(message.getString()))));
            } else if (text.equals("screen")) {
                printScreen();
            } else if (words[0].equals("move") && words.length == 3) {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
            } else if (words[0].equals("click") && (words.length == 3 || words.length == 4)) {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                Screen screen = screen();
                if (screen != null) {
                    screen.render(new GuiGraphics(), mouseX, mouseY, 0);
                    screen.mouseClicked(mouseX, mouseY, words.length == 4 && words[3].equals("right") ? 1 : 0);
                }
            } else if (words[0].equals("scroll") && words.length == 2) {
                Screen screen = screen();
                if (screen != null) {
                    screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[1]));
                }
            } else if (words[0].equals("type") && words.length > 1) {
                String typed = line.substring(line.indexOf("type") + 5);
                for (char chr : typed.toCharArray()) {
                    Screen screen = screen();
                    if (screen != null) {
                        screen.charTyped(chr, 0);
                    }
                }
            } else if (words[0].equals("key") && words.length == 2) {
                Screen screen = screen();
                if (screen != null) {
                    screen.keyPressed(Integer.parseInt(words[1]), 0, 0);
                }
            } else {
                out.add("[error] unknown line: " + text);
            }
            runTasks();
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.add("[error] " + e);
        }
        return drain();
    }

    private void command(String input, CommandSourceStack source) {
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** The open screen, or null after printing that none is open. */
    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out.add("[screen] none");
        }
        return screen;
    }

    private void printScreen() {
        Screen screen = screen();
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, mouseX, mouseY, 0);
            out.add("[screen] " + screen.getClass().getSimpleName());
            for (GuiGraphics.DrawnText drawn : graphics.getTexts()) {
                out.add("  " + drawn.x() + "," + drawn.y() + " " + drawn.text());
            }
        }
    }

    private void runTasks() {
        // Each pass runs the server's queued tasks and then the client's, so a task that one side
        // hands to the other within a pass still runs before run returns. Only two passes are
        // made. A chain that hops between the threads more often waits for the next line.
        // Minecraft itself keeps draining both queues every tick.
        for (int i = 0; i < 2; i++) {
            server.runPendingTasks();
            Minecraft.getInstance().runPendingTasks();
        }
    }

    private List<String> drain() {
        List<String> lines = new ArrayList<>(out);
        out.clear();
        return lines;
    }

    /** Fires SERVER_STOPPING, then clears the stand-ins' state so another start in this JVM begins clean. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Closing the screen comes before SERVER_STOPPING so that no screen outlives the server it
        // was opened against. The later clear calls reset shared static registries; without them a
        // second start in the same JVM would register every handler twice.
        Minecraft.getInstance().setScreen(null);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        runTasks();
        ClientPlayNetworking.clear();
        ServerPlayNetworking.clear();
        PayloadTypeRegistry.clear();
        CommandRegistrationCallback.EVENT.clear();
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerLifecycleEvents.SERVER_STOPPING.clear();
        Cobblemon.INSTANCE.getStorage().clear();
        Minecraft.reset();
    }
}
