/*
 * Stands in for the game's WalkAnimationState: limb speed eases toward each tick's target.
 */
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public void update(float targetSpeed, float factor) {
        // Only the speed eases here; the game's update also advances a limb position from it.
        speed += (targetSpeed - speed) * factor;
    }

    public float speed() {
        return speed;
    }
}
