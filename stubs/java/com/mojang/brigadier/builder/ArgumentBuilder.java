// Stand-in for Brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final String name;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    /** The value of the word, or null when it does not match. */
    protected abstract Object parse(String word) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The child that takes the word and allows the source, or null. */
    public ArgumentBuilder<S, ?> find(String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        // The first child that allows the source and parses the word wins, whereas Brigadier
        // parses every candidate child and keeps the best result.
        for (ArgumentBuilder<S, ?> child : children) {
            Object value = child.requirement.test(source) ? child.parse(word) : null;
            if (value != null) {
                arguments.put(child.name, value);
                return child;
            }
        }
        return null;
    }
}
