// Stand-in for Brigadier's StringArgumentType: string() (one word or a "quoted string") and greedyString() (rest of the line).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Unlike Brigadier, an unquoted word runs to the next space, not only over letters, digits
        // and _-.+.
        String value = greedy ? reader.readRemaining() : reader.readString();
        if (value == null) {
            throw new CommandSyntaxException("Unclosed quoted string");
        }
        return value;
    }
}
