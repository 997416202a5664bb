/*
 * Keeps outgoing chat messages in the local chatOutbox table, with the request id as each row's
 * key. insertOutbox writes a row and returns a model built from the same values.
 * loadOutboxForPartner and loadOldestOutbox read rows back through fromCursor, oldest first, and
 * deleteOutbox removes a row by its request id. Every method opens the database through the app's
 * ServiceComponent, and the class holds no state of its own.
 */
package id.code.onta.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import id.code.commons.android.model.Model;
import id.code.commons.android.util.IoUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.chat.ChatMessageModel;

import java.util.List;

public class ChatMessageQueue {

    public static ChatMessageModel insertOutbox(long loggedId, long requestId, long partnerId, String text, Integer isImage) {
        ChatMessageModel chatModel = new ChatMessageModel();
        ContentValues contentValues = new ContentValues();

        // Message time is kept in seconds since the epoch, which is the order both loaders sort
        // by.
        chatModel.setMessageDate(System.currentTimeMillis() / 1000);
        chatModel.setPartnerUserId(partnerId);
        chatModel.setRequestId(requestId);
        chatModel.setMessage(text);
        chatModel.setMediaType(isImage);
        chatModel.setSeen(true);

        SQLiteDatabase db = App.getInstance().getServiceComponent().getWritableDatabase();

        // requestId becomes the row's primary key, which is how deleteOutbox finds the row later;
        // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for example
        // one with a duplicate id.
        contentValues.put("id", requestId);
        contentValues.put("message", text);
        contentValues.put("userId", loggedId);
        contentValues.put("messageDate", chatModel.getMessageDate());
        contentValues.put("partnerId", chatModel.getPartnerUserId());
        contentValues.put("mediaType", chatModel.getMediaType());
        db.insert("chatOutbox", null, contentValues);
        return chatModel;
    }

    /**
     * Appends to the caller's list without clearing it, oldest message first; if the partner has
     * no rows, the list is left untouched.
     */
    public static void loadOutboxForPartner(long partnerId, List<Model> result) {
        Cursor cursor = null;
        SQLiteDatabase database = App.getInstance().getServiceComponent().getReadableDatabase();
        try {
            String query = "SELECT * FROM chatOutbox WHERE partnerId=? ORDER BY messageDate ASC";
            String[] params = new String[]{String.valueOf(partnerId)};
            cursor = database.rawQuery(query, params);
            while (cursor.moveToNext()) {
                ChatMessageModel chatModel = fromCursor(cursor);
                result.add(chatModel);
            }
        } finally {
            // The cursor is closed even when the query or a read throws.
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns null when the outbox is empty; ascending is SQLite's default order, so the one row
     * is the earliest message.
     */
    public static ChatMessageModel loadOldestOutbox() {
        ChatMessageModel chatModel = null;
        Cursor cursor = null;
        SQLiteDatabase database = App.getInstance().getServiceComponent().getReadableDatabase();
        try {
            String query = "SELECT * FROM chatOutbox ORDER BY messageDate LIMIT 1";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToNext()) {
                chatModel = fromCursor(cursor);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return chatModel;
    }

    /**
     * Maps one row to a model; a NULL mediaType reads as 0, and each loaded message is marked as
     * seen.
     */
    private static ChatMessageModel fromCursor(Cursor cursor) {
        ChatMessageModel model = new ChatMessageModel();
        model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        model.setPartnerUserId(cursor.getLong(cursor.getColumnIndex("partnerId")));
        model.setMessageDate(cursor.getLong(cursor.getColumnIndex("messageDate")));
        model.setRequestId(cursor.getLong(cursor.getColumnIndex("id")));
        model.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
        model.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        model.setSeen(true);
        return model;
    }

    /**
     * Deleting an id that has no row changes nothing.
     */
    public static void deleteOutbox(long requestId) {
        SQLiteDatabase database = App.getInstance().getServiceComponent().getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = new String[]{String.valueOf(requestId)};
        database.delete("chatOutbox", whereClause, whereArgs);
    }

}
