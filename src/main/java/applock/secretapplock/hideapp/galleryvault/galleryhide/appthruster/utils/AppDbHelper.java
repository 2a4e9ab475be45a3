/*
 * Each query returns a raw Cursor that the caller must close. Updates and deletes match rows by
 * package name, so they act on every row that carries that package. Nothing here stops two rows
 * for one package, since inserts do no lookup first.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns AppDB with the table Apps: column 1 the package, column 2 the flag ("1" locked, "0" not),
 * column 3 the app name and column 4 the status. Call open() before any other method, and close()
 * when done.
 */
public class AppDbHelper extends SQLiteOpenHelper {

    /**
     * Set only by open(). Every query, write and close goes through this handle, so it must be
     * open before any of them runs.
     */
    SQLiteDatabase database;

    public AppDbHelper(Context context) {
        // Database version 1 with the default cursor factory; onCreate runs only when the database
        // file does not yet exist.
        super(context, "AppDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, packagename, flag, appname, status fixes the cursor indices, so
        // getString(2) on a row reads the flag.
        db.execSQL("CREATE TABLE  IF NOT EXISTS Apps ( id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, flag TEXT, appname TEXT, status TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void open() {
        database = getWritableDatabase();
    }

    public void insertApp(String packageName, String flag, String appName, String status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("packagename", packageName);
        contentValues.put("flag", flag);
        contentValues.put("appname", appName);
        contentValues.put("status", status);
        // No check for an existing row, so inserting one package twice leaves two rows.
        database.insert("Apps", null, contentValues);
    }

    public Cursor queryAll() {
        return database.rawQuery("SELECT * FROM Apps", null);
    }

    public Cursor queryPackage(String packageName) {
        // The package name is bound as a selection argument rather than placed inside the SQL
        // text.
        return database.rawQuery("SELECT * FROM Apps WHERE packagename=?", new String[]{packageName});
    }

    public Cursor queryByVisibility(String flag) {
        return database.rawQuery("SELECT * FROM Apps WHERE flag=?", new String[]{flag});
    }

    /**
     * Returns a row only when both values match. For example, (pkg, "1") finds pkg only while it
     * is locked.
     */
    public Cursor queryVisibleApp(String packageName, String flag) {
        return database.rawQuery("SELECT * FROM Apps WHERE packagename=? AND flag=?", new String[]{packageName, flag});
    }

    public void updateAppFlag(String packageName, String flag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("flag", flag);
        // Changes only the flag, on every row for the package; if no row exists nothing is
        // written.
        database.update("Apps", contentValues, "packagename = ?", new String[]{packageName});
    }

    public void deleteApp(String packageName) {
        database.delete("Apps", "packagename = ?", new String[]{packageName});
    }

    @Override
    public void close() {
        // Closes the handle that open() set, so open() must have run first.
        database.close();
    }
}
