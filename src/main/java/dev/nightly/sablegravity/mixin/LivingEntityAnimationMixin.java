/*
 * On the client, replaces vanilla walk-animation speed for the local player with a speed measured
 * in the attached frame's local space, so movement across a tilted frame still animates the limbs.
 * It runs only when variable gravity is on, the cached local state is valid and the frame still
 * exists. Otherwise vanilla animation runs.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityState;
import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps player limb animation based on tilted-frame movement when this mod owns physics.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityAnimationMixin {
    @Inject(method = "calculateEntityAnimation", at = @At("HEAD"), cancellable = true)
    private void sablegravity$calculateLocalAnimation(boolean includeHeight, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player) || !player.level().isClientSide() || !player.isLocalPlayer()) {
            return;
        }

        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled() || !state.sablegravity$isLocalStateValid()) {
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.getAttachedFrame(player);
        if (frame == null || frame.isRemoved()) {
            return;
        }

        Pose3dc pose = frame.logicalPose();
        Vec3 currentLocal = pose.transformPositionInverse(player.position());
        Vec3 previousLocal = state.sablegravity$getLocalPosition();
        Vec3 localDelta = currentLocal.subtract(previousLocal);
        // Stores the current local position so the next call measures only the movement since this
        // one.
        state.sablegravity$setLocalPosition(currentLocal);

        // Vertical movement only counts when vanilla would count it.
        double dy = includeHeight ? localDelta.y : 0.0D;
        float distance = (float) Math.sqrt(
            localDelta.x * localDelta.x + dy * dy + localDelta.z * localDelta.z
        );
        // A local step of 0.1 gives a speed of 0.4. Any step of 0.25 or more saturates at 1.
        float animationSpeed = Math.min(distance * 4.0F, 1.0F);
        self.walkAnimation.update(animationSpeed, 0.4F);
        // Cancelling keeps vanilla from overwriting the speed with a world-space distance.
        ci.cancel();
    }
}
