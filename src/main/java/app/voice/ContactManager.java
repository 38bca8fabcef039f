/*
 * Reads the device's contacts from the Android contacts provider into two static lists kept in
 * step, contacts (SavedSettings records) and displayNames, and lets callers add, delete, look up
 * and fuzzy-search them. Construction creates the lists once and picks a phone account with
 * detectPhoneAccount. loadContacts then keeps raw contacts by account and name source and fills
 * each kept record from name, phone, email, postal and note rows matched by raw contact id.
 * insertContact writes a new raw contact under the detected account, and deleteContact removes one
 * from the provider and then from both lists. The lookups scan whatever the last loadContacts left
 * in the shared contacts list.
 */
package app.voice;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactManager {

    /**
     * Static and shared by every instance, so a reload through any ContactManager replaces what
     * all callers see; after loadContacts, entry i matches displayNames entry i.
     */
    public static ArrayList<SavedSettings> contacts;
    Context context;
    public static ArrayList<String> displayNames;
    /**
     * Set by detectPhoneAccount, read by the loadContacts account filter and used as the account
     * of every contact insertContact creates; both are empty when no complete account was found.
     */
    static String accountName = "";
    static String accountType = "";
    /**
     * Indexed by digit value, so numberWords[7] is "sette".
     */
    public static String[] numberWords = {"zero","uno","due","tre","quattro","cinque","sei","sette","otto","nove"};
    /**
     * Eighteen round keys set once by initKey; decrypt clones it per call, so reversing the key
     * order there never changes this array.
     */
    private static int[] cipherKey;

    static {
        // Runs once at class load, before any decrypt call made for the log tags.
        initKey();
    }

    /**
     * The lists are created only when still null, so a second instance shares and keeps lists
     * loaded earlier; each construction reruns account detection.
     */
    public ContactManager(Context ctx){
        context = ctx;

        if (displayNames == null)
            displayNames = new ArrayList<>();
        if (contacts == null)
            contacts = new ArrayList<>();     //Contact collection

        detectPhoneAccount();
    }

    /**
     * On the "LG-H410" model the account is fixed; otherwise the Settings rows are scanned and the
     * last row whose type contains "phone" (any case) sets accountType, with the name checked the
     * same way on its own. Values from an earlier call stay unless a row replaces them.
     */
    public void detectPhoneAccount(){
        boolean isLGH440 = false;

        if (Build.MODEL.equals("LG-H410")){
            accountName = "phone";
            accountType = "com.lge.sync";
            isLGH440 = true;
        }
        if (!isLGH440){
            String[] projection = new String[]{RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE};
            Cursor cursor = context.getContentResolver().query(Settings.CONTENT_URI, projection, null, null, null);
            // A null cursor or one with no rows skips the scan and leaves the static fields as
            // they were.
            if (cursor != null && cursor.moveToFirst()){
                int cAccountType = cursor.getColumnIndex("account_type");
                int cAccountName = cursor.getColumnIndex("account_name");
                String accType = "";
                String actName = "";

                do{
                    accType = "";
                    try
                    {
                        // A null type makes toLowerCase throw; the empty catch just skips that
                        // row's type.
                        accType = cursor.getString(cAccountType);
                        if (accType.toLowerCase().contains("phone"))
                            accountType = accType;
                    }
                    catch (Exception e){

                    }
                    try{
                        // If the read fails, actName is reset to "" so the next check runs on a
                        // string; a null name instead throws at the contains check and is caught
                        // there.
                        actName = cursor.getString(cAccountName);
                    }catch (Exception e){
                        actName = "";
                    }
                    try{
                        if (actName.toLowerCase().contains("phone"))
                            accountName = actName;
                    }catch (Exception e){

                    }
                    Log.i(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "Account name=" + actName +" Type=" + accType);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

            Log.d(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "Phone account name=" + accountName +" Type=" + accountType);
            // A half-found account is discarded: type "x.phone" with a name lacking "phone" leaves
            // accountName empty (if no earlier call set it), so both are cleared and inserts go to
            // no account.
            if (accountName.isEmpty() || accountType.isEmpty()){
                accountType = "";
                accountName = "";
            }
        }
    }

    /**
     * Rebuilds both lists from scratch in two passes: first raw contacts, in display-name order,
     * are filtered and each kept one gets the next index in contacts; then each data cursor is
     * walked and only rows whose raw id was kept are written into the record at that index. Names
     * and emails then form the display names, and records with neither are dropped. If the
     * raw-contact query returns null the method returns with both lists already emptied.
     */
    public void loadContacts() {
        String[] projection = new String[]{
                RawContacts._ID,
                RawContacts.CONTACT_ID,
                RawContacts.DISPLAY_NAME_SOURCE,
                RawContacts.DISPLAY_NAME_PRIMARY,
                RawContacts.DELETED,
                RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE
        };

        // The next free slot in contacts during the first pass; after that pass the variable is
        // reused as a column index and loop counter.
        int index = 0;

        String[] phoneProjection = new String[]{ContactsContract.Data.RAW_CONTACT_ID, RawContacts.CONTACT_ID, CommonDataKinds.Phone.NUMBER, RawContacts.ACCOUNT_NAME};
        String[] emailProjection = new String[]{ContactsContract.Data.RAW_CONTACT_ID, RawContacts.CONTACT_ID, CommonDataKinds.Email.DATA, "data4", CommonDataKinds.Email.TYPE};
        String[] postalProjection = new String[]{ContactsContract.Data.RAW_CONTACT_ID, RawContacts.CONTACT_ID, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS};
        String[] noteProjection = new String[]{ContactsContract.Data.RAW_CONTACT_ID, RawContacts.CONTACT_ID, "data1"};

        // Cleared before any query, so an early return leaves both lists empty rather than stale.
        contacts.clear();
        displayNames.clear();

        long duration;

        ContentResolver cr = context.getContentResolver();
        int rawIndex, contactIndex, dataIndex, idIndex, sIndex, accType, accName;
        // These locals shadow the static fields of the same names, which is why the account filter
        // refers to the static ones as ContactManager.accountName.
        String accountType;
        String accountName;

        duration = System.currentTimeMillis();
        // Name rows: data2 is read as the given name (label) and data3 as the family name
        // (familyName).
        Cursor nameCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {"raw_contact_id", "contact_id", "data2", "data3", "data1"}, "mimetype = ?", new String[] { "vnd.android.cursor.item/name" }, "is_super_primary" + " DESC");
        // Every data query sorts super-primary rows first, so a primary phone or email takes the
        // first free slot of its record.
        Cursor phoneCursor = cr.query(Phone.CONTENT_URI, phoneProjection, null, null, "is_super_primary" + " DESC");
        Cursor postalCursor = cr.query(CommonDataKinds.StructuredPostal.CONTENT_URI, postalProjection, null, null, "is_super_primary" + " DESC");
        Cursor nCursor = cr.query(ContactsContract.Data.CONTENT_URI, noteProjection, ContactsContract.CommonDataKinds.Note.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, "is_super_primary" + " DESC");
        Cursor emailCursor = cr.query(CommonDataKinds.Email.CONTENT_URI, emailProjection, null, null, "is_super_primary" + " DESC");

        // Sorting by localized display name fixes the order of contacts and therefore of
        // displayNames.
        Cursor mCursor = cr.query(RawContacts.CONTENT_URI, projection, null, null, "display_name COLLATE LOCALIZED ASC");

        // Only this cursor ends the load when null; each data cursor is null-checked on its own
        // below.
        if (mCursor == null)      // no access to the phone contacts
            return;

        // Used as string-to-int maps: rContacts from raw contact _ID and cContacts from
        // contact_id, each to the record's index in contacts.
        ContentValues rContacts = new ContentValues();
        ContentValues cContacts = new ContentValues();
        int rawId = 0;

        String cKey;
        String rKey;
        String accNa;
        String dispName;
        boolean success = false;

        if (mCursor.moveToFirst()) {
            // DISPLAY_NAME_PRIMARY is requested in the projection and read here by its column
            // name.
            int DaIndex = mCursor.getColumnIndex("display_name");
            idIndex = mCursor.getColumnIndex(RawContacts._ID);
            contactIndex = mCursor.getColumnIndex(RawContacts.CONTACT_ID);
            sIndex = mCursor.getColumnIndex(RawContacts.DISPLAY_NAME_SOURCE);
            accType = mCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
            accName = mCursor.getColumnIndex(RawContacts.ACCOUNT_NAME);

            do {
                accountType = "";
                accountName = "";
                try {
                    // A null account type or name makes toLowerCase throw; the catch leaves the
                    // value "", which counts as no account in the filter below.
                    accountType = mCursor.getString(accType).toLowerCase();
                }catch (Exception e){

                }

                try {
                    accountName = mCursor.getString(accName).toLowerCase();
                }catch (Exception e){

                }

                int sourceType = mCursor.getInt(sIndex);
                String sID = mCursor.getString(idIndex);
                String cID = mCursor.getString(contactIndex);
                String disp = mCursor.getString(DaIndex);
                success = false;

                try{
                    // Kept when the type or name is empty; otherwise kept if the type contains
                    // "com.google", or the type or name contains "phone", or the name contains the
                    // detected account name, and always dropped if the type contains "whatsapp".
                    // Example: type "org.example.sync", name "work", no detected account is
                    // dropped.
                    success = (accountType.isEmpty()) || (accountName.isEmpty());

                    if (!success) {
                        success = true;
                        if (!accountType.contains("com.google")) {
                            if (!accountType.contains("phone") && !accountName.contains("phone") && (ContactManager.accountName.isEmpty() || !accountName.contains(ContactManager.accountName)))
                                success = false;
                        }

                        if (accountType.contains("whatsapp"))
                            success = false;

                    }

                }catch (Exception e){
                    Log.e(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "Invalid account: " + e.getMessage());
                }

                if (success){
                    String tKey = mCursor.getString(idIndex);
                    String parentId = mCursor.getString(contactIndex);
                    String cName = mCursor.getString(DaIndex);

                    // Deleted raw contacts are dropped; the column index is looked up per row
                    // since it is not among the cached ones.
                    int deletefilag = mCursor.getInt(mCursor.getColumnIndex(RawContacts.DELETED));
                    success = false;
                    if (deletefilag == 0) {     //only when contact is not deleted
                        // Only the first qualifying raw contact of each aggregated contact is
                        // kept; a raw contact that fails the source check does not claim its
                        // contact_id, so a later one still can.
                        if (!cContacts.containsKey(parentId)) {     //avoid duplicate contact
                            switch (sourceType) {
                                // Contacts named from a phone number, nickname or organization are
                                // skipped.
                                case ContactsContract.DisplayNameSources.STRUCTURED_NAME:     // only contacts named by a structured name or an e-mail
                                case ContactsContract.DisplayNameSources.EMAIL:
                                    success = true;
                                    break;

                                default:
                                    success = false;
                                    break;
                            }

                            if (success) {
                                // Both maps get the same index, then the post-increment; this
                                // keeps index equal to contacts.size() before the add, so the
                                // record lands at exactly the stored index.
                                cContacts.put(parentId, index);
                                rContacts.put(tKey, index++);

                                // Later steps read phoneNumbers (four slots), emails (two slots),
                                // label and familyName of a fresh record with length or isEmpty,
                                // so they assume these start non-null.
                                SavedSettings sMan = new SavedSettings();

                                sMan.rawContactId = tKey;
                                contacts.add(sMan);
                            }
                        }
                    }
                }

            } while (mCursor.moveToNext());

            duration = System.currentTimeMillis();

            if (nameCursor != null) {
                rawIndex = nameCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                // index and idIndex are reused here as the given-name and data1 column indexes.
                index = nameCursor.getColumnIndex("data2");
                idIndex = nameCursor.getColumnIndex("data1");
                int sIndex2 = nameCursor.getColumnIndex("data3");
                success = (nameCursor.moveToFirst());
                if (success) {
                    do {
                        rKey = nameCursor.getString(rawIndex);
                        String cLabel = nameCursor.getString(index);
                        String cSummary = nameCursor.getString(sIndex2);

                        String nick_name = nameCursor.getString(idIndex);
                        // Name rows of raw contacts not kept in the first pass are ignored.
                        success = (rContacts.containsKey(rKey));

                        if (success) {
                            rawId = rContacts.getAsInteger(rKey);
                            SavedSettings s = contacts.get(rawId);

                            // With several name rows, each non-null part overwrites the previous
                            // one, while a row with both parts null resets both to "".
                            if ((cLabel != null) || (cSummary != null)) {
                                if (cLabel != null)
                                    s.label = cLabel;
                                if (cSummary != null)
                                    s.familyName = cSummary;
                            } else {
                                s.label = "";
                                s.familyName = "";
                            }

                            contacts.set(rawId, s);
                        }
                    }
                    while (nameCursor.moveToNext());

                    // A cursor with no rows is not closed here; the loop at the end of the method
                    // closes it.
                    nameCursor.close();
                }
            }

            if (phoneCursor != null) {
                rawIndex = phoneCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                contactIndex = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                dataIndex = phoneCursor.getColumnIndex(Phone.NUMBER);
                idIndex = phoneCursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
                success = (phoneCursor.moveToFirst());
                if (success) {
                    do {
                        rKey = phoneCursor.getString(rawIndex);
                        cKey = phoneCursor.getString(contactIndex);
                        dispName = phoneCursor.getString(dataIndex);
                        accNa = phoneCursor.getString(idIndex);
                        // Rows with a null number are skipped.
                        if (dispName !=null) {
                            success = rContacts.containsKey(rKey);
                            if (success) {
                                rawId = rContacts.getAsInteger(rKey);
                                SavedSettings s = contacts.get(rawId);
                                // Finds the first empty slot: numbers ["123","456","",""] give
                                // index 2; with all four filled the number is dropped.
                                index = 0;
                                // index < 4 is tested first so a full record never reads
                                // phoneNumbers[4].
                                while ((index  < 4) && !(s.phoneNumbers[index].length() == 0))
                                    index++;

                                if (index < 4){
                                    s.phoneNumbers[index] = dispName;
                                }
                            }
                        }

                    } while (phoneCursor.moveToNext());

                    phoneCursor.close();
                }
            }

            if (emailCursor != null) {

                int cIndex;

                idIndex = emailCursor.getColumnIndex(CommonDataKinds.Email.DATA);
                cIndex = emailCursor.getColumnIndex(CommonDataKinds.Email.TYPE);

                // The email URI shares the raw_contact_id column name, so the Phone constant reads
                // it here.
                index = emailCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                dataIndex = emailCursor.getColumnIndex("data4");

                success = (emailCursor.moveToFirst());
                if (success) {
                    do {
                        rKey = emailCursor.getString(index);
                        cKey = emailCursor.getString(idIndex);
                        if ((cKey != null) && (rContacts.containsKey(rKey))){
                            rawId = rContacts.getAsInteger(rKey);
                            SavedSettings s = contacts.get(rawId);
                            int iEmail = 0;

                            // iEmail stops at the first empty slot, or reaches 2 when both are
                            // used, in which case a third email is dropped.
                            for (iEmail=0; iEmail < 2; iEmail++){

                                if (s.emails[iEmail].isEmpty())      // stop at the first free slot
                                    break;
                            }

                            if (iEmail < 2){
                                s.emails[iEmail] = cKey;
                            }
                        }
                    }
                    while (emailCursor.moveToNext());

                    emailCursor.close();
                }
            }

            if (postalCursor != null) {
                success = (postalCursor.moveToFirst());
                if (success) {
                    index = postalCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                    // data1 is the formatted address column; each matching row overwrites the
                    // previous one, so the last row in query order remains.
                    dataIndex = postalCursor.getColumnIndex("data1");
                    do {
                        rKey = postalCursor.getString(index);
                        cKey = postalCursor.getString(dataIndex);
                        if ((cKey != null)) {
                            success = (rContacts.containsKey(rKey));
                            if (success) {
                                rawId = rContacts.getAsInteger(rKey);
                                SavedSettings s = contacts.get(rawId);
                                // The formatted postal address, which insertContact
                                // writes back as postal data.
                                s.postalAddress = cKey;
                             }
                        }
                    }
                    while (postalCursor.moveToNext());

                    postalCursor.close();
                }
            }

            if (nCursor != null) {
                success = (nCursor.moveToFirst());
                if (success) {
                    index = nCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                    dataIndex = nCursor.getColumnIndex("data1");
                    do {
                        rKey = nCursor.getString(index);
                        cKey = nCursor.getString(dataIndex);
                        // Rows with null note text are skipped.
                        success = (cKey != null);
                        if (success) {
                            success = (rContacts.containsKey(rKey));
                            if (success) {
                                rawId = rContacts.getAsInteger(rKey);
                                SavedSettings s = contacts.get(rawId);
                                // The note text, which insertContact writes back as a
                                // note row.
                                s.note = cKey;
                            }
                        }
                    }
                    while (nCursor.moveToNext());

                    nCursor.close();
                }
            }

            mCursor.close();
            duration = System.currentTimeMillis();

            String combinedName;
            // size is refreshed after every removal so the loop bound follows the shrinking list.
            int size = contacts.size();

            // The display name is label and familyName joined by a space, else the first email, else
            // the second. Example: label "Anna" with familyName "Rossi" gives "Anna Rossi", and
            // familyName "Rossi" alone gives "Rossi".
            for (index=0; index < size; index++){
                SavedSettings mSettings = contacts.get(index);
                combinedName = "";
                // Any exception leaves combinedName as built so far, which is "" when it comes
                // from the first check.
                try {
                    if (!mSettings.label.isEmpty())
                        combinedName = mSettings.label;

                    if (!mSettings.familyName.isEmpty())
                        combinedName += (combinedName.isEmpty() ? mSettings.familyName : " " + mSettings.familyName);

                    if (combinedName.isEmpty())
                        combinedName = mSettings.emails[0];

                    if (combinedName.isEmpty())
                        combinedName = mSettings.emails[1];         //check for email if there is no name

                }catch (Exception e){

                }

                success =  !combinedName.isEmpty();

                if (success) {
                    displayNames.add(combinedName);

                } else { // if this contect name and email is empty then delete the contact
                    // Removing shifts later records down; with size 3 and an empty record at 1, it
                    // is removed, size becomes 2, index goes back to 0 and the loop step revisits
                    // 1, which now holds the old record 2.
                    contacts.remove(index);
                    size = contacts.size();
                    index--;        // the next contact moved into this slot
                }
            }
        }
        // a query with no rows is closed here too (closing twice is harmless)
        for (Cursor c : new Cursor[]{nameCursor, phoneCursor, postalCursor, nCursor, emailCursor, mCursor})
            if (c != null) c.close();
    }


    /**
     * Builds one batch: operation 0 inserts the raw contact, and each data row takes its raw
     * contact id by back reference to 0, so that insert must stay first. Returns true only if
     * applyBatch and the result checks finish without an exception. The lists are not updated;
     * loadContacts must run again for the new contact to appear.
     */
    public boolean insertContact(Context context, SavedSettings sMan){
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        boolean success = false;

        // Disabling aggregation stops the provider from merging the new raw contact into an
        // existing contact.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                        accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                .build());

        // label goes in as the given name and familyName as the family name, matching how
        // loadContacts reads data2 and data3 back.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, sMan.label)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, sMan.familyName)
                .build());

        // Only non-empty slots become rows, and every number is stored as a home number.
        for (int i = 0; i < 4; ++i) {
            if (!sMan.phoneNumbers[i].isEmpty()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, sMan.phoneNumbers[i])
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        .build());
            }
        }

        // Same for the two email slots, each stored as a home email.
        for (int i = 0; i < 2; ++i) {
            if (!sMan.emails[i].isEmpty()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, sMan.emails[i])
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                            .build());
            }
        }

        // postalAddress and note must be non-null. Empty ones add no row.
        if (!sMan.postalAddress.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA, sMan.postalAddress)
                    .build());
        }

        if (!sMan.note.isEmpty()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, sMan.note)
                    .build());
        }

        try {
            ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            success = true;

            // The parsed id is discarded; the call only throws if a returned uri does not end in a
            // numeric id, which the catch turns into false.
            for (ContentProviderResult r : res) {
                ContentUris.parseId(r.uri);
            }
        } catch (Exception e) {
            Log.e(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "Exception encoutered while inserting contact: " + e);
            success = false;
        }

        return  success;
    }

    /**
     * numKey is a raw contact _ID, as stored in rawContactId. The provider row is deleted first. If
     * that throws, the lists are left untouched and false is returned.
     */
    public boolean deleteContact(String numKey){
        boolean retval = false;

        ArrayList<ContentProviderOperation> ps = new ArrayList<>();
            // Selects the raw contact by its _ID.
            ps.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(RawContacts._ID + " = ?",
                            new String[]{numKey})
                    .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ps);

        } catch (Exception e) {
            return false;
        }

        // The first record with this rawContactId is removed from both lists at the same index,
        // which relies on them matching. The result is false when no record matches, though the
        // provider delete has already run.
        int size = contacts.size();

        for (int index=0; index < size; index++) {
            SavedSettings s = contacts.get(index);
            if (s.rawContactId.equals(numKey)){
                contacts.remove(index);
                displayNames.remove(index);
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Returns true only if every character passes PhoneNumberUtils.isDialable, so "+39 06" fails
     * on the space and an empty string returns true.
     */
    public static boolean isDialableNumber(String number){
        char c;

        for (int i=0; i < number.length(); i++){
            c = number.charAt(i);
            if (!PhoneNumberUtils.isDialable(c))
                return false;
        }

        return true;
    }

    /**
     * Keeps only dialable characters of the query, so "(06) 123-4567" becomes "061234567", then
     * compares it with each stored number after its separators are stripped. Returns the first
     * record in list order with a match, or null, including when contacts is empty.
     */
    public static SavedSettings findContactByNumber(String number){
        int index=0;
        int size = contacts.size();
        char c;

        String s = "";
        String num = number;

        for (int i=0; i < num.length(); i++){
            c = num.charAt(i);
            if (PhoneNumberUtils.isDialable(c))
                s = s + c;
        }

        int k=0;
        boolean found = false;
        // After a match the loop step still runs once before the test stops it, which is why the
        // record is read at index - 1: a match at 2 leaves index 3.
        for (index=0; (!found) && (index < size); ++index){
            SavedSettings _settings = contacts.get(index);
            k = 0;

            while (!(found) && (k < 4)) {
                if (!_settings.phoneNumbers[k].isEmpty()) {
                    String num1 = _settings.phoneNumbers[k];
                    num1 = PhoneNumberUtils.stripSeparators(num1);
                    // When PhoneNumberUtils.compare fails and both numbers have at least four
                    // characters, containment either way also matches: query "0612345678" matches
                    // stored "12345678".
                    found = PhoneNumberUtils.compare(s, num1);

                    if (!found) {
                        if ((num1.length() >= 4) && (s.length() >= 4))
                            found = s.contains(num1);

                        if ((!found) && (num1.length() >= 4) && (s.length() >= 4))
                            found = num1.contains(s);
                    }

                }
                k++;
            }
        }

        return (found ? contacts.get(index - 1) : null);
    }

    /**
     * An exact, case-sensitive match on the label with its spaces removed, so "Maria Luisa"
     * matches "MariaLuisa". The family name is ignored, and the result is the first match or null.
     */
    public SavedSettings findContactByName(String name){
        int size = contacts.size();

        for (int i=0; i < size; ++i){
            SavedSettings s = contacts.get(i);
            // Only the label is stripped of spaces, so a name argument containing a space never
            // matches.
            if (s.label.replace(" ", "").equals(name))
                return s;
        }

        return null;
    }


    //search for list of contacts that match the keyword
    public ArrayList<SavedSettings> searchContacts(String keyword, double fuzzyThreshold) {
        ArrayList<SavedSettings> result = new ArrayList<>();

        keyword = keyword.trim().toLowerCase();

        if (keyword.isEmpty())
            return result;

        // Per-contact search record: index into contacts, mean score of the found keywords, count
        // of exact keywords and count of found keywords.
        class SearchResult {
            int index;
            double averageScore;
            int exactMatches;
            int wordsFound;
        };

        // Orders by more keywords found first, then by lower average score; Collections.sort is
        // stable, so ties keep contact list order.
        class SearchResultComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                SearchResult r1 = (SearchResult) o1;
                SearchResult r2 = (SearchResult) o2;

                if (r1.wordsFound < r2.wordsFound)
                    return 1;
                else if (r1.wordsFound > r2.wordsFound)
                    return -1;
                else if (r1.averageScore < r2.averageScore)
                    return -1;
                else if (r1.averageScore > r2.averageScore)
                    return 1;
                else
                    return 0;
            }
        }

        int index;
        int size = contacts.size();
        SearchResultComparator comp = new SearchResultComparator();
        ArrayList<SearchResult> resultCollection = new ArrayList<>();
        ArrayList<String> contactWords = new ArrayList<>();
        // The split is on single whitespace characters, so "anna  rossi" with two spaces also
        // yields an empty middle keyword.
        String[] keywords = keyword.split("\\s");
        int keywordCount = 0;
        int perfectMatches = 0;
        boolean found = false;
        result.clear();

        // find contacts that contain keywords
        for (index = 0; index < size; index++) {
            SavedSettings settings = contacts.get(index);
            String name = settings.label.toLowerCase();
            String familyName = settings.familyName.toLowerCase();
            // Without a label, only the family name is searched.
            String temp = (name.isEmpty() ? familyName : name + " " + familyName).trim();

            Log.d(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "Contact Name =" + temp.trim());
            String[] strings = temp.split("\\s");
            keywordCount = 0;
            double scoreTotal = 0;
            contactWords.clear();

            for (int w = 0; w < strings.length; w++) {
                contactWords.add(strings[w]);
            }

            int exactKeywords = 0;

            for (int k = 0; k < keywords.length; k++) {
                // lastMatch and threshold are static on FuzzyMatcher, so they are set again before
                // every keyword.
                FuzzyMatcher.lastMatch = "";
                FuzzyMatcher.threshold = fuzzyThreshold;

                try {
                    temp = keywords[k];
                } catch (Exception e) {
                    continue;
                }

                double score;
                try{
                    // An exception from match or from the log line, including contactWords.get at
                    // matchIndex, skips this keyword as not found.
                    score = FuzzyMatcher.match(temp, contactWords, true);
                    Log.i(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "word=" + temp + " Fuzzy Thresold=" + FuzzyMatcher.threshold + " Search Result=" + score + " Index=" + FuzzyMatcher.matchIndex + " found word=" + contactWords.get(FuzzyMatcher.matchIndex));
                    if (score > FuzzyMatcher.threshold)
                        continue;
                } catch (Exception e){
                    continue;
                }

                if (score == 0)
                    exactKeywords++;

                keywordCount++;                 //increment found word count
                scoreTotal += score;        // add score for all keywords found
            }

            if (keywordCount > 0) {
                SearchResult info = new SearchResult();
                info.index = index;
                info.wordsFound = keywordCount;
                // The average covers found keywords only: scores 0 and 0.2 give wordsFound 2 and
                // average 0.1, which ranks above one keyword at 0.1 because wordsFound is compared
                // first.
                info.averageScore = scoreTotal / (double) keywordCount;

                // Set when every found keyword of some contact scored 0; unfound keywords add
                // nothing, so one exact hit out of two keywords also counts.
                if (scoreTotal == 0)
                    found = true;

                info.exactMatches = exactKeywords;
                // Tracks the highest exact-keyword count over all results, used below as the bar
                // once found is set.
                if (exactKeywords > perfectMatches)
                    perfectMatches = exactKeywords;

                resultCollection.add(info);
            }
        }


        if (resultCollection.size() != 0) {
            // order contact search result by best match then add to result list
            Collections.sort(resultCollection, comp);

            for (int i=0; i < resultCollection.size(); i++) {
                double score = resultCollection.get(i).averageScore;
                int exactKeywords = resultCollection.get(i).exactMatches;
                keywordCount = resultCollection.get(i).wordsFound;

                Log.i(decrypt(new int[]{-982191827, 369139605, 1649549211, -1530864223, -1148946892, -139251937}, 9).intern(), "result rank = " + score + " exact match=" + exactKeywords + " words found=" + keywordCount);

                // With perfectMatches 2, a result with one exact keyword is skipped even if it
                // ranks above others.
                if (found && resultCollection.get(i).exactMatches < perfectMatches)// once a perfect match exists, keep only the results with the most exact matches
                    continue;

                index = resultCollection.get(i).index;
                result.add(contacts.get(index));
            }
        }

        return result;
    }

    // Decodes an obfuscated string: each pair of ints is one block run through 16 Feistel rounds
    private static String decrypt(int[] data, int length) {
        String result;
        // The lock covers the shared static fields of BlockDecoderState that the whole loop uses.
        synchronized (BlockDecoderState.lock) {
            char[] block = new char[4];
            char[] out = new char[data.length << 1];
            int[] key = (int[]) cipherKey.clone();
            BlockDecoderState.index = 0;
            while (BlockDecoderState.index < data.length) {
                block[0] = (char) (data[BlockDecoderState.index] >> 16);
                block[1] = (char) data[BlockDecoderState.index];
                block[2] = (char) (data[BlockDecoderState.index + 1] >> 16);
                block[3] = (char) data[BlockDecoderState.index + 1];
                // The chars are unsigned, so shifting and adding them rebuilds the two 32-bit
                // halves of the pair.
                BlockDecoderState.left = (block[0] << 16) + block[1];
                BlockDecoderState.right = (block[2] << 16) + block[3];
                // The key is reversed before the rounds and again after, so the clone returns to
                // its first order before the next pair.
                BlockDecoderState.reverseKey(key);
                for (int i = 0; i < 16; i++) {
                    BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left ^= key[i]) ^ BlockDecoderState.right;
                    int tmp = BlockDecoderState.left;
                    BlockDecoderState.left = BlockDecoderState.right;
                    BlockDecoderState.right = tmp;
                }
                // Swapping once more undoes the last round's swap before the two remaining key
                // words are applied.
                int tmp = BlockDecoderState.left;
                BlockDecoderState.left = BlockDecoderState.right;
                BlockDecoderState.right = tmp;
                BlockDecoderState.right = tmp ^ key[16];
                BlockDecoderState.left ^= key[17];
                // The unsigned shift keeps the high half free of sign bits before the cast to
                // char.
                block[0] = (char) (BlockDecoderState.left >>> 16);
                block[1] = (char) BlockDecoderState.left;
                block[2] = (char) (BlockDecoderState.right >>> 16);
                block[3] = (char) BlockDecoderState.right;
                BlockDecoderState.reverseKey(key);
                out[BlockDecoderState.index << 1] = block[0];
                out[(BlockDecoderState.index << 1) + 1] = block[1];
                out[(BlockDecoderState.index << 1) + 2] = block[2];
                out[(BlockDecoderState.index << 1) + 3] = block[3];
                BlockDecoderState.index += 2;
            }
            result = new String(out, 0, length);
        }
        return result;
    }

    /**
     * Gives cipherKey the eighteen entries decrypt reads, indexes 0 to 17.
     */
    static void initKey() {
        // placeholder key values
        cipherKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

}
