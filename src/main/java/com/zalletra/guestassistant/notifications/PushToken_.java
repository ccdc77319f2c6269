/*
 * Describes the PushToken entity to ObjectBox: its names, its entity ID, its seven properties,
 * which property is the ID, how to read an ID and which cursor factory to use. PushTokenCursor
 * reads the property IDs from these static fields. ObjectBox reaches the rest through the
 * EntityInfo getters, which only return the static values.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PushToken_ implements EntityInfo<PushToken> {

    public static final String __DB_NAME = "PushToken";
    /**
     * The entity ID and each property ID identify the entity and its fields in the store's model,
     * so changing them points at different stored data.
     */
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "PushToken";
    public static final Class<PushToken> __ENTITY_CLASS = PushToken.class;
    public static final CursorFactory<PushToken> __CURSOR_FACTORY =  new PushTokenCursor.Factory();

    static final PushTokenIdGetter __ID_GETTER = new PushTokenIdGetter();

    /**
     * Static fields initialize in textual order, and every Property below refers to __INSTANCE, so
     * this line must stay above them or they would receive null.
     */
    public static final PushToken_ __INSTANCE = new PushToken_();

    /**
     * The arguments are the position in __ALL_PROPERTIES and then the property ID. The two can
     * differ: lang is at position 5 with ID 7, and serverId is at position 6 with ID 6. The true
     * flag marks this as the ID property.
     */
    public static final Property<PushToken> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<PushToken> token = new Property<>(__INSTANCE, 1, 2, String.class, "token");
    public static final Property<PushToken> appId = new Property<>(__INSTANCE, 2, 3, long.class, "appId");
    public static final Property<PushToken> entityId = new Property<>(__INSTANCE, 3, 4, long.class, "entityId");
    public static final Property<PushToken> userId = new Property<>(__INSTANCE, 4, 5, long.class, "userId");
    public static final Property<PushToken> lang = new Property<>(__INSTANCE, 5, 7, String.class, "lang");
    public static final Property<PushToken> serverId = new Property<>(__INSTANCE, 6, 6, String.class, "serverId");

    /**
     * The array order follows the positions 0 to 6 given to each Property.
     */
    @SuppressWarnings("unchecked")
    public static final Property<PushToken>[] __ALL_PROPERTIES = new Property[]{
            id,
            token,
            appId,
            entityId,
            userId,
            lang,
            serverId
    };

    public static final Property<PushToken> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<PushToken> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PushToken>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PushToken> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PushToken> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PushToken> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @SuppressWarnings("unchecked")
    static final class PushTokenIdGetter implements IdGetter<PushToken>{
        @Override
        public long getId(PushToken object) {
            return object.getId();
        }
    }
}
