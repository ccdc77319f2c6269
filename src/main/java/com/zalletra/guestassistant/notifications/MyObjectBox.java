package com.zalletra.guestassistant.notifications;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The ObjectBox model of the store, as the ObjectBox build plugin would generate it. The entity
 * and property ids are those of PushToken_; properties are listed in PushToken's constructor order,
 * which is how the store builds PushToken objects when reading.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(PushToken_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(7, 8742514861359412280L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        EntityBuilder entityBuilder = modelBuilder.entity("PushToken");
        entityBuilder.id(7, 8742514861359412280L).lastPropertyId(7, 1980241222855773941L);
        // PushToken always has id 1 (PushTokenRepository reads it back there), so the id is
        // self-assignable: without this flag the store refuses a put with id 1 into an empty box.
        entityBuilder.property("id", PropertyType.Long).id(1, 3641603982383516983L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("token", PropertyType.String).id(2, 445363681616962640L);
        entityBuilder.property("appId", PropertyType.Long).id(3, 7574918311415852851L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("entityId", PropertyType.Long).id(4, 868196408185819179L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("userId", PropertyType.Long).id(5, 5375270654777870840L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lang", PropertyType.String).id(7, 1980241222855773941L);
        entityBuilder.property("serverId", PropertyType.String).id(6, 8390539026135319669L);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
