// Stands in for the phone's SMS provider (authority sms), which Robolectric lacks. For the tests
// and the start example only; the app's manifest never registers it.
// Register: Robolectric.setupContentProvider(SmsProviderStub.class, "sms")
package app.voice.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SmsProviderStub extends ContentProvider {
    // Message boxes by their Telephony.Sms type: content://sms/inbox holds the type 1 rows.
    private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final int ALL = 1, ALL_ID = 2, BOX = 3, BOX_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "#", ALL_ID);
        MATCHER.addURI("sms", "*", BOX);
        MATCHER.addURI("sms", "*/#", BOX_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so stored messages last only as long as this
        // provider instance, unlike the phone's provider, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        return true;
    }

    // The type a box path stands for, 0 for all messages.
    private static int type(Uri uri, int match) {
        if (match == ALL || match == ALL_ID)
            return 0;
        int type = BOXES.indexOf(uri.getPathSegments().get(0));
        if (type < 0)
            throw new IllegalArgumentException("Unknown uri " + uri);
        return type;
    }

    // The selection narrowed to the uri's box and id.
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown uri " + uri);
        int type = type(uri, match);
        String where = type == 0 ? null : "type = " + type;
        if (match == ALL_ID || match == BOX_ID)
            where = DatabaseUtils.concatenateWhere(where, "_id = " + ContentUris.parseId(uri));
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("sms");
        return builder.query(db, projection, where(uri, selection), selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
    }

    // As on the phone: the box gives the type, date defaults to now, read and seen to 0, and one
    // thread per address.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != ALL && match != BOX)
            throw new IllegalArgumentException("Unknown uri " + uri);
        ContentValues v = new ContentValues(values);
        int type = type(uri, match);
        if (type != 0)
            v.put("type", type);
        else if (!v.containsKey("type"))
            v.put("type", 1);
        if (!v.containsKey("date"))
            v.put("date", System.currentTimeMillis());
        if (!v.containsKey("thread_id")) {
            String address = v.getAsString("address");
            // Thread ids here come only from this table: an address already present reuses its
            // thread_id, while a new one gets the highest thread_id plus one (1 on an empty
            // table). The phone instead takes them from its separate threads table.
            long thread = address == null ? 0 : DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                    new String[]{address});
            v.put("thread_id", thread);
        }
        long id = db.insertOrThrow("sms", null, v);
        return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
