/*
 * Fills a list or grid with themes: each row shows an entry's title, and Glide loads the entry's
 * icon into the row image. The entries are copied into the adapter's own list when it is built,
 * and rows are recycled through a holder kept in each row view's tag.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.WallpaperResponse;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the theme entries given to the constructor, such as a WallpaperResponse's items.
 */
public class ThemeAdapter extends BaseAdapter {

	public int gridColumns = 15;

	private ArrayList<WallpaperResponse.WallpaperEntry> themes = new ArrayList<WallpaperResponse.WallpaperEntry>();
	private LayoutInflater inflater;
	private Activity activity;

	public ThemeAdapter(Activity activity, List<WallpaperResponse.WallpaperEntry> themes) {
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		;
		this.activity = activity;
		// addAll copies the entry references into this adapter's list, so later adds to or
		// removals from the caller's list do not change what is shown.
		this.themes.addAll(themes);
	}

	public WallpaperResponse.WallpaperEntry getTheme(int position) {
		return themes.get(position);
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return getTheme(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the row id, so an id stays tied to an entry only while the list
		// keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ThemeViewHolder holder = null;

		// A new row is inflated and its views cached in a holder only when there is no row to
		// reuse; otherwise the holder comes back from the tag.
		if (row == null) {
			row = inflater.inflate(R.layout.list_item_apptheme, null);
			holder = new ThemeViewHolder();

			holder.image = (ImageView) row.findViewById(R.id.ivAppTheme);
			holder.label = (TextView) row.findViewById(R.id.tvAppName);
			row.setTag(holder);

		} else

			holder = (ThemeViewHolder) row.getTag();

		// Any exception from Glide or from setting the label is printed, and the row is returned
		// as it is, possibly still showing a reused row's image or text.
		try {

			Glide.with(activity)
					.load(themes.get(position).icon)
					.into(holder.image);
			holder.label.setText(themes.get(position).title);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;
	}

	public class ThemeViewHolder {

		ImageView image;
		TextView label;

	}

}
