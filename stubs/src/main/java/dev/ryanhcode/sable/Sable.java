/*
 * Stands in for Sable's main class: its helper's lookup of the sub-level an entity is tracking.
 */
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** How far from a block an entity's feet may be and still track its sub-level. */
        private static final double MARGIN = 0.5;

        /**
         * The live sub-level of the entity's level whose blocks, grown by the margin, hold the
         * entity's feet in the sub-level's own space; null when there is none.
         */
        public SubLevel getTrackingSubLevel(Entity entity) {
            for (SubLevel subLevel : entity.level().subLevels) {
                Vec3 feet = subLevel.logicalPose().transformPositionInverse(entity.position());
                if (!subLevel.isRemoved()
                        && subLevel.getLevel().blocks.stream().anyMatch(block -> block.inflate(MARGIN).contains(feet))) {
                    return subLevel;
                }
            }
            return null;
        }
    }
}
