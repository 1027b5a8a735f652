/*
 * Stands in for Sable's sub-level: a moving frame with an id, a level that holds its blocks in its
 * own space, and a pose. Creating one adds it to its level.
 */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class SubLevel {
    private final UUID uniqueId = UUID.randomUUID();
    private final Level level;
    private final Pose3d pose;
    private boolean removed;

    public SubLevel(Level level, Pose3d pose) {
        this.level = level;
        this.pose = pose;
        level.subLevels.add(this);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Level getLevel() {
        return level;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
