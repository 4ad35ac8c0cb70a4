/*
 * Base for screens that show a wait dialog around requests and react to a login conflict. onCreate
 * registers a receiver that finishes the screen on the exit broadcast, and onDestroy unregisters
 * it, so subclasses must call through to both. The screen is registered with EventBus for sticky
 * events from onResume until onStop. result closes the wait dialog, and conflict shows a
 * one-button dialog whose OK clears the login, calls MyApplication.exitApp and opens the login
 * screen.
 */
package cn.dranoren.app.tnwy.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.http.RequestListener;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.myview.LoadingDialog;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

import org.simple.eventbus.EventBus;

/**
 * Base of the ordinary screens: wait dialog, request callbacks, title bar clicks, and closing on
 * the exit broadcast.
 */
public class BaseActivity extends Activity implements
		TitleBar.TitleBarClickListener, RequestListener,
		RegistDialog.ItemClickListener {

	/**
	 * Replaced by a new dialog on each show and set to null after dismiss; read and written only
	 * inside runOnUiThread.
	 */
	protected LoadingDialog waitDialog;// 等待框
	/**
	 * Created on the first conflict and reused afterwards.
	 */
	private RegistDialog dialog;

	// 收到退出广播时关闭页面
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(exitReceiver, new IntentFilter(MyApplication.ACT_EXITAPP));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onStop; events reach this screen only between the two
		// calls.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	public void showWaitDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// A new dialog is shown only when none is showing, so repeated calls while a
				// request runs do not stack dialogs.
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new LoadingDialog(BaseActivity.this,
							R.layout.view_tips_loading);
					// The back key can close the dialog; a touch outside it cannot.
					waitDialog.setCancelable(true);
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.show();
				}
			}
		});
	}

	public void dismissWaitDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when no dialog is showing, so result can call it for every request.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		});
	}

	@Override
	public void leftClick() {
		finish();
	}

	@Override
	public void rightClick() {

	}

	@Override
	public void result(String data, boolean state, int method) {
		// Every request callback ends here; a subclass that overrides result calls super to close
		// the wait dialog.
		dismissWaitDialog();
	}

	/**
	 * 登录已在别处被顶替：提示后清除登录信息并回到登录页。可在任意线程调用。
	 */
	@Override
	public void conflict() {
		dismissWaitDialog();
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = new RegistDialog(BaseActivity.this, R.style.MyDialog);
					dialog.setContent(getResources().getString(R.string.conflict),
							getResources().getString(R.string.ok));
				}
				// Set again at each show, so OK always goes to onOk of this screen.
				dialog.setItemClickListener(BaseActivity.this);
				dialog.show();
			}
		});
	}

	@Override
	public void onOk() {
		// The stored login is cleared before MyApplication.exitApp runs and before the login
		// screen starts.
		UserInfoUtil.init(this).exit();
		MyApplication.exitApp(this);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
