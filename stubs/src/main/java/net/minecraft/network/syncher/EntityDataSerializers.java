/*
 * Stands in for the game's EntityDataSerializers: the kinds of synced value the mod uses.
 */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(Boolean.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);

    private EntityDataSerializers() {
    }
}
