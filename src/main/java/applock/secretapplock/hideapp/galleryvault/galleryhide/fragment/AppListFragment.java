/*
 * Shows installed launcher apps in a RecyclerView, split into sections backed by an app database.
 * onCreateView inflates the layout, sets up the banner ad and calls setupList, which checks
 * whether the database holds any rows. With none, AppLoadTask scans launcher activities on a
 * background thread, inserts each new package and builds one section. Otherwise loadAppLists reads
 * rows with visibility "1" and "0" and builds two sections. Both paths sort rows by title, put a
 * header row first and hand the rows and per-section counts to AppSectionAdapter, while theme
 * packages found by the scan are also recorded in a JSON theme list through saveBannerEntry.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters.AppListAdapter;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters.AppSectionAdapter;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.AppSettings;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.ThemeData;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.ThemePreferences;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the list state in fields shared by the UI thread and AppLoadTask: scanLauncherApps fills
 * appItems and sectionFlags off the main thread, and showResults reads them back once it finishes.
 */
public class AppListFragment extends Fragment {


    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AppSectionAdapter adapter;
    ProgressBar progressBar;
    AppListAdapter appListAdapter;
    AppDbHelper hiddenAppsDb, appsDb;
    AdView adView;
    Gson gson = new Gson();
    /**
     * Theme entries as last read from or written to the JSON theme list; saveBannerEntry replaces
     * it on every call.
     */
    ArrayList<ThemeData> selectedApps;
    /**
     * Records which section headers are already marked in the current build: "1" after the first
     * row of the first section, "0" after the first row of the other. A new list is made before
     * each build so each header is marked once.
     */
    ArrayList<String> sectionFlags;
    /**
     * appItems is the flat list handed to the adapter; visibleApps and hiddenApps hold one section
     * each, with its header row at index 0 once built.
     */
    ArrayList<AppSettings> appItems, visibleApps, hiddenApps;
    // The first scan works with this context, which stays valid after the fragment leaves its
    // activity.
    Context appContext;

    /**
     * Hides the bar only when it exists and is showing, so onPause can call it before the view is
     * set up.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initAds(View rootview) {
        adView = (AdView) rootview.findViewById(R.id.adView);
        // Without a network the ad view is hidden and no request is made.
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
            adView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();

            // The view is shown only after an ad arrives and hidden again if loading fails.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before setupList, which looks up the list and the progress bar
        // inside rootView.
        rootView = inflater.inflate(R.layout.fragment_list_apps, container, false);
        initAds(rootView);
        setupList();
        return rootView;
    }


    /**
     * Adds or updates the entry for packageName in the theme list stored as JSON by
     * ThemePreferences, using appContext so it can run from the background scan.
     */
    public void saveBannerEntry(String packageName, String bannername) {
        ThemeData item = new ThemeData();
        Type token = new AppListTypeToken().getType();
        ThemeData item1;
        // When the stored theme list is empty, a new list starts with a default entry for this
        // app: theme id "0", banner name "default", marked downloaded.
        if (ThemePreferences.getThemeList(appContext).equals("")) {
            selectedApps = new ArrayList<>();
            ThemeData itemDefault = new ThemeData();

            itemDefault.setPackageName(appContext.getPackageName());
            itemDefault.setThemeId("0");
            itemDefault.setBannerName("default");
            itemDefault.setBannerImg(appContext.getString(android.R.string.cancel));
            itemDefault.setDownloaded(true);
            selectedApps.add(itemDefault);
            item1 = new ThemeData();
            item1.setDownloaded(true);
            item1.setBannerImg("banner");
            item1.setBannerName(bannername);
            item1.setThemeId("1");
            item1.setPackageName(packageName);
            // The new entry, always with theme id "1", is kept only when the package ships a
            // drawable named "banner"; otherwise only the default entry is written.
            if (loadBannerIcon(packageName, "banner") != null) {
                selectedApps.add(item1);
            }
        } else {
            selectedApps = gson.fromJson(ThemePreferences.getThemeList(appContext), token);
            item.setPackageName(packageName);
            // The probe item carries only the package name, so whether an existing entry is found
            // rests on ThemeData.equals.
            if (selectedApps.indexOf(item) != -1) {
                int index = selectedApps.indexOf(item);
                // A match is rebuilt as a copy marked downloaded, keeping its banner image, name,
                // package and theme id, and put back at the same index so the order is kept.
                ThemeData updatedItem = new ThemeData();
                updatedItem.setDownloaded(true);
                updatedItem.setBannerImg(selectedApps.get(index).getBannerImg());
                updatedItem.setBannerName(selectedApps.get(index).getBannerName());
                updatedItem.setPackageName(selectedApps.get(index).getPackageName());
                updatedItem.setThemeId(selectedApps.get(index).getThemeId());
                selectedApps.remove(index);
                selectedApps.add(index, updatedItem);
            } else {
                item1 = new ThemeData();
                item1.setDownloaded(true);
                item1.setBannerImg("banner");
                item1.setBannerName(bannername);
                item1.setThemeId("1");
                item1.setPackageName(packageName);
                if (loadBannerIcon(packageName, "banner") != null) {
                    selectedApps.add(item1);
                }
            }
        }

        // The list is written back on every call, even when only the default entry was added.
        ThemePreferences.setThemeList(appContext, gson.toJson(selectedApps));
    }

    /**
     * Looks up a drawable by name inside another installed package through that package's
     * Resources. Returns null when the package is not found or has no drawable of that name
     * (identifier 0); otherwise the drawable is cast to BitmapDrawable to take its bitmap.
     */
    public Bitmap loadBannerIcon(String packageName, String name) {
        try {
            Resources resources = appContext.getPackageManager().getResourcesForApplication(packageName);
            int resID = resources.getIdentifier(name,
                    "drawable",
                    packageName);
            if (resID == 0) {
                return null;
            } else {
                Log.d("tag", "resID = " + resID);
                Bitmap logoBitmap = ((BitmapDrawable) resources.getDrawable(resID)).getBitmap();
                Log.d("tag", "resID = " + resID);
                return logoBitmap;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setupList() {


        appsDb = new AppDbHelper(getActivity());
        // appContext must be set here, before AppLoadTask starts, because the scan and
        // saveBannerEntry read it from the background thread.
        appContext = getActivity().getApplicationContext();


        hiddenApps = new ArrayList<>();

        appListAdapter = new AppListAdapter(getActivity());
        // The list and progress bar are looked up before either path runs, since both paths set
        // the adapter and the task's onPreExecute shows the bar.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_apps);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressLarge);


        // The cursor is used only for its row count; cursor and database are closed before either
        // path opens its own helper.
        appsDb.open();
        Cursor c = appsDb.queryAll();
        if (c.getCount() == 0) {
            c.close();
            appsDb.close();
            // Nothing stored yet: scan the installed launcher apps first
            new AppLoadTask().execute();
        } else {
            c.close();
            appsDb.close();
            loadAppLists(getActivity());
        }

    }

    /**
     * Rebuilds every list from the database: rows with visibility "1" become enabled items and
     * rows with "0" disabled items. Column 1 fills image URL and subtitle, column 3 the title.
     */
    public void loadAppLists(Context context) {

        hiddenApps = new ArrayList<>();
        appItems = new ArrayList<>();
        visibleApps = new ArrayList<>();
        sectionFlags = new ArrayList<>();
        Log.e("method calles", "true");

        hiddenAppsDb = new AppDbHelper(context);

        hiddenAppsDb.open();
        Cursor curVisible = hiddenAppsDb.queryByVisibility("1");
        Cursor curHidden = hiddenAppsDb.queryByVisibility("0");

        //##--------Saving All Visible Apps Name and Package to Arraylist----------#

        if (curVisible.getCount() > 0) {
            if (curVisible.moveToFirst()) {
                do {
                    // Rows whose column 1 matches the "app_name" preference, ignoring case, are
                    // left out.
                    if (!curVisible.getString(1).equalsIgnoreCase(PrefsUtils.getPrefString(getActivity(), "app_name"))) {
                        AppSettings item = new AppSettings();
                        // Titles are stored with ' replaced by ^ on insert, so this turns them
                        // back: a stored "Kid^s Games" shows as "Kid's Games".
                        item.setTitle(curVisible.getString(3).replace("^", "\'"));

                        item.setImageUrl(curVisible.getString(1));
                        item.setSubtitle(curVisible.getString(1));
                        item.setEnabled(true);
                        visibleApps.add(item);
                    }
                } while (curVisible.moveToNext());

            }
            // String.compareTo is case-sensitive, so "Zoom" sorts before "alarm" because 'Z' is
            // below 'a'.
            Collections.sort(visibleApps, new AppNameComparator());

        }
        curVisible.close();

        if (curHidden.getCount() > 0) {
            if (curHidden.moveToFirst()) {
                do {
                    if (!curHidden.getString(1).equalsIgnoreCase(PrefsUtils.getPrefString(getActivity(), "app_name"))) {
                        AppSettings item = new AppSettings();
                        item.setTitle(curHidden.getString(3).replace("^", "\'"));

                        item.setImageUrl(curHidden.getString(1));
                        item.setSubtitle(curHidden.getString(1));
                        item.setEnabled(false);

                        hiddenApps.add(item);
                    }
                } while (curHidden.moveToNext());

            }
            Collections.sort(hiddenApps, new SortedNameComparator());
        }
        curHidden.close();


        hiddenAppsDb.close();
        // A blank header row goes to index 0, then the loop marks only that first row with "1" and
        // clears the name of all others so the adapter can tell the header apart. With 3 apps this
        // adds 4 rows: the header marked "1", then three marked "".
        if (visibleApps.size() > 0) {
            AppSettings appSettings = new AppSettings();
            appSettings.setName("1");
            visibleApps.add(0, appSettings);
            for (int i = 0; i < visibleApps.size(); i++) {

                if (sectionFlags.contains("1")) {
                    visibleApps.get(i).setName("");

                } else {
                    sectionFlags.add("1");
                    visibleApps.get(i).setName("1");

                }
                appItems.add(visibleApps.get(i));
            }

        }

        // This section is appended after the first, with its own header marked "0"; sectionFlags
        // can hold both marks because they differ.
        if (hiddenApps.size() > 0) {
            AppSettings appSettings = new AppSettings();
            appSettings.setName("1");
            hiddenApps.add(0, appSettings);
            for (int i = 0; i < hiddenApps.size(); i++) {

                if (sectionFlags.contains("0")) {
                    hiddenApps.get(i).setName("");

                } else {
                    sectionFlags.add("0");
                    hiddenApps.get(i).setName("0");

                }
                appItems.add(hiddenApps.get(i));
            }

        }

        // String concatenation joins the numbers with no separator: 10 rows, 6 in the first
        // section and 4 in the other log as "106--4".
        Log.e("app count", "" + appItems.size() + visibleApps.size() + "--" + hiddenApps.size());

        // The counts leave out each header row: 5 enabled and 3 disabled apps give 10 rows and
        // counts 5 and 3. A section with no apps gets no header, so its count comes out as -1.
        adapter = new AppSectionAdapter(getActivity(), appItems, visibleApps.size() - 1, hiddenApps.size() - 1);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onResume() {


        super.onResume();

    }

    @Override
    public void onPause() {

        // The bar is hidden whenever the fragment pauses, even while the scan may still be
        // running.
        hideProgress();
        super.onPause();
    }

    /**
     * Runs the first scan off the main thread: onPreExecute shows the progress bar, doInBackground
     * fills appItems and the database, and onPostExecute builds the single section. The result
     * passed on is always null.
     */
    public class AppLoadTask extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            return scanLauncherApps(args);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        /**
         * Queries every activity that handles MAIN with the LAUNCHER category and turns each
         * distinct app label into an AppSettings row.
         */
        private String scanLauncherApps(String... args) {
            sectionFlags = new ArrayList<>();
            appItems = new ArrayList<>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = appContext.getPackageManager()
                    .queryIntentActivities(mainIntent, 0);


            for (int i = 0; i < pkgAppsList.size(); i++) {
                String name = pkgAppsList
                        .get(i)
                        .activityInfo
                        .applicationInfo
                        .loadLabel(appContext.getPackageManager())
                        .toString();
                String packageName = pkgAppsList.get(i).activityInfo.packageName;
                boolean include = true;

                // Each label is taken once: a later activity whose label equals an earlier one,
                // ignoring case, is skipped, so an app with two launcher entries shows once.
                for (int j = 0; j < appItems.size(); j++) {
                    AppSettings item = new AppSettings();
                    if (appItems.get(j)
                            .getTitle()
                            .equalsIgnoreCase(name)) {
                        include = false;
                        break;
                    }

                }
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                final ResolveInfo res = appContext.getPackageManager()
                        .resolveActivity(homeIntent, 0);

                // Skip the default launcher, the Google launcher and this app itself
                if (packageName.equals(res.activityInfo.packageName) ||
                        packageName.equals("com.google.android.launcher")
                        || packageName.equalsIgnoreCase(PrefsUtils.getPrefString(appContext, "app_name"))) {
                    include = false;
                }

                if (include) {
                    // Each included app gets a new helper that is opened here and closed at the
                    // end of the iteration.
                    appsDb = new AppDbHelper(appContext);

                    AppSettings item = new AppSettings();
                    item.setTitle(name);

                    item.setImageUrl(packageName);
                    item.setSubtitle(packageName);
                    appsDb.open();

                    Cursor c = appsDb.queryPackage(packageName);


                    if (c != null) {
                        // Only packages with no row yet are inserted, with ' in the label stored
                        // as ^; a package whose name contains the theme_packagename string is also
                        // added to the theme list.
                        if (c.getCount() <= 0) {
                            appsDb.insertApp(packageName, "0", name.replace("'", "^"), "1");
                            if (packageName.contains(appContext.getString(R.string.theme_packagename))) {
                                saveBannerEntry(packageName, name);
                            }
                        }
                    }

                    c.close();
                    // The item is enabled only when queryVisibleApp with "1" returns a row, so a
                    // value already stored for the package decides over the fresh scan.
                    Cursor visibleCursor = appsDb.queryVisibleApp(packageName, "1");

                    if (visibleCursor == null) {
                        item.enabled = false;
                    } else if (visibleCursor.getCount() > 0) {
                        item.setEnabled(true);
                    } else {
                        item.setEnabled(false);
                    }

                    appItems.add(item);
                    visibleCursor.close();
                    appsDb.close();
                }
            }
            return null;
        }

        private void showResults(String result) {
            super.onPostExecute(result);
            // The table is filled. With the fragment gone from its activity there is no list to
            // show.
            if (getActivity() == null)
                return;
            // Sorting happens before the header row is added, since the header has no title for
            // the comparator to read.
            Collections.sort(appItems, new LoadNameComparator());

            AppSettings appSettings = new AppSettings();
            appSettings.setName("0");
            appItems.add(0,appSettings);
            Log.e("app count", "" + appItems.size());
            // Only the first row, the header, is marked "0"; every app row has its name cleared.
            for (int i = 0; i < appItems.size(); i++) {

                if (sectionFlags.contains("0")) {
                    appItems.get(i).setName("");

                } else {
                    sectionFlags.add("0");
                    appItems.get(i).setName("0");

                }

            }


            Log.e("app count", "" + appItems.size());
            progressBar.setVisibility(View.GONE);
            // The whole list is passed as one section. As in loadAppLists, its count leaves out the
            // header row, so 10 apps pass 10.
            adapter = new AppSectionAdapter(getActivity(), appItems,0,appItems.size() - 1);
            recyclerView.setAdapter(adapter);


        }
    }

    /**
     * Captures the generic type List<ThemeData> so Gson parses the stored theme list into
     * ThemeData items rather than untyped maps.
     */
    class AppListTypeToken extends TypeToken<List<ThemeData>> {
    }

    /**
     * Orders AppSettings by title with case-sensitive String.compareTo and is used for the enabled
     * rows; a row without a title must not reach it.
     */
    class AppNameComparator implements Comparator {
        public int compareItems(AppSettings first, AppSettings second) {
            String titleA = first.getTitle();
            String titleB = second.getTitle();
            return titleA.compareTo(titleB);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareItems((AppSettings) a, (AppSettings) b);
        }
    }

    /**
     * Same title ordering, used for the rows from the first scan.
     */
    class LoadNameComparator implements Comparator {
        public int compareItems(AppSettings first, AppSettings second) {
            String titleA = first.getTitle();
            String titleB = second.getTitle();
            return titleA.compareTo(titleB);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareItems((AppSettings) a, (AppSettings) b);
        }
    }

    /**
     * Same title ordering, used for the disabled rows.
     */
    class SortedNameComparator implements Comparator {
        public int compareItems(AppSettings first, AppSettings second) {
            String titleA = first.getTitle();
            String titleB = second.getTitle();
            return titleA.compareTo(titleB);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareItems((AppSettings) a, (AppSettings) b);
        }
    }
}
