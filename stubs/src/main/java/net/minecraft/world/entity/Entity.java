/*
 * Stands in for the game's Entity: position, velocity, synced data built through defineSynchedData,
 * and move. It also carries Sable's EntityMovementExtension, as Sable mixes it into the game's class:
 * a move collides in the tracked sub-level's space. Every entity here is a player, so the size is a
 * player's.
 */
package net.minecraft.world.entity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements EntityMovementExtension {
    private static final double EPSILON = 1.0E-7;

    /**
     * Never changed by move here; the game's move adds the fall to it and clears it on landing.
     */
    public float fallDistance;
    /** The game reads this from the fluids around the entity; here the host sets it. */
    public boolean wasTouchingWater;

    private final Level level;
    private final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private SubLevel trackingSubLevel;
    private SubLevelEntityCollision.CollisionInfo collisionInfo;

    protected Entity(Level level) {
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    /**
     * Backs off from edges first, then collides in the tracked sub-level's space (Sable's lookup
     * picks one when none is tracked). A blocked world axis stops the motion along it.
     */
    public void move(MoverType type, Vec3 movement) {
        movement = maybeBackOffFromEdge(movement, type);
        if (trackingSubLevel == null || trackingSubLevel.isRemoved()) {
            trackingSubLevel = Sable.HELPER.getTrackingSubLevel(this);
        }
        Vec3 allowed = movement;
        collisionInfo = null;
        if (trackingSubLevel != null) {
            collisionInfo = new SubLevelEntityCollision.CollisionInfo();
            allowed = SubLevelEntityCollision.collide(this, trackingSubLevel, movement, collisionInfo);
        }
        // Only sub-level collision limits the move: the level's blocks are not collided with here,
        // unlike the game, whose move collides with the world's blocks first.
        position = position.add(allowed);
        onGround = collisionInfo != null && collisionInfo.verticalCollisionBelow;
        deltaMovement = new Vec3(
            Math.abs(allowed.x - movement.x) > EPSILON ? 0.0 : deltaMovement.x,
            Math.abs(allowed.y - movement.y) > EPSILON ? 0.0 : deltaMovement.y,
            Math.abs(allowed.z - movement.z) > EPSILON ? 0.0 : deltaMovement.z);
    }

    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    /**
     * Adds the input to the velocity, as the game does. Nothing turns an entity here: its yaw is 0,
     * so forward is +z.
     */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < EPSILON) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.scale(1.0 / Math.sqrt(lengthSqr)) : input).scale(speed);
        deltaMovement = deltaMovement.add(scaled);
    }

    @Override
    public void sable$setTrackingSubLevel(SubLevel subLevel) {
        trackingSubLevel = subLevel;
    }

    @Override
    public SubLevelEntityCollision.CollisionInfo sable$getCollisionInfo() {
        return collisionInfo;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public float getYRot() {
        return 0.0F;
    }

    /**
     * Fixed standing sizes here; the game reads width and height from the entity's dimensions,
     * which change with pose, as when a player sneaks or swims.
     */
    public float getBbWidth() {
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    public float maxUpStep() {
        return 0.6F;
    }

    public boolean isInWaterOrBubble() {
        return wasTouchingWater;
    }

    /** No lava, vehicles, spectators or no-gravity entities exist in the stand-in world. */
    public boolean isInLava() {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isNoGravity() {
        return false;
    }
}
