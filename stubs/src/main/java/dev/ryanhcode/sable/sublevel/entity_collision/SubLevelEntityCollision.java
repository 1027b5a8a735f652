/*
 * Stands in for Sable's collision of an entity with a sub-level: the move is turned into the
 * sub-level's space and the entity's box, upright there, is stopped by the level's blocks.
 */
package dev.ryanhcode.sable.sublevel.entity_collision;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SubLevelEntityCollision {
    private static final double EPSILON = 1.0E-7;

    private SubLevelEntityCollision() {
    }

    /** What the last move hit, in the sub-level's space. */
    public static final class CollisionInfo {
        public boolean verticalCollision;
        public boolean verticalCollisionBelow;
    }

    /**
     * Returns the part of the world-space movement that the blocks allow, and fills the info. As
     * the game does, the vertical axis is cleared first, then x, then z.
     */
    public static Vec3 collide(Entity entity, SubLevel subLevel, Vec3 movement, CollisionInfo info) {
        Pose3dc pose = subLevel.logicalPose();
        Vec3 local = pose.transformNormalInverse(movement);
        Vec3 feet = pose.transformPositionInverse(entity.position());
        double halfWidth = entity.getBbWidth() / 2.0;
        AABB box = new AABB(feet.x - halfWidth, feet.y, feet.z - halfWidth,
            feet.x + halfWidth, feet.y + entity.getBbHeight(), feet.z + halfWidth);
        List<AABB> blocks = subLevel.getLevel().blocks;
        double y = clip(blocks, box, 1, local.y);
        box = box.move(0.0, y, 0.0);
        double x = clip(blocks, box, 0, local.x);
        box = box.move(x, 0.0, 0.0);
        double z = clip(blocks, box, 2, local.z);
        info.verticalCollision = y != local.y;
        info.verticalCollisionBelow = info.verticalCollision && local.y < 0.0;
        return pose.transformNormal(new Vec3(x, y, z));
    }

    /** Shortens the move along one axis (0 x, 1 y, 2 z) to stop at the first block in its way. */
    private static double clip(List<AABB> blocks, AABB box, int axis, double move) {
        double[] self = bounds(box);
        for (AABB block : blocks) {
            double[] other = bounds(block);
            boolean inLine = true;
            for (int side = 0; side < 3; side++) {
                if (side != axis && (other[side] >= self[side + 3] || other[side + 3] <= self[side])) {
                    inLine = false;
                }
            }
            if (inLine && move > 0.0 && other[axis] >= self[axis + 3] - EPSILON) {
                move = Math.min(move, other[axis] - self[axis + 3]);
            } else if (inLine && move < 0.0 && other[axis + 3] <= self[axis] + EPSILON) {
                move = Math.max(move, other[axis + 3] - self[axis]);
            }
        }
        return move;
    }

    private static double[] bounds(AABB box) {
        return new double[] {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
    }
}
