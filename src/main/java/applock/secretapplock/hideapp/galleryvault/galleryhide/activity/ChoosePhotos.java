/*
 * Lets the user pick photos from the device's image media store and moves the picked files into a
 * hidden folder on external storage. onCreate fills photoPaths with image paths, newest first, and
 * hands that same list to PhotoAdapter, which draws the grid and tracks selection by position. The
 * lock button collects the selected paths. The first time it shows a dialog whose OK button starts
 * MoveFilesTask; later taps start it directly. The task moves each file, records its new name and
 * old path through MediaDbHelper, removes its media-store row, requests a media scan, then
 * finishes with RESULT_OK. A banner ad and an interstitial ad are also loaded during onCreate.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AdEventListener;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.PhotoLockFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChoosePhotos extends AppCompatActivity {

    /**
     * Built once when the class loads, with a trailing slash so file names can be appended
     * directly; folder names starting with a dot are hidden by the usual Unix convention.
     */
    public static final String HIDDEN_FOLDER = Environment.getExternalStorageDirectory() + "/" + ".fithack" + "/" + ".Photos" + "/";
    /**
     * Counts only files moved by the copy fallback in MoveFilesTask and is saved to the
     * "photo_count" preference; it lives as long as this activity instance.
     */
    int movedCount = 0;
    ArrayList<String> folders = new ArrayList<String>();
    GridView gridView;
    /**
     * The adapter keeps this same list as its items, so a selection position in the adapter
     * indexes straight into it.
     */
    ArrayList<String> photoPaths = new ArrayList<String>();
    TextView lockButton;
    PhotoAdapter photoAdapter;
    ProgressDialog progressDialog = null;

    /**
     * Returns the text after the last dot, for example "png" for "/sdcard/b.png"; it returns an
     * empty string when there is no dot, when the dot is the first character as in ".nomedia", or
     * when the dot is the last character.
     */
    public static String getFileExtension(String filePath) {
        int dot = filePath.lastIndexOf('.');
        return dot > 0 ? (dot < filePath.length() - 1 ? filePath.substring(dot + 1) : "") : "";
    }

    /**
     * Only the OK view gets a listener, so closing the dialog any other way moves nothing; the
     * caller marks the dialog as seen either way.
     */
    private void showConfirmDialog(final ArrayList<String> selectedPaths) {


        final Dialog dialog = new Dialog(ChoosePhotos.this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dailogue_hidden);


        TextView btnOk = (TextView) dialog.findViewById(R.id.tvOK);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createHiddenFolder();
                new MoveFilesTask(selectedPaths).execute();

            }
        });

        dialog.show();

    }

    /**
     * Copies in 1 KB chunks until read returns -1. When both paths are the same, it returns true
     * without copying. It returns true whenever it completes, so failures show up only as an
     * IOException. The output stream may still be null in the finally block if opening the target
     * threw.
     */
    private boolean copyFile(File source, File target) throws IOException {
        if (!source.getAbsolutePath().equals(target.getAbsolutePath())) {
            InputStream fileInputStream = new FileInputStream(source);
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            } finally {
                fileInputStream.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            return true;
        }
        return true;
    }


    /**
     * Renames the file on disk to carry the new extension, for example "/a/b.png" with "jpg"
     * becomes "/a/b.jpg", and "/a/b" becomes "/a/b.jpg". The quoted pattern anchored with "$"
     * replaces only the trailing extension, and quoteReplacement keeps "$" or "\" literal. The
     * result is that of File.renameTo.
     */
    public static boolean renameExtension(String filePath, String newExtension) {
        String newPath;
        String oldExtension = getFileExtension(filePath);
        if (oldExtension.equals("")) {
            newPath = filePath + "." + newExtension;
        } else {
            newPath = filePath.replaceFirst(Pattern.quote("." + oldExtension) + "$", Matcher.quoteReplacement("." + newExtension));
        }
        return new File(filePath).renameTo(new File(newPath));
    }


    private void initAdView() {
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Queries the file path and modification date of every external image, sorted newest first,
     * and appends each path to photoPaths. managedQuery leaves the cursor's lifecycle to the
     * activity. A row whose column lookup throws is skipped.
     */
    public void loadImages() {

        Cursor cursor;
        int column_index;
        String dataColumn = MediaStore.Images.Media.DATA;
        String dateColumn = MediaStore.Images.Media.DATE_MODIFIED;

        String[] projection = {dataColumn, dateColumn};

        cursor = managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                dateColumn + " DESC"
        );

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                try {
                    column_index = cursor.getColumnIndexOrThrow(dataColumn);

                    photoPaths.add(cursor.getString(column_index));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * mkdirs also creates the missing parent folders. Its result is not checked, so a failure here
     * only shows up later as failed moves.
     */
    public void createHiddenFolder() {
        File file = new File(HIDDEN_FOLDER);
        if (file.exists() && file.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefolder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.iv_photo_cancel);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.photo_text));
        }

        initAdView();
        toolbar.setNavigationOnClickListener(new BackClickListener());
        lockButton = (TextView) findViewById(R.id.lockImagebutton);

        gridView = (GridView) findViewById(R.id.gridview);
        loadImages();

        photoAdapter = new PhotoAdapter(ChoosePhotos.this, R.layout.imagegrid, photoPaths);
        gridView.setAdapter(photoAdapter);

        lockButton.setOnClickListener(new LockButtonClickListener());
        initInterstitialAd();
    }

    /**
     * Selection lives in a SparseBooleanArray keyed by grid position, where a position never
     * tapped reads as false.
     */
    public class PhotoAdapter extends ArrayAdapter<String> {

        Context context;
        LayoutInflater inflater;
        ArrayList<String> items = new ArrayList<String>();
        SparseBooleanArray selected;

        public PhotoAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.items = objects;
            selected = new SparseBooleanArray();
        }

        /**
         * Returns the selected paths in list order, which means newest first.
         */
        public ArrayList<String> getSelectedPaths() {

            ArrayList<String> selectedPaths = new ArrayList<String>();

            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    selectedPaths.add(items.get(i));
                }
            }

            return selectedPaths;
        }

        /**
         * Scans every position on each call, and it is called on every tap to recolor the lock
         * button.
         */
        public Integer getSelectedCount() {
            Integer count = 0;

            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views reuse their ViewHolder. Both the checked and unchecked looks are set
         * explicitly, because a reused view may still show the previous row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = this.inflater.inflate(R.layout.imagegrid, null);

                holder = new ViewHolder();

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.picture);
                holder.checkButton = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.overlay = (ImageView) convertView.findViewById(R.id.picture1);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (selected.get(position)) {
                holder.checkButton.setBackgroundResource(R.drawable.iv_check_selected);
                holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.checkButton.setBackgroundResource(0);
                holder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            try {
                Glide.with(this.context).load("file://" + items.get(position)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener is attached on each bind so that it captures this row's position, not
            // the position of the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean currentCheck = selected.get(position);
                    ImageButton rememberMe = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView pic = (ImageView) v.findViewById(R.id.picture1);

                    if (currentCheck) {
                        rememberMe.setBackgroundResource(0);
                        pic.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    if (!currentCheck) {
                        rememberMe.setBackgroundResource(R.drawable.iv_check_selected);
                        pic.setBackgroundColor(Color.parseColor("#55000000"));
                    }


                    // The toggle is stored after the views are updated. getSelectedCount below
                    // therefore already counts this tap.
                    selected.put(position, !currentCheck);

                    // The lock button shows its active drawable while at least one photo is
                    // selected and the gray one when none are.
                    if (getSelectedCount() > 0) {
                        ((ChoosePhotos) context).lockButton.setBackgroundResource(R.drawable.drawable_button);
                    } else {
                        ((ChoosePhotos) context).lockButton.setBackgroundResource(R.drawable.drawable_button_gray);
                    }
                }
            });

            return convertView;
        }

    }

    public class ViewHolder {
        ImageView thumbnail;
        ImageView overlay;
        ImageButton checkButton;
    }

    /**
     * Runs the moves off the main thread; onPreExecute, onProgressUpdate and onPostExecute share
     * the activity's progressDialog field.
     */
    public class MoveFilesTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths = new ArrayList<String>();

        public MoveFilesTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected Void doInBackground(Void... params) {

            File orgi;
            File dest;


            int max = paths.size();

            MediaDbHelper mediaDbHelper = new MediaDbHelper(ChoosePhotos.this);
            mediaDbHelper.open();
            int progress = 0;
            for (int i = 0; i < paths.size(); i++) {

                Log.e("old path", "" + paths.get(i));

                orgi = new File(paths.get(i));
                // The target keeps the photo's own file name inside HIDDEN_FOLDER.
                dest = new File(HIDDEN_FOLDER + orgi.getName());
                // A name already taken in the hidden folder gets a number in front, so no hidden
                // photo is replaced; the record keys the photo by this name.
                for (int n = 1; dest.exists(); n++) {
                    // With IMG.jpg and 1_IMG.jpg already present, the loop stops at 2_IMG.jpg; the
                    // number always goes in front of the original name, not in front of the
                    // previous candidate.
                    dest = new File(HIDDEN_FOLDER + n + "_" + orgi.getName());
                }
                Log.e("new path", dest.getPath());
                // File.renameTo can fail, for example across file systems; a failure sends this
                // file to the copy-and-delete branch below.
                boolean renamesSuccess = orgi.renameTo(dest);

                if (renamesSuccess) {
                    try {
                        // Records the hidden name with the original path, then deletes the
                        // media-store row matching the old path so the gallery stops listing it.
                        // An exception here is only logged, and the file still counts toward
                        // progress.
                        mediaDbHelper.insertImage(dest.getName(), orgi.getPath());
                        ChoosePhotos.this
                                .getContentResolver()
                                .delete(
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        android.provider.MediaStore.Images.Media.DATA
                                                + "=?", new String[]{orgi.getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progress++;
                    publishProgress(progress + "/" + max);

                } else {
                    // rename failed: fall back to copy and delete

                    String originalPath = paths.get(i);
                    // Read before the rename so the renamed path below can be worked out from the
                    // old extension.
                    String oldExtension = getFileExtension(originalPath);
                    // The copy and the delete read the photo under the name this gives it; the
                    // media store and the record keep its old path.
                    if (renameExtension(originalPath, "jpg")) {
                        // Mirrors renameExtension: "/a/b.png" becomes "/a/b.jpg" and "/a/b"
                        // becomes "/a/b.jpg". If that rename fails, orgi keeps the original path.
                        orgi = new File(oldExtension.equals("") ? originalPath + ".jpg" : originalPath.substring(0, originalPath.length() - oldExtension.length()) + "jpg");
                    }

                    try {
                        // Copies first and removes the source only after the media row and the
                        // record are written. An IOException from the copy skips all of this, so
                        // that file gets no record, no progress step and no count.
                        copyFile(orgi, dest);
                        ChoosePhotos.this
                                .getContentResolver()
                                .delete(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        android.provider.MediaStore.Images.Media.DATA
                                                + "=?", new String[]{originalPath});

                        mediaDbHelper.insertImage(dest.getName(), originalPath);
                        orgi.delete();
                        Log.e("rename", "" + renamesSuccess);
                        movedCount++;
                        // Saves the running total of fallback moves, not the total of all moves.
                        PrefsUtils.setPrefInt(getApplicationContext(), "photo_count", movedCount);
                        progress++;
                        publishProgress(progress + "/" + max);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

            }
            mediaDbHelper.close();

            // After the whole batch, asks for a media scan of the external storage root so the
            // gallery picks up the changes. KITKAT and later use ACTION_MEDIA_SCANNER_SCAN_FILE,
            // and older versions use ACTION_MEDIA_MOUNTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }


            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the main thread before doInBackground; any exception while showing the
                // dialog is ignored.
                progressDialog = new ProgressDialog(ChoosePhotos.this);
                progressDialog.setMessage("Encrypt photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "done/total" text from publishProgress, so the message reads for
            // example "3/10  Encrypt Photos... ".
            progressDialog.setMessage("" + values[0] + "  Encrypt Photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Sets the static refresh flag on PhotoLockFragment, returns RESULT_OK to the caller
            // and closes this screen.
            PhotoLockFragment.needRefresh = true;
            setResult(RESULT_OK);
            finish();
            Toast.makeText(ChoosePhotos.this, "Photos Encryption Done", Toast.LENGTH_LONG).show();

        }

    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }

    }

    class LockButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The "photo_hide" preference is empty only until the first batch with a selection; it
            // is set right after the dialog is shown, whether or not OK is tapped.
            if (photoAdapter != null) {
                final ArrayList<String> selectedPaths = photoAdapter.getSelectedPaths();
                if (selectedPaths.size() > 0) {
                    // first time only: show the explanation dialog before hiding
                    if (PrefsUtils.getPrefString(getApplicationContext(), "photo_hide").equals("")) {
                        showConfirmDialog(selectedPaths);
                        PrefsUtils.setPrefString(getApplicationContext(), "photo_hide", "1");
                    } else {
                        // The folder has to exist before the task tries to rename files into it.
                        createHiddenFolder();
                        new MoveFilesTask(selectedPaths).execute();
                    }

                } else {
                    // An empty selection starts nothing and only shows this message.
                    Toast.makeText(ChoosePhotos.this, "Select at least one photo", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Builds the interstitial with the application context and the ad unit id from resources, then
     * starts loading it. The listener shows the ad as soon as it reports loaded, which happens
     * while the grid is on screen.
     */
    public void initInterstitialAd() {

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

}
