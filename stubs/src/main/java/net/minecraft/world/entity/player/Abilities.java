/*
 * Stands in for the game's Abilities: whether the player flies, and how fast.
 */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;

    public float getFlyingSpeed() {
        // Fixed here; the game's flying speed can be set.
        return 0.05F;
    }
}
