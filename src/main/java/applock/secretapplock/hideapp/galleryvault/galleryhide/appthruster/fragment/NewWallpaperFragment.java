/*
 * An activity, despite its package and class name, that shows the six bundled drawables in a
 * two-column grid under a banner ad. onCreate sets the layout, then loadAd() hides or requests the
 * banner, then setupViews() wires the grid and the back button. setupViews posts loadTask to run
 * 200 ms later on the main thread. That task builds one WallpaperItem per drawable and attaches a
 * WallpaperAdapter, so recyclerView must already be assigned when it runs.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters.WallpaperAdapter;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.WallpaperItem;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NewWallpaperFragment extends AppCompatActivity {

    /**
     * Array order is grid order. The field is public and static, so every instance and any other
     * class reads the same array, and loadWallpapers takes its length on each call.
     */
    public static int[] wallpapers = {R.drawable.applock_0, R.drawable.applock_1,
            R.drawable.applock_2, R.drawable.applock_3, R.drawable.applock_4,
            R.drawable.applock_5};
    private ArrayList<WallpaperItem> wallpaperItems;
    private RecyclerView recyclerView;
    /**
     * A single Runnable instance, posted once for each setupViews call.
     */
    private Runnable loadTask = new LoadWallpapersTask();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newwallpaper);

        loadAd();
        setupViews();


    }


    private void loadAd() {

        final AdView adView = (AdView) findViewById(R.id.adView);
        // Offline, the banner is hidden and no request or listener is set up, so the view stays
        // gone until the activity is created again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after a successful load. A failed load hides it,
                // so an empty ad slot never takes up space.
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

    public void setupViews() {


        recyclerView = (RecyclerView) findViewById(R.id.gridWallPaper);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // A Handler built with no looper argument binds to the current (main) looper, so
        // loadWallpapers runs on the UI thread where it may touch recyclerView. The 200 ms delay
        // lets the first layout pass happen before the drawables are loaded.
        new Handler().postDelayed(loadTask, 200);

        // Back button
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen and returns to the previous one on the back stack.
                finish();
            }
        });
    }


    public void loadWallpapers() {

        // The list is rebuilt on every call, so a second call attaches a new adapter over a fresh
        // list instead of appending duplicates.
        wallpaperItems = new ArrayList<>();
        for (int i = 0; i < wallpapers.length; i++) {
            WallpaperItem item = new WallpaperItem();
            item.setDrawable(getResources().getDrawable(wallpapers[i]));
            // The entry name is the resource's own name, for example "applock_0" for
            // R.drawable.applock_0.
            item.name = getResources().getResourceEntryName(wallpapers[i]);
            wallpaperItems.add(item);
        }

        WallpaperAdapter adapter = new WallpaperAdapter(this, wallpaperItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * An inner (non-static) class, so run() can call the enclosing activity's loadWallpapers.
     */
    class LoadWallpapersTask implements Runnable {
        @Override
        public void run() {
            loadWallpapers();
        }
    }
}
