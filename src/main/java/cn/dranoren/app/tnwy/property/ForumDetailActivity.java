/*
 * Shows one forum post with its comments and lets the user reply to it. The post header comes from
 * the list item passed in the intent, and a detail request then loads the body text, the comments
 * and the picture URLs; every response comes back through result() keyed by its request code.
 * Pictures are added one at a time: handler message 1 calls addImage, which downloads the bytes on
 * a worker thread, adds a sized ImageView on the UI thread, then bumps picCount and sends message
 * 1 again until each picture has been tried. A successful reply is added to the list locally and
 * raises comment_count, which finish() returns to the caller.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ForumCommentAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.ForumBean;
import cn.dranoren.app.tnwy.bean.ForumDetailBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.ListViewForScrollView;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.DisplayUtil;
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;
import cn.dranoren.app.tnwy.util.ImageOperate;
import cn.dranoren.app.tnwy.util.KeyBoardUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForumDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	private TitleBar titleBar;
	private ListViewForScrollView lv_comment;
	
	/** 发帖人及帖子内容组件 */
	private ImageView iv_head_photo;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_content;
	
	/** 列表适配器 */
	private List<ForumDetailBean.CommentEntity> list;
	private ForumCommentAdapter forumCommentAdapter;
	
	private TextView tv_reply;
	private EditText et_reply;
	private LinearLayout ll_photo;
	
	private ScrollView sv;
	private String discuss_id;
	private String uid;
	private String token;
	
	private List<ForumDetailBean.PicturesEntity> pictures;
	/**
	 * Starts at the post's comment total taken from the intent and grows by one for each
	 * successful reply; finish() sends it back as a string extra.
	 */
	private int comment_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_detail);
		initView();
		initData();
		setListener();
	}

	private void initData() {
		list = new ArrayList<ForumDetailBean.CommentEntity>();
		forumCommentAdapter = new ForumCommentAdapter(this, list);
		lv_comment.setAdapter(forumCommentAdapter);
	
		
		// Without the "forumBean" extra nothing is shown or requested, and discuss_id, uid and
		// token stay null.
		if (getIntent().hasExtra("forumBean")) {
			ForumBean.ListEntity forumBean = getIntent().getParcelableExtra("forumBean");
			discuss_id = forumBean.getDiscuss_id();
			// The comments field must hold a decimal integer, because Integer.valueOf throws
			// NumberFormatException on any other text.
			comment_count = Integer.valueOf(forumBean.getComments());
			setData(forumBean);
			getinfoFromNetWork();
		}
	}

	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		// uid and token are kept in fields because replyForum reuses them instead of reading the
		// user info again.
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();

		if (Utils.isNetworkConnected(ForumDetailActivity.this)) {// 网络连接判断
			if (Utils.noArrayNull(uid, token)) {// 判断用户信息
				showWaitDialog();
				RequestMethod.articledetail(ForumDetailActivity.this,ForumDetailActivity.this,uid, token, discuss_id);
			}
		} else {
			ToastUtil.makeShortText(ForumDetailActivity.this, "请检查网络！");
		}
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		lv_comment = (ListViewForScrollView) findViewById(R.id.lv_comment);
		iv_head_photo = (ImageView) findViewById(R.id.iv_head_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		et_reply = (EditText) findViewById(R.id.et_reply);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		sv = (ScrollView) findViewById(R.id.sv);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		tv_reply.setOnClickListener(this);
		sv.setOnTouchListener(this);
		lv_comment.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reply:// 回复
			replyForum();
			break;
		default:
			break;
		}

	}
	/**
	 * 发表论坛回复
	 */
	private void replyForum() {
		// Trimming makes whitespace-only input count as empty, which does nothing and shows no
		// toast; a 201-character reply gets the length toast instead.
		String comment_content = et_reply.getText().toString().trim();
		if (!Utils.isEmpty(comment_content)) {
			if (comment_content.length() > 200){
				ToastUtil.makeShortText(ForumDetailActivity.this, "回复内容不能超过200字符");
			}else{
				if(Utils.isNetworkConnected(ForumDetailActivity.this)){
					// The reply is sent only when Utils.noArrayNull accepts the uid and token
					// cached by getinfoFromNetWork.
					if(Utils.noArrayNull(uid, token)){
						showWaitDialog();
						RequestMethod.comment(ForumDetailActivity.this, ForumDetailActivity.this, uid, token, discuss_id,comment_content);
					}
				}else{
					ToastUtil.makeShortText(ForumDetailActivity.this, "请检查网络！");
				}
			}
		}
	}
	
	
	/**
	 * Handles both the detail response and the reply response, told apart by the request code
	 * passed back with the data.
	 */
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_ARTICLEDETAIL:// 帖子详情
			Log.e("sdf",""+ DisplayUtil.getDisplayMetrics(this).widthPixels);
			ForumDetailBean forumDetailBean = GsonUtil.GsonToBean(data, ForumDetailBean.class);
			// A state of 1 means success; any other state shows the server message, and a null
			// bean from unparseable data is silently ignored.
			if (forumDetailBean != null && forumDetailBean.getState() == 1) {
				if (forumDetailBean.getComment() != null && forumDetailBean.getComment().size() > 0) {
					// Comments are appended to any already in the list, not swapped in.
					list.addAll(forumDetailBean.getComment());
					forumCommentAdapter.notifyDataSetChanged();
				}
				tv_content.setText(forumDetailBean.getContent());
				
				pictures = forumDetailBean.getPictures();
				if (pictures.size() > 0) {
					// picCount starts at zero, so this first message loads picture 0 and begins
					// the chain.
					handler.sendEmptyMessage(1); // 添加要展示的图片
				}
			} else if (forumDetailBean != null) {
				ToastUtil.makeShortText(ForumDetailActivity.this,forumDetailBean.getMessage());
			}
			break;
		case HttpStaticApi.HTTP_COMMENT:// 回复
			Bundle bundle = ParserUtil.parserBase(data);
			// On success the new comment is built from the text still in et_reply, so that text
			// must be read before the field is cleared below.
			if(bundle.getInt(ParserUtil.STATE) == 1){
				comment_count++;
				ForumDetailBean.CommentEntity commentEntity = new ForumDetailBean.CommentEntity("1秒前", et_reply.getText().toString().trim(), UserInfoUtil.init(this).getUserInfo().getUsername(), UserInfoUtil.init(this).getUserInfo().getImg());
				list.add(commentEntity);
				et_reply.setText("");
				
				forumCommentAdapter.notifyDataSetChanged();
				
				// Posting the scroll lets it run on a later pass of the main loop, after the list
				// change has been handled.
				handler.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_DOWN);
					}
				});
			}else{
				ToastUtil.makeShortText(ForumDetailActivity.this, "回复失败,请稍后再试");
			}
			break;
		default:
			break;
		}

	}
	
	
	
	private void setData(ForumBean.ListEntity forumBean) {
		ImageLoaderUtil.displayImage(forumBean.getUserlogo(), iv_head_photo);
		tv_title.setText(forumBean.getTitle());
		tv_time.setText(forumBean.getAddtime());
		tv_name.setText(forumBean.getUsername());
	}
	

	/**图片展示*/
	private void addImage() {
		// The download runs on a new thread so the network read never blocks the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reading picCount here is consistent because the next download starts only after
				// the UI thread has incremented it.
				final byte[] bytes = ImageOperate.getImageBytes(pictures.get(picCount).getPictures());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds, decodeByteArray only fills outWidth and
						// outHeight and makes no bitmap; ImageLoaderUtil loads the image that is
						// shown.
						options.inJustDecodeBounds = true;
						if (bytes != null) {
							//获取手机屏幕宽
							int screenWidth = DisplayUtil.getDisplayMetrics(ForumDetailActivity.this).widthPixels;
							
							BitmapFactory.decodeByteArray(bytes, 0,bytes.length, options);
							// The height is set to outHeight * screenWidth / outWidth to keep the
							// aspect ratio. For example, an 800x600 image on a 1080 px wide screen
							// gets a height of 600 * 1080 / 800 = 810 px.
							ImageView iv = new ImageView(ForumDetailActivity.this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							//设置ImageView大小，宽度和手机屏幕一样宽，修改对应的高，来缩放图片
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, options.outHeight * screenWidth / options.outWidth);
							
							//左上右下的margin
							params.setMargins(0, DisplayUtil.dip2px(ForumDetailActivity.this, 10), 0,0);
							
							iv.setLayoutParams(params);
							ImageLoaderUtil.displayImage(pictures.get(picCount).getPictures(),iv);
							
							ll_photo.addView(iv);
						}
						// 下载失败的图片跳过，接着展示下一张
						picCount++;
						// picCount also rises when bytes is null, so one failed download does not
						// stop the later pictures.
						handler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}
	private int picCount;// 已添加的图片数量
	
	/**
	 * Created without a Looper argument while the activity is being built, so its messages are
	 * handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The chain stops once picCount equals the number of pictures, and each message
				// adds at most one image.
				if(picCount != pictures.size()){
					addImage();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the scroll view or the comment list hides the keyboard; returning false
		// lets the view still handle the touch, so scrolling keeps working.
		KeyBoardUtil.hideSoftKeyboard(this);
		return false;
	}

	
	@Override
	public void finish() {
		Intent intent = new Intent();
		// The result is always RESULT_OK, including a back press, because it is set inside
		// finish() itself.
		intent.putExtra("comment_count", String.valueOf(comment_count));
		setResult(RESULT_OK,intent);				
		super.finish();
	}
}
