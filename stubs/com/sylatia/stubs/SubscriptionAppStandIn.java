// Stand-in for the subscription app's user content provider, which is not installed here.
package com.sylatia.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sylatia.common.UserProviderAttr;

import org.robolectric.Robolectric;

/**
 * Stand-in for the user content provider of the subscription app (com.multiscription.app), which
 * is not installed here. It answers with no user, that is no subscription, until a test's own call
 * to setUser gives it one.
 */
public class SubscriptionAppStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.multiscription.app.provider";

    private static Object[] user;

    /**
     * Registers the provider with Robolectric, as the installed subscription app would.
     */
    public static void install() {
        Robolectric.setupContentProvider(SubscriptionAppStandIn.class, AUTHORITY);
    }

    public static void setUser(String userId, String familyId, boolean access) {
        user = new Object[]{System.currentTimeMillis(), userId, familyId, "", access ? 1 : 0};
    }

    public static void removeUser() {
        user = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{UserProviderAttr.TIME, UserProviderAttr.USERID,
                UserProviderAttr.FAMILYID, UserProviderAttr.AUTHTOKEN, UserProviderAttr.ACCESS});
        if (user != null) {
            cursor.addRow(user);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
