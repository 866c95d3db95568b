/*
 * Checks that ProviderHelper writes user and launcher data through MediaAppCP under
 * ProviderContract's URIs, and which of that data outlives the provider. readAfterRestart stands
 * for a restart by attaching a new MediaAppCP to the same application and querying it directly.
 * That query sees only what the provider keeps beyond its own instance. The user data is a single
 * row whose columns are filled key by key.
 */
package com.belnevel.mediaapp.provider;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProviderHelperTest {
    private static final Uri USER_URI = Uri.withAppendedPath(ProviderContract.BASE_CONTENT_URI, ProviderContract.PATH_USER);
    private static final Uri LAUNCHER_URI = Uri.withAppendedPath(ProviderContract.BASE_CONTENT_URI, ProviderContract.PATH_LAUNCHER);
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Puts the first row into a map from column name to string, then closes the cursor. It fails
     * if the cursor is empty.
     */
    private static Map<String, String> read(Cursor cursor) {
        Map<String, String> row = new HashMap<>();
        assertTrue(cursor.moveToFirst());
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        cursor.close();
        return row;
    }

    private Map<String, String> readAfterRestart() {
        MediaAppCP restarted = new MediaAppCP();
        ProviderInfo info = new ProviderInfo();
        info.authority = ProviderContract.CONTENT_AUTHORITY;
        // attachInfo runs the new provider's onCreate under the contract's authority, as the
        // system would at start.
        restarted.attachInfo(mApp, info);
        return read(restarted.query(USER_URI, null, null, null, null));
    }

    @Test
    public void userDataIsKeptKeyByKey() {
        ProviderHelper.insertUser(mApp, "alice", "op");
        // insertLogin replaces only the login, so "op" from insertUser survives alongside "bob".
        ProviderHelper.insertLogin(mApp, "bob");
        ProviderHelper.insertRegion(mApp, "minsk");
        Map<String, String> user = read(mApp.getContentResolver().query(USER_URI, null, null, null, null));
        assertEquals("bob", user.get(ProviderContract.USER_LOGIN));
        assertEquals("op", user.get(ProviderContract.USER_OPERATOR));
        assertEquals("minsk", user.get(ProviderContract.USER_REGION));

        ProviderHelper.insertOperator(mApp, "op2");
        // Login, region and the newer operator all come back from a fresh provider, so user data
        // is kept beyond the instance.
        Map<String, String> restarted = readAfterRestart();
        assertEquals("bob", restarted.get(ProviderContract.USER_LOGIN));
        assertEquals("op2", restarted.get(ProviderContract.USER_OPERATOR));
        assertEquals("minsk", restarted.get(ProviderContract.USER_REGION));
    }

    @Test
    public void launcherDataAloneSurvivesARestart() {
        // Writing only the startup behaviour is expected not to count as a launcher being set.
        // Only the package id does.
        assertFalse(ProviderHelper.isLauncherSet(mApp));
        ProviderHelper.insertLauncherStartupBehavior(mApp, "tv");
        assertFalse(ProviderHelper.isLauncherSet(mApp));

        // another app, the launcher, writes its package id
        ContentValues values = new ContentValues();
        values.put(ProviderContract.LAUNCHER_PACKAGE_ID, "com.example.launcher");
        mApp.getContentResolver().insert(LAUNCHER_URI, values);
        assertTrue(ProviderHelper.isLauncherSet(mApp));

        Map<String, String> restarted = readAfterRestart();
        assertEquals("tv", restarted.get(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR));
        assertEquals("com.example.launcher", restarted.get(ProviderContract.LAUNCHER_PACKAGE_ID));
        // No login was written in this test, and the restarted provider reports it as an empty
        // string rather than null.
        assertEquals("", restarted.get(ProviderContract.USER_LOGIN));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownPathIsRefused() {
        // A path outside the contract's known ones is expected to be refused by throwing.
        mApp.getContentResolver().query(Uri.withAppendedPath(ProviderContract.BASE_CONTENT_URI, "other"), null, null, null, null);
    }
}
