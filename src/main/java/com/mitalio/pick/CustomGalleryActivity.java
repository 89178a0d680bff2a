/*
 * Loads every image path from MediaStore once in onCreate, newest first, and shows them in a
 * GridView through the inner GalleryAdapter, which reads the shared images list by position. A tap
 * looks up the same list at the tapped position, so the adapter and the click handler must both
 * index one unchanged list. The chosen path is set as the result and the activity finishes.
 */
package com.mitalio.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import vn.soldenex.gamehawk.R;

/**
 * Answers "luminous.ACTION_PICK": shows the device's images in a grid. A tap returns the file's
 * path in the "single_path" extra with RESULT_OK; Back returns nothing.
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Filled once in onCreate before the adapter is attached. GalleryAdapter and the click
	 * listener both index it by grid position, so it must not be replaced or reordered while the
	 * grid shows it.
	 */
	private ArrayList<CustomGallery> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// Loaded before setAdapter, since getCount reads images.size() and would throw if the list
		// were still null.
		images = getGalleryPhotos();
		GridView gridGallery = (GridView) findViewById(R.id.grid_gallery);
		gridGallery.setAdapter(new GalleryAdapter(this));
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is also the list index, because getItem and getItemId map
				// positions one-to-one onto images.
				Intent data = new Intent().putExtra("single_path", images.get(position).sdcardPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * The device's images from MediaStore, newest first.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> list = new ArrayList<CustomGallery>();
		// Only the DATA column is projected, so column 0 below is the file path. A null cursor
		// leaves the list empty and the grid blank.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = cursor.getString(0);
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	private class GalleryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		GalleryAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so id and position agree in onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gallery_item, parent, false);
				holder.imgGallery = (ImageView) convertView.findViewById(R.id.img_gallery);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every call loads the image again, for new and reused cells alike. fit() scales it to
			// the cell's measured size and centerCrop fills the cell.
			Picasso.with(CustomGalleryActivity.this).load(new File(images.get(position).sdcardPath))
					.fit().centerCrop().into(holder.imgGallery);
			return convertView;
		}

		class ViewHolder {
			ImageView imgGallery;
		}
	}
}
