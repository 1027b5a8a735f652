/*
 * Stands in for the game's EntityDataAccessor: the id and kind of one synced value.
 */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
