/*
 * Manages a grid of picked images plus an "add" entry that opens a dialog to choose from the album
 * or take a photo. bitmap_list holds image paths, with the addpic sentinel kept last while it is
 * present; the adapter shows this list. Each new image is passed through
 * PicCameraLocalUtil.revitionImageSize before it is added. After every change, the static
 * Constant.SELECTIMAGES is set to the number of real images, which is the list size minus the
 * sentinel if present. The sentinel is dropped once the list reaches four entries and comes back
 * when a removal leaves fewer than three.
 */
package cn.dranoren.app.tnwy.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.PublishPicAdpter;
import cn.dranoren.app.tnwy.util.Constant;
import cn.dranoren.app.tnwy.util.PicCameraLocalUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IdeaCallBackActivity extends Activity implements PhotoDialog.PhotoItemClickListener {
	private GridView mgv_content;
	/**
	 * Request code for PhotoAlbumActivity; camera results use
	 * PicCameraLocalUtil.REQUEST_CODE_CAMERA instead.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	/**
	 * Set by takephoto and read when the camera result arrives, so it must survive between the two
	 * calls.
	 */
	private File cameraFile;
	private PublishPicAdpter adapter;
	private ArrayList<String> bitmap_list;

	private PhotoDialog photoDialog;
	/** 存放类型的字符串 */
	private String addpic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		init();
		setListener();
		initDate();
	}

	private void initDate() {
		// Resets the shared count to 0 because the list starts with only the sentinel.
		Constant.SELECTIMAGES = 0;
		addpic = "0x11@type_add";
		bitmap_list = new ArrayList<String>();
		bitmap_list.add(addpic);
		adapter = new PublishPicAdpter(this, bitmap_list);
		mgv_content.setAdapter(adapter);
	}

	private void init() {
		mgv_content = (GridView) findViewById(R.id.photo_gridview);
		photoDialog = new PhotoDialog(this, R.style.MyDialogStyleBottom);
	}

	private void setListener() {
		photoDialog.setItemClickListener(this);
		mgv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = bitmap_list.get(position);
				// Tapping an image removes it; tapping the sentinel opens the photo dialog.
				// Example: three images and no sentinel, remove one, leaves 2 entries, so the
				// sentinel is appended and SELECTIMAGES becomes 2.
				if (!addpic.equals(item)) {
					bitmap_list.remove(position);
					if (bitmap_list.size() < 3 && !bitmap_list.contains(addpic)) {
						bitmap_list.add(bitmap_list.size(), addpic);
					}
					if (bitmap_list.contains(addpic)) {
						Constant.SELECTIMAGES = bitmap_list.size() - 1;
					} else {
						Constant.SELECTIMAGES = bitmap_list.size();
					}
					adapter.notifyDataSetChanged();
				} else {
					photoDialog.show();
				}

			}
		});
	}

	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				if (data != null && data.hasExtra("data")) {
					ArrayList<String> paths = data.getStringArrayListExtra("data");
					ArrayList<String> spaths=new ArrayList<String>();
					// An image that fails to compress is skipped with a toast; the rest are still
					// added.
					for (int j = 0; j < paths.size(); j++) {
						try {
							String spath = PicCameraLocalUtil.revitionImageSize(paths.get(j),this);
							spaths.add(spath);
						} catch (IOException e) {
							e.printStackTrace();
							ToastUtil.makeShortText(this, "图片读取失败");
						}
					}
					// Inserting before the last position keeps the sentinel at the end.
					bitmap_list.addAll(bitmap_list.size() - 1, spaths);
					// Example: sentinel plus two images plus one new image gives four entries, so
					// the sentinel is removed and SELECTIMAGES becomes 3.
					if (bitmap_list.size() == 4) {
						bitmap_list.remove(addpic);
					}

					if (bitmap_list.contains(addpic)) {
						Constant.SELECTIMAGES = bitmap_list.size() - 1;
					} else {
						Constant.SELECTIMAGES = bitmap_list.size();
					}
					adapter.notifyDataSetChanged();

				}
				break;
			case PicCameraLocalUtil.REQUEST_CODE_CAMERA:
				if (cameraFile != null && cameraFile.exists()) {
					
					String path =cameraFile.getAbsolutePath();
					// If compression throws, the uncompressed camera file path is used instead.
					try {
						//压缩图片
						path = PicCameraLocalUtil.revitionImageSize(path,this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap_list.add(bitmap_list.size() - 1,path );
					if (bitmap_list.size() ==4) {
						bitmap_list.remove(addpic);
					}

					if (bitmap_list.contains(addpic)) {
						Constant.SELECTIMAGES = bitmap_list.size() - 1;
					} else {
						Constant.SELECTIMAGES = bitmap_list.size();
					}
					adapter.notifyDataSetChanged();

				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void album() {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	public void takephoto() {
		// Passes the current cameraFile in and stores the File returned for the camera result.
		cameraFile = PicCameraLocalUtil.selectPicFromCamera(cameraFile,this);
	}

}
