/*
 * Stand-in for the phone's SKYEco settings provider client (an outside program, not rebuilt here).
 * Name/value settings like Settings.System, kept by SKYEcoProvider beside this file; each write
 * notifies CONTENT_URI/<name>.
 */
package com.almero.providers.skysettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

public final class SKYEco {
    public static final String AUTHORITY = "com.almero.providers.skysettings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/eco");
    public static final String NAME = "name";
    public static final String VALUE = "value";

    private SKYEco() {
    }

    public static String getString(ContentResolver cr, String name) {
        Cursor c = cr.query(Uri.withAppendedPath(CONTENT_URI, name), new String[] { VALUE }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static boolean getBoolean(ContentResolver cr, String name) {
        return Boolean.parseBoolean(getString(cr, name));
    }

    public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
        String value = getString(cr, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Settings.SettingNotFoundException(name);
        }
    }

    public static boolean putString(ContentResolver cr, String name, String value) {
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(VALUE, value);
        return cr.insert(CONTENT_URI, values) != null;
    }

    public static boolean putInt(ContentResolver cr, String name, int value) {
        return putString(cr, name, Integer.toString(value));
    }
}
