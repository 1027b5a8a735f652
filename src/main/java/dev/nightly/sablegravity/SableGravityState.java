package dev.nightly.sablegravity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Interface for player gravity state accessed through mixins.
 * 
 * This interface is implemented via mixin on Player to store variable gravity
 * enablement and strength settings. The enablement and strength are synchronized
 * between server and client through Minecraft's entity data system.
 */
public interface SableGravityState {
    /**
     * Get whether variable gravity is enabled for this player.
     * 
     * @return true if gravity is enabled, false otherwise
     */
    boolean sablegravity$isEnabled();

    /**
     * Set whether variable gravity is enabled for this player.
     * 
     * @param enabled true to enable, false to disable
     */
    void sablegravity$setEnabled(boolean enabled);

    /**
     * Get the gravity strength in m/s².
     * 
     * Vanilla gravity (9.8) is the standard.
     * 
     * @return The gravity strength in m/s²
     */
    float sablegravity$getStrength();

    /**
     * Set the gravity strength in m/s².
     * 
     * Vanilla gravity is 9.8 m/s².
     * 
     * @param strength The gravity strength in m/s²
     */
    void sablegravity$setStrength(float strength);

    /**
     * True only between the HEAD and TAIL of a localized jump. Orientation and travel hooks stand
     * aside while it is set.
     */
    boolean sablegravity$isInLocalSimulation();

    void sablegravity$setInLocalSimulation(boolean inLocalSimulation);

    /**
     * The local fields below are unsynced per-instance state. Cached local velocity is reused only
     * when this is true and the frame ID matches the attached frame.
     */
    boolean sablegravity$isLocalStateValid();

    void sablegravity$setLocalStateValid(boolean localStateValid);

    /**
     * Position in the frame's local space from the previous animation tick; the next tick's walk
     * delta is measured from it.
     */
    Vec3 sablegravity$getLocalPosition();

    void sablegravity$setLocalPosition(Vec3 localPosition);

    Vec3 sablegravity$getLocalVelocity();

    void sablegravity$setLocalVelocity(Vec3 localVelocity);

    /**
     * Frame the cached local velocity was recorded against; null after enable or disable changes.
     */
    UUID sablegravity$getFrameId();

    void sablegravity$setFrameId(UUID frameId);
}
