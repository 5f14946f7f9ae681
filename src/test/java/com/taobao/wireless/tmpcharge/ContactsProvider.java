/*
 * ContentProvider that tests register under the contacts authority to feed phone-book queries.
 * Every query ignores uri, selection, args and sort and returns one row per entry of the static
 * CONTACTS list. Insert, update and delete change nothing.
 */
package com.taobao.wireless.tmpcharge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** The system phone book for tests: answers every query with CONTACTS, rows {name, number}. */
public class ContactsProvider extends ContentProvider {
    /**
     * Each entry is {name, number}. The list is static and shared by all tests, so tests clear it
     * before filling it.
     */
    public static final List<String[]> CONTACTS = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // With no projection, the cursor has the two columns display name and number.
        if (projection == null) {
            projection = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] contact : CONTACTS) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the Phone.NUMBER column gets the number; every other requested column, an
                // id column included, gets the name.
                row[i] = Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
