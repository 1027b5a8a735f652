/*
 * Stands in for the game's MinecraftServer: its level, its players, its command system (created
 * with the server, so mods' commands get registered) and the console's command source.
 */
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Level overworld = new Level(false);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public Level overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        // Console feedback is printed to standard output here; the game's server writes it to its
        // log.
        return new CommandSourceStack(message -> System.out.println(message.getString()), 4, this, null);
    }
}
