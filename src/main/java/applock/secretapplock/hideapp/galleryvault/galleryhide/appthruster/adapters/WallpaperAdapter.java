/*
 * Shows wallpaper previews in a RecyclerView and puts a done overlay on the one whose name matches
 * the saved "wallpapaer_name" preference. Tapping a preview opens a Yes/No dialog. Yes runs
 * ApplyWallpaperTask, which shows a progress dialog, saves the name and the preview bitmap in the
 * background, then dismisses the dialog and rebinds every row so the overlay moves to the new
 * choice. The progressDialog field links the task's pre-execute and post-execute steps.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.model.WallpaperItem;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter {

	private ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
	private Context context;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it stays null until the first task
	 * runs.
	 */
	ProgressDialog progressDialog = null;

	public WallpaperAdapter(Activity activity,
			ArrayList<WallpaperItem> objects) {
		this.wallpapers = objects;
		this.context = activity;

	}

	@Override
	public int getItemCount() {
		return wallpapers.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createWallpaperViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		bindWallpaper((WallpaperViewHolder) holder, position);

	}

	public void bindWallpaper(WallpaperViewHolder viewHolder,
			final int position) {

		// The name is compared with equals, so the match is exact and case-sensitive. The else
		// branch hides the overlay, so a reused row does not keep the mark from its earlier
		// position.
		if (wallpapers
				.get(position)
				.name

				.equals(PrefsUtils.getPrefStringOrResourceName(
						context, "wallpapaer_name"))) {
			viewHolder.doneLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.doneLayout.setVisibility(View.GONE);
		}

		viewHolder.preview.setImageDrawable(wallpapers.get(position)
				.getDrawable());

		// The listener captures this bind's position, which the confirm handler passes to the
		// task.
		viewHolder.preview.setOnClickListener(new View.OnClickListener() {

			class CancelListener implements DialogInterface.OnClickListener {
				CancelListener() {
				}

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.cancel();
				}
			}

			class ConfirmListener implements DialogInterface.OnClickListener {
				ConfirmListener() {
				}

				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					new ApplyWallpaperTask(position).execute();

				}
			}

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(
						"Are you sure!! Do you want to set this wallpaper as a background??");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new ConfirmListener());
				builder.setNegativeButton("No", new CancelListener());

				builder.create().show();
			}

		});
	}

	public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		return new WallpaperViewHolder(inflater.inflate(
				R.layout.list_item_newwallpaper, parent, false));
	}

	public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

		ImageView preview;
		ImageView doneIcon;
		RelativeLayout doneLayout;

		public WallpaperViewHolder(View row) {
			super(row);
			preview = (ImageView) row.findViewById(R.id.ivWallpaper);
			doneIcon = (ImageView) row.findViewById(R.id.ivDone);
			doneLayout = (RelativeLayout) row.findViewById(R.id.layDone);
		}

	}

	public class ApplyWallpaperTask extends AsyncTask<Void, Void, Void> {

		int position;

		public ApplyWallpaperTask(int position) {

			this.position = position;
		}

		/**
		 * Called from doInBackground on a worker thread. Each preview drawable must be a
		 * BitmapDrawable for the cast, and the same bitmap is stored under both "digit_bg" and
		 * "pattern_bg".
		 */
		protected Void applyWallpaper(Void... unused) {

			PrefsUtils.setPrefString(context, "wallpapaer_name",
					wallpapers.get(position).name);

			PrefsUtils.setPrefBitmap(
					context,
					"digit_bg",
					((BitmapDrawable) wallpapers.get(position).getDrawable())
							.getBitmap());

			PrefsUtils.setPrefBitmap(
					context,
					"pattern_bg",
					((BitmapDrawable) wallpapers.get(position).getDrawable())
							.getBitmap());

			// The "img" wallpaper preference is set to the position as text (position 3 gives "3")
			// only when the "theme_type" preference differs from this app's package name.
			if (!PrefsUtils.getPrefStringOrPackage(
					context, "theme_type").equals(context.getPackageName())) {

				PrefsUtils.setWallpaperPref(context, "img",
						position + "");
			}

			return null;
		}

		/**
		 * Reached from onPostExecute on the main thread. Any exception from checking or dismissing
		 * the dialog is ignored, and notifyDataSetChanged then rebinds every row against the newly
		 * saved name.
		 */
		protected void onWallpaperApplied(Void v) {
			super.onPostExecute(v);
			try {
				if (progressDialog.isShowing()) {

					progressDialog.dismiss();

				}

			} catch (Exception e) {
			}
			notifyDataSetChanged();

		}

		@Override
		protected Void doInBackground(Void... params) {

			return applyWallpaper(params);
		}

		@Override
		protected void onPostExecute(Void data) {
			onWallpaperApplied(data);
		}

		/**
		 * Runs on the main thread before doInBackground, so the dialog is showing while the
		 * preferences are written; a failure to show it is ignored.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog
						.setMessage("Please wait.. It will take sometime to Applying a New Wallpaper");

				progressDialog.show();

			} catch (Exception e) {
			}
		}
	}

}
