/*
 * Shows the videos kept in the hidden video folder as a grid of thumbnails, opens the ChooseVideos
 * screen to add more, and moves selected videos back out of the folder. onCreateView calls
 * initViews, and so does onStart when needsRefresh is set. initViews resets the list and selection
 * state and, once storage permission is granted, starts LoadVideosTask, which fills videoPaths off
 * the main thread and then attaches a VideoGridAdapter. The adapter loads thumbnails through
 * ThumbnailLoadTask into the shared thumbnailCache, and its click listeners toggle selection
 * through the shared selectionMode flag. UnhideClickListener hands the selected paths to
 * DecryptVideosTask, which renames each file out, registers it with MediaStore and calls initViews
 * again.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChooseVideos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressLint("ValidFragment")
public class HideVideoFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and can be set from outside before the fragment is
     * shown again; onStart reads it and clears it after rebuilding.
     */
    public static boolean needsRefresh;
    ImageButton addButton;
    TextView noDataTitle;
    RelativeLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataSubtitle;
    TextView unlockButton;
    GridView gridView;
    AdView bannerAd;
    /**
     * Set by the constructor and again in onCreateView; dialogs, toasts, the ChooseVideos launch,
     * permission checks and MediaStore calls go through it.
     */
    Activity hostActivity;
    /**
     * Null until a LoadVideosTask finds at least one file, which is why UnhideClickListener checks
     * it before reading a selection.
     */
    VideoGridAdapter gridAdapter;

    /**
     * Shared with DecryptVideosTask: created in its onPreExecute, given each progress message and
     * dismissed when the task ends.
     */
    ProgressDialog progressDialog = null;
    /**
     * Replaced with a new empty list by each initViews call and then filled by LoadVideosTask; the
     * adapter holds this same list object.
     */
    ArrayList<String> videoPaths;
    View rootView;

    /**
     * Maps a video path to its thumbnail. A key present with a null value marks a load already
     * started, so getView does not start a second task for that path. Being weak-keyed, an entry
     * can be dropped once no other strong reference to its key string remains, such as after
     * initViews replaces the list, and the thumbnail is then loaded again.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());

    /**
     * While true, a tap toggles an item's selection instead of playing it; a long press sets it,
     * and a tap that clears the last selection resets it.
     */
    public boolean selectionMode = false;

    /**
     * Without a network the banner is hidden at once and no request is made; otherwise it becomes
     * visible only after an ad loads and is hidden again if loading fails.
     */
    private void initAds(View view) {
        bannerAd = (AdView) view.findViewById(R.id.adView);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            bannerAd.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerAd.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    bannerAd.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }
            });
            bannerAd.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        hostActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_lockphoto, container, false);
        // The flag is cleared because this view is built fresh. Only a later setter asks onStart() to
        // reload.
        needsRefresh = false;
        initAds(rootView);
        initViews();
        ((TextView) rootView.findViewById(R.id.tv_hide_titel)).setText("Protect Video");
        ((TextView) rootView.findViewById(R.id.tv_hide_sub_titel)).setText("Press + to hide video from gallery");
        return rootView;

    }

    /**
     * The fragment keeps this activity for dialogs, intents and permission checks. It is passed in,
     * and onCreateView takes it from the host, as it must when the system recreates the fragment.
     */
    public HideVideoFragment(Activity activity) {
        this.hostActivity = activity;
    }

    public HideVideoFragment() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 126: {

                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // External Storage Permission granted
                    hostActivity.startActivityForResult(new Intent(hostActivity, ChooseVideos.class), 13);
                }
                return;
            }
            case 135: {

                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LoadVideosTask().execute();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true if write access is already granted. Otherwise it asks for it with code 135 and
     * returns false, and onRequestPermissionsResult starts LoadVideosTask if the user grants it.
     */
    public boolean hasStoragePermissionForLoad() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            // External Storage Permission is not granted
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 135);
            return false;
        }
    }

    /**
     * Same check as hasStoragePermissionForLoad but with request code 126, so a grant leads to
     * opening ChooseVideos instead of loading the list.
     */
    public boolean ensureStoragePermissionForChoose() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            // External Storage Permission is not granted
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 126);
            return false;
        }
    }

    /**
     * Asks the platform for a micro-size video thumbnail and center-crops it to 80 by 80 pixels,
     * recycling the larger bitmap. Any exception is printed and the bitmap reached so far,
     * possibly null, is returned. ThumbnailLoadTask calls this on a worker thread.
     */
    public Bitmap createThumbnail(String path) {
        Bitmap thumbImage = null;
        try {
            thumbImage = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            thumbImage = ThumbnailUtils.extractThumbnail(thumbImage, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 20, bos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbImage;
    }

    /**
     * Called on create, on a flagged start and after a move: it finds the views from rootView
     * again, gives the fragment an empty path list, shows the add button, and starts a fresh
     * LoadVideosTask only if permission is already held.
     */
    public void initViews() {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.lay_nodata);
        noDataImage = (ImageView) rootView.findViewById(R.id.ivnodData);
        noDataTitle = (TextView) rootView.findViewById(R.id.tvnodata);
        noDataSubtitle = (TextView) rootView.findViewById(R.id.tvnodata1);
        addButton = (ImageButton) rootView.findViewById(R.id.addImageButton);
        unlockButton = (TextView) rootView.findViewById(R.id.unlockImagebutton);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        videoPaths = new ArrayList<String>();
        // The grid gets a new adapter with nothing selected, so a tap plays a video again.
        selectionMode = false;
        unlockButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        noDataTitle.setText("Protect your private videos");
        noDataSubtitle.setText("Press + to add some videos");

        // Without permission this requests it and returns false; the load then starts from
        // onRequestPermissionsResult instead.
        if (hasStoragePermissionForLoad()) {
            new LoadVideosTask().execute();
        }

        addButton.setOnClickListener(new AddClickListener());
        unlockButton.setOnClickListener(new UnhideClickListener());
    }

    /**
     * Lists the hidden folder on a worker thread and builds the grid on the main thread. It
     * appends to videoPaths directly, so it relies on initViews having set a fresh list; running
     * it twice on one list would add the same files twice.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        protected Void loadVideoList(Void... param) {
            File dir = new File(ChooseVideos.HIDDEN_VIDEO_DIR);

            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the list empty so the empty state is shown.
            File[] mediaFiles = dir.listFiles();
            if (mediaFiles != null)
                for (File mediaFile : mediaFiles) {
                    videoPaths.add(mediaFile.getPath());
                    Log.d("333", mediaFile.getPath());
                }
            return null;
        }

        /**
         * With one or more paths a new adapter replaces the old one, which also drops any earlier
         * selection; with none the grid is hidden and the empty message with the video image is
         * shown.
         */
        protected void updateVideoGrid(Void result) {
            super.onPostExecute(result);

            if (videoPaths.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridAdapter = new VideoGridAdapter(hostActivity, R.layout.imagegrid, videoPaths);
                gridView.setAdapter(gridAdapter);
            } else {
                gridView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setBackgroundResource(R.drawable.iv_vedio_nodata);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadVideoList(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            updateVideoGrid(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Keeps a recycled cell's three views so getView does not look them up again.
     */
    static class GridViewHolder {
        ImageView thumbnail;
        ImageButton checkBox;
        ImageView overlay;

    }

    /**
     * Shows one cell per path and keeps selection by position in selectedItems. Positions stay
     * valid only while itemPaths is unchanged, and initViews replaces both the list and the
     * adapter rather than editing them.
     */
    public class VideoGridAdapter extends ArrayAdapter<String> {
        ArrayList<String> itemPaths = new ArrayList<String>();
        LayoutInflater inflater;
        Context context;
        SparseBooleanArray selectedItems = new SparseBooleanArray();

        public VideoGridAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            itemPaths = objects;
        }

        /**
         * Walks every position and collects those marked true; for paths a, b and c with positions
         * 0 and 2 selected it returns a and c.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < itemPaths.size(); i++)
                if (selectedItems.get(i))
                    paths.add(itemPaths.get(i));
            return paths;
        }

        /**
         * Counts the same way, giving 2 for that example; the click handler calls it after each
         * toggle to choose the selection mode and the visible button.
         */
        public Integer getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < itemPaths.size(); i++)
                if (selectedItems.get(i))
                    count++;
            return count;
        }

        @Override
        public int getCount() {
            return itemPaths.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.imagegrid, null);
                holder = new GridViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.picture);
                holder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.overlay = (ImageView) convertView.findViewById(R.id.picture1);
                convertView.setTag(holder);

            } else
                holder = (GridViewHolder) convertView.getTag();

            // A recycled view may still show another position's check mark and dark overlay, so
            // both are set for this position every time.
            if (selectedItems.get(position)) {
                holder.checkBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.checkBox.setBackgroundResource(0);
                holder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            String path = itemPaths.get(position);
            // The tag records which path this view now shows; ThumbnailLoadTask compares it before
            // setting its bitmap.
            holder.thumbnail.setTag(path);
            try {

                // A cached null shows no image for now; the running task sets the view itself if
                // the tag still matches when it finishes.
                if (thumbnailCache.containsKey(path))
                    holder.thumbnail.setImageBitmap(thumbnailCache.get(path));
                else {
                    new ThumbnailLoadTask(holder.thumbnail).execute(new String[]{path});
                    // Stored right after the task starts so later calls for this path find the key
                    // and do not start another task.
                    thumbnailCache.put(path, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode the tap flips this position and redraws the tapped cell
                    // directly instead of waiting for getView.
                    if (selectionMode) {
                        boolean wasSelected = selectedItems.get(position);

                        ImageButton button = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                        ImageView overlay = (ImageView) view.findViewById(R.id.picture1);
                        if (wasSelected) {
                            button.setBackgroundResource(0);
                            overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if (!wasSelected) {
                            button.setBackgroundResource(R.drawable.iv_check_selected);
                            overlay.setBackgroundColor(Color.parseColor("#55000000"));
                        }


                        selectedItems.put(position, !wasSelected);
                        // Clearing the last selection leaves selection mode, so the next tap plays
                        // a video; one or more selected items show the unhide button in place of
                        // add.
                        if (getSelectedCount() == 0)
                            selectionMode = false;

                        if (getSelectedCount() > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockButton.setVisibility(View.VISIBLE);
                        } else {
                            unlockButton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Outside selection mode the file is shared through the app's
                        // FileProvider, whose authority is the package name plus .provider, and
                        // the read grant lets the chosen player open it.
                        Uri mediaUri = FileProvider.getUriForFile(hostActivity, hostActivity.getApplicationContext().getPackageName() + ".provider", new File(itemPaths.get(position)));
                        Intent intent = new Intent(Intent.ACTION_VIEW, mediaUri);
                        intent.setDataAndType(mediaUri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intent);
                    }
                }
            });
            convertView.setOnLongClickListener(new GridLongClickListener());

            return convertView;
        }

        /**
         * A long press turns on selection mode and then performs a click, so the pressed item
         * becomes selected through the normal click path.
         */
        class GridLongClickListener implements View.OnLongClickListener {

            @Override
            public boolean onLongClick(View view) {
                selectionMode = true;
                view.performClick();
                return false;
            }


        }
    }

    /**
     * Makes one thumbnail per run on a worker thread and stores it in thumbnailCache even if the
     * view has moved on, so the next getView for that path finds it.
     */
    private class ThumbnailLoadTask extends AsyncTask<String, Bitmap, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap loadThumbnail(String... params) {

            path = params[0];

            Bitmap thumbImage = createThumbnail(params[0]);
            thumbnailCache.put(path, thumbImage);

            return thumbImage;
        }

        protected void setThumbnail(Bitmap result) {

            // A cancelled task sets nothing.
            if (isCancelled())
                result = null;

            // The view may have been reused for another path by the time this runs. The bitmap is
            // set only while the view still shows this path.
            if (imageView != null && result != null && path.equals(imageView.getTag()))
                imageView.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setThumbnail(bitmap);
        }
    }


    /**
     * A stored count above zero shows a message with that number on each start until OK is tapped,
     * since DialogOkListener resets it to 0.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PrefsUtils.getPrefInt(hostActivity, "videos_count") > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle(hostActivity.getResources().getString(R.string.app_name));
            builder
                    .setMessage("Please move  " + PrefsUtils.getPrefInt(hostActivity, "videos_count") +
                            " videos to internal storage.")
                    .setPositiveButton("OK", new DialogOkListener())
                    .show();
        }

        // Rebuilds the grid only when needsRefresh was set after this view was created, and clears
        // it so the next start does not reload again.
        if (needsRefresh) {
            initViews();
            needsRefresh = false;
        }
    }

    /**
     * Moves the given hidden files back to visible storage behind a progress dialog, then rebuilds
     * the grid. The paths come from the adapter's selection and are handled in list order.
     */
    public class DecryptVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;

        public DecryptVideosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        protected Void decryptVideos(Void... param) {
            // total is the number requested while i counts only moves that succeeded, so with 3
            // paths and one failed rename the last message reads 2/3.
            int total = paths.size();
            int i = 0;

            MediaDbHelper mediaDbHelper = new MediaDbHelper(hostActivity);
            mediaDbHelper.open();
            for (int k = 0; k < paths.size(); k++) {
                File mediaFile = new File(paths.get(k));
                String destPath = null;

                // The earlier location is looked up by file name; with no record the video goes to
                // the external storage root, otherwise back to the folder it came from.
                String originalPath = mediaDbHelper.getVideoPath(mediaFile.getName());
                if (TextUtils.isEmpty(originalPath))
                    destPath = Environment.getExternalStorageDirectory().getPath();
                else
                    destPath = new File(originalPath).getParent();

                ensureDirectory(destPath);

                File destFile = new File(destPath + "/" + mediaFile.getName());
                // A file of that name in the folder is kept; the video gets a number in front.
                for (int n = 1; destFile.exists(); n++) {
                    // For clip.mp4 with clip.mp4 and 1_clip.mp4 already present, the loop stops at
                    // 2_clip.mp4.
                    destFile = new File(destPath + "/" + n + "_" + mediaFile.getName());
                }

                // renameTo moves without copying and returns false if it cannot, for example
                // across file systems or into a folder ensureDirectory failed to make; the file
                // then stays hidden and its record is kept.
                boolean success = mediaFile.renameTo(destFile);

                if (success) {
                    // Only after a successful move is the video added to MediaStore with its new
                    // path and modified time and its record deleted, so a failed move leaves
                    // everything as it was.
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Video.Media.DATA, destFile.getPath());

                    values.put(MediaStore.Video.Media.DATE_TAKEN, destFile.lastModified());
                    hostActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    hostActivity.getContentResolver().notifyChange(Uri.parse("file://" + destFile.getPath()), null);
                    i++;
                    publishProgress(i + "/" + total);
                    mediaDbHelper.deleteVideo(mediaFile.getName());
                }

            }
            mediaDbHelper.close();
            // After all moves a scan request covering the external storage root is broadcast;
            // devices before KitKat get a media-mounted broadcast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                hostActivity.sendBroadcast(intent);
            } else {
                hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Runs on the main thread; a dialog that was never shown or is already gone is ignored,
         * and initViews reloads the folder and discards the old selection.
         */
        protected void showDecryptDone(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            initViews();
            Toast.makeText(hostActivity, "Videos Decryption Done", Toast.LENGTH_LONG).show();


        }

        /**
         * Each progress string, such as 2/5, replaces the whole dialog message.
         */
        protected void updateProgressMessage(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + " Decrypted Videos... ");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return decryptVideos(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showDecryptDone(result);
        }

        /**
         * The dialog is created here on the main thread before any file is moved; if creating or
         * showing it fails the error is ignored.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(hostActivity);
                progressDialog.setMessage("Decrypt Videos... ");
                progressDialog.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgressMessage(values);
        }


    }

    /**
     * Resets the count to 0 so onStart stops showing the move message.
     */
    class DialogOkListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            PrefsUtils.setPrefInt(hostActivity, "videos_count", 0);
            dialogInterface.dismiss();
        }
    }

    /**
     * Opens ChooseVideos with request code 13 at once when permission is held; otherwise the
     * request made by ensureStoragePermissionForChoose leads there after a grant.
     */
    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (ensureStoragePermissionForChoose()) {
                hostActivity.startActivityForResult(new Intent(hostActivity, ChooseVideos.class), 13);
            }

        }
    }

    /**
     * Does nothing until a non-empty list has produced an adapter; with an adapter but no
     * selection it shows a notice instead of starting a task.
     */
    class UnhideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (gridAdapter != null) {
                ArrayList<String> paths = gridAdapter.getSelectedPaths();
                if (paths.size() > 0) {
                    new DecryptVideosTask(paths).execute();
                } else {
                    Toast.makeText(hostActivity, "Select at least one photo", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Creates the folder and any missing parents when nothing is there or the path is not a
     * directory. The outcome is only printed, not returned, so callers go on either way.
     */
    public void ensureDirectory(String path) {
        File dir = new File(path);

        if (!dir.exists() || !dir.isDirectory()) {
            try {
                if (dir.mkdirs())
                    System.out.println("Directory created");
                else
                    System.out.println("Directory is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
