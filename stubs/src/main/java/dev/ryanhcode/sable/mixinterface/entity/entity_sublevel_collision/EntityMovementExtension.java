/*
 * Stands in for what Sable mixes into the game's Entity: the sub-level it tracks, and what its last
 * move hit there. The stand-in Entity implements it.
 */
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

public interface EntityMovementExtension {
    void sable$setTrackingSubLevel(SubLevel subLevel);

    SubLevelEntityCollision.CollisionInfo sable$getCollisionInfo();
}
