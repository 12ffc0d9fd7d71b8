// Small replacement for the brigadier command library, used to build and run the mod outside the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the registered command trees and runs typed input (without a leading slash) against them. */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses the whole input first, then runs the command of the node where it ended. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> c = parse(roots, new StringReader(input), source, new HashMap<>());
        return c.getCommand().run(c);
    }

    /**
     * Tries the children in order, literals before arguments, and takes the first one whose whole
     * remaining subtree fits. If none fits, the first argument error is thrown.
     */
    private CommandContext<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader r, S source,
                                    Map<String, Object> values) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> order = new ArrayList<>(nodes);
        order.sort(Comparator.comparing(n -> !(n instanceof LiteralArgumentBuilder)));
        int start = r.getCursor();
        CommandSyntaxException first = null;
        for (ArgumentBuilder<S, ?> n : order) {
            r.setCursor(start);
            Map<String, Object> v = new HashMap<>(values);
            try {
                if (!n.parse(r, v)) continue;
                if (!r.canRead()) {
                    if (n.getCommand() == null) throw r.error("Incomplete command");
                    return new CommandContext<>(source, v, n.getCommand());
                }
                if (r.peek() != ' ') throw r.error("Expected a space after the argument");
                r.skip();
                return parse(n.getArguments(), r, source, v);
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        r.setCursor(start);
        if (first != null) throw first;
        throw r.error(nodes == roots ? "Unknown command" : nodes.isEmpty() ? "Unexpected trailing text" : "Unknown or incorrect argument");
    }
}
