/*
 * Backs a ListView of apps: each row shows an entry's title, the icon the PackageManager returns
 * for the package name held in the entry's subtitle, and a toggle image that is always drawn in
 * its on state. Rows are recycled through a holder cached in each row view's tag, so the child
 * views are looked up only when a row is first inflated.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.AppSettings;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

	/**
	 * Starts empty, and getCount and getView both read it, so rows appear only after entries are
	 * added to this list.
	 */
	ArrayList<AppSettings> apps = new ArrayList<AppSettings>();
	LayoutInflater inflater;
	Context context;

	public AppListAdapter(Context applicationContext) {
		inflater = (LayoutInflater) applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = applicationContext;

	}

	public AppSettings getAppInfo(int position) {
		return apps.get(position);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		AppViewHolder holder;

		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// three child views are found once and kept in a holder set as the row's tag; a reused row
		// gets that holder back from its tag.
		if (convertView == null) {

			holder = new AppViewHolder();
			row = inflater.inflate(R.layout.list_item_app, null);
			holder.name = (TextView) row.findViewById(R.id.txtappname);
			holder.icon = (ImageView) row.findViewById(R.id.imgicon);
			holder.toggle = (ImageView) row.findViewById(R.id.tgOnOff);
			row.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
			row = convertView;
		}
		holder.name.setText(apps.get(position).getTitle());
		holder.toggle.setBackgroundResource(R.drawable.switch_on);

		// If the subtitle names no installed package the lookup throws, the trace is printed and
		// icon stays null, which clears the ImageView instead of leaving a reused row's old icon
		// in place.
		Drawable icon = null;
		try {
			icon = context.getPackageManager().getApplicationIcon(
					apps.get(position).getSubtitle());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		holder.icon.setImageDrawable(icon);

		return row;
	}

	class AppViewHolder {
		TextView name;
		ImageView icon;
		ImageView toggle;
	}

}
