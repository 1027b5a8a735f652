package dev.nightly.sablegravity.mixin;

import dev.nightly.sablegravity.SableGravityMod;
import dev.nightly.sablegravity.SableGravityState;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to store and synchronize variable gravity state on the Player.
 * 
 * This mixin adds synced entity data for gravity enablement and strength,
 * which allows the server to synchronize gravity state to all clients.
 * The default strength is vanilla Minecraft gravity (9.8).
 */
@Mixin(Player.class)
public abstract class PlayerGravityDataMixin implements SableGravityState {

    /** Synced entity data key for whether variable gravity is enabled. */
    @Unique
    private static final EntityDataAccessor<Boolean> SABLEGRAVITY_ENABLED = SynchedEntityData.defineId(
        Player.class, EntityDataSerializers.BOOLEAN
    );

    /** Synced entity data key for gravity strength in m/s². */
    @Unique
    private static final EntityDataAccessor<Float> SABLEGRAVITY_STRENGTH = SynchedEntityData.defineId(
        Player.class, EntityDataSerializers.FLOAT
    );

    /**
     * The fields below are plain per-instance fields, not synced entity data, so each side keeps
     * its own copy.
     */
    @Unique
    private boolean sablegravity$inLocalSimulation;

    @Unique
    private boolean sablegravity$localStateValid;

    /**
     * Starts at ZERO. The animation hook only reads it once local state is valid.
     */
    @Unique
    private Vec3 sablegravity$localPosition = Vec3.ZERO;

    @Unique
    private Vec3 sablegravity$localVelocity = Vec3.ZERO;

    /**
     * Null means no frame recorded. The jump hook then converts world velocity instead of reusing
     * the cache.
     */
    @Unique
    private UUID sablegravity$frameId;

    /**
     * Initialize synced entity data for gravity state.
     * 
     * @param builder The entity data builder
     * @param ci The injection callback info
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void sablegravity$defineData(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // New players start disabled at vanilla strength. IDs defined with defineId on
        // Player.class have to be given defaults here or entity data lookups fail.
        builder.define(SABLEGRAVITY_ENABLED, false);
        builder.define(SABLEGRAVITY_STRENGTH, SableGravityMod.VANILLA_STRENGTH);
    }

    /**
     * Get whether variable gravity is enabled.
     * 
     * @return true if enabled, false otherwise
     */
    @Override
    public boolean sablegravity$isEnabled() {
        return ((Player) (Object) this).getEntityData().get(SABLEGRAVITY_ENABLED);
    }

    /**
     * Set whether variable gravity is enabled.
     * 
     * @param enabled true to enable, false to disable
     */
    @Override
    public void sablegravity$setEnabled(boolean enabled) {
        ((Player) (Object) this).getEntityData().set(SABLEGRAVITY_ENABLED, enabled);
        // Toggling drops the cached local velocity and frame, so a jump after a toggle never
        // reuses velocity from before it.
        sablegravity$localStateValid = false;
        sablegravity$frameId = null;
    }

    /**
     * Get the gravity strength.
     * 
     * @return The strength in m/s²
     */
    @Override
    public float sablegravity$getStrength() {
        return ((Player) (Object) this).getEntityData().get(SABLEGRAVITY_STRENGTH);
    }

    /**
     * Set the gravity strength.
     * 
     * @param strength The new strength in m/s²
     */
    @Override
    public void sablegravity$setStrength(float strength) {
        ((Player) (Object) this).getEntityData().set(SABLEGRAVITY_STRENGTH, strength);
    }

    @Override
    public boolean sablegravity$isInLocalSimulation() {
        return sablegravity$inLocalSimulation;
    }

    @Override
    public void sablegravity$setInLocalSimulation(boolean inLocalSimulation) {
        // Set only around jumpFromGround by the jump hook.
        sablegravity$inLocalSimulation = inLocalSimulation;
    }

    @Override
    public boolean sablegravity$isLocalStateValid() {
        return sablegravity$localStateValid;
    }

    @Override
    public void sablegravity$setLocalStateValid(boolean localStateValid) {
        sablegravity$localStateValid = localStateValid;
    }

    @Override
    public Vec3 sablegravity$getLocalPosition() {
        return sablegravity$localPosition;
    }

    @Override
    public void sablegravity$setLocalPosition(Vec3 localPosition) {
        sablegravity$localPosition = localPosition;
    }

    @Override
    public Vec3 sablegravity$getLocalVelocity() {
        return sablegravity$localVelocity;
    }

    @Override
    public void sablegravity$setLocalVelocity(Vec3 localVelocity) {
        sablegravity$localVelocity = localVelocity;
    }

    @Override
    public UUID sablegravity$getFrameId() {
        return sablegravity$frameId;
    }

    @Override
    public void sablegravity$setFrameId(UUID frameId) {
        sablegravity$frameId = frameId;
    }
}
