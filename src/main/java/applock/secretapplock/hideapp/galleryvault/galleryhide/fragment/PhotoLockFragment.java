/*
 * Shows the photos kept in a hidden folder as a grid and moves the selected ones back to the
 * folders they came from. On view creation, initViews binds the widgets and, once the storage
 * permission is held, LoadPhotosTask lists the hidden folder into photoPaths off the main thread,
 * then builds an ImageGridAdapter or shows the empty layout. A long press turns on selectionMode;
 * taps then toggle per-position checks and swap the add button for the unlock button, while taps
 * outside selection open FullScreenImage. Unlock runs DecryptPhotosTask, which moves each selected
 * file to the folder recorded in MediaDbHelper, registers it with the media store and then calls
 * initViews to reload the grid. The static needRefresh flag lets other code ask for a reload the
 * next time onStart runs.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChoosePhotos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.FullScreenImage;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoLockFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initViews looks up every widget from it, so initViews
     * must not run before onCreateView.
     */
    View rootView;
    GridView gridView;
    /**
     * Replaced by a fresh list on each initViews call and filled by LoadPhotosTask; the adapter
     * keeps a reference to this same list object.
     */
    ArrayList<String> photoPaths;
    /**
     * Static, so it is shared by every instance; onCreateView clears it, and onStart reloads the
     * grid and clears it when it is set. Nothing in this class sets it to true.
     */
    public static boolean needRefresh;
    ImageButton addButton;
    TextView unlockButton;
    ImageGridAdapter adapter;
    RelativeLayout noDataLayout, contentLayout;
    /**
     * True while taps select photos instead of opening them; a long press sets it, and it is
     * cleared when the last check is removed or when initViews rebuilds the grid.
     */
    public boolean selectionMode = false;
    /**
     * Created by DecryptPhotosTask before it starts and dismissed when it finishes.
     */
    ProgressDialog progressDialog = null;
    /**
     * Copies src into dst through a 1024-byte buffer, overwriting dst. When both have the same
     * absolute path nothing is copied. It returns true either way, so failures show only as an
     * IOException.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The streams are closed also when opening, reading or writing throws.
                in.close();
                if (out != null)
                    out.close();
            }
        }
        return true;
    }
    /**
     * With no network the banner is hidden at once; otherwise an ad is requested and the listener
     * shows the view only after an ad loads and hides it on failure.
     */
    private void setupAds(View view) {
        final AdView adView = (AdView) view.findViewById(R.id.adView);
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Holds the passed Activity in a field; onCreateView sets it again from the host, as it must
     * when the system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public PhotoLockFragment(Activity activity) {
        this.activity = activity;
    }

    public PhotoLockFragment() {
    }

    /**
     * Resumes the action that asked for the permission: code 135 comes from
     * checkReadPhotosPermission and loads the grid, and code 126 comes from
     * checkAddPhotosPermission and opens ChoosePhotos. A denial, or a result with other than one
     * entry, does nothing; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 135: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadPhotosTask().execute();
                }
                break;
            }
            case 126:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(activity, ChoosePhotos.class);
                    activity.startActivityForResult(intent, 12);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Checks the write-storage permission. Returns true when it is held; otherwise asks for it
     * under code 135 and returns false, so the caller skips loading and onRequestPermissionsResult
     * loads the grid once the permission is granted.
     */
    public boolean checkReadPhotosPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 135);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check as checkReadPhotosPermission but with request code 126, so a grant leads to
     * ChoosePhotos being opened rather than to a reload.
     */
    public boolean checkAddPhotosPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 126);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fills the fragment's photoPaths off the main thread, then updates the views in onPostExecute
     * on the main thread.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Adds the path of every entry in the hidden folder in the order listFiles returns them,
         * which is unspecified. listFiles returns null when the folder is missing or unreadable,
         * which leaves the list empty.
         */
        protected Void loadPhotoFiles(Void... param) {
            File photoDir = new File(ChoosePhotos.HIDDEN_FOLDER);
            File[] files = photoDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    photoPaths.add(file.getPath());
                    Log.d("333", file.getPath());
                }
            }
            return null;
        }

        /**
         * A non-empty list gets a new adapter, which also drops any earlier check marks; an empty
         * one shows noDataLayout instead of the grid.
         */
        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            if (photoPaths.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter = new ImageGridAdapter(activity, R.layout.imagegrid, photoPaths);
                gridView.setAdapter(adapter);
            } else {
                gridView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadPhotoFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }
    }

    /**
     * Moves the given hidden files back out and reports progress to the dialog as text such as
     * 3/10.
     */
    public class DecryptPhotosTask extends AsyncTask<Void, String, Void> {
        /**
         * Holds the selection passed in; inside this task it shadows the fragment's own
         * photoPaths.
         */
        ArrayList<String> photoPaths;

        public DecryptPhotosTask(ArrayList<String> paths) {
            this.photoPaths = paths;
        }

        /**
         * Errors while showing the dialog are ignored, so the restore still runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Decrypt Photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * For each path, the original location is looked up by file name; when none is recorded
         * the file goes to the root of external storage. A file that cannot be renamed, as happens
         * across storage volumes, is copied and the source deleted. Only files that were moved or
         * copied advance the progress count and lose their database entry; a failed copy is logged
         * and the loop goes on.
         */
        protected Void decryptInBackground(Void... params) {
            int progress = 0;
            int max = photoPaths.size();

            MediaDbHelper db = new MediaDbHelper(activity);
            db.open();
            for (int i = 0; i < photoPaths.size(); i++) {
                File srcFile = new File(photoPaths.get(i));
                Log.e("old path", photoPaths.get(i) + "");

                // orgPath may be null or empty; TextUtils.isEmpty treats both alike, leading to
                // the fallback folder.
                String orgPath = db.getImagePath(srcFile.getName());
                Log.e("orgPath", orgPath + "");

                //Get Old file path
                String parentDir;
                if (TextUtils.isEmpty(orgPath)) {
                    parentDir = Environment.getExternalStorageDirectory().getPath();
                } else {
                    // Only the folder of the recorded path is used; the restored file keeps its
                    // current hidden name.
                    parentDir = new File(orgPath).getParent();
                }
                Log.e("parentDir", parentDir + "");
                //Create the directory if not available
                createDirectory(parentDir);

                File destinFile = new File(parentDir + "/" + srcFile.getName());
                // A file of that name in the folder is kept; the photo gets a number in front.
                for (int n = 1; destinFile.exists(); n++) {
                    // For photo.jpg, with photo.jpg and 1_photo.jpg already present, this tries
                    // 1_photo.jpg and then settles on 2_photo.jpg.
                    destinFile = new File(parentDir + "/" + n + "_" + srcFile.getName());
                }
                // renameTo reports failure by returning false rather than by throwing, which sends
                // the file to the copy branch.
                if (srcFile.renameTo(destinFile)) {
                    //add the restored file to the media store
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, destinFile.getPath());
                    // DATE_TAKEN gets the file's modification time in milliseconds.
                    values.put(MediaStore.Images.Media.DATE_TAKEN, destinFile.lastModified());
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    activity.getContentResolver().notifyChange(Uri.parse("file://" + destinFile.getPath()), null);

                    progress++;
                    publishProgress(progress + "/" + max);
                    // The database entry, keyed by the hidden file's name, is removed only after
                    // the move succeeded.
                    db.deleteImage(srcFile.getName());
                } else {
                    try {
                        copyFile(srcFile, destinFile);
                        //add the restored file to the media store
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destinFile.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, destinFile.lastModified());
                        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        activity.getContentResolver().notifyChange(Uri.parse("file://" + destinFile.getPath()), null);

                        progress++;
                        publishProgress(progress + "/" + max);
                        db.deleteImage(srcFile.getName());
                        // The hidden file is deleted only after copyFile returned without
                        // throwing.
                        srcFile.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            db.close();
            // After the loop, one broadcast asks the system to rescan external storage: KitKat and
            // later use the scan-file action on the storage root, older versions the media-mounted
            // action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intent);
            }

            return null;
        }

        /**
         * Runs on the main thread: dismisses the dialog, then initViews rebuilds the grid from the
         * hidden folder, so restored photos drop out and the selection is cleared.
         */
        protected void showDecryptDone(Void result) {

            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            initViews();
            Toast.makeText(activity, "Photos Decryption Done", Toast.LENGTH_LONG).show();
        }

        protected void updateDecryptProgress(String... values) {
            super.onProgressUpdate(values);

            // With a published value of 3/10 the dialog reads "3/10 Decrypt Photos... ".
            progressDialog.setMessage(values[0] + " " + "Decrypt Photos... ");

        }

        @Override
        protected Void doInBackground(Void... params) {
            return decryptInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showDecryptDone(result);
        }

        /**
         * Forwards each publishProgress call; AsyncTask delivers these on the main thread, where
         * the dialog may be touched.
         */
        protected void onProgressUpdate(String... values) {
            updateDecryptProgress(values);
        }
    }

    /**
     * Returns at once when the path already is a directory; otherwise mkdirs creates it with any
     * missing parents. Failure is only printed, so the caller goes on and the later rename or copy
     * fails instead.
     */
    public void createDirectory(String path) {
        File folder = new File(path);
        //check if folder exists
        if (folder.exists() && folder.isDirectory()) {
            Log.e("is directory", "true");
            return;
        }
        try {
            if (folder.mkdirs()) {
                System.out.println("Directory created");
            } else {
                System.out.println("Directory is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The host is read here because the no-argument constructor leaves activity null.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_lockphoto, parent, false);
        // Cleared before the first load, since initViews below loads the grid anyway.
        needRefresh = false;
        setupAds(rootView);
        initViews();

        ((TextView) rootView.findViewById(R.id.tv_hide_titel)).setText("Protect Image");
        ((TextView) rootView.findViewById(R.id.tv_hide_sub_titel)).setText("Press + to hide photo from gallery");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onstart", "true");

        // A positive photo_count stored elsewhere shows this notice on every start until OK resets
        // it to zero.
        if (PrefsUtils.getPrefInt(activity, "photo_count") > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.app_name));
            String msg = "Please move" + PrefsUtils.getPrefInt(activity, "photo_count") + "  photos to internal storage.";
            builder.setMessage(msg)
                    .setPositiveButton("OK", new DialogOkListener())
                    .show();
        }

        // A reload asked for through the static flag runs here, and clearing the flag makes it run
        // once.
        if (needRefresh) {
            initViews();
            needRefresh = false;
        }
    }

    class DialogOkListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            PrefsUtils.setPrefInt(activity, "photo_count", 0);
            dialog.dismiss();
        }
    }

    /**
     * Host activity, used as the context for dialogs, permission checks, the database and starting
     * activities; set by the one-argument constructor and again in onCreateView.
     */
    Activity activity;

    /**
     * May run again on the same rootView: it looks the widgets up again, starts a fresh photoPaths
     * list, shows only the add button and starts loading if the permission is held. Listeners are
     * set anew each time, replacing the earlier ones.
     */
    public void initViews() {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.lay_nodata);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
        addButton = (ImageButton) rootView.findViewById(R.id.addImageButton);
        unlockButton = (TextView) rootView.findViewById(R.id.unlockImagebutton);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        photoPaths = new ArrayList<String>();
        // The grid gets a new adapter with nothing selected, so a tap opens a photo again.
        selectionMode = false;

        unlockButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        if (checkReadPhotosPermission()) {
            new LoadPhotosTask().execute();
        }
        addButton.setOnClickListener(new AddClickListener());
        unlockButton.setOnClickListener(new UnlockClickListener());
    }

    /**
     * ChoosePhotos is started through the host with code 12, so its result goes to the activity,
     * not to this fragment.
     */
    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (checkAddPhotosPermission()) {
                Intent intent = new Intent(activity, ChoosePhotos.class);
                activity.startActivityForResult(intent, 12);
            }
        }
    }

    class UnlockClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Does nothing while adapter is null, which it is until a load has found photos.
            if (adapter != null) {
                ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.size() > 0) {
                    new DecryptPhotosTask(selectedPaths).execute();
                } else {
                    Toast.makeText(activity, "Select at least one photo", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Cached views of one grid cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    static class GridItemHolder {
        ImageView picture;
        ImageButton checkBox;
        ImageView overlay;

    }

    public class ImageGridAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        ArrayList<String> paths;
        /**
         * Checked flags keyed by grid position; missing keys read as false. Because keys are
         * positions, they only have meaning for this adapter's list and are lost when a new
         * adapter is made.
         */
        SparseBooleanArray checkedStates = new SparseBooleanArray();

        public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<String> paths) {
            super(context, layoutResourceId, paths);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.paths = new ArrayList<String>();
            this.paths = paths;
        }

        /**
         * Walks every position in order and collects the checked ones, so the result keeps grid
         * order; it is empty when nothing is checked.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedPhotos = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedPhotos.add(paths.get(i));
                }
            }
            return selectedPhotos;
        }

        /**
         * Counts checked positions by scanning the whole list on each call.
         */
        public Integer getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < paths.size(); i++) {
                if (checkedStates.get(i)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return this.paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Turns on selection mode and replays a click on the same cell, so the long-pressed photo
         * becomes checked at once. Returning false leaves the long press unconsumed.
         */
        class LongClickListener implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View view) {
                selectionMode = true;
                view.performClick();
                return false;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;

            // A cell is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.imagegrid, null);
                holder = new GridItemHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.picture);
                holder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.overlay = (ImageView) convertView.findViewById(R.id.picture1);

                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // A recycled cell still shows its former photo's mark, so both states are set
            // explicitly here.
            if (checkedStates.get(position)) {
                holder.checkBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.checkBox.setBackgroundResource(0);
                holder.overlay.setBackgroundColor(PhotoLockFragment.this.getResources().getColor(android.R.color.transparent));
            }

            try {
                // Glide loads the picture asynchronously from a file URI built from the path.
                Glide.with(context).load("file://" + paths.get(position)).into(holder.picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener on each bind captures this position, so a recycled cell acts on the
            // photo it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        // The state is flipped and the cell redrawn in place, without
                        // notifyDataSetChanged.
                        boolean isChecked = checkedStates.get(position);
                        ImageButton bt = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                        ImageView iv = (ImageView) view.findViewById(R.id.picture1);

                        if (isChecked) {
                            bt.setBackgroundResource(0);
                            iv.setBackgroundColor(PhotoLockFragment.this.getResources().getColor(android.R.color.transparent));
                        }
                        if (!isChecked) {
                            bt.setBackgroundResource(R.drawable.iv_check_selected);
                            iv.setBackgroundColor(Color.parseColor("#55000000"));
                        }

                        checkedStates.put(position, !isChecked);

                        // Unchecking the last photo ends selection mode, so the next tap opens a
                        // photo again.
                        if (getSelectedCount() == 0) {
                            selectionMode = false;
                        }

                        // The unlock button replaces the add button while at least one photo is
                        // checked.
                        if (getSelectedCount() > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockButton.setVisibility(View.VISIBLE);
                        } else {
                            unlockButton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Opens FullScreenImage with the whole path list and the tapped index, for
                        // example index 2 of five paths, using the fragment's
                        // startActivityForResult with code 1.
                        Intent intent = new Intent(context, FullScreenImage.class);
                        intent.putExtra("MediaObjects", paths);
                        intent.putExtra("Position", position);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            convertView.setOnLongClickListener(new LongClickListener());
            return convertView;
        }
    }

}
