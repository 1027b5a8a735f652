/*
 * Stands in for Brigadier's CommandDispatcher: registered commands, and a line run word by word
 * through literal and argument nodes.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Runs the line's command and returns its result. A word that no permitted node takes, or a
     * line that ends on a node without a command, is an error.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        // The stub splits on any run of whitespace and takes the first node that fits. Brigadier
        // instead tries every matching branch and ranks the results.
        for (String word : input.trim().split("\\s+")) {
            node = node.match(word, source, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
