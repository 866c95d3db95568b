/*
 * Keeps a small set of user and launcher settings as strings in a JSON file in the app's files
 * directory and serves them through the ContentProvider interface. At creation the file is read
 * once into providerMap, which then answers every query as a single-row cursor. Inserts on the
 * user or launcher path update providerMap and then merge the changed keys into the file. query
 * and insert are synchronized on the provider, so two inserts never interleave their
 * read-modify-write of the file and a query never sees a half-applied insert. Update and delete
 * change nothing.
 */
package com.belnevel.mediaapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAppCP extends ContentProvider {
    /**
     * Match codes returned by uriMatcher for the two paths; any other URI matches NO_MATCH and is
     * rejected by query and insert.
     */
    private static final int USER = 1;
    private static final int LAUNCHER = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.PATH_USER, USER);
        uriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.PATH_LAUNCHER, LAUNCHER);
    }

    /**
     * Set in onCreate; every later read and write of the stored JSON goes through this file.
     */
    private File providerFile;
    /**
     * In-memory copy of all five settings, filled in onCreate so each key is present; it is the
     * only source query reads from.
     */
    private Map<String, String> providerMap;

    @Override
    public boolean onCreate() {
        // Returning false without a context leaves both fields null, so later calls on this
        // provider would fail.
        if (getContext() == null) return false;

        File rootDir = getContext().getFilesDir();
        providerFile = new File(rootDir, ProviderContract.PROVIDER_FILE);

        providerMap = new HashMap<>();
        // Must run before any query, since getProviderData reads only the map and never the file.
        initProviderMap(providerFile.getPath(), providerMap);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            // Both paths return the same cursor holding all five settings, and projection,
            // selection and sortOrder are ignored.
            case USER:
            case LAUNCHER: {
                return getProviderData();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case USER: {
                saveUserData(values);
                break;
            }
            case LAUNCHER: {
                saveLauncherData(values);
                break;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A key left out of values keeps its current map value, so a partial insert does not clear the
     * others. Example: map holds operator "x" and region "r", and values holds only login "a"; the
     * JSON written is login "a", operator "x", region "r".
     */
    private void saveUserData(ContentValues values) {
        String login = values.containsKey(ProviderContract.USER_LOGIN)
                ? values.getAsString(ProviderContract.USER_LOGIN)
                : providerMap.get(ProviderContract.USER_LOGIN);

        String operator = values.containsKey(ProviderContract.USER_OPERATOR)
                ? values.getAsString(ProviderContract.USER_OPERATOR)
                : providerMap.get(ProviderContract.USER_OPERATOR);

        String region = values.containsKey(ProviderContract.USER_REGION)
                ? values.getAsString(ProviderContract.USER_REGION)
                : providerMap.get(ProviderContract.USER_REGION);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();

            jsonObject.put(ProviderContract.USER_LOGIN, login);
            jsonObject.put(ProviderContract.USER_OPERATOR, operator);
            jsonObject.put(ProviderContract.USER_REGION, region);
        } catch (JSONException e) {
            return;
        }

        // The map is updated only after the JSON was built, so a JSONException leaves both map and
        // file unchanged.
        providerMap.put(ProviderContract.USER_LOGIN, login);
        providerMap.put(ProviderContract.USER_OPERATOR, operator);
        providerMap.put(ProviderContract.USER_REGION, region);

        mergeJsonToProviderFile(jsonObject);
    }

    /**
     * Unlike saveUserData, only keys present in values are copied; an absent key keeps its value
     * in both map and file. Example: values with only the startup behavior leaves the stored
     * package id as it was.
     */
    private void saveLauncherData(ContentValues values) {
        String startupBehavior = "";
        String packageId = "";

        JSONObject jObj = new JSONObject();
        try {
            if (values.containsKey(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR)) {
                startupBehavior = values.getAsString(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR);
                jObj.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehavior);
            }
            if (values.containsKey(ProviderContract.LAUNCHER_PACKAGE_ID)) {
                packageId = values.getAsString(ProviderContract.LAUNCHER_PACKAGE_ID);
                jObj.put(ProviderContract.LAUNCHER_PACKAGE_ID, packageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObj.has(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR)) {
            providerMap.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehavior);
        }
        if (jObj.has(ProviderContract.LAUNCHER_PACKAGE_ID)) {
            providerMap.put(ProviderContract.LAUNCHER_PACKAGE_ID, packageId);
        }
        // With neither launcher key in values, the file is not touched.
        if (jObj.length() > 0) {
            mergeJsonToProviderFile(jObj);
        }
    }

    /**
     * Reads all five keys through optString, which yields "" for an absent key, and writes all
     * five into map. If the text does not parse, the JSONException is logged and all five stay "",
     * so the map always holds every key.
     */
    private void initProviderMap(String filePath, Map<String, String> map) {
        String json = JsonFileUtils.loadStrFromFile(filePath);

        String login = "";
        String operator = "";
        String region = "";
        String startupBehavior = "";
        String packageId = "";

        try {
            JSONObject jsonObject = new JSONObject(json);

            // each key on its own: one not written yet reads ""
            login = jsonObject.optString(ProviderContract.USER_LOGIN);
            operator = jsonObject.optString(ProviderContract.USER_OPERATOR);
            region = jsonObject.optString(ProviderContract.USER_REGION);

            startupBehavior = jsonObject.optString(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR);
            packageId = jsonObject.optString(ProviderContract.LAUNCHER_PACKAGE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put(ProviderContract.USER_LOGIN, login);
        map.put(ProviderContract.USER_OPERATOR, operator);
        map.put(ProviderContract.USER_REGION, region);

        map.put(ProviderContract.LAUNCHER_STARTUP_BEHAVIOR, startupBehavior);
        map.put(ProviderContract.LAUNCHER_PACKAGE_ID, packageId);
    }

    private Cursor getProviderData() {
        return mapToCursor(providerMap);
    }

    /**
     * Builds one column per map entry with a single row of values. The column order follows
     * HashMap iteration order, which is unspecified, so readers must find columns by name.
     */
    private Cursor mapToCursor(Map<String, String> map) {
        int i = 0;
        String[] columns = new String[map.size()];
        String[] row = new String[map.size()];
        for (Map.Entry<String, String> entry : map.entrySet()) {
            columns[i] = entry.getKey();
            row[i] = entry.getValue();
            i++;
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Reads the stored JSON, overlays jObj on it and writes the result back, so keys not in jObj
     * are kept. Any failure to read, parse or write is logged and swallowed, and the map has
     * already been updated by then.
     */
    private void mergeJsonToProviderFile(JSONObject jObj) {
        try {
            String sourceJson = JsonFileUtils.loadStrFromFile(providerFile);
            if (sourceJson.isEmpty()) {
                JsonFileUtils.saveToFile(providerFile.getAbsolutePath(), jObj.toString());
            } else {
                JSONObject sourceJObj = new JSONObject(sourceJson);

                jObj = merge(sourceJObj, jObj);
                JsonFileUtils.saveToFile(providerFile.getAbsolutePath(), jObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies keys from each object in argument order, so a later object wins on a shared key.
     * Example: merge({a:1,b:2},{b:3}) gives {a:1,b:3}. Values are copied as they are, without
     * merging nested objects.
     */
    private static JSONObject merge(JSONObject... jObjs) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject obj : jObjs) {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                result.put(key, obj.get(key));
            }

        }
        return result;
    }

}
