/*
 * Main screen: a four-tab bar swaps fragments inside content_layout, and a door button, a center
 * text and a shake gesture ask the IPUG library to open a door. Each tab method starts a new
 * transaction in the transaction field and shows its fragment, adding it the first time. It then
 * hides the other three through hideFragment, commits, and recolors the bar through selectTab.
 * initGuard registers a receiver for the IPUG broadcasts and logs the user in. isLoginSuccess
 * becomes true from a cached user or a successful user_updated broadcast, and openGuard does
 * nothing until then. The back key is caught to ask before exiting.
 */
package cn.dranoren.app.tnwy.homepage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.base.BaseFragmentActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.ipluss.ShakeUtils;
import cn.dranoren.app.tnwy.main.MainFragment;
import cn.dranoren.app.tnwy.main.ReadilyShootFragment;
import cn.dranoren.app.tnwy.mine.MineFragment;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.property.PropertyFragment;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.guard.IPUG;
import cn.dranoren.guard.IPUGKey;
import cn.dranoren.guard.IPUGUser;

public class HomePageActivity extends BaseFragmentActivity implements
		View.OnClickListener, MyDialog.ItemClickListener {

	private RelativeLayout tab1_layout;
	private TextView tab1_tv;
	private ImageView tab1_iv;

	private RelativeLayout tab2_layout;
	private TextView tab2_tv;
	private ImageView tab2_iv;

	private RelativeLayout tab3_layout;
	private TextView tab3_tv;
	private ImageView tab3_iv;

	private RelativeLayout tab4_layout;
	private TextView tab4_tv;
	private ImageView tab4_iv;

	/**
	 * Door button. It is made unclickable while an open request is pending and made clickable
	 * again by any broadcast the receiver gets.
	 */
	private ImageView iv_openGuard;

	/**
	 * Transaction being built for the current tab switch. hideFragment adds its hide operations to
	 * it, so it must be assigned before hideFragment runs.
	 */
	private FragmentTransaction transaction;

	private MainFragment mainFragment;// 首页
	private PropertyFragment propertyFragment;// 物业
	private MineFragment mineFragment;// 我的
	private ReadilyShootFragment readilyShootFragment;// 速拍
	private MyDialog exit_dialog;

	/**
	 * Created in initGuard; onResume and onPause forward to it, so initGuard must run in onCreate
	 * before the first resume.
	 */
	private ShakeUtils shakeUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);

		// Order matters: initView finds the views and shows the home tab, setListener needs those
		// views, and initGuard creates shakeUtils, which onResume uses.
		initView();
		setListener();
		initGuard();
	}

	/**
	 * Overridden with an empty body, so the base class does nothing here for this screen.
	 */
	@Override
	protected void setStatusBar() {
	}

	private void initView() {
		tab1_layout = (RelativeLayout) findViewById(R.id.tab1_layout);
		tab2_layout = (RelativeLayout) findViewById(R.id.tab2_layout);
		tab3_layout = (RelativeLayout) findViewById(R.id.tab3_layout);
		tab4_layout = (RelativeLayout) findViewById(R.id.tab4_layout);

		tab1_tv = (TextView) findViewById(R.id.tab1_tv);
		tab2_tv = (TextView) findViewById(R.id.tab2_tv);
		tab3_tv = (TextView) findViewById(R.id.tab3_tv);
		tab4_tv = (TextView) findViewById(R.id.tab4_tv);

		tab1_iv = (ImageView) findViewById(R.id.tab1_iv);
		tab2_iv = (ImageView) findViewById(R.id.tab2_iv);
		tab3_iv = (ImageView) findViewById(R.id.tab3_iv);
		tab4_iv = (ImageView) findViewById(R.id.tab4_iv);

		iv_openGuard = (ImageView) findViewById(R.id.iv_openGuard);

		// The home tab is the one shown on launch.
		toMain();

		// LayoutParams sizes are raw pixels, so the button is fixed at 151 by 145 px whatever the
		// screen density.
		ViewGroup.LayoutParams params = iv_openGuard.getLayoutParams();
		params.width = 151;
		params.height = 145;
		iv_openGuard.setLayoutParams(params);
	}

	private void setListener() {
		tab1_layout.setOnClickListener(this);
		tab2_layout.setOnClickListener(this);
		tab3_layout.setOnClickListener(this);
		tab4_layout.setOnClickListener(this);
		iv_openGuard.setOnClickListener(this);

		// The center text opens the door just like the door button.
		findViewById(R.id.center_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_layout:
			toMain();
			break;

		case R.id.tab2_layout:
			toProperty();
			break;

		case R.id.tab3_layout:
			toPhotograph();
			break;

		case R.id.tab4_layout:
			toMine();
			break;

		case R.id.iv_openGuard:
			openGuard();
			break;

		case R.id.center_text:
			openGuard();
			break;

		default:
			break;
		}

	}

	private void openGuard() {

		// Taps and shakes before the IPUG login succeeds are ignored without any message.
		if (isLoginSuccess) {
			Log.e("", "openGuard");
			// Disabled so repeated taps don't start overlapping open requests; the receiver
			// re-enables it.
			iv_openGuard.setClickable(false);
			ToastUtil.makeCenterLongText(this, "努力开门中...");
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A 500 ms vibration gives feedback at once, before any result broadcast arrives.
			vib.vibrate(500);
			// Nothing started and no result will come: the icon takes taps again
			if (!IPUG.openGuard()) {
				iv_openGuard.setClickable(true);
			}

		}

	}

	public void toMain() {
		// A fragment created on an earlier switch is only shown again; otherwise it is created,
		// added once and kept in its field. commitAllowingStateLoss lets a switch commit even
		// after the state has been saved.
		transaction = getSupportFragmentManager().beginTransaction();

		if (mainFragment != null) {
			transaction.show(mainFragment);
		} else {
			mainFragment = new MainFragment();
			transaction.add(R.id.content_layout, mainFragment);
		}
		// Hides every other fragment created so far, so only the chosen one is visible.
		hideFragment(mainFragment);
		transaction.commitAllowingStateLoss();
		selectTab(1);
	}

	public void toProperty() {
		transaction = getSupportFragmentManager().beginTransaction();

		if (propertyFragment != null) {
			transaction.show(propertyFragment);
		} else {
			propertyFragment = new PropertyFragment();
			transaction.add(R.id.content_layout, propertyFragment);
		}
		hideFragment(propertyFragment);
		transaction.commitAllowingStateLoss();
		selectTab(2);
	}

	public void toMine() {
		transaction = getSupportFragmentManager().beginTransaction();

		if (mineFragment != null) {
			transaction.show(mineFragment);
		} else {
			mineFragment = new MineFragment();
			transaction.add(R.id.content_layout, mineFragment);
		}
		hideFragment(mineFragment);
		transaction.commitAllowingStateLoss();
		tab4_iv.setImageResource(R.drawable.tab4_selected);
		tab4_tv.setTextColor(getResources().getColor(
				R.color.home_page_tab_text_blue));
		selectTab(4);
	}

	public void toPhotograph() {
		transaction = getSupportFragmentManager().beginTransaction();

		if (readilyShootFragment != null) {
			transaction.show(readilyShootFragment);
		} else {
			readilyShootFragment = new ReadilyShootFragment();
			transaction.add(R.id.content_layout, readilyShootFragment);
		}
		hideFragment(readilyShootFragment);
		transaction.commitAllowingStateLoss();
		tab3_iv.setImageResource(R.drawable.tab3_selected);
		tab3_tv.setTextColor(getResources().getColor(
				R.color.home_page_tab_text_blue));
		selectTab(3);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_UP of a back press, with no key repeat, opens the exit dialog.
		// Returning true consumes that event so the default back action does not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			showExitDialog();// 处理掉返回键
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// 显示对话框
	public void showExitDialog() {
		// Created once and reused on later back presses.
		if (exit_dialog == null) {
			exit_dialog = new MyDialog(this, "确定退出?", R.style.MyDialog);
		}
		exit_dialog.show();
		// The listener is set after show; this works because a click can only come later.
		exit_dialog.setItemClickListener(this);
	}

	/**
	 * 关闭dialog
	 */
	private void dimissDialog() {
		if (exit_dialog != null && exit_dialog.isShowing()) {
			exit_dialog.dismiss();
		}
	}

	@Override
	public void ok() {
		dimissDialog();
		// The dialog is closed before the exit is handed to MyApplication.exitApp.
		MyApplication.exitApp(this);
	}

	@Override
	public void cancel() {

	}

	/**
	 * Compares each fragment to the target with equals and skips fragments never created. For
	 * example, switching to property while main and mine exist hides main and mine, and leaves
	 * property alone.
	 */
	private void hideFragment(Fragment fragment) {
		// 主页
		if (mainFragment != null && !mainFragment.equals(fragment))
			transaction.hide(mainFragment);
		// 物业
		if (propertyFragment != null && !propertyFragment.equals(fragment))
			transaction.hide(propertyFragment);
		// 我的
		if (mineFragment != null && !mineFragment.equals(fragment))
			transaction.hide(mineFragment);
		// 速拍
		if (readilyShootFragment != null
				&& !readilyShootFragment.equals(fragment))
			transaction.hide(readilyShootFragment);
	}

	/**
	 * 选择tab栏目
	 * 
	 * @param position
	 *            位置
	 */
	private void selectTab(int position) {
		// Positions 1 to 4 match tab1 to tab4. The chosen tab gets blue text and its selected
		// icon, the other three get gray text and unselected icons, and any other value changes
		// nothing.
		switch (position) {
		case 1:
			tab1_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_blue));
			tab1_iv.setImageResource(R.drawable.tab1_selected);

			tab2_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab2_iv.setImageResource(R.drawable.tab2_un_selected);

			tab3_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab3_iv.setImageResource(R.drawable.tab3_un_selected);

			tab4_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab4_iv.setImageResource(R.drawable.tab4_un_selected);
			break;

		case 2:
			tab2_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_blue));
			tab2_iv.setImageResource(R.drawable.tab2_selected);

			tab1_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab1_iv.setImageResource(R.drawable.tab1_un_selected);

			tab3_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab3_iv.setImageResource(R.drawable.tab3_un_selected);

			tab4_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab4_iv.setImageResource(R.drawable.tab4_un_selected);
			break;

		case 3:
			tab3_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_blue));
			tab3_iv.setImageResource(R.drawable.tab3_selected);

			tab1_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab1_iv.setImageResource(R.drawable.tab1_un_selected);

			tab2_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab2_iv.setImageResource(R.drawable.tab2_un_selected);

			tab4_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab4_iv.setImageResource(R.drawable.tab4_un_selected);
			break;

		case 4:
			tab4_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_blue));
			tab4_iv.setImageResource(R.drawable.tab4_selected);

			tab3_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab3_iv.setImageResource(R.drawable.tab3_un_selected);

			tab1_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab1_iv.setImageResource(R.drawable.tab1_un_selected);

			tab2_tv.setTextColor(getResources().getColor(
					R.color.home_page_tab_text_gray));
			tab2_iv.setImageResource(R.drawable.tab2_un_selected);
			break;
		default:
			break;
		}
	}

	private void initGuard() {

		// The Handler is made on the main thread in onCreate, so handleMessage already runs there,
		// and runOnUiThread runs openGuard at once.
		shakeUtils = new ShakeUtils(HomePageActivity.this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ShakeUtils.SHAKE_EVENT:
					// 摇一摇开门
					runOnUiThread(new Runnable() {
						public void run() {
							openGuard();
						}
					});
					break;
				}
			}
		});

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.dranoren.guard.ipug.msg.hw_not_support");
		filter.addAction("cn.dranoren.guard.ipug.hw_request_to_open");
		filter.addAction("cn.dranoren.guard.ipug.open_finished");
		filter.addAction("cn.dranoren.guard.ipug.user_updated");
		filter.addAction("cn.dranoren.guard.ipug.key_downloaded");
		registerReceiver(mBroadcastReceiver, filter);

		// If the stored IPUG parameter is empty, IPUG is not started and isLoginSuccess stays
		// false, so openGuard does nothing.
		UserInfoBean ui = UserInfoUtil.init(this).getUserInfo();
		String ipugparam = ui.getIPUGParam();
		Log.d("IPUGPARAM", ipugparam);
		if (!TextUtils.isEmpty(ipugparam)) {
			IPUG.start(this, ipugparam);// 初始化

			// A cached user counts as logged in at once. Otherwise updateUser is called with the
			// phone number, and the user_updated broadcast decides the outcome.
			if (IPUGUser.useCachedUser()) {
				Log.e("useCachedUser:" ,"useCachedUser=============");
				isLoginSuccess = true;
			} else {
				Log.d("updateUser", ui.getTelephone());
				IPUGUser.updateUser(ui.getTelephone());
			}
		}

	}

	/**
	 * Only ever set to true, either from a cached user or from a successful user_updated
	 * broadcast.
	 */
	private boolean isLoginSuccess;

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the five broadcasts makes the door button clickable again, not just
			// open_finished.
			iv_openGuard.setClickable(true);
			Bundle extra = intent.getExtras();
			String act = intent.getAction();
			if (act.equals("cn.dranoren.guard.ipug.msg.hw_not_support")) {
				ToastUtil.makeCenterLongText(HomePageActivity.this, "硬件不支持");
			} else if (act.equals("cn.dranoren.guard.ipug.hw_request_to_open")) {
				// A toast asks for Bluetooth or the door's hotspot, then the system request to
				// turn on Bluetooth is started.
				ToastUtil.makeCenterLongText(HomePageActivity.this,
						"请先至少打开蓝牙或者连接至门禁的热点其中一个");
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBtIntent);
			} else if (act.equals("cn.dranoren.guard.ipug.open_finished")) {
				// On success, an extra of 1 adds the Bluetooth tag and any other value the Wifi
				// tag. For example, extra 2 gives the Wifi tag.
				if (extra.getBoolean("result")) {
					String tip = "门已开";
					tip += (extra.getInt("extra") == 1) ? "[蓝牙]"
							: "[Wifi]";
					ToastUtil.makeShortText(HomePageActivity.this, tip);
				} else {
					ToastUtil.makeCenterLongText(HomePageActivity.this, "开门失败");
				}
			} else if (act.equals("cn.dranoren.guard.ipug.user_updated")) {
				if (!extra.getBoolean("result")) {
					ToastUtil.makeCenterLongText(HomePageActivity.this,
							"门禁登录失败");
				} else {
					// A successful login allows opening and starts the key download at once; its
					// outcome comes back as key_downloaded.
					isLoginSuccess = true;
					IPUGKey.downloadKeys();
				}
			} else if (act.equals("cn.dranoren.guard.ipug.key_downloaded")) {
				if (extra.getBoolean("result")) {
					Log.d("KeyDownloaded", "keys cached");
					ToastUtil.makeCenterLongText(HomePageActivity.this,
							"已获取到门禁钥匙");
				} else {
					ToastUtil.makeCenterLongText(HomePageActivity.this,
							"未能获取到门禁钥匙");
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume to ShakeUtils, matched by the forward in onPause.
		shakeUtils.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		shakeUtils.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		// Releases happen only when the finish took effect; onDestroy then sees isFinishing() as
		// true and skips its own release.
		if (isFinishing()) {
			unregisterReceiver(mBroadcastReceiver);
			IPUG.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish() (rotation, reclaimed): finish() has not released them
		if (!isFinishing()) {
			unregisterReceiver(mBroadcastReceiver);
			IPUG.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onRefreshData() {
		// Only the home fragment is refreshed, and only if it has been created; onRefresh is
		// passed null.
		if (mainFragment != null) {
			mainFragment.onRefresh(null);
		}
	}

}
