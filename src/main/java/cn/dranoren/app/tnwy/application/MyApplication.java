/*
 * Application subclass that holds process-wide state: a static self reference, three image display
 * option sets used by adapters, the image loader setup and a lazily built Volley request queue.
 * onCreate must run first, since it sets the instance and initialises ImageLoader before any
 * adapter displays an image. Push alias and tags are set by posting a message to a main-thread
 * Handler, which calls JPush with a result callback; on code 6002 that callback reposts the same
 * message after a minute. Exit and refresh are only announced as broadcasts with the action
 * constants, for whichever receivers register them.
 */
package cn.dranoren.app.tnwy.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {

	/** 清除数据退出 */
	public static final String ACT_EXITAPP = "cn.dranoren.app.tnwy.exitapp";
	/** 刷新数据 */
	public static final String ACT_REFRESHDATA = "cn.dranoren.app.tnwy.refreshdata";
	/** SDCard路径 */
	public static final String SDCARD_PATH = "community";

	// 极光推送的别名设置
	/** 极光推送保存 设置别名 */
	public static final int MSG_SET_ALIAS = -1058095711;
	/**
	 * Set by initBitmapUtils, so it is null until that has run.
	 */
	public static File cacheDir;
	public static final String TAG = "MyApplication";
	/**
	 * 网络图片加载配置 默认图片
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions optionGoods;
	public static DisplayImageOptions optionDetails;
	/**
	 * 主线程Handler.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// msg.obj must be a two-entry String array holding the alias and then the tag, as
				// built by setAliasAndTags or by the callback's retry; only that one tag is sent.
				String[] data = (String[]) msg.obj;
				String alias = data[0];
				String tag = data[1];
				// 调用 JPush 接口来设置别名。
				Set<String> tags = new HashSet<String>();
				tags.add(tag);
				JPushInterface.setAliasAndTags(MyApplication.getInstance()
						.getApplicationContext(), alias, tags,
						mAliasCallback);
				break;
			default:
				break;
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Every result is logged here before the switch; codes other than 0 and 6002 get no
			// further handling.
			Log.d("JPushInterface", "gotResult " + code + " " + alias + " "
					+ tags.toString());
			switch (code) {
			case 0:
				LogUtils.e("设置别名和标签成功");
				break;
			case 6002:
				// 延迟 60 秒来调用 Handler 设置别名
				String[] data = { alias, (String) tags.toArray()[0] };
				MyApplication.this.handler.sendMessageDelayed(
						MyApplication.this.handler.obtainMessage(MSG_SET_ALIAS,
								data), 1000 * 60);
				break;
			default:
				break;
			}
		}
	};
	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance works for setAliasAndTags below and for the
		// static helpers.
		mInstance = this;

		// Each option set shows one placeholder drawable while loading, for an empty URI and on
		// failure, and caches images both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.default_image).showImageForEmptyUri(
				R.drawable.default_image).showImageOnFail(
				R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		optionGoods = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.icon_default_good).showImageForEmptyUri(
				R.drawable.icon_default_good).showImageOnFail(
				R.drawable.icon_default_good).cacheInMemory(true).cacheOnDisk(
				true).considerExifParams(true).build();
		optionDetails = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.icon_default_details).showImageForEmptyUri(
				R.drawable.icon_default_details).showImageOnFail(
				R.drawable.icon_default_details).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		MyApplication.initBitmapUtils(this.getApplicationContext());
		// 设置极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		UserInfoUtil ui = UserInfoUtil.init(this);
		// setAliasAndTags only queues a message, so the JPush call runs after onCreate returns,
		// once the main looper handles it.
		if (ui.getIsLogin(this)) {
			// 设置极光推送别名，和标签
			setAliasAndTags(ui.getUserInfo().getUid(), ui.getUserInfo()
					.getCommunity());
			JPushInterface.resumePush(this);
		} else {
			JPushInterface.stopPush(this);
		}
	}

	/**
	 * 初始化图片处理实体bitmapUtils
	 * 
	 * @param context
	 */
	public static void initBitmapUtils(Context context) {
		// Image files are cached in the app's own cache directory under the community/cache/
		// subpath.
		MyApplication.cacheDir = StorageUtils.getOwnCacheDirectory(context,
				MyApplication.SDCARD_PATH + "/cache/");
		// Memory is capped at 4 MB with a usage-frequency cache, and at most three loader threads
		// run below normal priority. LIFO serves the latest request first, and downloads time out
		// after 5 s to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(4 * 1024 * 1024)
						// 4M
						)
				.memoryCacheSize(4 * 1024 * 1024)
				// 磁盘上
				.diskCacheSize(50 * 1024 * 1024) // 最大50M
				.discCache(new UnlimitedDiscCache(MyApplication.cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 清除数据退出
	 * 
	 * @param context
	 */
	public static void exitApp(Context context) {
		// Only announces the action; what gets cleared depends on the receivers registered for
		// ACT_EXITAPP.
		Intent intent = new Intent();
		intent.setAction(MyApplication.ACT_EXITAPP);
		context.sendBroadcast(intent);
	}

	/** 刷新数据 */
	public static void refreshData(Context context) {
		Intent intent = new Intent();
		intent.setAction(MyApplication.ACT_REFRESHDATA);
		// A null context falls back to the application's base context, which requires onCreate to
		// have run.
		if (context == null) {
			getInstance().getBaseContext().sendBroadcast(intent);
		} else {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 设置别名和标签
	 * 
	 * @param alias
	 * @param tags
	 */
	public static void setAliasAndTags(String alias, String tags) {
		String[] data = { alias, tags };
		getInstance().handler.sendMessage(getInstance().handler.obtainMessage(
				MSG_SET_ALIAS, data));
	}

	/**
	 * Returns null before onCreate has set mInstance.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	private RequestQueue mRequestQueue;

	public RequestQueue getRequestQueue() {
		// Created on first use with the application context, so it outlives any activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Every request added this way shares TAG, so cancelPendingRequests(TAG) cancels them all
		// together.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// There is nothing to cancel if no request was ever queued, since the queue is created
		// lazily.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
