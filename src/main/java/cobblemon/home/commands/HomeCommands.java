/*
 * Registers the /home command tree with Brigadier and handles each subcommand, returning 1 on
 * success and 0 on failure. The handlers read the shared HomeStorage from
 * CobblemonHome.getStorage() and the static DexCompletionTracker, and they report back through the
 * command source as translatable or literal chat components. Every handler except info rejects
 * non-player sources. Retrieval first resolves a typed UUID prefix against the player's snapshots,
 * then checks for a free party slot, and only after that withdraws from storage and adds the
 * Pokémon to the party. The dex subcommands show progress, mark every species as registered by
 * reflection, or delete the player's tracker file and clear the tracker cache; complete and reset
 * need permission level 2.
 */
package cobblemon.home.commands;

import cobblemon.home.CobblemonHome;
import cobblemon.home.network.ModNetworking;
import cobblemon.home.storage.DexCompletionTracker;
import cobblemon.home.storage.HomeStorage;
import cobblemon.home.storage.PokemonSnapshot;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class HomeCommands {
    
    /**
     * One formatter is shared by every listing. SimpleDateFormat renders in the JVM's default time
     * zone, so the same timestamp can display differently on servers set to different zones.
     */
    private static final SimpleDateFormat DATE_FORMAT = 
            new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Bare /home opens the GUI. The subcommands are list, retrieve <pokemon_uuid>, info, and dex
     * status|complete|reset. The requires predicates hide dex complete and dex reset from sources
     * below permission level 2. StringArgumentType.string() accepts either one unquoted word or a
     * quoted string, and a hyphenated UUID or prefix fits as a single word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("home")
                        .executes(HomeCommands::openHome)
                        .then(Commands.literal("list")
                                .executes(HomeCommands::listSnapshots))
                        .then(Commands.literal("retrieve")
                                .then(Commands.argument("pokemon_uuid", StringArgumentType.string())
                                        .executes(HomeCommands::retrievePokemon)))
                        .then(Commands.literal("info")
                                .executes(HomeCommands::showInfo))
                        .then(Commands.literal("dex")
                                .then(Commands.literal("status")
                                        .executes(HomeCommands::dexStatus))
                                .then(Commands.literal("complete")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(HomeCommands::dexComplete))
                                .then(Commands.literal("reset")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(HomeCommands::dexReset)))
        );
    }
    
    private static int openHome(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        // getPlayer() yields null for sources without a player, such as the server console.
        // Returning 0 here stops the GUI from being sent to nobody.
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        // GUI opening is handed off entirely to ModNetworking; the command itself keeps no state.
        ModNetworking.openHomeGui(player);
        return 1;
    }
    
    private static int listSnapshots(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        
        HomeStorage storage = CobblemonHome.getStorage();
        // Snapshots are keyed by the player's UUID, so each player lists only their own.
        Collection<PokemonSnapshot> snapshots = storage.getPlayerSnapshots(player.getUUID());
        
        // An empty store gets a single yellow message and still counts as success (1).
        if (snapshots.isEmpty()) {
            context.getSource().sendSuccess(() -> 
                    Component.translatable("command.cobblemon_home.no_pokemon_stored")
                            .withStyle(style -> style.withColor(0xFFFF55)), false);
            return 1;
        }
        
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.header")
                        .withStyle(style -> style.withColor(0xFFAA00)), false);
        context.getSource().sendSuccess(() -> Component.translatable("command.cobblemon_home.total_snapshots", snapshots.size())
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        // Empty literal lines act as blank spacers in chat.
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        
        for (PokemonSnapshot snapshot : snapshots) {
            // With a nickname the label reads "Sparky (Pikachu)"; without one it is just the
            // species. An empty but non-null nickname still takes the first branch, giving "
            // (Pikachu)".
            String displayName = snapshot.getNickname() != null 
                    ? snapshot.getNickname() + " (" + snapshot.getSpeciesName() + ")" 
                    : snapshot.getSpeciesName();
            
            // Legacy § codes colour the literal lines: §6 gold for the shiny star, §a green for
            // the name, §7 gray for the date, §8 dark gray for the UUID.
            String shinyPrefix = snapshot.isShiny() ? "§6★ " : "";
            String dateStr = DATE_FORMAT.format(new Date(snapshot.getSnapshotTimestamp()));
            
            // Format line
            String line = String.format("%s§a%s Lv.%d §7(%s)",
                    shinyPrefix,
                    displayName,
                    snapshot.getLevel(),
                    dateStr);
            
            // Only the first 8 characters of the UUID are shown, e.g. "1a2b3c4d...". That is
            // enough for retrieve, because it matches arguments as prefixes.
            String uuidLine = String.format("  §8UUID: %s", 
                    snapshot.getPokemonUuid().toString().substring(0, 8) + "...");
            
            // line and uuidLine are fresh locals on each iteration, so every lambda captures its
            // own text.
            context.getSource().sendSuccess(() -> Component.literal(line), false);
            context.getSource().sendSuccess(() -> Component.literal(uuidLine), false);
        }
        
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.retrieve_hint")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        
        return 1;
    }
    
    private static int retrievePokemon(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        
        String uuidArg = StringArgumentType.getString(context, "pokemon_uuid");
        
        UUID pokemonUuid;
        // The argument is never parsed as a UUID; it is only compared as a prefix. A malformed
        // string therefore just finds no match and gets no_pokemon_uuid. This catch turns only
        // exceptions thrown during the storage lookup into invalid_uuid.
        try {
            // Try to find by partial UUID match
            HomeStorage storage = CobblemonHome.getStorage();
            Collection<PokemonSnapshot> snapshots = storage.getPlayerSnapshots(player.getUUID());
            
            PokemonSnapshot matchedSnapshot = null;
            // The first snapshot in the collection's iteration order that starts with the argument
            // wins. A short prefix such as "1" can match several snapshots, and an empty string
            // matches every one, selecting the first.
            for (PokemonSnapshot snapshot : snapshots) {
                if (snapshot.getPokemonUuid().toString().startsWith(uuidArg)) {
                    matchedSnapshot = snapshot;
                    break;
                }
            }
            
            if (matchedSnapshot == null) {
                context.getSource().sendFailure(Component.translatable("command.cobblemon_home.no_pokemon_uuid", uuidArg)
                        .withStyle(style -> style.withColor(0xFF5555)));
                return 0;
            }
            
            pokemonUuid = matchedSnapshot.getPokemonUuid();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.invalid_uuid")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
        
        HomeStorage storage = CobblemonHome.getStorage();
        // The snapshot is fetched again by full UUID and kept, so its nickname, species and origin
        // world can still be shown after the withdrawal below.
        PokemonSnapshot snapshot = storage.getSnapshot(player.getUUID(), pokemonUuid);
        
        if (snapshot == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.snapshot_not_found")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
        
        // Check if party has space
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // A null first-available position means no free party slot. Checking this before
        // withdrawing means storage is left untouched when the party is full.
        if (party.getFirstAvailablePosition() == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.party_full")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
        
        // Retrieve Pokemon
        try {
            // Withdrawal is given the server's registry access. A null result and a thrown
            // exception both end in the same withdraw_failed message, but only the exception is
            // logged.
            Pokemon pokemon = storage.withdrawPokemon(player, pokemonUuid, player.server.registryAccess());
            if (pokemon != null) {
                // Add to party
                party.add(pokemon);
                
                // Unlike the list view, the success message shows the nickname alone when one is
                // set.
                String displayName = snapshot.getNickname() != null 
                        ? snapshot.getNickname() 
                        : snapshot.getSpeciesName();
                
                context.getSource().sendSuccess(() -> Component.translatable("command.cobblemon_home.withdrew_success", displayName)
                        .withStyle(style -> style.withColor(0x55FF55)), false);
                context.getSource().sendSuccess(() -> Component.translatable("command.cobblemon_home.origin", snapshot.getOriginWorldName())
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
                
                // The server log records who withdrew what, alongside the chat message.
                CobblemonHome.LOGGER.info("HOME: Player {} withdrew {} from HOME", 
                        player.getName().getString(), displayName);
                
                return 1;
            } else {
                context.getSource().sendFailure(Component.translatable("command.cobblemon_home.withdraw_failed")
                        .withStyle(style -> style.withColor(0xFF5555)));
                return 0;
            }
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to withdraw Pokemon", e);
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.withdraw_failed")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
    }
    
    /**
     * No player check is made here, so the console can run it too. All output comes from
     * translation keys apart from the world UUID.
     */
    private static int showInfo(CommandContext<CommandSourceStack> context) {
        
        HomeStorage storage = CobblemonHome.getStorage();
        UUID worldUuid = storage.getCurrentWorldUuid();
        
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.info_header")
                        .withStyle(style -> style.withColor(0xFFAA00)), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.world_uuid", worldUuid != null ? worldUuid.toString() : "Not set")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        context.getSource().sendSuccess(() -> Component.literal(""), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.storage_system")
                        .withStyle(style -> style.withColor(0xFFFF55)), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.info_deposit")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.info_withdraw")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        context.getSource().sendSuccess(() -> 

                Component.translatable("command.cobblemon_home.info_unlimited")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.info_items")
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        
        return 1;
    }
    
    private static int dexStatus(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        
        int registered = DexCompletionTracker.getRegisteredCount(player.getUUID());
        int total = DexCompletionTracker.getTotalSpeciesCount();
        // hasMagearnaReward is consulted first so a claimed reward is reported regardless of the
        // current count.
        boolean rewarded = DexCompletionTracker.hasMagearnaReward(player.getUUID());
        
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.dex_status_header")
                        .withStyle(style -> style.withColor(0xFFAA00)), false);
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.species_registered", registered, total)
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        
        // The guard avoids float division by zero, which would produce Infinity or NaN. Example:
        // 300 of 1025 gives 29.268…, formatted as "29.3". String.format uses the default locale,
        // so the decimal separator may be a comma.
        float percent = total > 0 ? (registered * 100.0f / total) : 0;
        context.getSource().sendSuccess(() -> 
                Component.translatable("command.cobblemon_home.completion_percent", String.format("%.1f", percent))
                        .withStyle(style -> style.withColor(0xAAAAAA)), false);
        
        // The order matters. "Claimed" overrides everything; "ready" needs total > 0 and
        // registered >= total. Otherwise the remaining count is total - registered, e.g. 1025 -
        // 300 = 725. When total is 0, this branch prints a count of 0 - registered.
        if (rewarded) {
            context.getSource().sendSuccess(() -> 
                    Component.translatable("command.cobblemon_home.magearna_claimed")
                            .withStyle(style -> style.withColor(0x55FF55)), false);
        } else if (registered >= total && total > 0) {
            context.getSource().sendSuccess(() -> 
                    Component.translatable("command.cobblemon_home.magearna_ready")
                            .withStyle(style -> style.withColor(0x55FF55)), false);
        } else {
            context.getSource().sendSuccess(() -> 
                    Component.translatable("command.cobblemon_home.magearna_not_yet", total - registered)
                            .withStyle(style -> style.withColor(0xAAAAAA)), false);
        }
        
        return 1;
    }
    
    private static int dexComplete(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        
        try {
            // Species are reached entirely by reflection: PokemonSpecies is loaded by name, its
            // static INSTANCE singleton is read, and getSpecies is invoked on it. A missing class,
            // field or method lands in the catch below as dex_complete_failed.
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Method getSpeciesMethod = speciesClass.getMethod("getSpecies");

            Field instanceField = speciesClass.getField("INSTANCE");
            Object instance = instanceField.get(null);

            Collection<?> allSpecies = (Collection<?>) getSpeciesMethod.invoke(instance);

            int count = 0;
            // getName is looked up on each species' runtime class. The name is the key passed to
            // registerSpecies, and count grows for every species iterated, whether or not it was
            // already registered.
            for (Object species : allSpecies) {
                Method getNameMethod = species.getClass().getMethod("getName");
                String name = (String) getNameMethod.invoke(species);
                DexCompletionTracker.registerSpecies(player.getUUID(), name);
                count++;
            }

            // A copy is needed because the lambda can capture only an effectively final local, and
            // count changes inside the loop.
            int finalCount = count;
            context.getSource().sendSuccess(() ->
                    Component.translatable("command.cobblemon_home.dex_complete_success", finalCount)
                            .withStyle(style -> style.withColor(0x55FF55)), false);
            context.getSource().sendSuccess(() ->
                    Component.translatable("command.cobblemon_home.dex_complete_hint")
                            .withStyle(style -> style.withColor(0xAAAAAA)), false);

            return 1;
        } catch (Exception e) {
            CobblemonHome.LOGGER.error("HOME: Failed to complete dex", e);
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.dex_complete_failed")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
    }
    
    private static int dexReset(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.player_only"));
            return 0;
        }
        
        try {

            // The relative path resolves against the server's working directory, giving
            // cobblemon_home/dex_tracker/<player-uuid>.json.
            Path trackerFile = Paths.get("cobblemon_home", "dex_tracker", 
                    player.getUUID().toString() + ".json");
            // deleteIfExists returns false without error when there is no file, so resetting a
            // player with no saved progress still succeeds. I/O errors fall to the catch.
            Files.deleteIfExists(trackerFile);

            // clearCache takes no player argument and runs only after the file is gone.
            DexCompletionTracker.clearCache();
            
            context.getSource().sendSuccess(() -> 
                    Component.translatable("command.cobblemon_home.dex_reset_success")
                            .withStyle(style -> style.withColor(0x55FF55)), false);
            
            return 1;
        } catch (Exception e) {
            // Failures are logged with their stack trace, while the player sees only the generic
            // dex_reset_failed message.
            CobblemonHome.LOGGER.error("HOME: Failed to reset dex", e);
            context.getSource().sendFailure(Component.translatable("command.cobblemon_home.dex_reset_failed")
                    .withStyle(style -> style.withColor(0xFF5555)));
            return 0;
        }
    }
}
