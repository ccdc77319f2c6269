/*
 * Writes PushToken entities into an ObjectBox store through a native cursor. The nested factory
 * builds one cursor per transaction. The property IDs are read once from the PushToken_ metadata.
 * put packs the entity's fields into a single native collect call and then copies the returned ID
 * back onto the entity.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PushTokenCursor extends Cursor<PushToken> {
    @Override
    public final long getId(PushToken entity) {
        return ID_GETTER.getId(entity);
    }

    static final class Factory implements CursorFactory<PushToken> {
        @Override
        public Cursor<PushToken> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PushTokenCursor(tx, cursor, boxStore);
        }
    }

    private static final PushToken_.PushTokenIdGetter ID_GETTER = PushToken_.__ID_GETTER;


    private static final int __ID_token = PushToken_.token.id;
    private static final int __ID_appId = PushToken_.appId.id;
    private static final int __ID_entityId = PushToken_.entityId.id;
    private static final int __ID_userId = PushToken_.userId.id;
    private static final int __ID_lang = PushToken_.lang.id;
    private static final int __ID_serverId = PushToken_.serverId.id;


    public PushTokenCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PushToken_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(PushToken entity) {
        String token = entity.getToken();
        // A property ID of 0 makes the collect call skip that slot, so a null string is left out
        // rather than written.
        int __id1 = token != null ? __ID_token : 0;
        String lang = entity.getLang();
        int __id5 = lang != null ? __ID_lang : 0;
        String serverId = entity.getServerId();
        int __id6 = serverId != null ? __ID_serverId : 0;

        // The call takes three string slots, then long slots; unused slots are passed as 0 or
        // null. The entity's current ID goes in, and the stored ID comes back.
        long id = collect313311(cursor, entity.getId(), 3, __id1, token, __id5, lang, __id6, serverId, 0, null, __ID_appId, entity.getAppId(), __ID_entityId, entity.getEntityId(),__ID_userId, entity.getUserId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the returned ID back keeps the object tied to the stored record for later puts.
        entity.setId(id);
        return id;
    }
}
