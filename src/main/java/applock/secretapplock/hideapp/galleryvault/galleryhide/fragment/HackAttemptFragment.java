/*
 * Activity that lists stored hack-attempt records, each row showing an image loaded from a file
 * path, the label of the app involved and a time string. onCreate sets the layout, starts the
 * banner ad and calls initViews, which binds views, wires the delete button and calls
 * loadHackAttempts. loadHackAttempts reads the records through MediaDbHelper, switches between the
 * list and the empty text, and sets a fresh HackAdapter. Confirming deletion removes the image
 * folder under the public Pictures directory, calls clearHacks on the database helper, then
 * reloads the list.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.HackAttemptRecord;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HackAttemptFragment extends AppCompatActivity {
    /**
     * These view fields are bound in initViews and read by loadHackAttempts, so initViews must run
     * before any reload.
     */
    ListView listView;

    TextView emptyText;
    TextView deleteButton;
    ImageView cancelButton;
    RelativeLayout headerLayout;
    LinearLayout toolbarLayout;
    /**
     * When NetworkUtils reports no network the banner is hidden and no request is made; otherwise
     * the banner is shown only once onAdLoaded fires and hidden again if loading fails.
     */
    private void loadAds() {
        final AdView adView= (AdView) findViewById(R.id.adView);
        if (!NetworkUtils.isNetworkAvailable(HackAttemptFragment.this)) {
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hack);
        // Both calls use findViewById, so they depend on setContentView having run first.
        loadAds();
        initViews();

    }

    /**
     * Adapter over the caller's list. The super constructor is given no list, so getCount and
     * getView are overridden to read items rather than the base ArrayAdapter's own, empty storage.
     */
    public class HackAdapter extends ArrayAdapter<HackAttemptRecord> {
        Context context;
        LayoutInflater inflater;
        List<HackAttemptRecord> items = new ArrayList<>();

        public HackAdapter(Context context, List<HackAttemptRecord> list) {
            super(context, R.layout.list_hack);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = list;
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * The row id is just the position, so ids do not stay with a record across reloads.
         */
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint({"WrongConstant"})
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New rows are inflated and their looked-up views cached in a ViewHolder stored as the
            // tag; recycled rows take the holder back from the tag, avoiding repeated
            // findViewById.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_hack, null);
                viewHolder = new ViewHolder();
                viewHolder.frontImage = (ImageView) view.findViewById(R.id.front);
                viewHolder.appName = (TextView) view.findViewById(R.id.app);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            HackAttemptRecord hackAttemptRecord = this.items.get(i);
            String imageUri = this.items.get(i).getImagePath();
            String packageName = this.items.get(i).getPackageName();
            Glide.with(this.context).load("file://" + imageUri).into(viewHolder.frontImage);

            viewHolder.timeText.setText(hackAttemptRecord.getTime());
            PackageManager packageManager = HackAttemptFragment.this.getPackageManager();
            try {
                // The stored package name is resolved to its label.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                viewHolder.appName.setText((String) packageManager.getApplicationLabel(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                viewHolder.appName.setText("");
            }
            return view;
        }
    }

    private class ViewHolder {
        TextView appName;
        ImageView frontImage;
        TextView timeText;

        private ViewHolder() {
        }

    }
    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * directory that still has contents.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Shows the toolbar and hides the header layout before loading; loadHackAttempts then hides
     * the delete button again when there are no records.
     */
    public void initViews() {
        this.listView = (ListView) findViewById(R.id.list);
        this.emptyText = (TextView) findViewById(R.id.textview);
        this.deleteButton = (TextView) findViewById(R.id.delete1);
        this.cancelButton = (ImageView) findViewById(R.id.ivCancel);
        this.headerLayout = (RelativeLayout) findViewById(R.id.lay_header);
        this.toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
        this.toolbarLayout.setVisibility(View.VISIBLE);
        this.headerLayout .setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.VISIBLE);
        this.deleteButton.setOnClickListener(new DeleteClickListener());
        loadHackAttempts();
    }


    /**
     * Opens a confirmation dialog; only the Yes button deletes anything, and No just cancels the
     * dialog.
     */
    class DeleteClickListener implements View.OnClickListener {
        class CancelClickListener implements DialogInterface.OnClickListener {
            CancelClickListener() {
            }

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            ConfirmDeleteListener() {
            }

            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletes the .fithack/.hackImages folder under the public Pictures directory
                // together with everything inside it.
                HackAttemptFragment.this.deleteRecursively(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.fithack/.hackImages/"));
                // The helper is opened, used and closed within this click, the same pattern
                // loadHackAttempts follows.
                MediaDbHelper mediaDbHelper = new MediaDbHelper(HackAttemptFragment.this);
                mediaDbHelper.open();
                mediaDbHelper.clearHacks();
                mediaDbHelper.close();
                // Reloading rebinds the list from the database, so the screen reflects what
                // clearHacks left.
                HackAttemptFragment.this.loadHackAttempts();
            }
        }

        DeleteClickListener() {
        }

        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HackAttemptFragment.this);
            builder.setMessage("Are you sure?? Do you want to delete it?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new ConfirmDeleteListener());
            builder.setNegativeButton("No", new CancelClickListener());
            builder.create().show();
        }
    }
    /**
     * Opens the helper only long enough to fetch the records, then closes it; a new adapter is
     * built on every call, replacing the previous one instead of updating it.
     */
    public void loadHackAttempts() {
        MediaDbHelper mediaDbHelper = new MediaDbHelper(this);
        mediaDbHelper.open();
        List<HackAttemptRecord> allHacks = mediaDbHelper.getHacks();
        mediaDbHelper.close();
        // Example: zero records hide the list and the delete button and show the empty text; one
        // or more records show the list and the button and hide the text.
        boolean hasHacks = allHacks.size() > 0;
        if (hasHacks) {
            this.listView.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);

            this.emptyText.setVisibility(View.GONE);
        } else {
            this.listView.setVisibility(View.GONE);

            this.deleteButton.setVisibility(View.GONE);

            this.emptyText.setVisibility(View.VISIBLE);
        }
        HackAdapter hackAdapter = new HackAdapter(this, allHacks);
        this.listView.setAdapter(hackAdapter);
    }


}
