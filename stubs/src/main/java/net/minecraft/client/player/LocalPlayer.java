/*
 * Stands in for the game's LocalPlayer, the client's own player: while flying, its tick first adds
 * the vertical flight input (jump rises, sneak sinks, three times the flying speed), then runs the
 * rest of the tick.
 */
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level, String name) {
        super(level, name);
    }

    @Override
    public void aiStep() {
        if (getAbilities().flying) {
            // The stub reads the entity's own jump and sneak flags; the game reads the player's
            // key input here.
            int direction = (jumping ? 1 : 0) - (isShiftKeyDown() ? 1 : 0);
            setDeltaMovement(getDeltaMovement().add(0.0, direction * getAbilities().getFlyingSpeed() * 3.0, 0.0));
        }
        super.aiStep();
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
