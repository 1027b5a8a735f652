/*
 * A new server player starts disabled at 9.8. Enabling clears its cached local state and frame id.
 * The server's changed synced values, packed and applied to a client player, carry the enabled
 * flag and the strength across, while the client keeps the frame id it set itself.
 */
package dev.nightly.sablegravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * The per-player state that the mixin adds to every player, and its sync to the client.
 */
class GravityStateTest {
    @Test
    void syncedStateStartsAtVanillaAndReachesTheClientWhileLocalStateStaysPerSide() {
        ServerPlayer server = new ServerPlayer(new MinecraftServer(), "Dev", 2);
        LocalPlayer client = new LocalPlayer(new Level(true), "Dev");
        SableGravityState serverState = (SableGravityState) server;
        SableGravityState clientState = (SableGravityState) client;
        assertFalse(serverState.sablegravity$isEnabled());
        assertEquals(9.8F, serverState.sablegravity$getStrength());

        UUID frame = UUID.randomUUID();
        // The local state is first made valid and given a frame, so the assertions below can see
        // enabling clear them.
        serverState.sablegravity$setLocalStateValid(true);
        serverState.sablegravity$setFrameId(frame);
        // The client sets the same frame on its own. After the sync below it still holds it, even
        // though the server's frame id has become null.
        clientState.sablegravity$setFrameId(frame);
        // This is twice the vanilla 9.8, so the synced value cannot be mistaken for the default.
        serverState.sablegravity$setStrength(19.6F);
        serverState.sablegravity$setEnabled(true);
        // Enabling drops the cached local state, so no velocity from before it is reused.
        assertFalse(serverState.sablegravity$isLocalStateValid());
        assertNull(serverState.sablegravity$getFrameId());

        // packDirty carries only the values changed since the last pack. Applying them is how the
        // client side picks them up.
        client.getEntityData().assignValues(server.getEntityData().packDirty());
        assertTrue(clientState.sablegravity$isEnabled());
        assertEquals(19.6F, clientState.sablegravity$getStrength());
        assertEquals(frame, clientState.sablegravity$getFrameId());
    }
}
