/*
 * Base for screens that hold fragments: one receiver handles both the exit broadcast, which
 * finishes the screen, and the refresh broadcast, which calls the onRefreshData hook. The receiver
 * is registered in onCreate and unregistered in onDestroy, so subclasses must call through to
 * both. onCreate also tints the status bar before registering.
 */
package cn.dranoren.app.tnwy.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.myview.TitleBar;

/**
 * Base of the screens that hold fragments. Closes on the exit broadcast and passes the refresh
 * broadcast to onRefreshData().
 */
public class BaseFragmentActivity extends FragmentActivity implements
		TitleBar.TitleBarClickListener {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only these two actions, so no other intent reaches this branch.
			if (MyApplication.ACT_EXITAPP.equals(intent.getAction())) {
				finish();
			} else if (MyApplication.ACT_REFRESHDATA.equals(intent.getAction())) {
				onRefreshData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, once the activity's window is available.
		setStatusBar();
		IntentFilter filter = new IntentFilter(MyApplication.ACT_EXITAPP);
		filter.addAction(MyApplication.ACT_REFRESHDATA);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 状态栏与标题栏同色
	 */
	protected void setStatusBar() {
		// Window.setStatusBarColor exists only from API 21; older devices keep the theme's status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.home_page_tab_text_blue));
		}
	}

	/**
	 * 收到刷新数据广播时调用
	 */
	protected void onRefreshData() {
	}

	@Override
	public void leftClick() {
		// The title bar's left button closes the screen; rightClick does nothing unless a subclass
		// overrides it.
		finish();
	}

	@Override
	public void rightClick() {
	}
}
