/*
 * Runs a player's movement in the local frame of a Sable sub-level while the player's gravity
 * state is enabled. Velocity is kept in frame coordinates and turned into world space only for the
 * actual move. resolveFrame binds the player to the sub-level it tracks and records the frame id
 * and local position. simulate then adds input, moves through player.move, zeroes blocked axes,
 * applies scaled gravity and friction, and stores the new local velocity. The tick hooks keep
 * flying players off the ground and save the post-tick world velocity, which lets simulate find
 * flight input added in between; detach clears all per-player entries and frame fields.
 */
package dev.nightly.sablegravity.physics;

import dev.nightly.sablegravity.SableGravityMod;
import dev.nightly.sablegravity.SableGravityState;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class SableLocalPlayerPhysics {
    /**
     * EPSILON treats tiny values and squared lengths as zero; COLLISION_EPSILON is the tolerance
     * used when deciding whether an axis was blocked.
     */
    private static final double EPSILON = 1.0E-7;
    private static final double COLLISION_EPSILON = 1.0E-5;
    private static final double VANILLA_GRAVITY_PER_TICK = 0.08;
    private static final double AIR_DRAG = 0.98;
    private static final double AIR_HORIZONTAL_FRICTION = 0.91;
    private static final double DEFAULT_GROUND_FRICTION = 0.546;
    private static final double FLIGHT_VERTICAL_DRAG = 0.6;
    /**
     * Caps, in local units per tick, the vertical flight input taken from the world velocity
     * difference; a captured 0.5 becomes 0.35.
     */
    private static final double MAX_CAPTURED_FLIGHT_INPUT = 0.35;
    /**
     * A grounded player with no horizontal input stops outright once horizontal speed falls below
     * this, instead of sliding for many ticks.
     */
    private static final double GROUND_STATIC_FRICTION_LIMIT = 0.03;
    private static final float AIR_ACCELERATION = 0.02F;
    /**
     * Weak keys let entries for unreferenced players drop; the synchronized wrappers guard single
     * calls only, not get-then-put sequences.
     */
    private static final Map<Player, SubLevel> ATTACHED_FRAMES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, Boolean> LOCAL_GROUNDED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, Vec3> LAST_POST_TICK_VELOCITY = Collections.synchronizedMap(new WeakHashMap<>());

    private SableLocalPlayerPhysics() {
    }

    /**
     * Returns the frame the player moves relative to, or null. A stored frame is reused only while
     * it is not removed, is in the player's level and matches the state's frame id. A removed or
     * other-level frame detaches fully; an id mismatch drops only the map entry, and the player
     * rebinds to whatever Sable reports as tracking.
     */
    public static SubLevel resolveFrame(Player player) {
        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled()) {
            detach(player);
            return null;
        }

        SubLevel attached = ATTACHED_FRAMES.get(player);
        if (attached != null) {
            if (!attached.isRemoved() && attached.getLevel() == player.level()) {
                if (state.sablegravity$getFrameId() != null
                        && state.sablegravity$getFrameId().equals(attached.getUniqueId())) {
                    ((EntityMovementExtension) player).sable$setTrackingSubLevel(attached);
                    return attached;
                }
                // The id changed, so this binding is forgotten but the grounded and velocity
                // entries stay; control falls through to rebinding.
                ATTACHED_FRAMES.remove(player);
            } else {
                detach(player);
            }
        }

        SubLevel tracking = Sable.HELPER.getTrackingSubLevel(player);
        if (tracking == null || tracking.isRemoved() || tracking.getLevel() != player.level()) {
            return null;
        }

        // A new binding seeds the grounded flag from vanilla onGround and marks local state
        // invalid, so the next simulate rebuilds local velocity from the world velocity.
        ATTACHED_FRAMES.put(player, tracking);
        LOCAL_GROUNDED.put(player, player.onGround());
        state.sablegravity$setFrameId(tracking.getUniqueId());
        state.sablegravity$setLocalStateValid(false);
        state.sablegravity$setLocalPosition(tracking.logicalPose().transformPositionInverse(player.position()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(tracking);
        return tracking;
    }

    /**
     * Has every side effect of resolveFrame, including detaching a disabled player.
     */
    public static SubLevel getAttachedFrame(Player player) {
        return resolveFrame(player);
    }

    public static boolean isLocalGrounded(Player player) {
        // A player with no entry counts as not grounded.
        return Boolean.TRUE.equals(LOCAL_GROUNDED.get(player));
    }

    /**
     * For an enabled, flying player with a live frame, clears the vanilla ground flag before the
     * tick runs; every other case returns early.
     */
    public static void beforeLocalPlayerTick(Player player) {
        if (!player.getAbilities().flying) {
            return;
        }

        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled()) {
            return;
        }

        SubLevel subLevel = getAttachedFrame(player);
        if (subLevel == null || subLevel.isRemoved()) {
            return;
        }

        player.setOnGround(false);
    }

    /**
     * Saves the world velocity after vanilla's tick, and simulate subtracts it from the next
     * velocity to find input added in between. Without valid local state the saved value is
     * dropped, so a stale one is never compared.
     */
    public static void afterLocalPlayerTick(Player player) {
        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled() || !state.sablegravity$isLocalStateValid()) {
            LAST_POST_TICK_VELOCITY.remove(player);
            return;
        }

        if (player.getAbilities().flying) {
            player.setOnGround(false);
        }

        LAST_POST_TICK_VELOCITY.put(player, player.getDeltaMovement());
    }

    public static void detach(Player player) {
        ATTACHED_FRAMES.remove(player);
        LOCAL_GROUNDED.remove(player);
        LAST_POST_TICK_VELOCITY.remove(player);

        SableGravityState state = (SableGravityState) player;
        state.sablegravity$setLocalStateValid(false);
        state.sablegravity$setLocalPosition(Vec3.ZERO);
        state.sablegravity$setFrameId(null);
    }

    /**
     * Moves the player one tick in the frame's local space and always returns true. subLevel must
     * be non-null because its pose is read at once; relative is the movement input in
     * player-relative axes.
     */
    public static boolean simulate(Player player, Vec3 relative, SubLevel subLevel) {
        SableGravityState state = (SableGravityState) player;
        Pose3dc logicalPose = subLevel.logicalPose();
        EntityMovementExtension movement = (EntityMovementExtension) player;
        Abilities abilities = player.getAbilities();
        boolean flying = abilities.flying;
        boolean wasGrounded = isLocalGrounded(player);

        Vec3 localVelocity;
        // Local velocity carries over only when valid state belongs to this same frame; otherwise
        // it is rebuilt from the world velocity and the frame fields are reset.
        if (state.sablegravity$isLocalStateValid() && state.sablegravity$getFrameId() != null
                && state.sablegravity$getFrameId().equals(subLevel.getUniqueId())) {
            localVelocity = state.sablegravity$getLocalVelocity();
            if (flying) {
                Vec3 lastPostTickVelocity = LAST_POST_TICK_VELOCITY.get(player);
                if (lastPostTickVelocity != null) {
                    // The difference from last tick's saved velocity is rotated into the frame,
                    // and only its clamped vertical part is kept. A local y of 0.6 adds 0.35;
                    // horizontal input comes from relative instead.
                    Vec3 worldInputDelta = player.getDeltaMovement().subtract(lastPostTickVelocity);
                    if (worldInputDelta.lengthSqr() > EPSILON) {
                        Vec3 capturedInput = logicalPose.transformNormalInverse(worldInputDelta);
                        double capturedVertical = clamp(capturedInput.y, -MAX_CAPTURED_FLIGHT_INPUT,
                                MAX_CAPTURED_FLIGHT_INPUT);
                        if (Math.abs(capturedVertical) > EPSILON) {
                            localVelocity = localVelocity.add(0.0, capturedVertical, 0.0);
                        }
                    }
                }
            }
        } else {
            localVelocity = logicalPose.transformNormalInverse(player.getDeltaMovement());
            state.sablegravity$setLocalVelocity(localVelocity);
            state.sablegravity$setLocalStateValid(true);
            state.sablegravity$setFrameId(subLevel.getUniqueId());
            state.sablegravity$setLocalPosition(logicalPose.transformPositionInverse(player.position()));
        }

        float acceleration;
        if (flying) {
            // Sprinting doubles flying acceleration. On foot the player's speed applies if the
            // last simulate left it grounded; otherwise the air value 0.02 applies.
            acceleration = abilities.getFlyingSpeed() * (player.isSprinting() ? 2.0F : 1.0F);
        } else {
            acceleration = wasGrounded ? player.getSpeed() : AIR_ACCELERATION;
        }

        // Vertical input is dropped while flying, since vertical flight comes from the captured
        // input above.
        Vec3 travelInput = flying ? new Vec3(relative.x, 0.0, relative.z) : relative;
        localVelocity = localVelocity.add(getInputVector(travelInput, acceleration, player.getYRot()));
        Vec3 requestedLocalVelocity = localVelocity;

        movement.sable$setTrackingSubLevel(subLevel);
        Vec3 requestedMovement = logicalPose.transformNormal(requestedLocalVelocity);
        Vec3 oldPosition = player.position();
        player.setDeltaMovement(requestedMovement);
        player.move(MoverType.SELF, requestedMovement);

        // Collision info may be null; the later checks treat null as no collision and not
        // grounded.
        SubLevelEntityCollision.CollisionInfo collision = movement.sable$getCollisionInfo();
        Vec3 actualWorldMovement = player.position().subtract(oldPosition);
        Vec3 actualLocalMovement = logicalPose.transformNormalInverse(actualWorldMovement);

        localVelocity = resolveBlockedVelocity(requestedLocalVelocity, actualLocalMovement, collision);
        boolean grounded = collision != null && collision.verticalCollisionBelow;
        // Flying never counts as grounded, so landing while flying does not switch the next walk
        // to ground acceleration.
        LOCAL_GROUNDED.put(player, !flying && grounded);

        if (flying) {
            player.fallDistance = 0.0F;
            player.setOnGround(false);
            localVelocity = new Vec3(
                    localVelocity.x * AIR_HORIZONTAL_FRICTION,
                    localVelocity.y * FLIGHT_VERTICAL_DRAG,
                    localVelocity.z * AIR_HORIZONTAL_FRICTION);
        } else {
            player.setOnGround(grounded);
            // A negative strength is clamped to zero, so gravity never pushes upward; a strength
            // of half VANILLA_STRENGTH subtracts 0.04 per tick.
            if (!player.isNoGravity()) {
                // Vanilla gravity scaled by the configured strength relative to 9.8
                double strengthScale = Math.max(0.0F, state.sablegravity$getStrength()) / SableGravityMod.VANILLA_STRENGTH;
                localVelocity = localVelocity.add(0.0, -VANILLA_GRAVITY_PER_TICK * strengthScale, 0.0);
            }

            // Gravity comes before drag, so a player at rest at full strength ends the first
            // airborne tick with y = -0.08 * 0.98 = -0.0784.
            double friction = grounded ? DEFAULT_GROUND_FRICTION : AIR_HORIZONTAL_FRICTION;
            localVelocity = new Vec3(
                    localVelocity.x * friction,
                    localVelocity.y * AIR_DRAG,
                    localVelocity.z * friction);

            double relativeLengthSqr = relative.x * relative.x + relative.z * relative.z;
            if (grounded && relativeLengthSqr < EPSILON
                    && Math.hypot(localVelocity.x, localVelocity.z) < GROUND_STATIC_FRICTION_LIMIT) {
                localVelocity = new Vec3(0.0, localVelocity.y, 0.0);
            }
        }

        updateLocalWalkAnimation(player, actualLocalMovement);
        // Stores local position and velocity for the next tick and rewrites the world delta from
        // the damped local velocity, so vanilla code reads the same motion.
        state.sablegravity$setLocalPosition(logicalPose.transformPositionInverse(player.position()));
        state.sablegravity$setLocalVelocity(localVelocity);
        player.setDeltaMovement(logicalPose.transformNormal(localVelocity));
        return true;
    }

    /**
     * Y is cleared from collision flags: landing clears downward motion, and any vertical
     * collision clears upward motion. X and Z are cleared by comparing requested and actual
     * displacement.
     */
    private static Vec3 resolveBlockedVelocity(Vec3 requestedVelocity, Vec3 actualMovement,
                                                SubLevelEntityCollision.CollisionInfo collision) {
        double x = requestedVelocity.x;
        double y = requestedVelocity.y;
        double z = requestedVelocity.z;

        if (collision != null) {
            if (collision.verticalCollisionBelow && y < 0.0) {
                y = 0.0;
            } else if (collision.verticalCollision && y > 0.0) {
                y = 0.0;
            }
        }

        if (axisWasBlocked(requestedVelocity.x, actualMovement.x)) {
            x = 0.0;
        }
        if (axisWasBlocked(requestedVelocity.z, actualMovement.z)) {
            z = 0.0;
        }
        return new Vec3(x, y, z);
    }

    /**
     * An axis counts as blocked if a non-trivial request moved the other way beyond tolerance, or
     * fell short by more than tolerance. A request of 0.2 with actual 0.05 is blocked; actual
     * 0.19999 is not.
     */
    private static boolean axisWasBlocked(double requested, double actual) {
        if (Math.abs(requested) <= COLLISION_EPSILON) {
            return false;
        }
        if (Math.signum(requested) != Math.signum(actual) && Math.abs(actual) > COLLISION_EPSILON) {
            return true;
        }
        return Math.abs(actual) + COLLISION_EPSILON < Math.abs(requested);
    }

    /**
     * Runs on the client only. Speed is the local horizontal displacement times 4, capped at 1, so
     * 0.1 per tick gives 0.4.
     */
    private static void updateLocalWalkAnimation(Player player, Vec3 actualLocalMovement) {
        if (!player.level().isClientSide()) {
            return;
        }

        float horizontalDistance = (float) Math.sqrt(
                actualLocalMovement.x * actualLocalMovement.x + actualLocalMovement.z * actualLocalMovement.z);
        float walkSpeed = Math.min(horizontalDistance * 4.0F, 1.0F);
        player.walkAnimation.update(walkSpeed, 0.4F);
    }

    /**
     * Input longer than 1 is normalised, and shorter input is kept so partial input gives partial
     * acceleration. It is then scaled by speed and rotated about Y by yaw: input (0,0,1), yaw 90
     * and speed 0.1 give (-0.1, 0, 0).
     */
    private static Vec3 getInputVector(Vec3 input, float speed, float yRot) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < EPSILON) {
            return Vec3.ZERO;
        }

        Vec3 normalized = lengthSqr > 1.0 ? input.scale(1.0 / Math.sqrt(lengthSqr)) : input;
        normalized = normalized.scale(speed);
        double radians = yRot * (Math.PI / 180.0);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(
                normalized.x * cos - normalized.z * sin,
                normalized.y,
                normalized.z * cos + normalized.x * sin);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
