/*
 * Static helpers that read and write values in the private "ApplockPreferences" SharedPreferences
 * file, plus one writer for a separate "wallpaper" file. Bitmaps are stored as text: encodeBitmap
 * compresses to PNG and Base64-encodes, and getPrefDrawable reverses both steps, so a key written
 * by setPrefBitmap can be read back as a Drawable. Each setter writes with commit(), so the value
 * reaches storage before the call returns. Each getter falls back to its own default when the key
 * is absent.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class PrefsUtils {

    /**
     * Turns a bitmap into text that fits in a string preference: lossless PNG bytes, then Base64
     * with DEFAULT flags, the same flags getPrefDrawable decodes with.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static String getPrefString(Context context, String key) {
        // A missing key yields the empty string, never null.
        return context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getPrefStringOrResourceName(Context context, String key) {
        Log.d("Utils", "Get:" + key);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        // When the key is absent, the default is the entry name string of R.drawable.applock_0,
        // not its numeric resource id.
        return prefs.getString(key, context.getResources().getResourceEntryName(R.drawable.applock_0));
    }

    public static void setPrefString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    public static String getPrefStringOrPackage(Context context, String key) {
        Log.d("Utils", "Get:" + key);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        // Falls back to this app's own package name when nothing is stored under the key.
        return prefs.getString(key, context.getPackageName());
    }

    public static Drawable getPrefDrawable(Context context, String key) {
        Log.d("Utils", "Get:" + key);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        // An absent key and an empty stored string both mean no image, and the caller gets null.
        if (value.equals("")) {
            return null;
        } else {
            // Base64.decode throws IllegalArgumentException on malformed Base64 text; bytes that
            // decode but are not an image make decodeStream return null, and that null bitmap is
            // what the BitmapDrawable wraps.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    public static void setPrefBitmap(Context context, String key, Bitmap bitmap) {
        Log.d("Utils", "Saving:" + key + ":" + bitmap);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in the same file and with the same encoding that getPrefDrawable reads, so the
        // two methods pair on a key.
        editor.putString(key, encodeBitmap(bitmap));
        editor.commit();
    }

    public static int getPrefInt(Context context, String key) {
        Log.d("Utils", "Get:" + key);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        // An absent key reads as 0, so a stored 0 and no entry cannot be told apart.
        return prefs.getInt(key, 0);
    }

    public static void setPrefInt(Context context, String key, int value) {
        Log.d("Utils", "Saving:" + key + ":" + value);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getPrefLong(Context context, String key) {
        Log.d("Utils", "Get:" + key);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        // As with ints, an absent key reads as 0L.
        return prefs.getLong(key, 0);
    }

    public static void setPrefLong(Context context, String key, long value) {
        Log.d("Utils", "Saving:" + key + ":" + value);
        SharedPreferences prefs = context.getSharedPreferences("ApplockPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setWallpaperPref(Context context, String key, String value) {
        Log.d("Utils", "Saving:" + key + ":" + value);
        // Writes to the separate "wallpaper" file rather than ApplockPreferences, so none of the
        // getters in this class can read this value back.
        SharedPreferences prefs = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
