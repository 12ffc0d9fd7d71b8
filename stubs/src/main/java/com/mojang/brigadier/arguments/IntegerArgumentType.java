// Small replacement for the brigadier command library, used to build and run the mod outside the game.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number within inclusive bounds. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike brigadier, which reads only number characters, this reads up to the next space,
        // so 12abc fails as a whole.
        String s = reader.readUnquotedString();
        int v;
        try {
            v = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error(s.isEmpty() ? "Expected integer" : "Invalid integer '" + s + "'");
        }
        if (v < min || v > max) {
            reader.setCursor(start);
            throw reader.error("Integer must not be " + (v < min ? "less than " + min : "more than " + max) + ", found " + v);
        }
        return v;
    }
}
