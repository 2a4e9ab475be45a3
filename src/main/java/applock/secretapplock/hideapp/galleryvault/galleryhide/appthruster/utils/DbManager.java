/*
 * Manages the SQLite database "getpackage", whose table getapppackage stores rows of package name
 * and flag text keyed by an auto-increment id. open() must be called first, because insert, query
 * and delete use the database field it assigns. close() closes the helper and, with it, that
 * database.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager {
    /**
     * This field is static, so constructing another DbManager replaces the context that every
     * instance uses on its next open().
     */
    private static Context context;
    public PackageDbHelper helper;
    public SQLiteDatabase database;
    static Context appContext;

    public DbManager(Context ctx) {
        DbManager.context = ctx;
    }

    private static String getCreateTableSql() {
        return "create table getapppackage(packageid INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, flag TEXT); ";
    }

    public synchronized long insert(String tableName, ContentValues values) {
        return this.database.insert(tableName, null, values);
    }

    /**
     * Returns every row and column. It returns null when the query throws, and the caller owns and
     * must close the returned cursor.
     */
    public synchronized Cursor query(String tableName) {
        Cursor cursor = null;
        try {
            cursor = this.database.query(tableName, null, null, null, null, null, null);

        } catch (Exception e) {

        }
        return cursor;
    }

    public DbManager open() {


        helper = new PackageDbHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * condition is a raw WHERE clause with no bound arguments, and null deletes every row. The
     * result is true when at least one row was removed.
     */
    public synchronized boolean delete(String tableName, String condition) {
        return this.database.delete(tableName, condition, null) > 0;
    }

    public void close() {
        helper.close();
    }

    public static class PackageDbHelper extends SQLiteOpenHelper {


        PackageDbHelper(Context context) {
            // Schema version 1. onUpgrade is empty, so raising this number would keep the existing
            // table unchanged.
            super(context, "getpackage", null, 1);
            DbManager.appContext = context;

        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {


            return super.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // onCreate runs only when the database file is first created. An SQLException here
                // is swallowed, leaving the table absent.
                db.execSQL(getCreateTableSql());
            } catch (SQLException e) {

            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
