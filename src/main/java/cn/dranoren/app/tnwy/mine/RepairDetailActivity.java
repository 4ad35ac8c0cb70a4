/*
 * Shows one repair report. init requests the report named by the "rid" extra, and result passes
 * the parsed Bundle to setData. setData fills in status, time, type and description, and adds one
 * tappable thumbnail per image URL. A tapped thumbnail opens ScanImageActivity with every URL and
 * its own index. A resolved report shows the estimate button, which closes this screen and opens
 * EstimateActivity for the same rid. A completed report shows its saved comment instead.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.DisplayUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;

/**
 * 报修详情
 */
public class RepairDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private LinearLayout ll_photo, ll_estimate;
	/**
	 * Shared by every thumbnail: a square with side width and a 10dp left margin.
	 */
	private LinearLayout.LayoutParams params;
	private TextView tv_state, tv_time, tv_type, tv_detail, tv_estimate;
	private Button btn_estimaete;
	/**
	 * Reassigned for each thumbnail; the click listeners do not use it, they capture their own
	 * position instead.
	 */
	private ImageView imageView = null;
	/**
	 * Side of each thumbnail in pixels, computed in init so that four fit across the screen.
	 */
	private int width;
	/**
	 * Every image URL of the report, handed to ScanImageActivity together with the tapped index.
	 */
	private ArrayList<String> paths;
	/**
	 * Kept so the estimate button can pass the same report id on.
	 */
	private int rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail);
		init();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		btn_estimaete = (Button) findViewById(R.id.btn_estimate);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_estimate = (TextView) findViewById(R.id.tv_estimate);
		ll_estimate = (LinearLayout) findViewById(R.id.ll_estimate);
		DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(this);
		// The screen width minus 65dp is shared among four thumbnails. For a 1080 px screen where
		// dip2px(65) gives 195, the side is (1080 - 195) / 4 = 221 px after integer division.
		width = (displayMetrics.widthPixels - DisplayUtil.dip2px(this, 65)) / 4;
		params = new LinearLayout.LayoutParams(width, width);
		params.setMargins(DisplayUtil.dip2px(this, 10), 0, 0, 0);
		paths = new ArrayList<>();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives rid 0, which is still requested.
			rid = intent.getIntExtra("rid", 0);
			getinfoFromNetWork(rid);
		}
	}

	/**
	 * 接口：我的报事详情
	 *
	 * @param rid
	 */
	private void getinfoFromNetWork(int rid) {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		final String uid = userInfoUtil.getUserInfo().getUid();
		String token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(this)) {
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.MyRepairDetail(this, uid, token, rid);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	private void setData(Bundle bundle) {
		String statue = bundle.getString(ParserUtil.STATUE);
		// Codes "1" to "6" each get a label. "5" also reveals the estimate button, and "6" reveals
		// the estimate section with the stored comment. Any other code leaves tv_state as laid
		// out.
		if (statue.equals("1")) {
			tv_state.setText("未受理");
		} else if (statue.equals("2")) {
			tv_state.setText("已受理");
		} else if (statue.equals("3")) {
			tv_state.setText("待解决");
		} else if (statue.equals("4")) {
			tv_state.setText("解决中");
		} else if (statue.equals("5")) {
			tv_state.setText("已解决");
			btn_estimaete.setVisibility(View.VISIBLE);
		} else if (statue.equals("6")) {
			tv_state.setText("已完成");
			ll_estimate.setVisibility(View.VISIBLE);
			tv_estimate.setText(bundle.getString(ParserUtil.COMMENT));
		}
		tv_time.setText(Utils.LongTimeChangeTwo(bundle.getString(ParserUtil.TIME)));
		// Type "1" gets the snapshot-repair label; every other value gets the home-repair label.
		tv_type.setText(bundle.getString(ParserUtil.TYPE).equals("1") ? "随手拍报修" : "居家报修");
		tv_detail.setText(bundle.getString(ParserUtil.CONTENT));

		ArrayList<String> list = bundle.getStringArrayList(ParserUtil.LIST);
		// A null list adds no thumbnails.
		if (list != null) {
			// paths is filled completely before any listener exists, so each click sends the full
			// list.
			for (int i = 0; i < list.size(); i++) {
				paths.add(list.get(i));
			}
			for (int i = 0; i < list.size(); i++) {
				// Copied into a final local so each listener keeps its own index; tapping the
				// third thumbnail sends position 2.
				final int position = i;
				imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RepairDetailActivity.this, ScanImageActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("list", paths);
						startActivity(intent);
					}
				});
				Utils.setImage(list.get(i), imageView);
				ll_photo.addView(imageView);
			}
		}

	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_estimaete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_estimate:
				// finish comes first, so this screen leaves the back stack and leaving
				// EstimateActivity returns to the screen before it.
				finish();
				Intent intent = new Intent(this, EstimateActivity.class);
				intent.putExtra("rid", rid);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
			case HttpStaticApi.HTTP_MYREPAIRDETAIL:// 我的报事详情
				// Parsed before checking state because the failure branch reads MESSAGE from this
				// Bundle.
				Bundle bundle = ParserUtil.parserMyRepairDetail(data);
				if (state) {
					setData(bundle);
				} else {
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
				}
				break;
		}
	}
}
