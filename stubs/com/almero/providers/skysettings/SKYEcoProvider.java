/*
 * Stand-in for the phone's SKYEco settings provider (an outside program, not rebuilt here): keeps
 * the name/value pairs in its own SharedPreferences and notifies CONTENT_URI/<name> on each write.
 * Register it under SKYEco.AUTHORITY (Robolectric.setupContentProvider in tests and the start).
 */
package com.almero.providers.skysettings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SKYEcoProvider extends ContentProvider {
    private SharedPreferences mStore;

    @Override
    public boolean onCreate() {
        mStore = getContext().getSharedPreferences("skyeco", 0);
        return true;
    }

    /** content://.../eco/<name> gives one row holding the value, or no row when it is unset. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { SKYEco.VALUE });
        String name = uri.getLastPathSegment();
        if (mStore.contains(name)) {
            cursor.addRow(new Object[] { mStore.getString(name, null) });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(SKYEco.NAME);
        mStore.edit().putString(name, values.getAsString(SKYEco.VALUE)).commit();
        Uri itemUri = Uri.withAppendedPath(SKYEco.CONTENT_URI, name);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
