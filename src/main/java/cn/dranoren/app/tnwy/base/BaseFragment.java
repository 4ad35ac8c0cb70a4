/*
 * Base fragment that gives subclasses a shared loading dialog, sticky EventBus registration,
 * do-nothing title-bar callbacks, and a login-conflict dialog whose OK logs the user out. onAttach
 * stores the host activity in context, and the dialog, conflict, logout and status-bar code all
 * use it, so they need the fragment to be attached first. Both request callbacks, result and
 * conflict, close the wait dialog that showWaitDialog opened. conflict then shows a RegistDialog
 * whose OK button leads to onOk.
 */
package cn.dranoren.app.tnwy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.http.RequestListener;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.myview.LoadingDialog;
import cn.dranoren.app.tnwy.myview.RegistDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

import org.simple.eventbus.EventBus;

public class BaseFragment extends Fragment implements
		TitleBar.TitleBarClickListener, RequestListener,
		RegistDialog.ItemClickListener {

	/**
	 * Host activity, set in onAttach and null before it; dismissWaitDialog casts it to Activity.
	 */
	public Context context;
	protected LoadingDialog waitDialog;// 等待框
	private RegistDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Posted to the UI thread so callers on any thread can use it. A new dialog is built only when
	 * none is showing, so repeated calls don't stack dialogs.
	 */
	public void showWaitDialog() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new LoadingDialog(getActivity(),
							R.layout.view_tips_loading);
					// The back key can close it, but a touch outside cannot.
					waitDialog.setCancelable(true);
					waitDialog.setCanceledOnTouchOutside(false);
					waitDialog.show();
				}
			}
		});
	}

	public void dismissWaitDialog() {
		// context is the activity from onAttach; getActivity() is null once detached
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					// Cleared so the next showWaitDialog builds a fresh dialog instead of reusing
					// a dismissed one.
					waitDialog = null;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// registerSticky also hands over sticky events that were posted before this fragment
		// resumed.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Empty defaults for the title bar; subclasses override what they need.
	 */
	@Override
	public void leftClick() {

	}

	@Override
	public void rightClick() {

	}

	@Override
	public void result(String data, boolean state, int method) {
		dismissWaitDialog();
	}

	@Override
	public void conflict() {
		dismissWaitDialog();
		// Detached: its screen is gone, so no dialog
		if (getActivity() == null) {
			return;
		}

		// Built once per fragment and reused; the listener is set again before every show.
		if (dialog == null) {
			dialog = new RegistDialog(context, R.style.MyDialog);
			dialog.setContent(getResources().getString(R.string.conflict),
					getResources().getString(R.string.ok));
		}
		dialog.setItemClickListener(this);
		dialog.show();
	}
	
	@Override
	public void onOk() {
		// Stored user info is cleared and the app exit requested before the login screen is
		// started.
		UserInfoUtil.init(context).exit();
		MyApplication.exitApp(context);
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Looks up the platform dimension named status_bar_height and returns it converted to pixels.
	 */
	protected int getStatusBarHeight() {

		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");

		// 根据资源ID获取响应的尺寸值
		return context.getResources().getDimensionPixelSize(resourceId);
	}
}
