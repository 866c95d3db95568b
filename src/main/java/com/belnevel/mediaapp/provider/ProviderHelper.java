/*
 * Static helpers that build provider URIs and wrap single inserts and one query through the
 * caller's ContentResolver. Each insert method sends only the keys it is given; the provider keeps
 * stored values for the keys left out. isLauncherSet reads the shared single-row cursor and checks
 * whether a launcher package id is stored.
 */
package com.belnevel.mediaapp.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

public class ProviderHelper {

    /**
     * Region is not sent, so the provider keeps its stored region value.
     */
    public static void insertUser(Context ctx, String userLogin, String userOperator){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_LOGIN, userLogin);
        values.put(ProviderContract.USER_OPERATOR, userOperator);

        contentResolver.insert(buildUri(ProviderContract.PATH_USER), values);

        values.clear();
    }

    public static void insertLogin(Context ctx, String userLogin){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_LOGIN, userLogin);

        contentResolver.insert(buildUri(ProviderContract.PATH_USER), values);

        values.clear();
    }

    public static void insertOperator(Context ctx, String userOperator){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_OPERATOR, userOperator);

        contentResolver.insert(buildUri(ProviderContract.PATH_USER), values);

        values.clear();
    }

    public static void insertRegion(Context ctx, String userRegion){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_REGION, userRegion);

        contentResolver.insert(buildUri(ProviderContract.PATH_USER), values);

        values.clear();
    }

    public static void insertLauncherStartupBehavior(Context ctx, String startupBehavior){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehavior);

        contentResolver.insert(buildUri(ProviderContract.PATH_LAUNCHER), values);

        values.clear();
    }

    /**
     * Each map entry is sent as it is; the provider reads only the login, operator and region keys
     * from a user insert, and any other key is dropped.
     */
    public static void insertUser(Context ctx, Map<String, String> map){
        ContentResolver contentResolver = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        contentResolver.insert(buildUri(ProviderContract.PATH_USER), values);

        values.clear();
    }

    /**
     * Returns true only when the stored launcher package id is a non-empty string. A null cursor,
     * an empty cursor or any exception while reading gives false, and the cursor is closed on
     * every path.
     */
    public static boolean isLauncherSet(Context ctx){
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor c = contentResolver.query(buildUri(ProviderContract.PATH_LAUNCHER), null, null, null, null);

        if (c != null && c.getCount() != 0 && c.moveToFirst()) {
            boolean result;
            try {
                // Looked up by name because the provider's column order is unspecified; a missing
                // column gives index -1, getString throws and the catch returns false.
                String pckId = c.getString(c.getColumnIndex(ProviderContract.LAUNCHER_PACKAGE_ID));
                c.close();
                result = !pckId.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
                c.close();
                return false;
            }
            return result;
        }
        if (c != null) c.close();
        return false;
    }

    private static Uri buildUri(String path) {
        return ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(path).build();
    }
}
