/*
 * Fetches a list of other apps from a server and shows each as a row with icon, name and
 * description; tapping a row opens that app's link. onCreate sets the layout and calls loadApps,
 * which sets up the shared image loader and views, shows a toast and stops when offline, and
 * otherwise builds the server base URL by passing NetworkUtils.key and encryptedBytes, read as
 * UTF-8 text, to NetworkUtils.decode. It then issues an asynchronous GET for fits.php under that
 * base; AppListResponseHandler parses the JSON with Gson and, on status 1, installs a
 * MoreAppsAdapter, which derives the same base URL again to build icon URLs.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.ImageCacheUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.model.AppEntry;
import applock.secretapplock.hideapp.galleryvault.galleryhide.model.AppListResponse;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MoreAppsActivity extends AppCompatActivity {

    /**
     * Input to NetworkUtils.decode together with NetworkUtils.key; loadApps and MoreAppsAdapter
     * both derive the server base URL from it.
     */
    public static final byte[] encryptedBytes = {98, 84, 55, 76, 87, 101, 50, 118, 65, 50, 54, 97, 66, 115, 99, 71, 75, 79, 118, 90, 113, 115, 73, 104, 43, 86, 86, 85, 84, 80, 74, 120, 101, 104, 113, 88, 107, 49, 108, 118, 73, 70, 97, 54, 117, 120, 50, 56, 53, 52, 85, 47, 72, 65, 61, 61, 10};
    RecyclerView recyclerView;
    MoreAppsAdapter adapter;

    TextView emptyText;

    String baseUrl;
    List<AppEntry> appList;
    int currentPage = 0;

    private void loadApps() {

        // Sets up the shared NetworkUtils.imageLoader with a default configuration before any
        // adapter asks it to display icons.
        NetworkUtils.imageLoader.init(ImageLoaderConfiguration.createDefault(MoreAppsActivity.this));
        emptyText = (TextView) findViewById(R.id.tv_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recentrecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(MoreAppsActivity.this, LinearLayoutManager.VERTICAL, false));

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreAppsActivity.this.finish();
            }
        });

        // When offline, no request is made and no banner ad is loaded, since loadBannerAd is
        // reached only after the request is queued.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Internet Require!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            baseUrl = NetworkUtils.decode(NetworkUtils.key, new String(encryptedBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // Starts in the waiting state; the handler's onStart then sets the please-wait text.
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms gives a 60-second timeout.
        client.setTimeout(60000);
        // fits.php is appended directly to baseUrl, with no separator added here.
        client.get(baseUrl + "fits.php", new AppListResponseHandler());
        // The GET runs asynchronously, so the banner request starts without waiting for the app
        // list.
        loadBannerAd();
    }

    /**
     * Hides the banner when offline; otherwise requests an ad and shows the view only after
     * onAdLoaded, hiding it again if loading fails.
     */
    private void loadBannerAd() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

        });
        adView.loadAd(adRequest);
    }

    /**
     * Callback order is onStart, then onSuccess or onFailure, then onFinish. onFinish leaves the
     * visibility that onSuccess or onFailure set.
     */
    public class AppListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The byte array is turned into text using the platform default charset.
            String response = new String(responseBody);
            // Malformed JSON makes fromJson throw JsonSyntaxException inside this callback.
            AppListResponse appListResponse = new Gson().fromJson(response, AppListResponse.class);

            // Only status 1 counts as success; for example status 0 shows the no-app text even if
            // the response carries data.
            if (appListResponse.getStatus() == 1) {
                // The fetched list is kept in appList, and a new adapter is built and attached on
                // each successful response.
                appList = appListResponse.getData();
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                adapter = new MoreAppsAdapter(appList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setText("No any app found..");
                emptyText.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setText("No any app found..");
            emptyText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            // Runs before the request is sent, so the wait text stays until onSuccess or onFailure
            // replaces it.
            recyclerView.setVisibility(View.GONE);
            emptyText.setText("please wait...");
            emptyText.setVisibility(View.VISIBLE);
            super.onStart();
        }
    }

    /**
     * The row click handler sends a screen-view hit only when this tracker is non-null.
     */
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more);
        loadApps();

    }

    /**
     * Binds AppEntry items to layout_more rows; serverUrl is derived in the constructor the same
     * way loadApps derives baseUrl and prefixes each entry's icon path.
     */
    public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        String serverUrl = null;
        List<AppEntry> apps;

        public MoreAppsAdapter(List<AppEntry> apps) {

            this.apps = apps;

            try {
                serverUrl = NetworkUtils.decode(NetworkUtils.key, new String(encryptedBytes, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final AppViewHolder viewHolder = (AppViewHolder) holder;
            final AppEntry app = apps.get(position);

            viewHolder.titleText.setText(app.getName());
            viewHolder.descriptionText.setText(app.getDescription());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tracker != null) {
                        // The app name and "More App : " are joined with no separator; for example
                        // names X and Y give the screen name "XMore App : Y".
                        tracker.setScreenName(getString(R.string.app_name) + "More App : " + app.getName());
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }

                    // ACTION_VIEW on the parsed link lets the system choose which installed app
                    // handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getApplink())));
                }
            });

            // The icon is requested only when serverUrl plus the icon path passes
            // ImageCacheUtils.isValidUrl; otherwise the row's image and progress bar are left
            // untouched.
            if (ImageCacheUtils.isValidUrl(serverUrl + app.getIcon())) {

                // The _3sdp dimension is cast to int before going to
                // ImageCacheUtils.getDisplayOptions, truncating any fraction, for example 7.5 px
                // becomes 7.
                NetworkUtils.imageLoader.displayImage(serverUrl + app.getIcon(), viewHolder.image, ImageCacheUtils.getDisplayOptions((int) getResources().getDimension(R.dimen._3sdp)), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Fades the loaded icon from transparent to opaque over 450 ms with a
                        // decelerating curve, then hides the row's progress bar.
                        AlphaAnimation fadeImage = new AlphaAnimation(0.0f, 1.0f);
                        fadeImage.setDuration(450);
                        fadeImage.setInterpolator(new DecelerateInterpolator());
                        viewHolder.image.startAnimation(fadeImage);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure only the progress bar is hidden; no placeholder image is set
                        // here.
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding avoids repeated findViewById;
         * its itemView field holds the same view as the base class's itemView.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            protected View itemView;
            protected ImageView image;
            protected TextView titleText;
            protected TextView descriptionText;
            protected ProgressBar progressBar;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                this.image = (ImageView) itemView.findViewById(R.id.ivImage);
                this.titleText = (TextView) itemView.findViewById(R.id.tvTitle);
                this.descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            }
        }
    }
}
