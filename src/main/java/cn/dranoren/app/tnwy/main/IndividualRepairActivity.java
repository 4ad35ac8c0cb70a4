/*
 * A repair-request form: an address prefilled from the stored user info, a fault description
 * limited to 200 characters, and a photo grid. Submitting checks the address, the description and
 * the network. With no photos it sends the request at once. With photos it uploads each one, joins
 * the returned ids into pid, and sends the request once the successful replies have counted
 * fileCount down to zero. The grid list ends with a placeholder tile while there is room, and the
 * static Constant.SELECTIMAGES tracks how many real photos are in the list.
 */
package cn.dranoren.app.tnwy.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.PublishPicAdpter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.photo.LookBigActivity;
import cn.dranoren.app.tnwy.property.PhotoAlbumActivity;
import cn.dranoren.app.tnwy.property.PhotoDialog;
import cn.dranoren.app.tnwy.util.Constant;
import cn.dranoren.app.tnwy.util.PicCameraLocalUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UploadFiletwo;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 个人报修
 */
public class IndividualRepairActivity extends BaseActivity implements
		View.OnClickListener, PhotoDialog.PhotoItemClickListener,
		UploadFiletwo.OnUploadFileForResultListener ,TextWatcher,MyClicker{	
	private TitleBar titleBar;
	private TextView tv_length;
	private EditText et_address;
	private EditText et_content;
	private Button btn_submit;
	private GridView mgv_content;
	private static final int REQUEST_CODE_GALLERY = 1;
	private PhotoDialog photoDialog;
	/**
	 * Image paths shown in the grid, in order, with the addpic placeholder as the last entry while
	 * it is present.
	 */
	private ArrayList<String> bitmap_list;
	private File cameraFile;
	private PublishPicAdpter adapter;
	private UploadFiletwo uploadFile;
	/**
	 * Placeholder marker, compared with equals to tell the add tile apart from a real photo path.
	 */
	private String addpic;
	private ArrayList<File> files;
	/**
	 * Upload ids joined with commas; the trailing comma is cut off before the request is sent.
	 */
	private String pid = "";
	/**
	 * Number of uploads still expected; each successful upload reply lowers it by one.
	 */
	private int fileCount;
	private String content;
	private String address;
	private RegistDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_repair);
		init();
		initdata();
		addListener();
	}

	private void init() {
		titleBar=(TitleBar)findViewById(R.id.title_bar);
		tv_length=(TextView)findViewById(R.id.tv_length);
		et_address=(EditText)findViewById(R.id.et_address);
		et_content=(EditText)findViewById(R.id.et_content);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		mgv_content=(GridView)findViewById(R.id.photo_gridview);
		
		photoDialog = new PhotoDialog(this, R.style.MyDialogStyleBottom);
		et_address.setText(UserInfoUtil.init(this).getUserInfo().getAddressdetail());
	}

	private void initdata() {
		uploadFile = new UploadFiletwo();
		// SELECTIMAGES is static and shared, so it is reset here to match the empty grid.
		Constant.SELECTIMAGES = 0;
		addpic = "0x11@type_add";
		files=new ArrayList<File>();
		bitmap_list = new ArrayList<>();
		// The list starts with only the placeholder, so the grid first shows a single add tile.
		bitmap_list.add(addpic);
		adapter = new PublishPicAdpter(this, bitmap_list);
		mgv_content.setAdapter(adapter);
	}

	private void addListener() {
		adapter.setMyClicker(this);
		et_content.addTextChangedListener(this);
		titleBar.setTopBarClickListener(this);
		btn_submit.setOnClickListener(this);
		photoDialog.setItemClickListener(this);
		uploadFile.setListener(this);
		mgv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = bitmap_list.get(position);
				// Tapping a photo opens the viewer at that position with the whole list,
				// placeholder included; tapping the placeholder opens the photo source dialog.
				if (!addpic.equals(item)) {
					Intent intent = new Intent(IndividualRepairActivity.this, LookBigActivity.class);
					intent.putExtra("image_list", bitmap_list);
					intent.putExtra("i", position);
					startActivity(intent);
				} else {
					photoDialog.show();
				}
			}
		});
	}
	  /**
     * 上传相片
     */
	private void requestData() {
		// The file list is rebuilt from the grid on every submit.
		files.clear();
		// Each submit collects its own ids, so none are left from an earlier submit that failed.
		pid = "";
		// 循环判断如果有照片则上传
		for (int i = 0; i < bitmap_list.size(); i++) {
			if (!bitmap_list.get(i).equals(addpic)) {
				File file = new File(bitmap_list.get(i));
				files.add(file);
			}
		}
		if (files.size()>0) { // 如果有需要上传的照片
			// fileCount is set before any upload starts, so the reply handler can tell when the
			// last one is in.
			fileCount=files.size();
			// 上传图片
			showWaitDialog();
			UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
			for (int j = 0; j < files.size(); j++) {
				MultipartEntityBuilder entity = uploadFile.getPicEntity(files.get(j), user.getUid(), user.getUsertoken());
				uploadFile.uploadFile(HttpUrlConfig.REPAIRPIC, entity);
			}
		} else{// 无相片直接提交
			UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
			// With no photos pid stays empty, so the request carries no image ids.
			RequestMethod.propertyRepair(this, this, user.getUid(),
					user.getUsertoken(), "2", content, pid, address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			publish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (address, then description, then network), and the first one that fails
	 * shows its toast and stops the submit.
	 */
	private void publish() {
		address=et_address.getText().toString().trim();
		content=et_content.getText().toString().trim();
		if(Utils.isEmpty(address)){
			ToastUtil.makeShortText(this, "请输入地址");	
		}else if(Utils.isEmpty(content)){
			ToastUtil.makeShortText(this, "请输入故障描述");
		}else if(Utils.isNetworkConnected(this)){
			requestData();
		}else{
			ToastUtil.makeShortText(this, "请检查网络！");	
		}
	}
	@Override
	public void result(String json, boolean isSuccess, int method) {
		super.result(json, isSuccess, method);
		switch (method) {
		case HttpStaticApi.HTTP_PROPERTY_REPAIR:
			// The reply is parsed before isSuccess is checked so that a failure can show the
			// server's message.
			Bundle bundle = ParserUtil.parserBase(json);
			if (isSuccess) {
				// The dialog is built once and reused for later successful submits.
				if (dialog == null) {
					dialog = new RegistDialog(this, R.style.MyDialog);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setContent(getResources().getString(
							R.string.repair_tip), getResources().getString(
							R.string.ok));
					dialog.setItemClickListener(new RegistDialog.ItemClickListener() {
						@Override
						public void onOk() {
							// Resets the form to its starting state; the address goes back to the
							// stored value, not to blank.
							et_address.setText(UserInfoUtil.init(IndividualRepairActivity.this).getUserInfo().getAddressdetail());
							et_content.setText("");
							bitmap_list.clear();
							bitmap_list.add(addpic);
							pid = "";
							Constant.SELECTIMAGES = 0;
							files.clear();
							adapter.notifyDataSetChanged();
						}
					});
				}
				dialog.show();
			} else {
				ToastUtil.makeShortText(this, bundle.getString(ParserUtil.MESSAGE));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void album() {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	public void takephoto() {
		cameraFile = PicCameraLocalUtil.selectPicFromCamera(cameraFile, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				if (data != null) {
					if (data.hasExtra("data")) {
						ArrayList<String> paths = data
								.getStringArrayListExtra("data");
						ArrayList<String> spaths = new ArrayList<String>();
						for (int j = 0; j < paths.size(); j++) {
							try {
								String spath = PicCameraLocalUtil
										.revitionImageSize(paths.get(j), this);
								// A gallery image whose resize throws is left out, because spath
								// is only added after the call returns.
								spaths.add(spath);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// New paths go in before the last entry, which is the placeholder while
						// present. Example: [addpic] plus two picks gives [a,b,addpic] and
						// SELECTIMAGES 2.
						bitmap_list.addAll(bitmap_list.size() - 1, spaths);
						// A fifth entry means four photos plus the placeholder, so the placeholder
						// is dropped. Example: [a,b,c,addpic] plus d gives [a,b,c,d] and
						// SELECTIMAGES 4.
						if (bitmap_list.size() == 5) {
							bitmap_list.remove(addpic);
						}
						if (bitmap_list.contains(addpic)) {
							Constant.SELECTIMAGES = bitmap_list.size() - 1;
						} else {
							Constant.SELECTIMAGES = bitmap_list.size();
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case PicCameraLocalUtil.REQUEST_CODE_CAMERA:
				if (cameraFile != null && cameraFile.exists()) {
					String path = cameraFile.getAbsolutePath();
					try {
						// If the resize throws, the camera file's original path is kept and still
						// added.
						path = PicCameraLocalUtil.revitionImageSize(path, this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap_list.add(bitmap_list.size() - 1, path);
					if (bitmap_list.size() == 5) {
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
	public void onResultListener(final String result,
			final boolean isUploadSuccess) {
		// The upload callback's work is posted to the UI thread because it updates the views and
		// sends the request.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isUploadSuccess) {
					// The photos stay in the grid until the repair is sent (OK clears them).
					Bundle bundle = ParserUtil.parserUploadImg(result);
					String id = bundle.getString("id");
					if (!StringUtil.isEmpty(id)) {
						// Each id is appended with a trailing comma. Example: ids 11 and 12 build
						// "11,12,", which the trim below turns into "11,12".
						pid += id + ",";
					}
					fileCount--;
					// The request is sent only when every expected upload has been counted, using
					// the content and address saved by publish.
					if(fileCount<=0){
						UserInfoBean user = UserInfoUtil.init(IndividualRepairActivity.this).getUserInfo();
						if(pid.length() > 0){
							pid = pid.substring(0, pid.length() - 1);
						}
						RequestMethod.propertyRepair(IndividualRepairActivity.this, IndividualRepairActivity.this, user.getUid(),
								user.getUsertoken(), "2", content, pid, address);
					}
				} else {
					// A failed upload closes the wait dialog; fileCount is not lowered on this
					// path.
					dismissWaitDialog();
					ToastUtil.makeShortText(IndividualRepairActivity.this, "提交失败,请稍后再试");
				}
			}
		});
	}
	/**
	 * 动态显示剩余字数
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the current length against the 200 limit, for example "57/200".
		tv_length.setText(s.length()+"/200");
		if (s.toString().length() > 200) {
			// Setting the cut text calls this method again with length 200, which passes the
			// check, so the truncation runs only once.
			CharSequence text = s.toString().substring(0, 200);
			et_content.setText(text);
			// Moves the cursor to the end, since setText would otherwise leave it at the start.
			et_content.setSelection(text.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	/**
	 * 删除图片 
	 */
	@Override
	public void doWork(View view, int type, int pos) {
		// Tapping delete on the placeholder does nothing.
		String item = bitmap_list.get(pos);
		if (!addpic.equals(item)) {
			bitmap_list.remove(pos);
			// Once fewer than four entries remain, the placeholder comes back at the end if it was
			// missing. Example: [a,b,c,d] minus b gives [a,c,d], then [a,c,d,addpic] with
			// SELECTIMAGES 3.
			if (bitmap_list.size() < 4) {
				if (!bitmap_list.contains(addpic)) {
					bitmap_list.add(bitmap_list.size(), addpic);
				}
			}
			if (bitmap_list.contains(addpic)) {
				Constant.SELECTIMAGES = bitmap_list.size() - 1;
			} else {
				Constant.SELECTIMAGES = bitmap_list.size();
			}
			adapter.notifyDataSetChanged();
		}
	}
}
