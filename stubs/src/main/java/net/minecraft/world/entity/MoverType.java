/*
 * Stands in for the game's MoverType: what moves an entity. Only the kinds the mod names.
 */
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}
