package app.mnp;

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

import org.json.JSONException;
import org.json.JSONObject;

public class MnpCacheManager {


    /**
     * Context used to open the database
     */
    public static Context appContext;
    /**
     * Shared instance
     */
    public static MnpCacheManager instance;

    public MnpOpenHelper dbHelper;
    public SQLiteDatabase database;

    public MnpCacheManager() {

        appContext.getContentResolver();
        dbHelper = new MnpOpenHelper(appContext, "mnpdb", null, 6);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the shared instance, creating it on first use
     * @param context stored and used to open the database
     * @return the shared instance
     */
    public synchronized static MnpCacheManager getInstance(Context context) {
        appContext=context;
        if (instance == null)
            instance = new MnpCacheManager();
        return instance;
    }



    /**
     * Where the database will be stored on the device
     */
    private static final String DATABASE_NAME = "mnpdb";



    /**
     * A column of the records table and the type of its value
     */
    public static class ColumnSpec {
        public final String name;
        // 0 = text, 1 = integer, 2 = boolean
        public final int type;

        public ColumnSpec(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getSqlType() {
            switch (type) {
                case 0:
                    return "text";
                case 1:
                    return "integer";
                case 2:
                    return "integer";
                default:
                    return null;
            }
        }
    }

    public static final ColumnSpec[] columns = {
                    new ColumnSpec("number", 0),
                    new ColumnSpec("callid", 0),
                    new ColumnSpec("tag", 0),
                    new ColumnSpec("protocol_version", 0),
                    new ColumnSpec("request_time", 1),
                    new ColumnSpec("operator", 0),
                    new ColumnSpec("t_operator", 0),
                    new ColumnSpec("region", 0),
                    new ColumnSpec("t_region", 0),
                    new ColumnSpec("moved2operator", 0),
                    new ColumnSpec("t_moved2operator", 0)
    };
    /**
     * Will set the column value into the json object
     * @param c Cursor to query the info from
     * @param col column we are working on
     * @param index column index we are working on
     * @param json instance of a JSONObject
     */
    public final void putColumnValue(Cursor c, ColumnSpec col, int index, JSONObject json) {
        try {
            switch (col.type) {
                case 0:
                    String v = c.getString(index);
                    if (!TextUtils.isEmpty(v))
                        json.put(col.name, v);
                    break;
                case 1:
                    if(!c.isNull(index))
                        json.put(col.name, c.getLong(index));
                    break;
                case 2:
                    if(!c.isNull(index))
                        json.put(col.name, c.getLong(index) == 1);
                    break;
            }
        }
        catch (JSONException ex) {
            Log.e("MNPDBHelper", ex.toString());
        }
    }

    /**
     * The open helper for the db on the flash memory
     */
    public class MnpOpenHelper extends SQLiteOpenHelper {

        public MnpOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, null, version);
        }

        /**
         * It will run the sql but in a safe mode and log on any exception
         * @param db the instance we are working on
         * @param command sql to run
         */
        public final void execSafely(SQLiteDatabase db, String command) {
            try {
                db.execSQL(command);
            }
            catch (Exception ex) {
                Log.e("MNPDBHelper", ex.toString());
            }
        }

        /**
         * Builds the create table statement from the column specs
         * @return sql to create the db
         */
        public final String buildCreateTableSql() {
            StringBuilder sb = new StringBuilder();
            sb.append("create")
                    .append(' ')
                    .append("table")
                    .append(' ')
                    .append("mnp_records")
                    .append(' ')
                    .append('(')
                    // set the primary key column
                    .append(columns[0].name)
                    .append(' ').append(columns[0].getSqlType())
                    .append("primary key")
                    .append(' ')
                    .append("NOT NULL")
                    .append(' ')
                    .append("UNIQUE");
            // we skip the primary key
            for (int i = 1; i < columns.length; i++)
                sb.append(',')
                        .append(' ')
                        .append(columns[i].name)
                        .append(' ')
                        .append(columns[i].getSqlType());
            sb.append(')')
                    .append(';');
            return sb.toString();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            execSafely(db, buildCreateTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            execSafely(db, "DROP TABLE IF EXISTS mnp_records");
            execSafely(db, buildCreateTableSql());
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (db.isReadOnly())
                return;
            // enable foreign key enforcement
            execSafely(db, "PRAGMA foreign_keys=ON;");
            // let's check if that is really on
            try {
                Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
                if (c.moveToFirst())
                    c.getInt(0);
                if (!c.isClosed())
                    c.close();
            }
            catch (Exception ex) {
                Log.e("MNPDBHelper", ex.toString());
            }
        }
    }

    public List<JSONObject> getAllRecords() {

        Cursor c = null;

        // since this is a robust solution we don't assume we can
        // reach the db upon the first time
        if (database == null || !database.isOpen())
            reopenDatabase();

        // if it still doesn't go as planned we return null
        if (database == null || !database.isOpen())
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        int i = 0;
        for (; i < columns.length; i++)
            sb.append(i > 0 ? ", " : "")
                    .append(columns[i].name);
        sb.append(" from ")
                .append("mnp_records");
        // we will store the list of all records in here
        ArrayList<JSONObject> calls = new ArrayList<>();
        try {
            c = database.rawQuery(sb.toString(), null);
            if (c != null && c.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    for (i = 0; i < columns.length; putColumnValue(c, columns[i], i++, json));
                    // add that object to the list
                    calls.add(json);
                }
                while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }
        return calls;
    }

    public boolean fillIntentByNumber(String number, Intent intent) {
        // since this is a robust solution we don't assume we can
        // reach the db upon the first time
        if (database == null || !database.isOpen())
            reopenDatabase();

        // if it still doesn't go as planned we return false
        if (database == null || !database.isOpen())
            return false;


        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        for (int i = 0; i < columns.length; i++)
            sb.append(i > 0 ? ", " : "")
                    .append(columns[i].name);
        sb.append(" from ")
                .append("mnp_records")
                .append(" where ")
                .append("number");
        sb.append("=?");
        Cursor c = null;
        try {
            c = database.rawQuery(sb.toString(), new String[]{String.valueOf(number)});
            if (c != null && c.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    ColumnSpec col =  columns[i];
                    switch (col.type) {
                        case 0:
                            String s = c.getString(i);
                            if (!TextUtils.isEmpty(s))
                                intent.putExtra(col.name, s);
                            break;
                        case 1:
                            if (!c.isNull(i))
                                intent.putExtra(col.name, c.getLong(i));
                            break;
                        case 2:
                            if (!c.isNull(i))
                                intent.putExtra(col.name, c.getLong(i) == 1);
                            break;
                    }
                }
                return true;
            }
        }
        finally {
            if (c != null)
                c.close();
        }
        return false;
    }


    /**
     * Inserts or replaces the record described by the intent extras.
     * @param intent that contains the extras
     */
    public void insertRecord(Intent intent) {

        // since this is a robust solution we don't assume we can
        // reach the db upon the first time
        if (database == null || !database.isOpen())
            reopenDatabase();

        // if it still doesn't go as planned we return
        if (database == null || !database.isOpen())
            return;

        // The insert or replace instruction
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO ")
                .append("mnp_records")
                .append(" ")
                .append("(");
        for (int i = 0; i < columns.length; i++)
            sb.append(i > 0 ? "," : "")
                    .append(columns[i].name);
        sb.append(") VALUES (");
        for (int i = 0; i < columns.length; i++)
            sb.append(i > 0 ? "," : "")
                    .append('?');
        sb.append(")");
        String sql = sb.toString();
        SQLiteStatement stmt = database.compileStatement(sql);
        try {
            for (int i = 0; i < columns.length; ) {
                ColumnSpec col = columns[i++];
                switch (col.type) {
                    case 0:
                        String s = intent.getStringExtra(col.name);
                        if (s == null)
                            stmt.bindNull(i);
                        else
                            stmt.bindString(i, s);
                        break;
                    case 1:
                        stmt.bindLong(i, intent.getLongExtra(col.name, 0));
                        break;
                    case 2:
                        stmt.bindLong(i, intent.getBooleanExtra(col.name, false) ? 1 : 0);
                        break;
                }
            }
            stmt.execute();
            stmt.clearBindings();
        }
        catch (Exception ex) {
            Log.e("MNPDBHelper", ex.toString());
        }
        finally {
            stmt.close();
        }
    }

    public void insertRecordFromJson(JSONObject json) {

        // since this is a robust solution we don't assume we can
        // reach the db upon the first time
        if (database == null || !database.isOpen())
            reopenDatabase();

        // if it still doesn't go as planned we return
        if (database == null || !database.isOpen())
            return;

        // The insert or replace instruction
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO ")
                .append("mnp_records")
                .append(" ")
                .append("(");
        for (int i = 0; i < columns.length; i++)
            sb.append(i > 0 ? "," : "")
                    .append(columns[i].name);
        sb.append(") VALUES (");
        for (int i = 0; i < columns.length; i++)
            sb.append(i > 0 ? "," : "")
                    .append('?');
        sb.append(")");
        String sql = sb.toString();
        SQLiteStatement stmt = database.compileStatement(sql);
        try {
            for (int i = 0; i < columns.length; ) {
                ColumnSpec col = columns[i++];
                switch (col.type) {
                    case 0:
                        String s = CommonUtils2.optStringWithFallback(json,col.name, null);
                        if (s == null)
                            stmt.bindNull(i);
                        else
                            stmt.bindString(i, s);
                        break;
                    case 1:
                        stmt.bindLong(i, CommonUtils2.optLongWithFallback(json,col.name, 0L));
                        break;
                    case 2:
                        stmt.bindLong(i, CommonUtils2.optBoolean(json,col.name, false) ? 1 : 0);
                        break;
                }
            }
            stmt.execute();
            stmt.clearBindings();
        }
        catch (Exception ex) {
            Log.e("MNPDBHelper", ex.toString());
        }
        finally {
            stmt.close();
        }
    }

    /**
     * Will reopen the database
     */
    public final void reopenDatabase() {
        try {
            if (dbHelper != null)
                dbHelper.close();
        }
        catch (Exception ex) {
            Log.e("MNPDBHelper", ex.toString());
        }
        try {
            dbHelper = new MnpOpenHelper(appContext, DATABASE_NAME,
                    null, 6);
            database = dbHelper.getWritableDatabase();
        }
        catch (Exception ex) {
            Log.e("MNPDBHelper", ex.toString());
        }
    }

}
