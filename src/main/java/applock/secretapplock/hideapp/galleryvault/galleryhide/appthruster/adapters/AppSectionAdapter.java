/*
 * Builds a sectioned RecyclerView of apps split into locked and unlocked groups, and lets a tap
 * move an app from one group to the other. loadApps reads both groups from AppDbHelper by
 * visibility flag, leaves out the package named by the "app_name" preference, sorts each group by
 * title and puts a header entry in front of each group. Headers are marked by the name "1" or "0",
 * which getItemViewType turns into view type 1; app rows are type 2. A tap writes the change to
 * DbManager's getapppackage table and to AppDbHelper, then calls loadApps again so the whole list
 * is rebuilt from the database.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.AppSettings;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.AppDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.DbManager;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	ArrayList<AppSettings> apps = new ArrayList<AppSettings>();
	LayoutInflater inflater;
	DbManager packageDatabase;
	/**
	 * Number of apps in each group, not counting the header; the header rows print these values.
	 * They are set by the constructor and recomputed by every loadApps call.
	 */
	int lockedCount = 0;
	int unlockedCount = 0;
	Activity activity;
	AppDbHelper lockDatabase;
	// Each toggle sound releases its player once it has played.
	final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	public AppSectionAdapter(Activity activity,
			ArrayList<AppSettings> objects, int locked, int unlocked) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apps = objects;
		this.lockedCount = locked;
		this.unlockedCount = unlocked;
		this.activity = activity;

	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public int getItemViewType(int position) {

		// "1" and "0" mark the locked and unlocked section headers
		if (apps.get(position).getName().equals("1")) {
			Log.e("--posiiton", position + "");
			return 1;
		}
		if (apps.get(position).getName().equals("0")) {
			return 1;
		} else {
			// Every other name, including the empty string that loadApps gives each app entry,
			// makes the position an app row.
			return 2;

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent
				.getContext());

		// getItemViewType only ever returns 1 or 2, so the default branch returning null is not
		// reached.
		switch (viewType) {
		case 1:
			return new SectionViewHolder(layoutInflater.inflate(
					R.layout.list_item_section, parent, false));
		case 2:
			return new AppItemViewHolder(layoutInflater.inflate(
					R.layout.list_item_app, parent, false));

		default:
			return null;
		}

	}

	/**
	 * Replaces the adapter's list, including any list passed to the constructor, with a fresh one
	 * built from the database. Cursor columns are read by index: column 1 holds the package name,
	 * which is used as both image URL and subtitle, and column 3 holds the title, in which each
	 * "^" is replaced by an apostrophe.
	 */
	public void loadApps(Context context) {

		ArrayList<AppSettings> unsortedLockedApps = new ArrayList<AppSettings>();
		ArrayList<AppSettings> unsortedUnlockedApps = new ArrayList<AppSettings>();
		ArrayList<AppSettings> apps = new ArrayList<AppSettings>();
		ArrayList<String> sections = new ArrayList<String>();

		lockDatabase = new AppDbHelper(context);
		lockDatabase.open();

		Cursor lockedApps = lockDatabase.queryByVisibility("1");
		Cursor unlockedApps = lockDatabase.queryByVisibility("0");

		if (lockedApps.getCount() > 0) {
			if (lockedApps.moveToFirst()) {
				do {
					// Compares ignoring case, so a row whose package matches the "app_name"
					// preference in any letter case is left out of the group.
					if (!lockedApps.getString(1).equalsIgnoreCase(
							PrefsUtils.getPrefString(activity, "app_name"))) {
						AppSettings appInfo = new AppSettings();
						appInfo.setTitle(lockedApps.getString(3).replace("^",
								"'"));
						appInfo.setImageUrl(lockedApps.getString(1));
						appInfo.setSubtitle(lockedApps.getString(1));
						appInfo.setEnabled(true);
						unsortedLockedApps.add(appInfo);
					}
				} while (lockedApps.moveToNext());
			}
			// Titles are compared with String.compareTo, so the order is case-sensitive: "Zoom"
			// sorts before "camera" because upper-case letters come first.
			Collections.sort(unsortedLockedApps, new AppNameSorter());

		}
		lockedApps.close();

		if (unlockedApps.getCount() > 0) {
			if (unlockedApps.moveToFirst()) {
				do {
					if (!unlockedApps.getString(1).equalsIgnoreCase(
							PrefsUtils.getPrefString(activity, "app_name"))) {
						AppSettings appInfo = new AppSettings();
						appInfo.setTitle(unlockedApps.getString(3).replace("^",
								"'"));
						appInfo.setImageUrl(unlockedApps.getString(1));
						appInfo.setSubtitle(unlockedApps.getString(1));
						appInfo.setEnabled(false);
						unsortedUnlockedApps.add(appInfo);
					}
				} while (unlockedApps.moveToNext());
			}
			Collections.sort(unsortedUnlockedApps, new AppNameComparator());

		}
		unlockedApps.close();
		lockDatabase.close();

		// The header goes in at index 0 and the loop then sets the names of the entries that
		// follow it to "", so app entries can never be taken for headers. With two locked apps,
		// this appends [header "1", app "", app ""] to the new list.
		if (unsortedLockedApps.size() > 0) {
			AppSettings lockHeader = new AppSettings();
			lockHeader.setName("1");
			unsortedLockedApps.add(0, lockHeader);

			// only the first entry (the header) keeps the section marker
			for (int i = 0; i < unsortedLockedApps.size(); i++) {
				if (sections.contains("1")) {
					unsortedLockedApps.get(i).setName("");
				} else {
					sections.add("1");
					unsortedLockedApps.get(i).setName("1");
				}
				apps.add(unsortedLockedApps.get(i));

			}
		}

		// Unlocked entries are appended after all locked ones, following the same pattern. With
		// one locked app and two unlocked apps, the list becomes [header "1", app, header "0",
		// app, app].
		if (unsortedUnlockedApps.size() > 0) {
			AppSettings unlockHeader = new AppSettings();
			unlockHeader.setName("0");
			unsortedUnlockedApps.add(0, unlockHeader);

			for (int i = 0; i < unsortedUnlockedApps.size(); i++) {
				if (sections.contains("0")) {
					unsortedUnlockedApps.get(i).setName("");
				} else {
					sections.add("0");
					unsortedUnlockedApps.get(i).setName("0");
				}
				apps.add(unsortedUnlockedApps.get(i));

			}

		}

		Log.e("app count", "" + apps.size() + unsortedLockedApps.size() + "--"
				+ unsortedUnlockedApps.size());
		// The minus one removes the header from each count. A group with no apps gets no header,
		// so its count becomes -1, but no header row is shown to print it.
		lockedCount = unsortedLockedApps.size() - 1;
		unlockedCount = unsortedUnlockedApps.size() - 1;
		// Swapping in the new list and notifying rebinds every row, so both header counts are
		// redrawn along with the apps.
		this.apps = apps;
		notifyDataSetChanged();

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

		// Switches on the holder's own type, so each cast matches the holder that
		// onCreateViewHolder built for that type.
		switch (viewHolder.getItemViewType()) {

		case 1: {
			SectionViewHolder headHolder = (SectionViewHolder) viewHolder;

			// A header named "1" is the locked section; any other header is labelled as the
			// unlocked one.
			if (apps.get(position).getName().equals("1")) {

				headHolder.header.setVisibility(View.VISIBLE);
				headHolder.header.setText(lockedCount + " Locked Application");
				break;
			}
			headHolder.header.setVisibility(View.VISIBLE);
			headHolder.header.setText(unlockedCount + " Unlock Application");
			break;
		}
		case 2:

			AppItemViewHolder itemHolder = (AppItemViewHolder) viewHolder;
			// Any exception while setting the text, toggle or icon is printed and the row stays
			// partly bound; the click listener below is still attached.
			try {

				Log.e("appname", apps.get(position).getTitle() + "---"
						+ position);
				itemHolder.name.setText(apps.get(position).getTitle());
				// enabled records which group the entry was loaded from, true for locked and false
				// for unlocked, so the switch image shows the app's current state.
				if (apps.get(position).enabled) {
					itemHolder.toggle.setBackgroundResource(R.drawable.switch_on);
				} else {
					itemHolder.toggle.setBackgroundResource(R.drawable.switch_off);
				}

				Drawable icon = null;

				try {
					icon = activity.getPackageManager().getApplicationIcon(
							apps.get(position).getSubtitle());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				itemHolder.icon.setImageDrawable(icon);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A tap on a locked entry unlocks it and a tap on an unlocked entry locks it. In both
			// cases the sound plays only when the "param_valid_sound" preference equals 1.
			itemHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (apps.get(position).getEnabled()) {
						if (PrefsUtils.getPrefInt(activity,
								"param_valid_sound") == 1) {
							MediaPlayer player = MediaPlayer.create(activity, R.raw.lock_sound);
							player.setOnCompletionListener(releaseWhenDone);
							player.start();
						}
						Toast.makeText(activity,
								apps.get(position).getTitle() + " Unlocked",
								Toast.LENGTH_SHORT).show();
						// Unlocking deletes the package's flag=1 row from getapppackage and sets
						// the AppDbHelper flag to "0". Each database is opened right before its
						// write and closed right after it.
						packageDatabase = new DbManager(activity);
						lockDatabase = new AppDbHelper(activity);
						packageDatabase.open();
						packageDatabase.delete("getapppackage",
								"packagename='"
										+ apps.get(position).getImageUrl()
										+ "' and flag=1");

						packageDatabase.close();

						lockDatabase.open();
						lockDatabase.updateAppFlag(apps.get(position).getImageUrl(), "0");
						lockDatabase.close();

						// loadApps runs straight after the removal and rebuilds the list from the
						// database, so the app reappears under the unlocked header and both counts
						// are updated.
						apps.remove(position);
						notifyDataSetChanged();
						loadApps(activity);

					} else {

						if (PrefsUtils.getPrefInt(activity,
								"param_valid_sound") == 1) {
							MediaPlayer player = MediaPlayer.create(activity, R.raw.lock_sound);
							player.setOnCompletionListener(releaseWhenDone);
							player.start();
						}
						Toast.makeText(
								activity,
								" Locked :" + apps.get(position).getTitle(),
								Toast.LENGTH_SHORT).show();

						// Locking inserts a row holding the package name with flag "1" into
						// getapppackage and sets the AppDbHelper flag to "1".
						ContentValues args = new ContentValues();
						args.put("packagename", apps.get(position).getImageUrl());
						args.put("flag", "1");
						packageDatabase = new DbManager(activity);
						lockDatabase = new AppDbHelper(activity);
						packageDatabase.open();
						long ret = packageDatabase.insert("getapppackage", args);

						packageDatabase.close();

						lockDatabase.open();
						lockDatabase.updateAppFlag(apps.get(position).getImageUrl(), "1");
						lockDatabase.close();

						// The list is rebuilt only when insert returns something other than -1. On
						// -1 the rows stay as they are, although the AppDbHelper update above has
						// already run.
						if (ret != -1) {
							apps.remove(position);
							notifyDataSetChanged();
							loadApps(activity);

						}
					}
				}
			});

			break;
		}

	}

	/**
	 * Holds the views of one app row; layout is the area that receives the tap listener.
	 */
	public static class AppItemViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		ImageView icon;
		ImageView toggle;
		LinearLayout layout;

		public AppItemViewHolder(View row) {
			super(row);
			name = (TextView) row.findViewById(R.id.txtappname);
			icon = (ImageView) row.findViewById(R.id.imgicon);
			toggle = (ImageView) row.findViewById(R.id.tgOnOff);
			layout = (LinearLayout) row.findViewById(R.id.lout_app);
		}
	}

	public static class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView header;

		public SectionViewHolder(View row) {
			super(row);

			header = (TextView) row.findViewById(R.id.tvHeader);
		}

	}

	/**
	 * AppNameSorter orders the locked group and AppNameComparator orders the unlocked group; both
	 * compare titles in exactly the same way.
	 */
	class AppNameSorter implements Comparator {
		public int compareNames(AppSettings name1, AppSettings name2) {
			return name1.getTitle().compareTo(name2.getTitle());
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareNames((AppSettings) arg0, (AppSettings) arg1);
		}

	}

	class AppNameComparator implements Comparator {
		public int compareNames(AppSettings name1, AppSettings name2) {
			return name1.getTitle().compareTo(name2.getTitle());
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareNames((AppSettings) arg0, (AppSettings) arg1);
		}

	}
}
