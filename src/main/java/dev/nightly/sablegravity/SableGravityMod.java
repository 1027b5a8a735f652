/*
 * Registers an operator-only sablegravity command tree that reads and sets a global gravity
 * strength and switches variable gravity on or off per player. The strength lives in a static
 * field and is also copied onto players through SableGravityState casts, so the per-player value
 * follows the global one whenever strength is set or a player is enabled or disabled. Each handler
 * reports its outcome in chat and returns a result count to Brigadier.
 */
package dev.nightly.sablegravity;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Main mod class for Sable Gravity.
 * 
 * Players can have their gravity enabled/disabled individually, and the gravity strength
 * can be configured globally via commands. Vanilla gravity is 9.8 m/s².
 */
@Mod(SableGravityMod.MOD_ID)
public final class SableGravityMod {

    /** The mod ID used throughout the mod. */
    public static final String MOD_ID = "sablegravity";

    /** The vanilla Minecraft gravity strength in m/s². */
    public static final float VANILLA_STRENGTH = 9.8f;

    /**
     * Global strength handed to players, starting at vanilla 9.8. It is volatile so a value
     * written by a command is seen by any other thread that reads it.
     */
    private static volatile float globalStrength = VANILLA_STRENGTH;

    public SableGravityMod(final ModContainer container, final IEventBus modBus) {
        // Commands are registered on the NeoForge game event bus, where RegisterCommandsEvent is
        // posted, not on the mod bus.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(final RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // Builds strength [value], enable [targets] and disable [targets], all behind permission
        // level 2. Brigadier limits value to 0–100, so out-of-range input is rejected before
        // setStrength runs. Without targets, enable and disable act on the caller through
        // getPlayerOrException, which fails when the source is not a player, such as the server
        // console.
        dispatcher.register(
            Commands.literal(MOD_ID)
                .requires(source -> source.hasPermission(2))
                .then(
                    Commands.literal("strength")
                        .executes(context -> showStrength(context.getSource()))
                        .then(
                            Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 100.0))
                                .executes(context -> setStrength(
                                    context.getSource(),
                                    (float) DoubleArgumentType.getDouble(context, "value")
                                ))
                        )
                )
                .then(
                    Commands.literal("enable")
                        .executes(context -> setEnabled(
                            context.getSource(),
                            List.of(context.getSource().getPlayerOrException()),
                            true
                        ))
                        .then(
                            Commands.argument("targets", EntityArgument.players())
                                .executes(context -> setEnabled(
                                    context.getSource(),
                                    EntityArgument.getPlayers(context, "targets"),
                                    true
                                ))
                        )
                )
                .then(
                    Commands.literal("disable")
                        .executes(context -> setEnabled(
                            context.getSource(),
                            List.of(context.getSource().getPlayerOrException()),
                            false
                        ))
                        .then(
                            Commands.argument("targets", EntityArgument.players())
                                .executes(context -> setEnabled(
                                    context.getSource(),
                                    EntityArgument.getPlayers(context, "targets"),
                                    false
                                ))
                        )
                )
        );
    }

    private static int showStrength(final CommandSourceStack source) {
        // Passes false so this read-only query is not broadcast to other operators.
        source.sendSuccess(
            () -> Component.literal("Sable gravity strength: " + format(globalStrength) + " m/s²"),
            false
        );
        return 1;
    }

    private static int setStrength(final CommandSourceStack source, final float strength) {
        // The global value is stored first, then pushed to each player online now. Players enabled
        // later pick it up from the global field in setEnabled.
        globalStrength = strength;
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            ((SableGravityState) player).sablegravity$setStrength(strength);
        }
        // The vanilla tag compares exact floats: an argument of 9.8 cast to float equals
        // VANILLA_STRENGTH, so the message ends in "9.8 m/s² (vanilla)".
        source.sendSuccess(
            () -> Component.literal(
                "Sable gravity strength set to " + format(strength) + " m/s²"
                    + (strength == VANILLA_STRENGTH ? " (vanilla)" : "")
            ),
            true
        );
        return 1;
    }

    private static int setEnabled(
        final CommandSourceStack source,
        final Collection<ServerPlayer> targets,
        final boolean enabled
    ) {
        // Each target gets the current global strength first, then the enabled flag. Its cached
        // frame-local state is marked stale so it is rebuilt before being reused.
        for (ServerPlayer player : targets) {
            SableGravityState state = (SableGravityState) player;
            state.sablegravity$setStrength(globalStrength);
            state.sablegravity$setEnabled(enabled);
            state.sablegravity$setLocalStateValid(false);
        }
        final int count = targets.size();
        source.sendSuccess(
            () -> Component.literal(
                "Sable gravity " + (enabled ? "enabled" : "disabled") + " for "
                    + count + " player" + (count == 1 ? "" : "s")
            ),
            true
        );
        // The number of affected players is the command result. For example, three targets return
        // 3 and print "players".
        return count;
    }

    /**
     * Whole numbers print without a decimal part: 10.0 gives "10". A value of 9.8 fails the long
     * comparison and falls through to "9.8".
     */
    private static String format(final float value) {
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }
}
