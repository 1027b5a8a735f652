/*
 * Takes over the local player's travel step when variable gravity is on and a frame resolves.
 * Vanilla travel is cancelled only when SableLocalPlayerPhysics.simulate reports that it handled
 * the step.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityState;
import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces player locomotion travel physics when this mod owns that player's Sable frame state.
 */
@Mixin(value = Player.class, priority = 3000)
public abstract class PlayerLocalPhysicsMixin {
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void sablegravity$replacePlayerTravel(Vec3 input, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        SableGravityState state = (SableGravityState) player;

        if (!player.isLocalPlayer()) {
            return;
        }

        if (!state.sablegravity$isEnabled()) {
            // With gravity disabled, the player is detached and vanilla travel runs.
            SableLocalPlayerPhysics.detach(player);
            return;
        }

        // While the in-local-simulation flag is raised, vanilla travel runs without detaching.
        if (state.sablegravity$isInLocalSimulation()) {
            return;
        }

        if (player.isSpectator()
            || player.isPassenger()
            || player.isFallFlying()
            || player.isInWaterOrBubble()
            || player.isInLava()) {
            // Spectating, riding, elytra flight, water and lava all detach the player and fall
            // back to vanilla movement.
            SableLocalPlayerPhysics.detach(player);
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.resolveFrame(player);
        if (frame == null) {
            // With no resolved frame, vanilla travel runs without detaching.
            return;
        }

        if (SableLocalPlayerPhysics.simulate(player, input, frame)) {
            ci.cancel();
        }
    }
}
