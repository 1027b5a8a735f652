/*
 * Stands in for the game's PlayerList: the players online.
 */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) {
        // Only lists the player; the game also sends login packets.
        players.add(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
