/*
 * Stands in for Sable's pose: a sub-level's position in the world and its orientation, a JOML
 * quaternion. Both can be changed to move the sub-level.
 */
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    public final Vector3d position;
    public final Quaterniond orientation;

    public Pose3d(Vector3d position, Quaterniond orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    public Vec3 transformPosition(Vec3 local) {
        return vec(orientation.transform(vector(local)).add(position));
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 world) {
        return vec(orientation.transformInverse(vector(world).sub(position)));
    }

    @Override
    public Vec3 transformNormal(Vec3 local) {
        return vec(orientation.transform(vector(local)));
    }

    @Override
    public Vec3 transformNormalInverse(Vec3 world) {
        return vec(orientation.transformInverse(vector(world)));
    }

    @Override
    public Quaterniondc orientation() {
        return orientation;
    }

    private static Vector3d vector(Vec3 vec) {
        return new Vector3d(vec.x, vec.y, vec.z);
    }

    private static Vec3 vec(Vector3d vector) {
        return new Vec3(vector.x, vector.y, vector.z);
    }
}
