/*
 * Shows one local image file in a view that can be zoomed and closes when the image is tapped. The
 * file is loaded with Picasso only when the intent carries "path" and not "url". The
 * PhotoViewAttacher made in onCreate is cleaned up in onDestroy.
 */
package cn.dranoren.app.tnwy.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.photo.PhotoViewAttacher;

import com.squareup.picasso.Picasso;

import java.io.File;

public class LookOneImageActivity extends Activity {
    private PhotoViewAttacher mAttacher;
	private String path;
	private Intent bigIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_lookoneimage);

       ImageView mImageView = (ImageView) findViewById(R.id.iv_photo);
       bigIntent=getIntent();
       // With a "url" extra, or without "path", nothing is loaded and the ImageView keeps what the
       // layout gives it.
       if (!bigIntent.hasExtra("url")&&bigIntent.hasExtra("path")) {
			path=bigIntent.getStringExtra("path");
			Picasso.with(LookOneImageActivity.this).load(new File(path)).placeholder(R.drawable.ic_launcher).into(mImageView);
		}
       // Attached whether or not an image was loaded, so a tap still closes the screen.
       mAttacher = new PhotoViewAttacher(mImageView);
      mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			LookOneImageActivity.this.finish();
		}
	});
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       mAttacher.cleanup();
    }

}
