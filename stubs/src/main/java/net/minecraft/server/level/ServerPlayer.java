/*
 * Stands in for the game's ServerPlayer: the server's copy of a player, with the permission level
 * the server gives it; its command feedback is printed.
 */
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(server.overworld(), name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, permissionLevel, server, this);
    }

    public void sendSystemMessage(Component message) {
        // Printed here; the game sends the message to the player's client.
        System.out.println(message.getString());
    }
}
