/*
 * Each test starts from a fresh level with blocks at y 0 for every x and z from -3 to 2. A
 * sub-level over them is placed at (5, 64, -2) and turned 30 degrees about x, and an enabled
 * client player starts 0.4 above the deck's top. Ticks go through aiStep. local() turns positions
 * back into the deck's space, so y 1 means standing on the top and a change in z means moving
 * along the deck. Velocities are read from the mod's cached local velocity, which is also in the
 * deck's space.
 */
package dev.nightly.sablegravity.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightly.sablegravity.SableGravityState;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Movement of an enabled client player on a deck tilted 30 degrees, ticked through
 * LocalPlayer.aiStep as the game does. The deck's top is at y 1 in its own space; it ends at z 3.
 */
class FramePhysicsTest {
    /**
     * This is one tick of vanilla fall from rest: gravity 0.08, then drag 0.98, giving -0.0784.
     */
    private static final double FALL = -0.08 * 0.98;

    private Level level;
    private Pose3d pose;
    private SubLevel frame;
    private LocalPlayer player;
    private SableGravityState state;

    @BeforeEach
    void standOnTheDeck() {
        level = new Level(true);
        for (int x = -3; x < 3; x++) {
            for (int z = -3; z < 3; z++) {
                level.setBlock(x, 0, z);
            }
        }
        pose = new Pose3d(new Vector3d(5.0, 64.0, -2.0), new Quaterniond().rotateX(Math.toRadians(30.0)));
        frame = new SubLevel(level, pose);
        player = new LocalPlayer(level, "Dev");
        // The feet start at (0.5, 1.4, 0.5) in the deck's space, 0.4 above its top at y 1.
        player.setPos(pose.transformPosition(new Vec3(0.5, 1.4, 0.5)));
        state = (SableGravityState) player;
        state.sablegravity$setEnabled(true);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.aiStep();
        }
    }

    private Vec3 local() {
        return pose.transformPositionInverse(player.position());
    }

    @Test
    void fallsAlongTheFramesDownLandsAndWalksAlongTheDeck() {
        tick(1);
        // The first tick's velocity equals the vanilla fall, but it points along the deck's down.
        assertEquals(FALL, state.sablegravity$getLocalVelocity().y, 1e-9);
        tick(4);
        assertTrue(player.onGround());
        assertEquals(1.0, local().y, 1e-6);
        // z stays at 0.5, so the fall went straight along the deck's down axis and picked up no
        // sideways part from the world's down.
        assertEquals(0.5, local().z, 1e-6);
        // Forward input moves the feet toward larger z while they stay on the top.
        player.zza = 1.0F;
        tick(5);
        assertTrue(player.onGround());
        assertEquals(1.0, local().y, 1e-6);
        assertTrue(local().z > 1.0);
    }

    @Test
    void flightIsNeverGroundedAndItsInputFollowsTheFramesUpClamped() {
        tick(5);
        player.getAbilities().flying = true;
        player.setJumping(true);
        for (int i = 0; i < 5; i++) {
            player.aiStep();
            // Flight never counts as grounded, not even on the first tick after leaving the deck.
            assertFalse(player.onGround());
        }
        // Holding jump while flying rises along the deck's up, which leaves z at 0.5.
        assertTrue(local().y > 1.5);
        assertEquals(0.5, local().z, 1e-6);

        player.setJumping(false);
        // Jump is released so that the world push is the next tick's only input.
        double before = state.sablegravity$getLocalVelocity().y;
        // A world push of 2 up between ticks counts as flight input of at most 0.35, then flight drag.
        player.setDeltaMovement(player.getDeltaMovement().add(0.0, 2.0, 0.0));
        player.aiStep();
        assertEquals((before + 0.35) * 0.6, state.sablegravity$getLocalVelocity().y, 1e-9);
    }

    @Test
    void jumpGoesAlongTheFramesUpAndIsCachedAsLocalVelocity() {
        tick(5);
        player.setJumping(true);
        player.aiStep();
        // A jump tick moves 0.42, the vanilla jump speed, along the deck's up.
        assertEquals(1.42, local().y, 1e-6);
        assertEquals(0.5, local().z, 1e-6);
        // The cached velocity after the move is the jump less gravity, times drag: (0.42 - 0.08) ×
        // 0.98 = 0.3332.
        assertEquals((0.42 - 0.08) * 0.98, state.sablegravity$getLocalVelocity().y, 1e-9);
    }

    @Test
    void orientationIsTheFramesOutsideAJumpAndOnlyWhileTheFrameLives() {
        tick(1);
        // The helper's stub always answers false and null, so these answers come from the mod
        // while the player is attached to the frame.
        assertTrue(EntitySubLevelUtil.hasCustomEntityOrientation(player));
        assertEquals(pose.orientation(), EntitySubLevelUtil.getCustomEntityOrientation(player, 1.0F));
        // During local simulation the frame's orientation is not reported.
        state.sablegravity$setInLocalSimulation(true);
        assertFalse(EntitySubLevelUtil.hasCustomEntityOrientation(player));
        assertNull(EntitySubLevelUtil.getCustomEntityOrientation(player, 1.0F));
        state.sablegravity$setInLocalSimulation(false);
        // A removed frame also stops the orientation, even with local simulation off.
        frame.markRemoved();
        assertFalse(EntitySubLevelUtil.hasCustomEntityOrientation(player));
        assertNull(EntitySubLevelUtil.getCustomEntityOrientation(player, 1.0F));
    }

    @Test
    void walkAnimationCountsMovementOnTheFrameNotTheFramesOwnMotion() {
        tick(5);
        for (int i = 0; i < 5; i++) {
            // The frame moves and carries the player with it, as Sable does.
            pose.position.add(0.3, 0.0, 0.0);
            player.setPos(player.position().add(0.3, 0.0, 0.0));
            player.aiStep();
        }
        // Over five ticks the player moved 1.5 in the world but nothing relative to the deck, and
        // the animation counts nothing.
        assertEquals(0.0, player.walkAnimation.speed(), 1e-6);
        player.zza = 1.0F;
        tick(5);
        // Walking relative to the deck does count toward the animation.
        assertTrue(player.walkAnimation.speed() > 0.5);
    }

    @Test
    void sneakingHoldsThePlayerAtTheDecksEdgeAndNotBefore() {
        tick(5);
        player.setShiftKeyDown(true);
        player.zza = 1.0F;
        // Forty ticks of forward input from z 0.5 are enough to reach the edge at z 3.
        tick(40);
        // The box, 0.3 each side of the feet, still overlaps the deck, by less than one back-off step.
        assertTrue(local().z > 3.25 && local().z < 3.3, "held at " + local().z);
        assertTrue(player.onGround());
    }

    @Test
    void strengthScalesTheFallAndZeroStopsIt() {
        assertEquals(FALL, firstFall(9.8F), 1e-9);
        // Doubling the strength doubles the first tick's fall, to about -0.1568.
        assertEquals(2.0 * FALL, firstFall(19.6F), 1e-6);
        // With zero strength there is no fall at all.
        assertEquals(0.0, firstFall(0.0F), 1e-9);
    }

    private double firstFall(float strength) {
        // Each call starts over from the spawn point, at rest, with the cached local state
        // dropped. That way the last call's velocity is not reused, and only the new strength
        // decides the first tick.
        state.sablegravity$setStrength(strength);
        player.setPos(pose.transformPosition(new Vec3(0.5, 1.4, 0.5)));
        state.sablegravity$setLocalStateValid(false);
        player.setDeltaMovement(Vec3.ZERO);
        player.aiStep();
        return state.sablegravity$getLocalVelocity().y;
    }

    @Test
    void inWaterOrDisabledTheTravelIsVanillaAndTheFrameDetaches() {
        tick(5);
        // With water set, the mod hands the move to the game's own travel.
        player.wasTouchingWater = true;
        player.setDeltaMovement(Vec3.ZERO);
        player.aiStep();
        // Vanilla gravity pulls along the world's down, not the frame's.
        assertEquals(FALL, player.getDeltaMovement().y, 1e-9);
        // z stays 0 because the pull is straight down in the world. A fall along the tilted deck's
        // down would have had a z part.
        assertEquals(0.0, player.getDeltaMovement().z);
        assertNull(state.sablegravity$getFrameId());

        player.wasTouchingWater = false;
        // One tick out of the water attaches the player to the same frame again.
        tick(1);
        assertEquals(frame.getUniqueId(), state.sablegravity$getFrameId());
        state.sablegravity$setEnabled(false);
        player.setDeltaMovement(Vec3.ZERO);
        player.aiStep();
        // Once disabled, the move is the game's own again, with no z part from the deck.
        assertEquals(0.0, player.getDeltaMovement().z);
        assertNull(state.sablegravity$getFrameId());
        assertFalse(EntitySubLevelUtil.hasCustomEntityOrientation(player));
    }

    @Test
    void aBlockedAxisIsZeroed() {
        // This block stands on the deck from z 2 to 3, in the player's path. The box's front, 0.3
        // ahead of the feet, stops at the block's face at z 2, so the feet stay at 1.7.
        level.setBlock(0, 1, 2);
        tick(5);
        player.zza = 1.0F;
        tick(20);
        assertEquals(1.7, local().z, 1e-6);
        // The cached velocity on the blocked axis is cleared rather than left pushing into the
        // block.
        assertEquals(0.0, state.sablegravity$getLocalVelocity().z);
    }
}
