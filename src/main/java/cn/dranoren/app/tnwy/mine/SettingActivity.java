/*
 * Settings screen offering password change, feedback, about, dialing support, cache clearing,
 * logout and app update. On creation it asks the server for an update, and result stores the
 * download address and message when one exists. Confirming the update dialog starts a background
 * thread that writes the package to savePath and reports to handler on the main thread: 2 on
 * start, 0 for progress percent, 1 when done, 3 on failure. On completion the handler installs the
 * file only if its package name and signatures match the running app. The static downloading flag,
 * shared by every instance, refuses overlapping downloads until message 1 or 3 clears it.
 */
package cn.dranoren.app.tnwy.mine;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.FileSizeUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;
import cn.dranoren.guard.IPUGKey;
import cn.dranoren.guard.IPUGUser;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		MyDialog.ItemClickListener {
	private TitleBar titleBar;
	private RelativeLayout rl_update_password, rl_idea_callback,
			rl_app_about, rl_update_check, rl_clear_cache, rl_custom_service;
	private TextView tv_custom_service_phone, tv_cache, tvVersionUpdate;
	private Button btn_exit;
	private MyDialog exit_dialog;
	private NotificationManager notificationManager;
	/**
	 * One builder is reused for every progress update of notification id 1.
	 */
	private NotificationCompat.Builder builder;
	// 文件存储
	private String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/community/download/community.apk";
	/**
	 * Download address from the update check; it stays null until result receives state 1, and
	 * until then the update row does nothing.
	 */
	private String path;
	private String title;
	/**
	 * Assigned on the download thread in downloadFile and read in the handler's completion case.
	 */
	private File file;
	// 正在下载（所有设置页共用同一个安装包文件）
	private static boolean downloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		setListener();
		checkUpdate();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		rl_update_password = (RelativeLayout) findViewById(R.id.rl_update_password);
		rl_idea_callback = (RelativeLayout) findViewById(R.id.rl_idea_callback);
		rl_app_about = (RelativeLayout) findViewById(R.id.rl_app_about);
		rl_update_check = (RelativeLayout) findViewById(R.id.rl_update_check);
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_custom_service = (RelativeLayout) findViewById(R.id.rl_custom_service);
		tv_custom_service_phone = (TextView) findViewById(R.id.tv_custom_service_phone);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tvVersionUpdate = (TextView) findViewById(R.id.tv_version_update);
		// Cache size of the application's cache directory, shown with an "M" suffix.
		tv_cache.setText(FileSizeUtil.getFileOrFilesSize(
				MyApplication.getInstance().cacheDir, 3) + "M");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("正在下载：社区");
		// The support number comes from the launching intent's ParserUtil.SERVER extra; the dial
		// row reads it back from this label.
		tv_custom_service_phone.setText(getIntent().getStringExtra(ParserUtil.SERVER));
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		rl_update_password.setOnClickListener(this);
		rl_idea_callback.setOnClickListener(this);
		rl_app_about.setOnClickListener(this);
		rl_update_check.setOnClickListener(this);
		rl_clear_cache.setOnClickListener(this);
		rl_custom_service.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//修改密码
		case R.id.rl_update_password:
			Intent intent = new Intent(this, UpdatePwdActivity.class);
			startActivity(intent);
			break;
		//意见反馈
		case R.id.rl_idea_callback:
			Intent feedback = new Intent(this, IdeaCallBackActivity.class);
			startActivity(feedback);
			break;
		//关于我们
		case R.id.rl_app_about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		//联系客服
		case R.id.rl_custom_service:
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			// Builds a tel: URI from the displayed text; ACTION_DIAL opens the dialer with the
			// number filled in but does not place the call.
			String number = "tel:"+tv_custom_service_phone.getText().toString();
			Uri data = Uri.parse(number);
			dialIntent.setData(data);
			startActivity(dialIntent);
			break;
		//检查更新
		case R.id.rl_update_check:
			if (!StringUtil.isEmpty(path)) {
				showUpdateDialog(path, title);
			}
			break;
		//清除缓存
		case R.id.rl_clear_cache:
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			// Re-measures after clearing so the label shows the new size.
			tv_cache.setText(FileSizeUtil.getFileOrFilesSize(
					MyApplication.getInstance().cacheDir, 3) + "M");
			break;
		case R.id.btn_exit:
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示退出Dialog
	 */
	public void showExitDialog() {
		// Created once and reused on later taps.
		if (exit_dialog == null) {
			exit_dialog = new MyDialog(this, "确定退出登录?", R.style.MyDialog);
		}
		exit_dialog.show();
		// Registers this activity, so the dialog's confirm runs ok() and then exitLogin.
		exit_dialog.setItemClickListener(this);
	}

	private void dimissDialog() {
		if (exit_dialog != null && exit_dialog.isShowing()) {
			exit_dialog.dismiss();
		}
	}

	@Override
	public void ok() {
		exitLogin();
	}

	@Override
	public void cancel() {

	}

	/**
	 * 退出登录
	 */
	public void exitLogin() {
		// Dismisses the dialog, clears the stored user, resets the push alias to an empty string
		// and clears the IPUG caches. It then calls MyApplication.exitApp and opens the login
		// screen.
		dimissDialog();
		UserInfoUtil.init(this).exit();
		JPushInterface.setAlias(this, "", null);
		IPUGKey.clearCachedKey();
		IPUGUser.clearUser();
		MyApplication.exitApp(this);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		// 版本检查
		case HttpStaticApi.HTTP_UPDATECHECK:
			// State 1 stores the download address and message and changes the label; state 2 only
			// greys the label; any other value leaves everything unchanged.
			Bundle bundle = ParserUtil.parserUpdateCheck(data);
			int states = bundle.getInt(ParserUtil.STATE);
			if (states == 1) {
				path = bundle.getString(ParserUtil.CONTENT);
				title = bundle.getString(ParserUtil.TITLE);
				tvVersionUpdate.setText("您有新的版本，点击更新");
			} else if (states == 2) {
				tvVersionUpdate.setTextColor(getResources().getColor(
						R.color.home_page_tab_text_gray));
			}
			break;
		default:
			break;
		}
	}

	private void checkUpdate() {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			// Sends the current version name; the answer arrives in result under HTTP_UPDATECHECK.
			RequestMethod.UpdateCheck(this, Utils.getVersionName(this));
		}
	}

	private void showUpdateDialog(final String path, String title) {
		new AlertDialog.Builder(this)
				.setTitle("社区")
				.setMessage(title)
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downLoadApk(path);
							}
						})
				.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The negative button just closes the dialog, and
								// setCancelable(false) means the back key cannot dismiss it.
								return;
							}
						}).setCancelable(false).show();
	}

	/**
	 * 下载APK
	 * 
	 * @param path
	 */
	private void downLoadApk(final String path) {
		// Only addresses ending in ".apk" proceed; for example, one ending in ".apk?v=2" is
		// rejected.
		if (!path.endsWith(".apk")) {
			ToastUtil.makeShortText(this, "下载地址出错");
			return;
		}
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "请检查网络！");
			return;
		}
		// A second download would write the same file at the same time.
		if (downloading) {
			ToastUtil.makeShortText(this, "请等待下载完成后安装");
			return;
		}
		try {
			// The network and file work runs off the main thread. A failure removes the progress
			// notification and tells the user.
			downloading = true;
			// The flag is set before the thread starts, so a second tap that arrives before the
			// thread runs is already refused.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadFile(path);
					} catch (Exception e) {
						e.printStackTrace();
						// Message 3 clears the downloading flag, removes the notification and
						// shows a failure toast.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件到 savePath，在子线程中调用
	 * 
	 * @param path
	 * @throws Exception
	 */
	private void downloadFile(String path) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// Each download replaces any earlier file at savePath.
			file = new File(savePath);
			if (file.exists()) {
				file.delete();
			}
			// Shows the wait toast and posts the empty progress notification before connecting.
			handler.sendEmptyMessage(2);

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Five-second connect timeout; no read timeout is set, so a stalled transfer
				// blocks this thread.
				conn.setConnectTimeout(5000);
				// 获取下载文件的size
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				// The size drives the percentage below. When the server reports no length,
				// getContentLength returns -1, the computed value is negative, and only the first
				// chunk posts progress.
				int length = conn.getContentLength();
				int downloadCount = 0;
				is = conn.getInputStream();
				// 目标目录不存在时先创建
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				int value;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					value = (int) ((float) total / length * 100);
					// Throttles progress to steps of 5. downloadCount is 0 only before the first
					// post, so the first chunk always posts 5. After that a post needs value above
					// downloadCount + 5: value 11 posts 10, and value 16 posts 15.
					if (downloadCount == 0 || value - 5 > downloadCount) {
						downloadCount += 5;
						// The int is boxed into msg.obj; handler case 0 casts it back to Integer.
						Message message = handler.obtainMessage(0, downloadCount);
						handler.sendMessage(message);
					}
				}
			} finally {
				// 出错时也关闭文件、输入流和连接
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				// Runs even when reading or writing throws, so the file, stream and connection are
				// closed before the exception reaches the catch in the thread.
				conn.disconnect();
			}
			// Reached only when the loop finishes without an exception; any throw goes to the
			// thread's catch, which sends message 3.
			handler.sendEmptyMessage(1);

		} else {
			// Ends up as message 3 through the catch in downLoadApk's thread.
			throw new IOException("未发现有SD卡");
		}
	}

	/**
	 * 进度条及下载完成消失
	 */

	private Handler handler = new Handler() {
		// The handler is created while the activity is constructed on the main thread, so these
		// cases run there and can touch the notification, toasts and installer on behalf of the
		// download thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新进度
			case 0:
				// The maximum is 100 and the value is the throttled percentage from downloadFile.
				builder.setProgress(100, (Integer) msg.obj, false);
				builder.setContentText(msg.obj + "%");
				// 发出通知
				notificationManager.notify(1, builder.build());
				break;
			case 1:// 消失
				// Clears the flag before verifying, so another download can start even if this
				// package is rejected.
				downloading = false;
				notificationManager.cancel(1);
				// 下载完毕后进度条通知消失，安装应用
				if (file != null) {
					// Installs only when the package name and signatures match; otherwise the file
					// is deleted and an error toast is shown.
					if (hasMatchingSignature(file)) {
						installApk(SettingActivity.this, file);
					} else {
						file.delete();
						ToastUtil.makeShortText(SettingActivity.this, "下载地址出错");
					}
				}
				break;
			case 2:
				ToastUtil.makeShortText(SettingActivity.this, "请等待下载完成后安装");
				// The first post carries only the title, because no progress has been set yet.
				notificationManager.notify(1, builder.build());
				break;
			case 3:// 下载失败
				downloading = false;
				notificationManager.cancel(1);
				ToastUtil.makeShortText(SettingActivity.this, "下载失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验下载的安装包与当前应用包名及签名一致
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			// Rejects an archive that the package manager cannot parse, one with no signatures, or
			// one with a package name other than this app's.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// a different count or order also fails.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Raised if this app's own package info cannot be found; treated as a mismatch.
			return false;
		}
	}

	/**
	 * 安装下载后的应用
	 */
	private void installApk(Context mContext, File file) {
		Uri fileUri = Uri.fromFile(file);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setDataAndType(fileUri, "application/vnd.android.package-archive");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

}
