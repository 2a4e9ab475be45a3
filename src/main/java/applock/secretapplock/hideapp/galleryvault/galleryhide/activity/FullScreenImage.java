/*
 * Shows hidden image files full screen in a swipeable pager and lets the user restore the photo on
 * the current page to a visible folder. onCreate reads the path list from the "MediaObjects"
 * extra, optionally jumps to "Position", and builds a PhotoPagerAdapter over that same list
 * object. Each page holds a zoomable image loaded by Glide, a close button that finishes the
 * activity, and an unlock button. Unlocking looks up the photo's stored path by file name in
 * MediaDbHelper, moves or copies the file into that folder, registers it with MediaStore and
 * deletes its record. It then removes the path from the shared list, rebuilds the adapter and sets
 * the static PhotoLockFragment.needRefresh flag.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.PhotoLockFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.Glide;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FullScreenImage extends Activity
{

	/**
	 * Replaced by a new adapter over the same list after each unhide.
	 */
	PhotoPagerAdapter adapter;
	ViewPager viewPager;

	/**
	 * The adapter holds this same list object, so removals made in the unhide handler also shrink
	 * this field's list.
	 */
	ArrayList<String> mediaObjects;

	/**
	 * Called from onCreate and again from every page build, so the banner request repeats as pages
	 * are created.
	 */
	private void loadAds() {
		((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
	}

	public class PhotoPagerAdapter extends PagerAdapter
	{
		ArrayList<String> items = null;
		Context context = null;

		public PhotoPagerAdapter(Context context, ArrayList<String> items)
		{
			this.context = context;
			this.items = items;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{

			// Inflated without a parent; the view is attached to the pager by the addView call at
			// the end of this method.
			View imageLayout = LayoutInflater.from(context).inflate(R.layout.imageadapter,
					null);

			final ImageViewTouch fullScreenImageView = (ImageViewTouch) imageLayout
					.findViewById(R.id.fullScreenImageView);
			ImageButton Unlock_button=(ImageButton)imageLayout
					.findViewById(R.id.unlockImagebutton);
			ImageView close_view=(ImageView)imageLayout
					.findViewById(R.id.ivclose);

			fullScreenImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// Captured for the click handler together with position, which is the index this page
			// had when it was built.
			final String imagePath = items.get(position);
			Glide.with(context).
					load("file://" +imagePath).
					into(fullScreenImageView);

			loadAds();

			close_view.setOnClickListener(new CloseClickListener());

			Unlock_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					final ProgressDialog progressDialog = new ProgressDialog(
							FullScreenImage.this);
					progressDialog.setMessage("Unhiding photos... ");
					progressDialog.show();
					File imageFile = new File(imagePath);
					MediaDbHelper mediaDbHelper = new MediaDbHelper(FullScreenImage.this);
					mediaDbHelper.open();
					// The database is keyed by the hidden file's name; a null or empty result
					// means no original folder is known.
					String storedPath = mediaDbHelper.getImagePath(imageFile.getName());

					String path_directory;
					if(TextUtils.isEmpty(storedPath)){
						 path_directory = Environment.getExternalStorageDirectory().getPath();
					}else{
						// Only the folder of the stored path is used, and the file keeps its
						// hidden name. Example: stored "/sdcard/DCIM/a.jpg" and hidden ".../x.jpg"
						// restore to "/sdcard/DCIM/x.jpg".
						path_directory = (new File(storedPath)).getParent();
					}

					createDirectory(path_directory);
					File restoredFile = new File(  path_directory + "/"+imageFile.getName());
					// A file of that name in the folder is kept; the photo gets a number in front.
					for (int n = 1; restoredFile.exists(); n++) {
						restoredFile = new File(path_directory + "/" + n + "_" + imageFile.getName());
					}
					// File.renameTo can fail, for example across file systems; the else branch
					// then copies the bytes and deletes the hidden file.
					if (imageFile.renameTo(restoredFile)) {
						ContentValues values = new ContentValues();

						// The path and the file's modified time in milliseconds are inserted so
						// the media provider lists the restored photo.
						values.put(MediaStore.Images.Media.DATA, restoredFile.getPath());
						values.put(MediaStore.Images.Media.DATE_TAKEN, restoredFile.lastModified());

						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						getContentResolver().notifyChange(Uri.parse("file://" +restoredFile.getPath()), null);

						// The record is removed only after the file is in its new place.
						mediaDbHelper.deleteImage(imageFile.getName());

					}else {

						// A failed copy is only logged; the photo stays hidden and recorded, and
						// stays on this page.
						try {
							copyFile(imageFile, restoredFile);
						} catch (IOException e) {
							e.printStackTrace();
							mediaDbHelper.close();
							progressDialog.dismiss();
							return;
						}

						ContentValues values = new ContentValues();

						values.put(MediaStore.Images.Media.DATA, restoredFile.getPath());
						values.put(MediaStore.Images.Media.DATE_TAKEN, restoredFile.lastModified());

						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						getContentResolver().notifyChange(Uri.parse("file://" +restoredFile.getPath()), null);
						mediaDbHelper.deleteImage(imageFile.getName());
						// The hidden file is deleted only after the copy has completed without an
						// exception.
						imageFile.delete();

					}
					mediaDbHelper.close();
					// Shrinks the shared list; notifyDataSetChanged lets the pager see the new
					// count.
					items.remove(position);
					notifyDataSetChanged();
					if (items.size() == 0) {
						FullScreenImage.this.finish();
					}

					adapter = new PhotoPagerAdapter(FullScreenImage.this,
							items);
					viewPager.setAdapter(adapter);
					// Keeps the same index, which now holds the photo that followed the restored
					// one.
					viewPager.setCurrentItem(position);
					PhotoLockFragment.needRefresh = true;

					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
			((ViewPager) container).addView(imageLayout);

			return imageLayout;
		}

		/**
		 * Ends the whole activity, not only the current page.
		 */
		class CloseClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				FullScreenImage.this.finish();
			}
		}

		/**
		 * Each page object is its inflated view, so removal and isViewFromObject work on the view
		 * directly.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == ((View) object);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}
	}

	/**
	 * Copies byte by byte in 1 KB chunks; when source and target paths are equal it copies nothing
	 * and still returns true.
	 */
	private boolean copyFile(File source, File target) throws IOException {
		if(!source.getAbsolutePath().equals(target.getAbsolutePath())) {
			InputStream inStream = new FileInputStream(source);
			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(target);
				byte[] buffer = new byte[1024];
				int length;
				//copy the file content in bytes
				while ((length = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
			} finally {
				inStream.close();
				if (outStream != null) {
					outStream.close();
				}
			}
		}
		return true;
	}


	/*
	 * Create Folder if does't exists
	 */

	public void createDirectory(String path) {

		File dirFileObject = new File(path);
		try {

			// A path that exists as a plain file is not a directory, so mkdirs is tried and fails;
			// that only prints a message.
			if (!(dirFileObject.exists() && dirFileObject.isDirectory()))

			{

				// mkdirs also creates any missing parent folders.
				boolean createStatus = dirFileObject.mkdirs();

				if (createStatus) {
					System.out.println("Directory created");
				} else {
					System.out.println("Directory is not created");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefullscreen);
		loadAds();

		viewPager = (ViewPager) findViewById(R.id.pager);

		// Requires an extras bundle holding an ArrayList<String> of file paths under
		// "MediaObjects".
		mediaObjects = (ArrayList<String>) getIntent().getExtras().getSerializable("MediaObjects");
		try
		{
			adapter = new PhotoPagerAdapter(FullScreenImage.this, mediaObjects);
			viewPager.setAdapter(adapter);
			if (getIntent().hasExtra("Position"))
			{
				viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));
			}

			// Keeps one page on each side built, so each of those also runs instantiateItem and
			// loadAds.
			viewPager.setOffscreenPageLimit(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
