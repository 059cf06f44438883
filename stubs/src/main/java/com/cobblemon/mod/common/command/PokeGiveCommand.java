// Stand-in for Cobblemon 1.6's /pokegive command: gives the calling player a Pokémon made from properties.
package com.cobblemon.mod.common.command;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PokeGiveCommand {
    private PokeGiveCommand() {
    }

    /** /pokegive <properties>, e.g. "/pokegive pikachu level=12 shiny". */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pokegive")
                .then(Commands.argument("properties", StringArgumentType.greedyString())
                        .executes(context -> give(context.getSource(),
                                StringArgumentType.getString(context, "properties")))));
    }

    /** To the party, or to the PC when the party is full; a chat line says which. */
    private static int give(CommandSourceStack source, String properties) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Only a player can be given a Pokémon"));
            return 0;
        }
        Pokemon pokemon;
        try {
            pokemon = PokemonProperties.Companion.parse(properties, " ", "=").create();
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        String message = "Gave " + pokemon.getSpecies().getName() + " to " + player.getName().getString();
        if (!Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon)) {
            Cobblemon.INSTANCE.getStorage().getPC(player).add(pokemon);
            message += " (sent to the PC)";
        }
        String text = message;
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }
}
