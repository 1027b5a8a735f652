/*
 * Stands in for the game's SynchedEntityData: an entity's synced values, defined through a builder,
 * and the server-to-client sync the host does: packDirty on the server's entity, assignValues on
 * the client's.
 */
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    /** One id sequence for all classes keeps every accessor's id distinct. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) {
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return accessor.serializer().type().cast(item(accessor.id()).value);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<?> item = item(accessor.id());
        // Changes are not reported to the entity here; the game's set also calls the entity's
        // onSyncedDataUpdated.
        if (!value.equals(item.value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    /** The values changed since the last pack, which are then clean. */
    public List<DataValue> packDirty() {
        List<DataValue> values = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) {
                item.dirty = false;
                values.add(new DataValue(item.accessor.id(), item.value));
            }
        }
        // An empty list comes back when nothing changed; the game's packDirty returns null then.
        return values;
    }

    public void assignValues(List<DataValue> values) {
        for (DataValue value : values) {
            DataItem<?> item = item(value.id());
            item.value = item.accessor.serializer().type().cast(value.value());
        }
    }

    private DataItem<?> item(int id) {
        DataItem<?> item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Synced data " + id + " was never defined for this entity");
        }
        return item;
    }

    public record DataValue(int id, Object value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private Object value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // A repeated id replaces the earlier item here; the game's builder throws on a
            // duplicate id.
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(items);
        }
    }
}
