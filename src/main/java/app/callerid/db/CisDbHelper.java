/*
 * Stores caller-information records in one SQLite table, with one row per phone number, and moves
 * them between that table and JSON objects or Intent extras. A single static COLUMNS list drives
 * the create statement, the insert statements, the select lists and the type-based conversion of
 * each value. Positions 0, 11 and 12 of that list are also read by index, for the key and the two
 * rating fields. getInstance must run first, because the constructor reads the static context it
 * stores. Each data method reopens the connection if it is closed and returns quietly if it still
 * is; most SQL errors are logged rather than thrown.
 */
package app.callerid.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import app.callfilter.web.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton; the database and helper fields are replaced whenever reopenDatabase runs, so
 * callers should not hold on to the database reference.
 */
public class CisDbHelper {
    /**
     * Overwritten on every getInstance call and read by the constructor and reopenDatabase, so the
     * newest context passed in is the one used by later reopens.
     */
    public static Context appContext;
    public static CisDbHelper instance;
    public SQLiteDatabase database;
    public CisOpenHelper helper;

    public static class ColumnSpec {
        public final String columnName;
        /**
         * Type codes are 0 for text, 1 for long and 2 for boolean; all conversion code branches on
         * these values.
         */
        public final int columnType;// text, long, bool

        public ColumnSpec(String colName, int colType)
        {
            this.columnName = colName;
            this.columnType = colType;
        }

        /**
         * Maps the type code to the SQLite column type; boolean shares integer storage with long
         * and is written as 0 or 1.
         */
        public String getSqlType()
        {
            if (this.columnType == 0)
                return "text";
            if (this.columnType == 1)
                return "integer";
            if (this.columnType == 2)
                return "integer";
            return null;
        }
    }

    private static final String kCisTableName = "cis_records";
    /**
     * Order is significant: index 0 is the lookup key and indexes 11 and 12 are read directly as
     * di_rating and t_rating, so inserting or reordering entries changes which columns those
     * methods read.
     */
    public static final ColumnSpec[] COLUMNS = {
            new ColumnSpec("number", 0),
            new ColumnSpec("callid", 0),
            new ColumnSpec("tag", 0),
            new ColumnSpec("protocol_version", 0),
            new ColumnSpec("request_time", 1),
            new ColumnSpec("request_duration", 1),
            new ColumnSpec("needrerequest", 2),
            new ColumnSpec("di_displayname", 0),
            new ColumnSpec("t_displayname", 0),
            new ColumnSpec("di_company", 0),
            new ColumnSpec("t_company", 0),
            new ColumnSpec("di_rating", 0),
            new ColumnSpec("t_rating", 0),
            new ColumnSpec("di_positive_count", 0),
            new ColumnSpec("t_positive_count", 0),
            new ColumnSpec("di_negative_count", 0),
            new ColumnSpec("t_negative_count", 0),
            new ColumnSpec("di_neutral_count", 0),
            new ColumnSpec("t_neutral_count", 0),
            new ColumnSpec("di_phonenumber", 0),
            new ColumnSpec("t_phonenumber", 0),
            new ColumnSpec("di_phonelabel", 0),
            new ColumnSpec("t_phonelabel", 0),
            new ColumnSpec("di_notes", 0),
            new ColumnSpec("t_notes", 0),
            new ColumnSpec("di_nickname", 0),
            new ColumnSpec("t_nickname", 0),
            new ColumnSpec("di_geoinfo", 0),
            new ColumnSpec("t_geoinfo", 0),
            new ColumnSpec("di_userdata1", 0),
            new ColumnSpec("t_userdata1", 0),
            new ColumnSpec("di_userdata2", 0),
            new ColumnSpec("t_userdata2", 0),
            new ColumnSpec("di_userdata3", 0),
            new ColumnSpec("t_userdata3", 0),
            new ColumnSpec("di_userdata4", 0),
            new ColumnSpec("t_userdata4", 0),
            new ColumnSpec("di_userdata5", 0),
            new ColumnSpec("t_userdata5", 0)
    };

    /**
     * Subset of fields that hasRequiredFields demands to be present and non-null in every element
     * of an incoming array.
     */
    public static final ColumnSpec[] REVIEW_COLUMNS = {
            new ColumnSpec("number", 0),
            new ColumnSpec("protocol_version", 0),
            new ColumnSpec("request_time", 1),
            new ColumnSpec("request_duration", 1),
            new ColumnSpec("needrerequest", 2),
            new ColumnSpec("di_rating", 0),
            new ColumnSpec("t_rating", 0),
            new ColumnSpec("di_nickname", 0),
            new ColumnSpec("t_nickname", 0)
    };

    /**
     * Creates and upgrades the single table from COLUMNS; both places that construct it pass the
     * schema name "cisdb" and version 6.
     */
    public class CisOpenHelper extends SQLiteOpenHelper {

        public CisOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The factory argument is not passed on, so the default cursor factory is always used.
            super(context, name, null, version);
        }

        /**
         * Builds the create statement from COLUMNS: the first column carries the primary key, NOT
         * NULL and UNIQUE constraints, and every later column is appended as ", name type", such
         * as ", request_time integer".
         */
        public final String getCreateDbSql()
        {
            StringBuilder result = new StringBuilder();
            result.append("create table ").append(kCisTableName).append(" (");
            result.append(COLUMNS[0].columnName).append(' ').append(COLUMNS[0].getSqlType()).append("primary key NOT NULL UNIQUE");
            for (int i = 1; i < COLUMNS.length; ++i)
            {
                result.append(", ").append(COLUMNS[i].columnName).append(' ').append(COLUMNS[i].getSqlType());
            }
            result.append(");");
            return result.toString();
        }

        /**
         * A failing statement is only logged, so onCreate and onUpgrade can finish without
         * creating the table.
         */
        public final void execSafely(SQLiteDatabase db, String sql)
        {
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("CIS_DBHelper", e.toString());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            execSafely(db, getCreateDbSql());
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly())
            {
                execSafely(db, "PRAGMA foreign_keys=ON;");

                try {
                    // Read back the foreign key setting
                    Cursor cursor = db.rawQuery("PRAGMA foreign_keys", null);
                    if (cursor.moveToFirst()) {
                        cursor.getInt(0);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("CIS_DBHelper", e.toString());
                }

            }

        }

        /**
         * Any version change discards every stored row, including user ratings, before the table
         * is recreated from the current COLUMNS.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int v1, int v2) {
            // Drop the old tables
            execSafely(db, "DROP TABLE IF EXISTS "+kCisTableName);

            // Create a new one
            execSafely(db, getCreateDbSql());
        }
    }

    public CisDbHelper()
    {
        this.appContext.getContentResolver();
        // Reads the static context, which getInstance assigns before calling this constructor.
        helper = new CisOpenHelper(this.appContext, "cisdb", null, 6);
        database = helper.getWritableDatabase();
     }

    /**
     * Synchronized so that two threads cannot both see a null instance and build two helpers at
     * once.
     */
    public static synchronized CisDbHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new CisDbHelper();
        }
        return instance;
    }

    /**
     * Close and reopen are guarded separately, so a close failure still lets a new helper be
     * built. If getWritableDatabase throws, database keeps its old closed reference, and the
     * callers' second isOpen check then makes them return.
     */
    public final void reopenDatabase()
    {
        try {
            if (helper != null)
                helper.close();
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
        try {
            helper = new CisOpenHelper(this.appContext, "cisdb", null, 6);
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    public final void executeSql(SQLiteDatabase db, String sql)
    {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    /**
     * Writes one row from a JSON object. Because the create statement declares number UNIQUE,
     * saving the same number twice replaces the earlier row instead of adding a second one.
     */
    public void saveJsonRecord(JSONObject record)
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return;

        StringBuilder cmd = new StringBuilder("INSERT OR REPLACE INTO ");
        cmd.append(kCisTableName).append(" (");
        for (int i = 0; i < COLUMNS.length; ++i) {
            if (i > 0)
                cmd.append(",");
            cmd.append(COLUMNS[i].columnName);
        }
        cmd.append(") VALUES (");
        // One placeholder per column, matching the column list above position by position.
        for (int i = 0; i < COLUMNS.length; ++i) {
            if (i > 0)
                cmd.append(",");
            cmd.append('?');
        }
        cmd.append(")");

        SQLiteStatement stmt = database.compileStatement(cmd.toString());
        try {
            for (int i = 0; i < COLUMNS.length; ++i)
            {
                // SQLite bind positions start at 1, so column i binds at i + 1.
                int p = i + 1;
                int colType = COLUMNS[i].columnType;
                if (colType == 0)
                {
                    // Missing text fields are stored as NULL, while missing long fields become 0
                    // and missing booleans become 0, so absence is only preserved for text.
                    String strval = CommonUtils2.optStringWithFallback(record, COLUMNS[i].columnName, null);
                    if (strval == null) {
                        stmt.bindNull(p);
                    }
                    else
                    {
                        stmt.bindString(p, strval);
                    }
                }
                else if (colType == 1) {
                    stmt.bindLong(p, CommonUtils2.optLongWithFallback(record, COLUMNS[i].columnName, 0L));
                }
                else if (colType == 2)
                {
                    stmt.bindLong(p, CommonUtils2.optBoolean(record, COLUMNS[i].columnName, false) ? 1L : 0L);
                }
            }
            stmt.execute();
            stmt.clearBindings();
        }
        catch (Exception e){
            Log.e("CIS_DBHelper", e.toString());
        }
        finally {
            stmt.close();
        }
    }

    /**
     * Copies the row for the given number into the intent's extras and returns true if a row was
     * found, or false if none was found or the database could not be opened.
     */
    public boolean fillIntentFromRecord(String number, Intent record)
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return false;

        StringBuilder sb = new StringBuilder("select ");
        for (int i = 0; i < COLUMNS.length; ++i)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(COLUMNS[i].columnName);
        }
        sb.append(" from ").append(kCisTableName).append(" where ").append(COLUMNS[0].columnName).append("=?");
        Cursor cursor = null;
        try {
            // Selected columns come back in COLUMNS order, so cursor index i matches COLUMNS[i] in
            // the loop below.
            cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(number)});
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; ++i)
                {
                    ColumnSpec col = COLUMNS[i];
                    if (col.columnType == 0)
                    {
                        String strval = cursor.getString(i);
                        // Empty strings are skipped as well as NULL, so an intent never receives
                        // an empty text extra from here.
                        if (!TextUtils.isEmpty(strval))
                            record.putExtra(col.columnName, strval);
                    }
                    else if (col.columnType == 1)
                    {
                        if (!cursor.isNull(i)) {
                            long longVal = cursor.getLong(i);
                            record.putExtra(col.columnName, longVal);
                        }
                    }
                    else if (col.columnType == 2)
                    {
                        if (!cursor.isNull(i)) {
                            // Only a stored 1 reads as true; any other non-null number becomes
                            // false.
                            boolean boolVal = cursor.getLong(i) == 1;
                            record.putExtra(col.columnName, boolVal);
                        }
                    }
                }
                return true;
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Intent counterpart of saveJsonRecord with the same binding rules. A long extra absent from
     * the intent is stored as 0, so reading it back later gives 0 rather than an absent extra.
     */
    public void saveIntentRecord(Intent record)
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return;

        StringBuilder cmd = new StringBuilder("INSERT OR REPLACE INTO ");
        cmd.append(kCisTableName).append(" (");
        for (int i = 0; i < COLUMNS.length; ++i) {
            if (i > 0)
                cmd.append(",");
            cmd.append(COLUMNS[i].columnName);
        }
        cmd.append(") VALUES (");
        for (int i = 0; i < COLUMNS.length; ++i) {
            if (i > 0)
                cmd.append(",");
            cmd.append('?');
        }
        cmd.append(")");

        SQLiteStatement stmt = database.compileStatement(cmd.toString());
        try {
            for (int i = 0; i < COLUMNS.length; ++i)
            {
                int p = i + 1;
                int colType = COLUMNS[i].columnType;
                if (colType == 0)
                {
                    // getStringExtra returns null when the extra is missing or has another type,
                    // and null is stored as SQL NULL.
                    String strval = record.getStringExtra(COLUMNS[i].columnName);
                    if (strval == null) {
                        stmt.bindNull(p);
                    }
                    else
                    {
                        stmt.bindString(p, strval);
                    }
                }
                else if (colType == 1) {
                    stmt.bindLong(p, record.getLongExtra(COLUMNS[i].columnName, 0L));
                }
                else if (colType == 2)
                {
                    stmt.bindLong(p, record.getBooleanExtra(COLUMNS[i].columnName, false) ? 1L : 0L);
                }
            }
            stmt.execute();
            stmt.clearBindings();
        }
        catch (Exception e){
            Log.e("CIS_DBHelper", e.toString());
        }
        finally {
            stmt.close();
        }
    }

    // Copies the cursor value of one column into the JSON record, skipping empty and null values
    public final void putColumnValue(Cursor cursor, ColumnSpec col, int i, JSONObject record)
    {
        try {
            if (col.columnType == 0)
            {
                String strval = cursor.getString(i);
                if (!TextUtils.isEmpty(strval))
                    record.put(col.columnName, strval);
            }
            else if (col.columnType == 1)
            {
                if (!cursor.isNull(i)) {
                    record.put(col.columnName, cursor.getLong(i));
                }
            }
            else if (col.columnType == 2)
            {
                if (!cursor.isNull(i)) {
                    // Only a stored 1 becomes JSON true; any other non-null number becomes false.
                    record.put(col.columnName, cursor.getLong(i) == 1);
                }
            }
        } catch (JSONException e) {
            Log.e("CIS_DBHelper", e.toString());
        }
    }

    /**
     * Returns null if the database cannot be opened, an empty list if nothing matches, and
     * otherwise one JSON object per row holding only its non-empty values.
     */
    public List<JSONObject> getAllRecords(boolean showOnlyUserReviewed)
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return null;

        StringBuilder sb = new StringBuilder("select ");
        for (int i = 0; i < COLUMNS.length; ++i)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(COLUMNS[i].columnName);
        }
        sb.append(" from ").append(kCisTableName);
        List<JSONObject> result = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject record = new JSONObject();
                    for (int i = 0; i < COLUMNS.length; ++i)
                    {
                        putColumnValue(cursor, COLUMNS[i], i, record);
                    }
                    // With the filter on, a row is kept only when t_rating (index 12) is exactly
                    // "user_review_rating"; rows with other or missing values are dropped.
                    if (!showOnlyUserReviewed
                            || "user_review_rating".equals(CommonUtils2.optString(record, COLUMNS[12].columnName))) {
                        result.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    // Returns the rating (0..2) the user gave this number, or -1 if there is none
    public int getUserRating(String phonenumber)
    {
        if (TextUtils.isEmpty(phonenumber))
            return -1;

        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return -1;

        StringBuilder sb = new StringBuilder("select ");
        // Selects t_rating first and di_rating second, so cursor index 0 is t_rating and index 1
        // is di_rating.
        sb.append(COLUMNS[12].columnName);
        sb.append(", ");
        sb.append(COLUMNS[11].columnName).append(" from ").append(kCisTableName).append(" where ").
                append(COLUMNS[0].columnName).append("=?");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sb.toString(), new String[]{phonenumber});
            String tRating = null, strDiRating = null;
            if (cursor != null && cursor.moveToFirst()) {
                tRating = cursor.getString(0);
                strDiRating = cursor.getString(1);
            }
            if (cursor != null && !cursor.isClosed()) {
                // Closed early and set to null so the finally block does not close it a second
                // time.
                cursor.close();
                cursor = null;
            }
            // Both values must be non-null; for example, t_rating "user_review_rating" with
            // di_rating "2" returns 2, while di_rating "5" or "abc" returns -1.
            if (tRating != null && strDiRating != null)
            {
                if (tRating.equals("user_review_rating"))
                {
                    int result = -1;
                    if (!TextUtils.isEmpty(strDiRating)) {
                        try {
                            int r = Integer.parseInt(strDiRating);
                            if (r >= 0 && r <= 2)
                                result = r;
                        } catch (Exception e) {
                        }
                    }
                    return result;
                }

            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }

    public void clear()
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return;

        // Removes every row, user-reviewed ones included, but keeps the table.
        executeSql(database, "delete from "+kCisTableName);
    }

    public void deleteNonUserRecords()
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return;

        // The explicit "is null" test is needed because NULL != 'user_review_rating' evaluates to
        // NULL in SQL, which would leave rows without a t_rating in place. Only rows marked as
        // user reviews survive.
        executeSql(database, "delete from "+kCisTableName+" where "+COLUMNS[12].columnName+" is null or "+COLUMNS[12].columnName+
                " != 'user_review_rating'");
    }

    public void deleteRecord(String number)
    {
        if (database == null || !database.isOpen())
            reopenDatabase();
        if (database == null || !database.isOpen())
            return;

        try {
            // Deletes by the number column through a bound argument; no row matching is not an
            // error.
            database.delete(kCisTableName, COLUMNS[0].columnName + " = ?", new String[]{String.valueOf(number)});
        } catch (Exception e) {
            Log.e("CIS_DBHelper", e.toString());
        }

    }

    /**
     * Returns true only if the array is non-empty and every element is a JSON object whose nine
     * REVIEW_COLUMNS keys are all present and non-null. For example, two elements where the second
     * lacks t_nickname give false when the check reaches that element.
     */
    public boolean hasRequiredFields(JSONArray arr)
    {
        if (arr != null && arr.length() > 0)
        {
            boolean valid = false;
            for (int i = 0; i < arr.length(); ++i)
            {
                valid = false;
                try {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null)
                    {
                        valid = true;
                        for (int j = 0; j < REVIEW_COLUMNS.length; ++j)
                        {
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // so either one fails the element.
                            if (obj.isNull(REVIEW_COLUMNS[j].columnName))
                            {
                                valid = false;
                                break;
                            }

                        }
                    }
                } catch (JSONException e) {
                    // getJSONObject throws when an element is not an object; the loop then stops
                    // and the method returns false.
                    valid = false;
                    break;
                }
                if (!valid)
                {
                    return false;
                }

            }
            return valid;
        }
        else
            return false;
    }

}
