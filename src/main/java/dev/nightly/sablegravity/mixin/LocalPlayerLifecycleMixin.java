/*
 * Wraps each local-player aiStep with SableLocalPlayerPhysics hooks. beforeLocalPlayerTick is
 * called at the start of the step and afterLocalPlayerTick at its end, so the attachment logic
 * sees the player both before and after that step's movement.
 */
package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.physics.SableLocalPlayerPhysics;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets Minecraft's local-player movement tick with attachment lifecycle hooks.
 */
@Mixin(targets = "net.minecraft.client.player.LocalPlayer", priority = 4000)
public abstract class LocalPlayerLifecycleMixin {
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void sablegravity$beforeLocalAiStep(CallbackInfo ci) {
        SableLocalPlayerPhysics.beforeLocalPlayerTick((Player) (Object) this);
    }

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void sablegravity$afterLocalAiStep(CallbackInfo ci) {
        SableLocalPlayerPhysics.afterLocalPlayerTick((Player) (Object) this);
    }
}
