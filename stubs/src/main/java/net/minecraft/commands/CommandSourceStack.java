/*
 * Stands in for the game's CommandSourceStack: who runs a command (a player, or the console with
 * level 4 and no player), its permission level, and where its feedback goes.
 */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(Consumer<Component> output, int permissionLevel, MinecraftServer server,
                              ServerPlayer player) {
        this.output = output;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and every message reaches the output. The game can mute a
        // source's feedback and also broadcasts logged feedback to operators.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
