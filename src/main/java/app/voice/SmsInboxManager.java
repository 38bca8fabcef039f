package app.voice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * The SMS inbox through content://sms/inbox, and sending through SmsManager. The result of a
 * send goes to listener.handleItems(resultCode, null).
 */
public class SmsInboxManager {

    static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    static int sendCount = 0;
    Context context;
    ListConsumer listener;

    public SmsInboxManager(Context ctx, ListConsumer consumer){
        context = ctx;
        listener = consumer;
    }

    /**
     * The number of unread inbox messages.
     */
    public int count(){
        Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[]{"_id"}, "read = 0", null, null);
        if (cursor == null)
            return 0;

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Marks the inbox message from address received at date as read.
     */
    public void recordBlockedSender(long date, String address){
        ContentValues values = new ContentValues();
        values.put("read", 1);
        context.getContentResolver().update(INBOX_URI, values, "date = ? AND address = ?", new String[]{String.valueOf(date), address});
    }

    public ArrayList<HistoryEntry> getUnreadMessages(){
        return getUnreadMessages(null);
    }

    /**
     * Unread inbox messages, oldest first. The name is the sender's contact name, "" when the
     * number is not in the contacts. With contactName, only the messages whose name equals it,
     * ignoring case.
     */
    public ArrayList<HistoryEntry> getUnreadMessages(String contactName){
        ArrayList<HistoryEntry> messages = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[]{"type", "address", "date", "body"}, "read = 0", null, "date ASC");
        if (cursor == null)
            return messages;

        while (cursor.moveToNext()){
            String number = cursor.getString(1) == null ? "" : cursor.getString(1);
            String name = "";
            SavedSettings contact = ContactManager.contacts == null ? null : ContactManager.findContactByNumber(number);
            if (contact != null)
                name = ContactManager.displayNames.get(ContactManager.contacts.indexOf(contact));

            if ((contactName != null) && !contactName.equalsIgnoreCase(name))
                continue;

            HistoryEntry entry = new HistoryEntry(cursor.getInt(0), name, number, cursor.getLong(2));
            entry.text = cursor.getString(3) == null ? "" : cursor.getString(3);
            messages.add(entry);
        }
        cursor.close();
        return messages;
    }

    /**
     * Sends text to number. False when the send cannot start; else the result code of the sent
     * broadcast goes to the listener.
     */
    public boolean send(String number, String text){
        String action = context.getPackageName() + ".SMS_SENT_" + (++sendCount);
        BroadcastReceiver sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                context.unregisterReceiver(this);
                if (listener != null)
                    listener.handleItems(getResultCode(), null);
            }
        };
        context.registerReceiver(sentReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);

        Intent sentIntent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent sentPending = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, sentPending, null);
        } catch (Exception e) {
            context.unregisterReceiver(sentReceiver);
            return false;
        }
        return true;
    }
}
