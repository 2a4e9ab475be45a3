/*
 * Screen that lists the device's videos in a grid, lets the user tick some, and moves the ticked
 * files into a hidden folder on external storage. Paths come from the media store into one list
 * that the grid adapter shares, and the adapter tracks ticks by position. Thumbnails are built on
 * background tasks and kept in a shared cache keyed by path. Pressing the hide button starts a
 * background task that renames each file into the hidden folder, records it in the media database,
 * removes its media store row and then closes the screen with a success result.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AdEventListener;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.HideVideoFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ChooseVideos extends AppCompatActivity {

    /**
     * Built once when the class loads, from the external storage root; it ends in a separator so a
     * file name can be appended directly.
     */
    public static final String HIDDEN_VIDEO_DIR =
            Environment.getExternalStorageDirectory() + "/.fithack/.Videos/";
    /**
     * Synchronized because grid binding on the UI thread and thumbnail tasks in the background
     * both write it; weak keys let an entry go once its path string is no longer referenced
     * elsewhere.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    GridView gridView;
    VideoGridAdapter adapter;
    TextView hideButton;
    /**
     * Kept on the activity, so failures add up across every move task this screen runs, and the
     * running total is what gets saved.
     */
    int failedMoveCount = 0;
    /**
     * Shared by the move task's callbacks: created before the work, updated with progress and
     * dismissed at the end.
     */
    ProgressDialog progressDialog = null;
    ArrayList<String> videoPaths = new ArrayList<>();
    private Toolbar toolbar;
    private InterstitialAd interstitialAd;


    /**
     * Only the OK button starts the move; closing the dialog any other way moves nothing, though
     * the caller has already marked the first-time flag.
     */
    private void showHideDialog(final ArrayList<String> selected) {

        final Dialog d = new Dialog(ChooseVideos.this);
        Window window = d.getWindow();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        d.setContentView(R.layout.dailogue_hidden);
        TextView tv = (TextView) d.findViewById(R.id.tvOK);


        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hidden folder is made before the task starts so the task's renames have a
                // target.
                d.dismiss();
                createHiddenDirectory();
                new MoveVideosTask(selected).execute();
            }
        });

        d.show();
        return;

    }

    private void loadAdView() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    /**
     * Takes the platform's micro video thumbnail and center-crops it to 80 by 80, recycling the
     * first bitmap. Any failure, such as no frame being found, is caught and printed, and the
     * value assigned so far is returned, so callers can get null.
     */
    public Bitmap createThumbnail(String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        return bitmap;

    }

    /**
     * Each row of the projected column is a file path, added in cursor order; grid positions and
     * the adapter's tick states index into this order. A null cursor leaves the list as it was.
     */
    public void loadVideoPaths() {

        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                null);
        if (cursor != null) {
            for (int x = 0; x < cursor.getCount(); x++) {
                cursor.moveToPosition(x);
                videoPaths.add(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            }
        }
        return;
    }

    public void createHiddenDirectory() {
        File dir = new File(HIDDEN_VIDEO_DIR);
        // A missing folder, or a plain file at that path, leads to mkdirs.
        if (!(dir.exists() && dir.isDirectory())) {
            try {
                dir.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println("Directory exist");
        }
    }

    /**
     * The ad is shown as soon as it finishes loading rather than at a set point in the flow; a
     * failed load only calls the base listener.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdEventListener(this.getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.choosefolder);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.iv_photo_cancel);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.video_text));
        }
        loadAdView();


        toolbar.setNavigationOnClickListener(new BackClickListener());
        hideButton = (TextView) findViewById(R.id.lockImagebutton);

        gridView = (GridView) findViewById(R.id.gridview);
        // Paths must be loaded before the adapter is built, because the adapter keeps this same
        // list object as its data.
        loadVideoPaths();
        adapter = new VideoGridAdapter(this, R.layout.imagegrid, videoPaths);
        gridView.setAdapter(adapter);
        hideButton.setOnClickListener(new HideClickListener());
        loadInterstitialAd();
    }

    /**
     * Tick states live in a sparse array keyed by grid position, so a cell's look is rebuilt from
     * it each time the view is bound or clicked.
     */
    public class VideoGridAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray checkedStates;
        ArrayList<String> videos = new ArrayList<String>();

        public VideoGridAdapter(Context context, int resource, ArrayList<String> videos) {
            super(context, resource, videos);
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.videos = videos;
            this.checkedStates = new SparseBooleanArray();
        }

        /**
         * SparseBooleanArray answers false for positions never touched, so only positions whose
         * last toggle left them on are returned. For example, taps on 0, 2, 2 and 5 select the
         * paths at 0 and 5.
         */
        public ArrayList<String> getSelectedVideos() {
            ArrayList<String> selectedVideos = new ArrayList<String>();
            for (int x = 0; x < videos.size(); x++) {
                if (checkedStates.get(x)) {
                    selectedVideos.add(videos.get(x));
                }
            }
            return selectedVideos;
        }

        /**
         * Recounts across all positions each call; the click handler uses it after every toggle to
         * colour the hide button.
         */
        public Integer getSelectedCount() {
            Integer count = 0;
            for (int x = 0; x < videos.size(); x++) {
                if (checkedStates.get(x)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder = null;

            // A recycled view reuses the holder stored in its tag instead of searching for its
            // children again.
            if (view == null) {

                view = inflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.picture = (ImageView) view.findViewById(R.id.picture);
                holder.checkButton =
                        (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                holder.overlay =
                        (ImageView) view
                                .findViewById(R.id.picture1);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Both branches are needed because a recycled view still shows the tick and overlay of
            // whatever position it held before.
            if (checkedStates.get(position)) {
                holder.checkButton.setBackgroundResource(R.drawable.iv_check_selected);
                // An ARGB colour with partial alpha, which dims the thumbnail of a ticked cell.
                holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.checkButton.setBackgroundResource(0);
                holder.overlay
                        .setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }

            // Thumbnails are created in the background; a null entry marks one in progress
            String path = videos.get(position);
            // The tag records which video this cell shows now, so a late thumbnail task can tell
            // whether the cell was reused.
            holder.picture.setTag(path);
            try {
                if (thumbnailCache.containsKey(path)) {
                    // A null entry sets no image, so the cell stays blank until its task finishes
                    // and the grid is bound again.
                    holder.picture.setImageBitmap(thumbnailCache.get(path));
                } else {
                    thumbnailCache.put(path, null);
                    new ThumbnailTask(holder.picture).execute(path);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A new listener is set on every bind so the captured position matches the video the
            // cell shows now.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean oldState = checkedStates.get(position);

                    ImageButton checkbutton =
                            (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView overlayView = (ImageView) v.findViewById(R.id.picture1);
                    // The view is updated directly from the old state, and the state is stored
                    // afterwards, so the visible tick and the stored tick stay in step.
                    if (oldState) {
                        checkbutton.setBackgroundResource(0);
                        overlayView.setBackgroundColor(getResources().getColor(
                                android.R.color.transparent));
                    }

                    if (!oldState) {
                        checkbutton.setBackgroundResource(R.drawable.iv_check_selected);
                        overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    checkedStates.put(position, !oldState);
                    // The button turns to its active style at one or more ticks and back to gray
                    // at zero.
                    if (getSelectedCount() > 0) {
                        ((ChooseVideos) context).hideButton.setBackgroundResource(R.drawable.drawable_button);
                    } else {
                        ((ChooseVideos) context).hideButton.setBackgroundResource(R.drawable.drawable_button_gray);
                    }
                }
            });
            return view;
        }

    }

    static class ViewHolder {
        ImageView picture;
        ImageButton checkButton;
        ImageView overlay;

    }

    /**
     * One task per cell request; it both fills the cache and, if the cell still shows the same
     * path, sets the image.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        String lastPath;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            lastPath = path[0];
            Bitmap bitmap = createThumbnail(path[0]);
            // This replaces the null placeholder; a failed thumbnail stays cached as null, so
            // later binds leave that cell blank instead of building it again.
            thumbnailCache.put(lastPath, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {

            Bitmap image = bitmap;
            // A cancelled task sets no image.
            if (isCancelled()) {
                image = null;
            }

            // A recycled cell shows another video by now; it keeps that one's thumbnail
            if (imageView != null && image != null && lastPath.equals(imageView.getTag())) {
                imageView.setImageBitmap(image);
            }
        }
    }

    /**
     * Does nothing with no ticks beyond a toast; otherwise the first hide shows the explanation
     * dialog and later hides go straight to the move.
     */
    class HideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (adapter != null) {
                ArrayList<String> selected = adapter.getSelectedVideos();
                if (selected.size() <= 0) {
                    Toast.makeText(ChooseVideos.this, "Select at least one video",
                            Toast.LENGTH_LONG).show();
                    return;
                }


                final String hiddenPath =
                        PrefsUtils.getPrefString(getApplicationContext(), "videos_hide");

                // While the stored string is empty the dialog is shown, and the preference is then
                // set to 1, so every later tap skips it.
                if (hiddenPath.equals("")) {
                    showHideDialog(selected);
                    PrefsUtils.setPrefString(getApplicationContext(), "videos_hide", "1");

                } else {
                    createHiddenDirectory();
                    new MoveVideosTask(selected).execute();
                }


            }
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Runs the move off the UI thread; the list passed in is the selection made at tap time, and
     * later ticks do not change it.
     */
    public class MoveVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;

        public MoveVideosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Created on the UI thread here so progress updates and the final dismiss have a
                // dialog to use.
                progressDialog = new ProgressDialog(ChooseVideos.this);
                progressDialog.setMessage("Encryption Videos... ");
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int maxCount = paths.size();
            int count = 0;
            // The database stays open for the whole loop and is closed after it.
            MediaDbHelper dbHelper = new MediaDbHelper(ChooseVideos.this);
            dbHelper.open();
            for (int x = 0; x < paths.size(); x++) {

                File old = new File(paths.get(x));
                File hiddenFile = new File(HIDDEN_VIDEO_DIR + old.getName());
                // A name already taken in the hidden folder gets a number in front, so no hidden
                // video is replaced; the record keys the video by this name.
                for (int n = 1; hiddenFile.exists(); n++) {
                    hiddenFile = new File(HIDDEN_VIDEO_DIR + n + "_" + old.getName());
                }
                Log.d("new path", " " + hiddenFile.getPath());
                // renameTo reports failure with false rather than an exception, for example when
                // source and target are on different file systems.
                boolean success = old.renameTo(hiddenFile);
                if (success) {
                    Log.e("file moved", "true " + hiddenFile.getPath());
                    try {
                        // The record holds the hidden name and the original path, the pair needed
                        // to find the file again and put it back.
                        dbHelper.insertVideo(hiddenFile.getName(), old.getPath());
                        // Removing the media store row by its file path stops other gallery apps
                        // listing the moved video.
                        ChooseVideos.this.getContentResolver().delete(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        "_data=?", new String[]{old.getPath()});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    count++;
                    // Sent as done over total, such as 3/10, for the dialog message.
                    publishProgress(count + "/" + maxCount);
                } else {
                    failedMoveCount++;
                    // The running failure count is saved after each failed rename.
                    PrefsUtils.setPrefInt(getApplicationContext(), "videos_count",
                            failedMoveCount);
                }
            }
            dbHelper.close();

            // Newer releases get a scan request for the storage root; older ones get the mounted
            // broadcast, which rescans the whole card.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for
                // 4.4
                // and
                // higher
                // devices

                Intent mediaScanIntent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else { // for pre-4.4 devices

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                        .parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + "  Encrypt Videos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            // The hidden video list reads this flag to know it must reload and show the newly
            // moved files.
            HideVideoFragment.needsRefresh = true;
            // The result is set before finish so the calling screen receives it.
            setResult(RESULT_OK);
            ChooseVideos.this.finish();
            Toast.makeText(ChooseVideos.this, "Videos Encryption Done", Toast.LENGTH_LONG).show();
        }
    }
}
