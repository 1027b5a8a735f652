/*
 * Stands in for the game's EntityDataSerializer: the kind of a synced value. Values cross from
 * server to client in memory here, so only their type is kept, to check what is assigned.
 */
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}
