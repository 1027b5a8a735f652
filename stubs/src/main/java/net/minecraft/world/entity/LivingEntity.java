/*
 * Stands in for the game's LivingEntity: movement input, jumping, the tick's aiStep and the walk
 * animation, with the members the mod targets declared here.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    /** Where the last tick left the entity; motion since then counts for the walk animation. */
    private Vec3 oldPosition;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** Jumps when jumping on the ground, then travels with the movement input. */
    public void aiStep() {
        if (oldPosition == null) {
            oldPosition = position();
        }
        if (jumping && onGround()) {
            jumpFromGround();
        }
        // The game damps xxa and zza by 0.98 before travel; here the input goes through unchanged.
        travel(new Vec3(xxa, yya, zza));
        oldPosition = position();
    }

    public abstract void travel(Vec3 input);

    protected void jumpFromGround() {
        Vec3 velocity = getDeltaMovement();
        // Only the vertical 0.42 is set here; the game's jump also pushes a sprinting entity
        // forward.
        setDeltaMovement(new Vec3(velocity.x, 0.42, velocity.z));
    }

    protected void calculateEntityAnimation(boolean includeHeight) {
        Vec3 delta = position().subtract(oldPosition);
        double dy = includeHeight ? delta.y : 0.0;
        float distance = (float) Math.sqrt(delta.x * delta.x + dy * dy + delta.z * delta.z);
        walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** A player's movement speed, which sprinting raises by 30%. */
    public float getSpeed() {
        return isSprinting() ? 0.13F : 0.1F;
    }

    public boolean isFallFlying() {
        return false;
    }
}
