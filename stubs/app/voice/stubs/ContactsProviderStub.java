// Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks. For the tests and the start example only; the app's manifest never registers it.
// Register: Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts")
package app.voice.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.DisplayNameSources;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;

public class ContactsProviderStub extends ContentProvider {
    private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, EMAILS = 6,
            POSTALS = 7, SETTINGS = 8, LOOKUP = 9, CONTACT_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/postals", POSTALS);
        MATCHER.addURI(a, "settings", SETTINGS);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so contacts last as long as this provider instance,
        // unlike the device's provider, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, aggregation_mode INTEGER DEFAULT 0,"
                + " deleted INTEGER DEFAULT 0, display_name TEXT, display_name_source INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++)
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, account_name, account_type, display_name,"
                + " display_name_source, deleted FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, data_set TEXT,"
                + " ungrouped_visible INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == LOOKUP)
            return phoneLookup(uri.getLastPathSegment(), projection);
        // A contacts/# query reads data rows from view_data for that contact_id here, while the
        // real provider returns a single aggregated contact row.
        String table = match == RAW || match == RAW_ID ? "raw_contacts" : match == SETTINGS ? "settings" : "view_data";
        return db.query(table, projection, where(uri, match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
    }

    // Phone rows whose number equals the looked-up one (PhoneNumberUtils.compare), one per contact.
    private Cursor phoneLookup(String number, String[] projection) {
        Cursor rows = db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
                + " data3 AS label, data4 AS normalized_number, contact_id FROM view_data"
                + " WHERE mimetype = ? AND deleted = 0", new String[]{Phone.CONTENT_ITEM_TYPE});
        String[] columns = projection != null ? projection : rows.getColumnNames();
        MatrixCursor result = new MatrixCursor(columns);
        ArrayList<Long> seen = new ArrayList<>();
        while (rows.moveToNext()) {
            if (!PhoneNumberUtils.compare(number, rows.getString(2)) || seen.contains(rows.getLong(0)))
                continue;
            seen.add(rows.getLong(0));
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int c = rows.getColumnIndex(columns[i]);
                row[i] = c < 0 ? null : rows.getString(c);
            }
            result.addRow(row);
        }
        rows.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues v = new ContentValues(values);
        long id;
        if (match == RAW) {
            id = db.insertOrThrow("raw_contacts", null, v);
            v.clear();
            v.put("contact_id", id);       // no aggregation: each raw contact is its own contact
            db.update("raw_contacts", v, "_id = " + id, null);
        } else if (match == DATA) {
            String mime = v.getAsString("mimetype");
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mime) && v.getAsString("data1") == null)
                v.put("data1", join(v.getAsString("data2"), v.getAsString("data3")));
            if (Phone.CONTENT_ITEM_TYPE.equals(mime) && v.getAsString("data1") != null && v.getAsString("data4") == null)
                v.put("data4", PhoneNumberUtils.normalizeNumber(v.getAsString("data1")));
            id = db.insertOrThrow("data", null, v);
            updateDisplayName(v.getAsLong("raw_contact_id"));
        } else if (match == SETTINGS) {
            id = db.insertOrThrow("settings", null, v);
        } else {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    // The real provider's rule: the best source among the raw contact's data rows names it.
    private void updateDisplayName(long rawId) {
        Cursor c = db.query("data", new String[]{"mimetype", "data1"}, "raw_contact_id = " + rawId, null, null, null, "_id");
        int bestSource = DisplayNameSources.UNDEFINED;
        String best = null;
        while (c.moveToNext()) {
            String mime = c.getString(0), value = c.getString(1);
            // Only structured names, phones and emails can name a raw contact here; the real
            // provider also ranks nickname, organization and phonetic-name sources.
            int source = StructuredName.CONTENT_ITEM_TYPE.equals(mime) ? DisplayNameSources.STRUCTURED_NAME
                    : Phone.CONTENT_ITEM_TYPE.equals(mime) ? DisplayNameSources.PHONE
                    : Email.CONTENT_ITEM_TYPE.equals(mime) ? DisplayNameSources.EMAIL : DisplayNameSources.UNDEFINED;
            if (source > bestSource && !TextUtils.isEmpty(value)) {
                bestSource = source;
                best = value;
            }
        }
        c.close();
        ContentValues v = new ContentValues();
        v.put("display_name", best);
        v.put("display_name_source", bestSource);
        db.update("raw_contacts", v, "_id = " + rawId, null);
    }

    private static String join(String given, String family) {
        String name = (given == null ? "" : given) + " " + (family == null ? "" : family);
        return name.trim().isEmpty() ? null : name.trim();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = match == RAW || match == RAW_ID ? "raw_contacts" : match == SETTINGS ? "settings" : "data";
        return db.update(table, values, where(uri, match, selection), args(uri, match, selectionArgs));
    }

    // Raw contacts (by selection, by id, or all of one contact) go with their data rows.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == DATA || match == DATA_ID) {
            Cursor c = db.query("data", new String[]{"DISTINCT raw_contact_id"}, where(uri, match, selection), args(uri, match, selectionArgs), null, null, null);
            int count = db.delete("data", where(uri, match, selection), args(uri, match, selectionArgs));
            while (c.moveToNext())
                updateDisplayName(c.getLong(0));
            c.close();
            return count;
        }
        if (match == SETTINGS)
            return db.delete("settings", selection, selectionArgs);
        String where = where(uri, match, selection);
        String[] args = args(uri, match, selectionArgs);
        // Rows are removed outright. The real provider, for a caller that is not a sync adapter,
        // only marks the raw contact deleted = 1.
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? ")" : " WHERE " + where + ")"), args);
        return db.delete("raw_contacts", where, args);
    }

    private static String where(Uri uri, int match, String selection) {
        String fixed;
        switch (match) {
            case RAW_ID: case DATA_ID: fixed = "_id = ?"; break;
            case CONTACT_ID: fixed = "contact_id = ?"; break;
            case PHONES: fixed = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"; break;
            case EMAILS: fixed = "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"; break;
            case POSTALS: fixed = "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'"; break;
            case RAW: case DATA: case SETTINGS: return selection;
            default: throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        return TextUtils.isEmpty(selection) ? fixed : fixed + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != RAW_ID && match != DATA_ID && match != CONTACT_ID)
            return selectionArgs;
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = uri.getLastPathSegment();
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the real provider answers with the MIME type of each contacts
        // URI.
        return null;
    }
}
