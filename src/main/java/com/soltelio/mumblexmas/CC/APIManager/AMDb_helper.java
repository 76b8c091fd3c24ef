/*
 * Keeps the API manager's SQLite file apimanager.db with two tables: results, one row per call key
 * holding the method and the payload text, and requests, calls queued in the order they were
 * added. Each method opens the database, does one query or insert and closes the helper again, so
 * no connection stays open between calls. AMResult and AMRequest carry the column values in and
 * out.
 */
package com.soltelio.mumblexmas.CC.APIManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The API manager's database: cached results by key, and queued requests. */
public class AMDb_helper extends SQLiteOpenHelper {

    public AMDb_helper(Context context) {
        super(context, "apimanager.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // api_params is the primary key, so there is at most one cached result for each call key.
        db.execSQL("CREATE TABLE results (api_params TEXT PRIMARY KEY, want INTEGER, payload TEXT)");
        // AUTOINCREMENT gives each queued request a larger _id than any before it, which keeps
        // their insertion order readable.
        db.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, api TEXT, params TEXT, want INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addResult(AMResult result) {
        ContentValues cv = new ContentValues();
        cv.put("api_params", result.key);
        cv.put("want", result.want);
        cv.put("payload", result.payload);
        // CONFLICT_REPLACE: storing a result under a key already present replaces the old row, so
        // the table holds only the latest answer for each call.
        getWritableDatabase().insertWithOnConflict("results", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public boolean hasAResult(String apiParams) {
        // Reads the full row, payload included, just to test for its presence.
        return getResultFromApiParams(apiParams) != null;
    }

    public AMResult getResultFromApiParams(String apiParams) {
        Cursor c = getReadableDatabase().query("results", new String[]{"want", "payload"}, "api_params = ?",
                new String[]{apiParams}, null, null, null);
        // Null when no row matches; with the key unique, only the first row can exist.
        AMResult result = c.moveToFirst() ? new AMResult(apiParams, c.getInt(0), c.getString(1)) : null;
        c.close();
        close();
        return result;
    }

    public void addRequest(AMRequest request) {
        ContentValues cv = new ContentValues();
        cv.put("api", request.api);
        cv.put("params", request.values);
        cv.put("want", request.want);
        // A plain insert: every call adds a row, even for a request identical to one already
        // queued.
        getWritableDatabase().insert("requests", null, cv);
        close();
    }
}
