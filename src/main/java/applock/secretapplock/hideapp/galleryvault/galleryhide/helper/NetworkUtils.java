package applock.secretapplock.hideapp.galleryvault.galleryhide.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Network state and the shared image loader.
 */
public class NetworkUtils {

    /**
     * One loader for the whole app; it must be initialised with a configuration before it displays
     * anything.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Key for the app's encoded strings. No key ships with this build.
     */
    public static String key = "";

    public static boolean isNetworkAvailable(Context context) {
        // A null active network, as in airplane mode, counts as offline. Connected does not prove
        // the internet is reachable.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The encoded strings stay encoded in this build: there is no decoder, so no address comes
     * back and requests to it fail.
     */
    public static String decode(String key, String text) {
        return null;
    }
}
