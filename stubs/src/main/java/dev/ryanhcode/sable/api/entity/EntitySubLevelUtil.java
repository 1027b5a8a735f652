/*
 * Stands in for Sable's EntitySubLevelUtil with Sable's own default answers: no entity has a custom
 * orientation. The renderer asks it how to orient an entity.
 */
package dev.ryanhcode.sable.api.entity;

import net.minecraft.world.entity.Entity;

import org.joml.Quaterniondc;

public final class EntitySubLevelUtil {
    private EntitySubLevelUtil() {
    }

    public static boolean hasCustomEntityOrientation(Entity entity) {
        return false;
    }

    public static Quaterniondc getCustomEntityOrientation(Entity entity, float partialTicks) {
        return null;
    }
}
