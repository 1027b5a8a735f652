/*
 * Stands in for the game's Level: a side, block boxes, and the Sable sub-levels that Sable keeps for
 * it. A sub-level's blocks stand here in the sub-level's own space, as Sable stores them in the level.
 */
package net.minecraft.world.level;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    public final List<AABB> blocks = new ArrayList<>();
    public final List<SubLevel> subLevels = new ArrayList<>();

    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** Puts a full block with its lowest corner at the given block coordinates. */
    public void setBlock(int x, int y, int z) {
        blocks.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
    }

    /** True when no block box intersects the given box. */
    public boolean noCollision(Entity entity, AABB box) {
        // The entity is ignored here; the game's check also counts entities' collision shapes and
        // the world border.
        return blocks.stream().noneMatch(box::intersects);
    }
}
