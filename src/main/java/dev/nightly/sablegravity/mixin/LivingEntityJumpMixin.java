/*
 * Runs vanilla jumpFromGround in the attached frame's local space for the local player when
 * variable gravity is on. The HEAD hook rotates the velocity into frame coordinates and raises the
 * in-local-simulation flag, so vanilla's upward impulse lands on the frame's local up. The TAIL
 * hook caches the resulting local velocity with the frame's id and rotates it back to world space.
 * Two per-entity fields carry the frame between the hooks, and every TAIL run clears them.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityState;
import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes jumps use the tilted frame's local up vector while vanilla computes its impulse.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityJumpMixin {
    @Unique
    private SubLevel sablegravity$jumpFrame;

    @Unique
    private boolean sablegravity$localizedJump;

    @Inject(method = "jumpFromGround", at = @At("HEAD"))
    private void sablegravity$beforeJump(CallbackInfo ci) {
        if (!((Object) this instanceof Player player) || !player.isLocalPlayer()) {
            return;
        }

        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled()) {
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.getAttachedFrame(player);
        if (frame == null || frame.isRemoved()) {
            return;
        }

        Vec3 localVelocity;
        // A cached local velocity is reused only if it is marked valid and belongs to this same
        // frame. Otherwise the world velocity is rotated into frame space.
        if (state.sablegravity$isLocalStateValid()
            && state.sablegravity$getFrameId() != null
            && state.sablegravity$getFrameId().equals(frame.getUniqueId())) {
            localVelocity = state.sablegravity$getLocalVelocity();
        } else {
            localVelocity = frame.logicalPose().transformNormalInverse(player.getDeltaMovement());
        }

        player.setDeltaMovement(localVelocity);
        // Raised before vanilla runs so the travel and orientation hooks stand aside during the
        // jump.
        state.sablegravity$setInLocalSimulation(true);
        sablegravity$jumpFrame = frame;
        sablegravity$localizedJump = true;
    }

    @Inject(method = "jumpFromGround", at = @At("TAIL"))
    private void sablegravity$afterJump(CallbackInfo ci) {
        // Nothing is converted back unless the HEAD hook localized this jump.
        if (!sablegravity$localizedJump || !((Object) this instanceof Player player) || sablegravity$jumpFrame == null) {
            sablegravity$clearJumpState();
            return;
        }

        SableGravityState state = (SableGravityState) player;
        Vec3 localVelocity = player.getDeltaMovement();
        state.sablegravity$setLocalVelocity(localVelocity);
        state.sablegravity$setLocalStateValid(true);
        // Records which frame the cached velocity belongs to, matching the check in the HEAD hook.
        state.sablegravity$setFrameId(sablegravity$jumpFrame.getUniqueId());
        player.setDeltaMovement(sablegravity$jumpFrame.logicalPose().transformNormal(localVelocity));
        sablegravity$clearJumpState();
    }

    @Unique
    private void sablegravity$clearJumpState() {
        // Only players implement SableGravityState, so for other living entities only the fields
        // are reset.
        if (this instanceof SableGravityState state) {
            state.sablegravity$setInLocalSimulation(false);
        }
        sablegravity$jumpFrame = null;
        sablegravity$localizedJump = false;
    }
}
