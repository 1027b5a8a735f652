/*
 * Stands in for Brigadier's DoubleArgumentType: a number within a range.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double minimum, double maximum) {
        return new DoubleArgumentType(minimum, maximum);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble also accepts forms such as 1e2 or Infinity, which Brigadier's
            // reader, taking only digits, dots and a minus sign, refuses.
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        // Written so that NaN is out of range too.
        if (!(value >= minimum && value <= maximum)) {
            throw new CommandSyntaxException("The number must be from " + minimum + " to " + maximum + ", found " + word);
        }
        return value;
    }
}
