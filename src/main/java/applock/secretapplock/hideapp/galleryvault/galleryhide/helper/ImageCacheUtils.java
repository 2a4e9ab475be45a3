/*
 * Helpers for the shared image loader: a URL validity check, and display options that cache images
 * in memory and on disk and draw them with corners rounded to the given pixel radius.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.helper;

import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Options for loading remote icons with the shared image loader.
 */
public class ImageCacheUtils {

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static DisplayImageOptions getDisplayOptions(int cornerRadiusPixels) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .build();
    }
}
