package com.sylatia.sdk.model;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.sylatia.common.UserProviderAttr;

/**
 * Reads the signed-in user from the content provider of the subscription app
 * (com.multiscription.app), with the columns named by UserProviderAttr.
 */
public class FetchUserFromProvider {

    public static final Uri USER_URI = Uri.parse("content://com.multiscription.app.provider/user");

    /**
     * Null when the subscription app is not installed, or has no user. The access column holds 1
     * while the subscription is active.
     */
    public static User getUser(Application application) {
        // ContentResolver.query returns null when no provider answers for the authority, that is,
        // when the app is not installed.
        Cursor cursor = application.getContentResolver().query(USER_URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. An empty cursor means no signed-in user.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and that
            // exception leaves this method after the finally block runs. A null column gives a
            // null id.
            return new User(
                    cursor.getString(cursor.getColumnIndexOrThrow(UserProviderAttr.USERID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(UserProviderAttr.FAMILYID)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(UserProviderAttr.ACCESS)) == 1);
        } finally {
            // Runs on every path, including the returns and a throw.
            cursor.close();
        }
    }
}
