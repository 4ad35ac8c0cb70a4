/*
 * Shows one listing fetched by id. onCreate reads the id extra and sends a detail request. result
 * parses the reply into a Bundle, and setData copies it into the text views and the image path
 * list. setAdapter turns each path into a ViewPager page plus one indicator dot in ll_layout, and
 * onPageSelected keeps the current page's dot highlighted. Tapping the phone row opens a
 * confirmation dialog whose ok callback hands the number to the dialer. paths, list and telephone
 * are filled only by setData, so the click handlers see them empty or null until a successful
 * reply arrives.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ScanImageAdapter;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.OrderDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaoBaoDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, OrderDialog.ItemClickListener{

	private ViewPager vp_photo;
	private TitleBar titleBar;
	private RelativeLayout rl_phone;
	private LinearLayout ll_layout;
	/**
	 * Pages for the ViewPager, one ImageView per entry in paths and in the same order; its size
	 * also sets how many indicator dots exist.
	 */
	private List<View> list;
	private List<String> paths;
	private TextView tv_goods_name;
	private TextView tv_time;
	private TextView tv_goods_detail;
	private TextView tv_username;
	private TextView tv_phone;
	private String telephone;
	private OrderDialog orderDialog;//电话提示框
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_detail);
		init();
		getinfoFromNetWork();
		setListener();
	}
	private void init() {
		titleBar=(TitleBar)findViewById(R.id.title_bar);
		vp_photo=(ViewPager)findViewById(R.id.vp_photo);
		rl_phone=(RelativeLayout)findViewById(R.id.rl_phone);
		ll_layout=(LinearLayout)findViewById(R.id.ll_layout);
		tv_goods_name=(TextView)findViewById(R.id.tv_goods_name);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_goods_detail=(TextView)findViewById(R.id.tv_goods_detail);
		tv_username=(TextView)findViewById(R.id.tv_username);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		list=new ArrayList<View>();
		paths=new ArrayList<String>();
		orderDialog = new OrderDialog(this,R.style.MyDialog);// 创建Dialog并设置样式主题
		Window dialogWindow = orderDialog.getWindow();
		WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
		// The dialog window gets fresh layout params with a y offset of -140 before it is first
		// shown; the listener set next routes the dialog's buttons to ok and cancel.
		lp.y=-140;
		dialogWindow.setAttributes(lp);
		orderDialog.setItemClickListener(this);
		Intent intent=getIntent();
		// The id arrives as a string extra and is parsed here; a missing or non-numeric extra
		// makes Integer.valueOf throw, so onCreate ends before any request is sent.
		id=Integer.valueOf(intent.getStringExtra("id"));
	}
	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil=UserInfoUtil.init(this);
		String uid=userInfoUtil.getUserInfo().getUid();
		String token=userInfoUtil.getUserInfo().getUsertoken();
		if(Utils.isNetworkConnected(this)){
			// The request goes out only when this check passes; otherwise nothing is requested and
			// no message is shown.
			if(Utils.noArrayNull(uid,token,String.valueOf(id))){
				showWaitDialog();
				RequestMethod.CommunityTaoBaoDetail(this, uid, token, id);
			}
		}else{
			ToastUtil.makeShortText(this, "请检查网络！");
		}
		
	}
	private void setData(Bundle bundle) {
		ArrayList<String> list=bundle.getStringArrayList(ParserUtil.LIST);
		// Every image path from the reply is copied into paths before setAdapter reads them.
		for(int i=0;i<list.size();i++){
			paths.add(list.get(i));
		}
		telephone=bundle.getString(ParserUtil.TELEPHONE);
		tv_goods_name.setText(bundle.getString(ParserUtil.TITLE));
		tv_goods_detail.setText(bundle.getString(ParserUtil.DETAILS));
		tv_username.setText(bundle.getString(ParserUtil.NAME));
		tv_phone.setText(telephone);
		tv_time.setText(Utils.LongTimeChangeOne(bundle.getString(ParserUtil.TIME)));
		setAdapter();
	}
	private void setAdapter() {
		for(int i=0;i<paths.size();i++){
			ImageView imageView=new ImageView(this);
			ImageLoader.getInstance().displayImage(paths.get(i), imageView, MyApplication.optionDetails);
			list.add(imageView);
		}
		for (int i = 0; i < list.size(); i++){
			ImageView iv=new ImageView(this);
			iv.setPadding(0, 0, 5, 0);
			// The first dot starts selected because the ViewPager opens on page 0.
			if(i==0){
				iv.setImageResource(R.drawable.indicator_selected);
			}else{
				iv.setImageResource(R.drawable.indicator_normal);
			}
			// Each dot's view id is its index, which lets onPageSelected find it again with
			// ll_layout.findViewById(i).
			iv.setId(i);
			ll_layout.addView(iv);
		}
		ScanImageAdapter adapter=new ScanImageAdapter(list);
		vp_photo.setAdapter(adapter);
	}
	
	private void setListener() {
		titleBar.setTopBarClickListener(this);
		vp_photo.setOnPageChangeListener(this);
		rl_phone.setOnClickListener(this);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = (ImageView) ll_layout.findViewById(i);
			// The modulo maps the page position into the dot range; with 3 pages, position 4 gives
			// 4 % 3 = 1. On an empty list the loop body never runs, so there is no division by
			// zero.
			if(position%list.size()==i){
				imageView.setImageResource(R.drawable.indicator_selected);
			}else{
				imageView.setImageResource(R.drawable.indicator_normal);
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone:
			if(orderDialog!=null){
				orderDialog.setContent("确定拨打电话: "+telephone+"吗？");
				orderDialog.show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void ok() {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL);    
		Uri data = Uri.parse("tel:" + telephone);    
		intent.setData(data);    
		startActivity(intent);  
	}
	@Override
	public void cancel() {
		
	}
	
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_TAOBAODETAIL:
			// The reply is parsed before state is checked because the failure branch also reads
			// its message from the same Bundle.
			Bundle bundle=ParserUtil.parserTaoBaoDetail(data);
			if(state){
				setData(bundle);
			}else{
				String message=bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		default:
			break;
		}
	}
}
