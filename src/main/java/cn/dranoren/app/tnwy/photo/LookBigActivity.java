package cn.dranoren.app.tnwy.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ScanImageAdapter;
import cn.dranoren.app.tnwy.myview.HackyViewPager;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, zoomable view of the chosen photos ("image_list", local paths) from index "i".
 * The add-tile marker "0x11@type_add" is left out; it is always last, so "i" still points at the
 * same photo. A tap closes the viewer.
 */
public class LookBigActivity extends Activity {

	private HackyViewPager vp_images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_big);
		vp_images = (HackyViewPager) findViewById(R.id.vp_images);

		ArrayList<String> paths = getIntent().getStringArrayListExtra("image_list");
		List<View> views = new ArrayList<View>();
		for (String path : paths) {
			if ("0x11@type_add".equals(path)) {
				continue;
			}
			PhotoView photoView = new PhotoView(this);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Utils.setImage("file://" + path, photoView);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			views.add(photoView);
		}
		vp_images.setAdapter(new ScanImageAdapter(views));
		vp_images.setCurrentItem(getIntent().getIntExtra("i", 0));
	}
}
