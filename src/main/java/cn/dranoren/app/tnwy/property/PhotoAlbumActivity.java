/*
 * Loads the image file paths from MediaStore once on creation into paths, which the grid adapter
 * reads directly, while selected holds the ticked paths in tap order. Each tap toggles one path in
 * selected within the limit max, then redraws the grid so the check boxes follow selected. max is
 * computed once, so Constant.SELECTIMAGES must be set before this screen opens.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.Constant;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;

/**
 * Album picker: the device's pictures, newest first. Up to 4 - Constant.SELECTIMAGES (the photos
 * the form already holds) can be ticked; the title bar's right button returns them as the "data"
 * extra (file paths).
 */
public class PhotoAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TitleBar titleBar;
	private GridView photo_gridview;
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Holds paths, not positions; contains and remove compare the strings.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private AlbumAdapter adapter;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		// With one photo already held, max is 3; if SELECTIMAGES is 4 or more, max is 0 or less
		// and every tap only shows the limit toast.
		max = 4 - Constant.SELECTIMAGES;
		// Runs before the adapter is created, so the first layout already sees the full list; the
		// list is not refreshed afterwards.
		loadImages();
		adapter = new AlbumAdapter();
		photo_gridview.setAdapter(adapter);
		titleBar.setTopBarClickListener(this);
		photo_gridview.setOnItemClickListener(this);
	}

	private void loadImages() {
		// Only the DATA column is requested, so getString(0) below returns the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// No media provider (or no storage) gives no cursor: the grid stays empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// A ticked path can always be unticked, even when the limit is reached.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < max) {
			selected.add(path);
		} else {
			ToastUtil.makeShortText(this, "最多选择" + max + "张图片");
		}
		// Redraws the whole grid so the tapped tile's check box matches selected.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void rightClick() {
		Intent data = new Intent();
		// The list may be empty when nothing is ticked; the result is still RESULT_OK.
		data.putStringArrayListExtra("data", selected);
		setResult(RESULT_OK, data);
		finish();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photo_album, null);
			}
			String path = paths.get(position);
			// Recycled tiles are refilled from their position every time, so the image and check
			// state of a previous row never linger.
			Utils.setImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_photo));
			((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
