/*
 * Stands in for the game's Player: name, abilities, and vanilla travel (input, gravity and drag, the
 * move, then the walk animation), with the members the mod targets declared here.
 */
package net.minecraft.world.entity.player;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    /** The mod adds its synced data here. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void travel(Vec3 input) {
        boolean flying = abilities.flying;
        float acceleration = flying ? abilities.getFlyingSpeed() * (isSprinting() ? 2.0F : 1.0F)
            : onGround() ? getSpeed() : 0.02F;
        moveRelative(acceleration, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 velocity = getDeltaMovement();
        // The friction of an ordinary block (0.6 × 0.91); the game takes it from the block
        // underneath.
        double friction = onGround() && !flying ? 0.546 : 0.91;
        double vertical = flying ? velocity.y * 0.6 : (velocity.y - 0.08) * 0.98;
        setDeltaMovement(new Vec3(velocity.x * friction, vertical, velocity.z * friction));
        calculateEntityAnimation(false);
    }

    /** The game's own hold-back from world-space edges is not played: the mod does not rest on it. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public String getScoreboardName() {
        return name;
    }
}
