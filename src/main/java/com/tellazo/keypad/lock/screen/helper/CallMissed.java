/*
 * Builds a list of unread missed calls from the call log, with one entry per phone number that
 * holds a contact name, a call count and the time of the newest call. listMissedCallUsers reads
 * the rows, resolves each name through findName and merges each row into the list through
 * updateListCall. findName first looks up the number as stored and, if no contact matches, looks
 * it up again with the prefix that cut removes. The lookup cursor and URI are kept in fields and
 * overwritten by each lookup.
 */
package com.tellazo.keypad.lock.screen.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallMissed {
    private final boolean dev_mode = true;
    private static final String TAG = "CallMissed";

    private Context ctx;
    /**
     * Set by updateListCall to record whether the current call matched an existing entry.
     */
    private boolean update = false;
    private Cursor c2;
    private CallMissedUser itemCall;
    private ItemObject item;
    private Uri uri;


    public CallMissed(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * Example: unread missed calls from A, then B, then A give [A with count 2 and the date of the
     * third call, B with count 1].
     */
    public List<CallMissedUser> listMissedCallUsers() {
        List<CallMissedUser> list = new ArrayList<CallMissedUser>();
        String[] projection = { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.NEW, CallLog.Calls.DATE };
        // Type 3 is CallLog.Calls.MISSED_TYPE, so only missed calls are read.
        String where = CallLog.Calls.TYPE + "=3";
        // Oldest first, so each merge in updateListCall leaves the entry's date at the newest call
        // for that number.
        Cursor c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DATE + " ASC");
        c.moveToFirst();

        do {
            try {
                int numNew = c.getInt(c.getColumnIndex(CallLog.Calls.NEW));
                // Only calls still flagged as new (1) are counted.
                if (numNew == 1) {
                    // add to list
                    itemCall = new CallMissedUser();
                    itemCall.setNumber(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
                    log("number: " + itemCall.getNumber());
                    itemCall.setName(findName(itemCall.getNumber()));
                    log("imie: " + findName(itemCall.getNumber()));
                    itemCall.setDate(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
                    itemCall.setCount(1);
                    updateListCall(list, itemCall);
                }
            } catch (Exception ex) {
            }
        } while (c.moveToNext());
        for (CallMissedUser item : list) {
            log(item.toString());
        }
        c.close();
        return list;
    }


    /**
     * Adds item as a new entry or, when an entry has the same number, raises its count by one and
     * moves its date to the item's date.
     */
    private void updateListCall(List<CallMissedUser> list, CallMissedUser item) {
        update = false;
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // Numbers are compared as exact strings, so the same number written with and
                // without a prefix counts as two callers.
                if (item.getNumber().equals(list.get(i).getNumber())) {
                    list.get(i).setCount(list.get(i).getCount() + 1);
                    list.get(i).setDate(item.getDate());
                    update = true;
                }
            }
            if (!update) {
                list.add(item);
            }
        } else {
            list.add(item);
        }
    }


    private String findName(String number, int ttt) {
        String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
        c2 = ctx.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                projection, null, null, null);
        while (c2.moveToNext()) {
            log(c2.getString(c2.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME)));
        }
        c2.close();
        return "";
    }

    private String findName(String number) {
        String name = "";
        // The number is URI-encoded and appended to PhoneLookup's filter URI; DISPLAY_NAME of the
        // first match becomes the name.
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
        c2 = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (c2 != null && c2.getCount() > 0) {
            log("count1 : " + c2.getCount());
            c2.moveToFirst();
            name = c2.getString(c2.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        } else {
            // retry without the country prefix
            uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cut(number)));
            c2 = ctx.getContentResolver().query(uri, projection, null, null, null);
            if (c2 != null) {
                if (c2.getCount() > 0) {
                    log("count2 : " + c2.getCount());
                    c2.moveToFirst();
                    name = c2.getString(c2.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
        }
        // Returns "" when neither lookup finds a contact.
        return name;
    }

    /**
     * Drops "+" and the two characters after it, so "+48123456789" becomes "123456789". Numbers
     * without "+" come back unchanged, and a "+" number shorter than three characters makes
     * substring throw.
     */
    private String cut(String number) {
        String newNumber = number;
        if (number.startsWith("+")) {
            log("starts with");
            newNumber = number.substring(3, number.length());
        }
        return newNumber;
    }

    private void log(String str) {
        if (dev_mode) {
            Log.d(TAG, str);
        }
    }


    /**
     * An inner, non-static class, so creating one outside CallMissed needs a CallMissed instance.
     */
    public class CallMissedUser {
        private String name;
        private String number;
        private int count;
        private long date;

        public CallMissedUser() {
        }

        public CallMissedUser(String name, String number, int count, long date) {
            super();
            this.name = name;
            this.number = number;
            this.count = count;
            this.date = date;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("Name: ");
            s.append(name);
            s.append(" phone: ");
            s.append(number);
            s.append(" counts: ");
            s.append(count);
            s.append(" last: ");
            s.append(date);
            return s.toString();
        }
    }
}
