/*
 * Shows the signed-in user's cached profile and lets the user replace the head photo. Tapping the
 * photo row opens PhotoDialog, whose album or camera callback starts an activity for a result.
 * onActivityResult passes the picked or captured image to Utils.startPhotoZoom, and a result under
 * REQUESTCODE_CUTTING is shown and uploaded through UploadFile. The upload callback caches the new
 * image address and sets result code 100, or reports the failure.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.myview.CircleImageView;
import cn.dranoren.app.tnwy.myview.PhotoDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UploadFile;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.io.File;

public class MyInformation extends BaseActivity implements View.OnClickListener,PhotoDialog.PhotoItemClickListener,UploadFile.OnUploadFileForResultListener{

	private TitleBar titleBar;
	private RelativeLayout rl_photo;
	private TextView tv_username,tv_phone,tv_village,tv_address,tv_idcard;
	private CircleImageView iv_head_photo;
	
	/**
	 * Request codes that onActivityResult switches on; each must stay distinct.
	 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
	private static final String IMAGE_FILE_NAME = "community_photo.jpg";
	
	private PhotoDialog photoDialog;
	private UploadFile uploadFile;
	private File file;
	private RelativeLayout rl_idcard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinformation);
		init();
		setListener();
	}

	/**
	 * Fills the views from the cached user record. An empty image address skips loading, and the
	 * ID card row is made visible only when an ID card value exists.
	 */
	private void init(){
		uploadFile = new UploadFile();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_village = (TextView) findViewById(R.id.tv_village);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		iv_head_photo = (CircleImageView) findViewById(R.id.iv_head_photo);
		rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
		
		photoDialog = new PhotoDialog(this, R.style.MyDialogStyleBottom);
		
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		tv_username.setText(userInfoUtil.getUserInfo().getUsername());
		String img = userInfoUtil.getUserInfo().getImg();
		if(!Utils.isEmpty(img)){
			Utils.setImage(img, iv_head_photo);
		}
		tv_phone.setText(userInfoUtil.getUserInfo().getName());
		tv_village.setText(userInfoUtil.getUserInfo().getCommunityname());
		tv_address.setText(userInfoUtil.getUserInfo().getAddressdetail());
		
		String idcard = userInfoUtil.getUserInfo().getIDCard();
		if(!Utils.isEmpty(idcard)){
			tv_idcard.setText(idcard);
			rl_idcard.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	private void setListener(){
		titleBar.setTopBarClickListener(this);
		rl_photo.setOnClickListener(this);
		photoDialog.setItemClickListener(this);
		uploadFile.setListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_photo:
			photoDialog.show();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void album() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, REQUESTCODE_PICK);
	}

	@Override
	public void takephoto() {
		// The camera writes its full image into this file rather than into the result Intent, so
		// the camera branch of onActivityResult reads the file and not data.
		file = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUESTCODE_TAKE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回码是可以用的
		if (resultCode != RESULT_CANCELED){
			// Any result code other than RESULT_CANCELED is accepted, and super.onActivityResult
			// is reached only for those.
			switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取
				try {
					// A gallery result with no Intent makes data.getData() throw; the catch
					// swallows it, so nothing is cropped.
					Utils.startPhotoZoom(MyInformation.this, data.getData());
				} catch (NullPointerException e) {
					e.printStackTrace();// 用户点击取消操作
				}
				break;
			case REQUESTCODE_TAKE:// 调用照相机
				// Rebuilds the path takephoto used, external storage root plus "/" plus the file
				// name, without relying on the file field.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				Utils.startPhotoZoom(MyInformation.this, Uri.fromFile(temp));
	
				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				// The cropped image is read as a Bitmap extra named "data"; a null Intent is
				// ignored.
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 显示裁剪之后的图片并上传
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The cropped Bitmap is shown at once, before any server reply, so the view changes even
		// if the upload later fails. The upload runs only with a network and when
		// Utils.noArrayNull accepts the stored name. The wait dialog opened here is closed in
		// onResultListener.
		if(Utils.isNetworkConnected(MyInformation.this)){
			UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
			String name = userInfoUtil.getUserInfo().getName();
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(null, photo);
				iv_head_photo.setImageDrawable(drawable);
				if(Utils.noArrayNull(name)){
					showWaitDialog();
					uploadFile.uploadImg(this, photo,UploadFile.TYPE_UPDATE);
				} 
			}
		}else{
			ToastUtil.makeShortText(MyInformation.this, "请检查网络！");
		}
	}
	
	@Override
	public void onResultListener(String result, boolean isUploadSuccess) {
		dismissWaitDialog();
		// The reply is parsed in both branches: success reads the new image address, and failure
		// reads a state code.
		Bundle bundle = ParserUtil.parserUpdatePhoto(result);
		if(isUploadSuccess){
			String img = bundle.getString(ParserUtil.IMG);
			UserInfoUtil.init(this).putValue("img", img);
			setResult(100);
		}else {
			int state = bundle.getInt(ParserUtil.STATE);
			if(state==0){
				// runOnUiThread puts the toast on the main thread, whichever thread delivers this
				// callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.makeShortText(MyInformation.this, "上传失败");
					}
				});
			}else if(state==-2){
				// State -2 goes to BaseActivity.conflict; any other failure state shows nothing.
				super.conflict();
			}
		}
	}


}
