/*
 * Reimplements sneak edge backoff for the local player on a tilted Sable frame by working in the
 * frame's local coordinates. Movement and the player's box are rotated into frame space, and each
 * horizontal component is trimmed in 0.05 steps until a floor probe beneath the moved box finds
 * support. The trimmed movement is then rotated back to world space. When any precondition fails,
 * the hook returns without a value and vanilla backoff runs.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityState;
import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps Sable sneak-edge backoff tied to the player's tilted support surface.
 */
@Mixin(value = Player.class, priority = 4000)
public abstract class PlayerEdgeSneakMixin {
    /**
     * Amount removed from a local horizontal component on each trimming step.
     */
    private static final double STEP = 0.05D;
    /**
     * Extra depth on the floor probe so a floor exactly fallDistance below still counts as
     * support.
     */
    private static final double FLOOR_EPSILON = 1.0E-5D;

    @Inject(method = "maybeBackOffFromEdge", at = @At("HEAD"), cancellable = true)
    private void sablegravity$localEdgeBackoff(
        Vec3 movement,
        MoverType moverType,
        CallbackInfoReturnable<Vec3> cir
    ) {
        Player player = (Player) (Object) this;
        SableGravityState state = (SableGravityState) player;
        if (!player.isLocalPlayer()
            || !state.sablegravity$isEnabled()
            || player.getAbilities().flying
            || !player.isShiftKeyDown()
            || !SableLocalPlayerPhysics.isLocalGrounded(player)
            || (moverType != MoverType.SELF && moverType != MoverType.PLAYER)) {
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.getAttachedFrame(player);
        if (frame == null || frame.isRemoved()) {
            return;
        }

        Pose3dc pose = frame.logicalPose();
        Vec3 localMovement = pose.transformNormalInverse(movement);
        // Local upward movement is returned unchanged; no backoff applies to it.
        if (localMovement.y > 0.0D) {
            cir.setReturnValue(movement);
            return;
        }

        Vec3 localFeet = pose.transformPositionInverse(player.position());
        double halfWidth = player.getBbWidth() * 0.5D;
        double height = player.getBbHeight();
        // A box around the feet in local space, aligned with the frame's axes, with its bottom at
        // foot level.
        AABB localBounds = new AABB(
            localFeet.x - halfWidth,
            localFeet.y,
            localFeet.z - halfWidth,
            localFeet.x + halfWidth,
            localFeet.y + height,
            localFeet.z + halfWidth
        );

        Level level = player.level();
        double fallDistance = player.maxUpStep();
        double x = localMovement.x;
        double z = localMovement.z;

        // X and Z are trimmed separately first, then together. For example, x = 0.12 becomes 0.07,
        // then 0.02, then 0 if no step finds floor.
        while (x != 0.0D && wouldSlideOff(level, player, localBounds, x, 0.0D, fallDistance)) {
            x = reduceTowardsZero(x);
        }
        while (z != 0.0D && wouldSlideOff(level, player, localBounds, 0.0D, z, fallDistance)) {
            z = reduceTowardsZero(z);
        }
        // The diagonal pass catches corners where each axis alone has floor but the combined move
        // does not.
        while (x != 0.0D
            && z != 0.0D
            && wouldSlideOff(level, player, localBounds, x, z, fallDistance)) {
            x = reduceTowardsZero(x);
            z = reduceTowardsZero(z);
        }

        // The local y of the movement is kept as it was; only x and z are trimmed.
        cir.setReturnValue(pose.transformNormal(new Vec3(x, localMovement.y, z)));
    }

    private static boolean wouldSlideOff(
        Level level,
        Player player,
        AABB localBounds,
        double localX,
        double localZ,
        double fallDistance
    ) {
        AABB future = localBounds.move(localX, 0.0D, localZ);
        AABB floorProbe = new AABB(
            future.minX,
            future.minY - fallDistance - FLOOR_EPSILON,
            future.minZ,
            future.maxX,
            future.minY,
            future.maxZ
        );
        // True means nothing collides with the slab of depth fallDistance plus epsilon under the
        // moved box, so that move would leave the player unsupported.
        return level.noCollision(player, floorProbe);
    }

    private static double reduceTowardsZero(double value) {
        // Values within one step snap to zero so the loops end. For example, -0.08 becomes -0.03,
        // then 0.
        if (Math.abs(value) <= STEP) {
            return 0.0D;
        }
        return value - Math.copySign(STEP, value);
    }
}
