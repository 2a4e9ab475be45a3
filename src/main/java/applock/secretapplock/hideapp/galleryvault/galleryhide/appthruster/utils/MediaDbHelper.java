/*
 * Wraps the SQLite database "MediaDB" and its three tables. Images and Videos map a file name to a
 * path, and Hacks logs a picture path, a time string and a package name. Call open() before any
 * other method, because each one uses the database it assigns, and close() releases that same
 * handle. The path lookups return "" when nothing matches.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaDbHelper extends SQLiteOpenHelper {

    private static final String[] columns = {

            "filename",
            "filepath",

    };
    /**
     * Null until open() runs. Every query, insert and delete below dereferences it.
     */
    SQLiteDatabase database;

    public MediaDbHelper(Context context) {
        super(context, "MediaDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created. IF NOT EXISTS lets these
        // statements run again without error.
        db.execSQL("CREATE TABLE  IF NOT EXISTS Images ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS Videos ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS Hacks ( id INTEGER PRIMARY KEY AUTOINCREMENT, filepath TEXT, timestamp TEXT, packageName TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public String getImagePath(String imageName) {
        // filename is not unique, so several rows may match. moveToFirst takes whichever row
        // SQLite returns first.
        Cursor cursor = database.rawQuery("SELECT filepath FROM Images WHERE filename=?", new String[]{imageName});
        String filePath = "";
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return filePath;
    }


    public void open() {
        database = getWritableDatabase();
    }


    /**
     * Each call inserts a new row even for a name already present, so duplicates accumulate and
     * deleteImage removes them all together.
     */
    public void insertImage(String imageName, String imagePath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", imageName);
        contentValues.put("filepath", imagePath);
        database.insert("Images", null, contentValues);

    }

    public void insertHack(String imagePath, String timeOfOccurence, String packageName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filepath", imagePath);
        contentValues.put("timestamp", timeOfOccurence);
        contentValues.put("packageName", packageName);

        database.insert("Hacks", null, contentValues);
    }

    /**
     * Returns the rows in query order, with an empty list when the table is empty. Each record is
     * built from the filepath, timestamp and packageName columns in that order.
     */
    public List<HackAttemptRecord> getHacks() {

        List<HackAttemptRecord> attempts = new ArrayList<HackAttemptRecord>();

        String selectQuery = "SELECT * FROM Hacks";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HackAttemptRecord m = new HackAttemptRecord(cursor
                        .getString(cursor
                                .getColumnIndex("filepath")), cursor.getString(cursor
                        .getColumnIndex("timestamp")), cursor.getString(cursor
                        .getColumnIndex("packageName")));
                attempts.add(m);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attempts;
    }


    /**
     * Removes every row with that name. Only the database record is deleted, not the file on disk.
     */
    public void deleteImage(String imageName) {
        database.delete("Images", "filename = ?", new String[]{imageName});
    }

    public void insertVideo(String videoName, String videoPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", videoName);
        contentValues.put("filepath", videoPath);
        database.insert("Videos", null, contentValues);

    }

    public String getVideoPath(String videoName) {
        Cursor cursor = database.rawQuery("SELECT filepath FROM Videos WHERE filename=?", new String[]{videoName});
        String filePath = "";
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return filePath;
    }

    public void clearHacks() {
        // A null WHERE clause removes every row. Picture files on disk are left in place.
        database.delete("Hacks", null, null);
    }

    /**
     * Closes only the handle opened by open(), so calling close() before open() fails on the null
     * field.
     */
    @Override
    public void close() {
        database.close();
    }

    public void deleteVideo(String videoName) {
        database.delete("Videos", "filename = ?", new String[]{videoName});
    }

}
