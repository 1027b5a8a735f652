/*
 * Stands in for Sable's read-only pose: turns positions and directions between a sub-level's own
 * space and the world.
 */
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;

public interface Pose3dc {
    Vec3 transformPositionInverse(Vec3 position);

    Vec3 transformNormal(Vec3 normal);

    Vec3 transformNormalInverse(Vec3 normal);

    Quaterniondc orientation();
}
