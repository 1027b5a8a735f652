/*
 * Overrides Sable's custom entity orientation for players who have variable gravity enabled and
 * are attached to a live frame, reporting that frame's logical orientation. Both hooks apply the
 * same conditions, so hasCustomEntityOrientation answers true exactly when
 * getCustomEntityOrientation supplies an orientation. In every other case they return without
 * setting a value, and Sable's own code runs.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityState;
import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaterniondc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Uses the orientation of a player's attached Sable frame as the player's custom entity orientation.
 */
@Mixin(value = EntitySubLevelUtil.class, priority = 3000, remap = false)
public abstract class EntityCustomOrientationMixin {
    @Inject(method = "getCustomEntityOrientation", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sablegravity$getCustomOrientation(
        Entity entity,
        float partialTicks,
        CallbackInfoReturnable<Quaterniondc> cir
    ) {
        if (!(entity instanceof Player player)) {
            return;
        }

        SableGravityState state = (SableGravityState) player;
        // Stands aside while the jump hook holds the player in local simulation.
        if (!state.sablegravity$isEnabled() || state.sablegravity$isInLocalSimulation()) {
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.getAttachedFrame(player);
        // A removed frame is ignored, leaving the orientation to Sable.
        if (frame != null && !frame.isRemoved()) {
            cir.setReturnValue(frame.logicalPose().orientation());
        }
    }

    @Inject(method = "hasCustomEntityOrientation", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sablegravity$hasCustomOrientation(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (!(entity instanceof Player player)) {
            return;
        }

        SableGravityState state = (SableGravityState) player;
        if (!state.sablegravity$isEnabled() || state.sablegravity$isInLocalSimulation()) {
            return;
        }

        SubLevel frame = SableLocalPlayerPhysics.getAttachedFrame(player);
        // Must stay in step with the checks in the orientation hook so the two methods never
        // disagree.
        if (frame != null && !frame.isRemoved()) {
            cir.setReturnValue(true);
        }
    }
}
