/*
 * Runs the mod's commands through the server's dispatcher. The mod is built before the server so
 * that its listener is already registered when the server sets up its commands. Each test sends
 * lines as Dev, as Alex or as the console. It checks the counts the commands return, the players'
 * state read through SableGravityState, and the feedback text. The server and players are static
 * and shared between the tests. The first test ends with both players disabled and the strength at
 * 9.8, which is the state the second test expects whichever one runs first.
 */
package dev.nightly.sablegravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands, through the dispatcher of a server created after the mod registered
 * its listener, as the loader and the game start them.
 */
class CommandsTest {
    private static MinecraftServer server;
    private static ServerPlayer dev;
    private static ServerPlayer alex;

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty list. Messages from sendSuccess and sendFailure both end up here.
     */
    private final List<String> feedback = new ArrayList<>();

    @BeforeAll
    static void start() {
        new SableGravityMod(new ModContainer(), BusBuilder.builder().build());
        server = new MinecraftServer();
        dev = new ServerPlayer(server, "Dev", 2);
        alex = new ServerPlayer(server, "Alex", 0);
        // Joining adds the players to the player list, which is where names and @a are looked up,
        // so @a later counts two players.
        server.getPlayerList().placeNewPlayer(dev);
        server.getPlayerList().placeNewPlayer(alex);
    }

    /** Runs a command as the player (or the console, for null) at the given permission level. */
    private int run(ServerPlayer sender, int level, String command) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(message -> feedback.add(message.getString()), level, server, sender);
        // This goes to the dispatcher directly rather than through performPrefixedCommand, so a
        // refused command throws here instead of turning into feedback.
        return server.getCommands().getDispatcher().execute(command, source);
    }

    private static SableGravityState state(ServerPlayer player) {
        return (SableGravityState) player;
    }

    @Test
    void strengthEnableAndDisableActOnTheSenderOrTheTargets() throws CommandSyntaxException {
        // With no value the command only reports the current strength, 9.8 at the start, which
        // gives the first feedback line.
        run(dev, 2, "sablegravity strength");
        run(dev, 2, "sablegravity strength 12.5");
        // Dev set the strength, yet Alex reads it too, so the strength is not kept for the sender
        // alone.
        assertEquals(12.5F, state(alex).sablegravity$getStrength());
        // Setting a strength does not switch gravity on.
        assertFalse(state(alex).sablegravity$isEnabled());

        // The result is the number of players changed; with no target that is only the sender.
        assertEquals(1, run(dev, 2, "sablegravity enable"));
        assertTrue(state(dev).sablegravity$isEnabled());
        assertFalse(state(alex).sablegravity$isEnabled());
        run(dev, 2, "sablegravity strength 9.8");
        // @a takes both joined players, hence 2.
        assertEquals(2, run(null, 4, "sablegravity enable @a"));
        assertTrue(state(alex).sablegravity$isEnabled());
        // Dev's level 2 is enough to act on another player by name, and only Alex changes.
        assertEquals(1, run(dev, 2, "sablegravity disable Alex"));
        assertFalse(state(alex).sablegravity$isEnabled());
        assertTrue(state(dev).sablegravity$isEnabled());
        assertEquals(1, run(dev, 2, "sablegravity disable"));
        assertFalse(state(dev).sablegravity$isEnabled());
        // Disabling keeps the strength that was set before it.
        assertEquals(9.8F, state(dev).sablegravity$getStrength());

        // There is one line per successful command, in order. A count of 1 reads "player" and more
        // reads "players", and 9.8 is marked as vanilla.
        assertEquals(List.of(
            "Sable gravity strength: 9.8 m/s²",
            "Sable gravity strength set to 12.5 m/s²",
            "Sable gravity enabled for 1 player",
            "Sable gravity strength set to 9.8 m/s² (vanilla)",
            "Sable gravity enabled for 2 players",
            "Sable gravity disabled for 1 player",
            "Sable gravity disabled for 1 player"), feedback);
    }

    @Test
    void refusedCommandsAreErrorsThatChangeNothing() {
        // Out of range, the console without targets, a sender below level 2, an unknown player.
        assertThrows(CommandSyntaxException.class, () -> run(dev, 2, "sablegravity strength 150"));
        // The console has no player to fall back on when no target is named.
        assertThrows(CommandSyntaxException.class, () -> run(null, 4, "sablegravity enable"));
        // Alex's level 0 hides the command's node, so the word matches nothing.
        assertThrows(CommandSyntaxException.class, () -> run(alex, 0, "sablegravity enable"));
        // No joined player has that name, so the target lookup finds no one.
        assertThrows(CommandSyntaxException.class, () -> run(dev, 2, "sablegravity enable Bob"));
        assertFalse(state(alex).sablegravity$isEnabled());
        assertEquals(9.8F, state(dev).sablegravity$getStrength());
        // The list is empty because each refusal throws out of run instead of being sent as
        // feedback.
        assertEquals(List.of(), feedback);
    }
}
