/*
 * Robolectric tests of the Home tab screens against the seeded server. Each test logs in, opens
 * the home page and waits for its replies. It then follows the intents that clicks start into
 * newly built activities and reads the laid-out rows of the pull lists. Where it matters, it
 * compares the result with replies fetched directly from the server. Badge checks write view times
 * into shared preferences before a reload, and parcel deletions use a separate seed user so the
 * badge tests keep their parcels.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.main.CellInfoDetailActivity;
import cn.dranoren.app.tnwy.main.CellInformationActivity;
import cn.dranoren.app.tnwy.main.CommunityPeripheryActivity;
import cn.dranoren.app.tnwy.main.CommunityTaoBaoActivity;
import cn.dranoren.app.tnwy.main.GoodsDetailActivity;
import cn.dranoren.app.tnwy.main.NoticeAnnouncementActivity;
import cn.dranoren.app.tnwy.main.RemindParcelActivity;
import cn.dranoren.app.tnwy.main.StoreDetailActivity;
import cn.dranoren.app.tnwy.main.TaoBaoDetailActivity;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs: overview, announcements, community info, parcels, nearby shops, second-hand listings. */
public class HomeJobsTest extends AppTestBase {
	/** Seed user with parcels to delete (the badge tests keep PHONE's parcels). */
	private static final String PARCEL_PHONE = "13700000000";

	@Test
	public void overviewShowsBannerTickerGoodsBadgesAndDialsThePhone() throws Exception {
		HomePageActivity home = home(PHONE);
		assertEquals("物业服务中心: 本周六上午9:00-11:00小区停水检修，请提前储水。", text(home, R.id.jdadver));
		// The banner's first child is its `ViewPager`, and two pages means two banner pictures.
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// a fresh login has seen nothing yet: every badge shows
		for (int id : new int[] { R.id.iv_one_badge, R.id.iv_two_badge, R.id.iv_notice_badge })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());

		assertEquals("五常大米限时特惠，每袋立减19元", text(home, R.id.tv_goods_introdue));
		click(home, R.id.rl_goods);
		// The goods block opens goods 1 on the detail screen.
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goods_id"));

		assertEquals("0571-88886666", text(home, R.id.tv_phone));
		click(home, R.id.tv_phone);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88886666", dial.getDataString());
	}

	@Test
	public void badgesShowOnlyForEntriesNewerThanTheStoredViewTimes() throws Exception {
		HomePageActivity home = home(PHONE);
		UserInfoBean u = user().getUserInfo();
		// the newest entry time of each list, as the server sends it
		long adv = first(get(String.format(HttpUrlConfig.INFORMATION, u.getUid(), u.getUsertoken(), u.getCommunity())), "time");
		long info = first(get(String.format(HttpUrlConfig.MESSAGELIST, u.getUid(), u.getUsertoken(), u.getCommunity(), 1)), "timestamp");
		long parcel = first(get(String.format(HttpUrlConfig.REMINDPARCEL, u.getUid(), u.getUsertoken(), 1)), "time");
		View sv = home.findViewById(R.id.sv);
		// In the first pass the stored time is one below the newest entry, which shows the badges.
		// In the second pass they are equal, which hides them. For a newest time of 1000, a stored
		// 999 shows a badge and 1000 hides it.
		for (int seen = -1; seen <= 0; seen++) {
			// `commit` writes the values synchronously, so the reload that follows reads them.
			RuntimeEnvironment.getApplication().getSharedPreferences(UserInfoUtil.SP_NAME, 0).edit().putLong("refresh_adv", adv + seen)
					.putLong("refresh_info", info + seen).putLong("refresh_parcel", parcel + seen).commit();
			drag(sv, 20, 400, null); // pull down reloads the five home calls
			int expected = seen < 0 ? View.VISIBLE : View.INVISIBLE;
			for (int id : new int[] { R.id.iv_one_badge, R.id.iv_two_badge, R.id.iv_notice_badge })
				assertEquals(expected, home.findViewById(id).getVisibility());
		}
		// opening the announcements stores the view time: the badge is gone on the next reload
		user().editor.putLong("refresh_adv", 0).commit();
		click(home, R.id.tv_one);
		drag(sv, 20, 400, null);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_one_badge).getVisibility());
	}

	@Test
	public void announcementsPageUpAndReloadPageOne() throws Exception {
		HomePageActivity home = home(PHONE);
		click(home, R.id.tv_one);
		NoticeAnnouncementActivity a = open(NoticeAnnouncementActivity.class, shadowOf(home).getNextStartedActivity());
		// The first page holds ten announcements.
		ListView lv = rows(a, R.id.lv_notice, 10);
		assertEquals("本周六上午9:00-11:00小区停水检修，请提前储水。", text(shown(lv, 0), R.id.tv_content));
		pull(lv, false);
		rows(a, R.id.lv_notice, 12); // page 2 appended
		assertEquals("小区门禁卡补办请携带身份证到物业服务中心办理。", text(shown(lv, 11), R.id.tv_content));
		pull(lv, false);
		rows(a, R.id.lv_notice, 12); // an empty page 3 adds nothing
		pull(lv, true);
		rows(a, R.id.lv_notice, 10); // page 1 replaces the list
		assertEquals("本周六上午9:00-11:00小区停水检修，请提前储水。", text(shown(lv, 0), R.id.tv_content));
		// a failed reply (a route the server does not know: state 0 "未知接口") ends the pull, and the
		// failed page 2 is asked for again by the next pull-up
		String notice = HttpUrlConfig.NoticeAnnouncement;
		// The URL is a static field shared by every test, so it is restored in `finally` even if a
		// pull throws.
		HttpUrlConfig.NoticeAnnouncement = notice.replace("homepage/", "homepage/no");
		try {
			pull(lv, true);
			pull(lv, false);
		} finally {
			HttpUrlConfig.NoticeAnnouncement = notice;
		}
		// The list still holds page 1's ten rows, so reaching twelve proves that page 2 came back
		// on this pull.
		pull(lv, false);
		rows(a, R.id.lv_notice, 12);
	}

	@Test
	public void communityInfoListsAndOpensTheArticlePage() throws Exception {
		HomePageActivity home = home(PHONE);
		click(home, R.id.tv_two);
		CellInformationActivity a = open(CellInformationActivity.class, shadowOf(home).getNextStartedActivity());
		ListView lv = rows(a, R.id.lv_cell_information, 3);
		String title = text(shown(lv, 0), R.id.tv_title);
		assertEquals("社区邻里节活动圆满举办", title);
		pull(lv, false);
		// Past the last page, a toast appears and the row count stays at three.
		waitForToast("数据加载完毕");
		rows(a, R.id.lv_cell_information, 3);

		// Position 1 is the first data row, after the pull header.
		lv.performItemClick(shown(lv, 0), 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		CellInfoDetailActivity d = open(CellInfoDetailActivity.class, open);
		UserInfoBean u = user().getUserInfo();
		// The expected article URL embeds the id extra as a number, read back from the intent that
		// opened the page.
		String url = String.format(HttpUrlConfig.CELLINFODETAIL, u.getUid(), u.getUsertoken(), Integer.valueOf(open.getStringExtra("id")));
		// Child 1 of the progress wrapper is the `WebView` whose last loaded URL is checked.
		WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.mWebViewWithProgress)).getChildAt(1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void parcelLongPressDeletesOnTheServerAndFromTheList() throws Exception {
		HomePageActivity home = home(PARCEL_PHONE);
		click(home, R.id.ll_notice);
		RemindParcelActivity a = open(RemindParcelActivity.class, shadowOf(home).getNextStartedActivity());
		ListView lv = rows(a, R.id.lv_remind, -1);
		List<String> before = contents(lv);
		// The second row is deleted. Its text is used to remove it from the expected list.
		String gone = before.get(1);
		Dialog dialog = longPress(lv, 1);
		assertEquals("是否确认删除?", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		waitForToast("删除成功");
		before.remove(gone);
		assertEquals(before, contents(lv));
		// the server no longer holds it
		pull(lv, true);
		rows(a, R.id.lv_remind, before.size());
		assertEquals(before, contents(lv));
	}

	@Test
	public void parcelDeleteKeepsTheRowOnCancelAndOnAServerRefusal() throws Exception {
		home(PARCEL_PHONE);
		// Two screens load the same parcels, so one can delete a parcel that the other still
		// shows.
		RemindParcelActivity a = Robolectric.buildActivity(RemindParcelActivity.class).setup().get();
		RemindParcelActivity b = Robolectric.buildActivity(RemindParcelActivity.class).setup().get();
		ListView la = rows(a, R.id.lv_remind, -1), lb = rows(b, R.id.lv_remind, -1);
		List<String> all = contents(la);
		longPress(la, 0).findViewById(R.id.btn_dialog_cancel).performClick();
		// Idling lets any delayed work after the cancel run before the rows are compared.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(all, contents(la));

		longPress(la, 0).findViewById(R.id.btn_dialog_ok).performClick();
		waitForToast("删除成功");
		// the other screen still shows the parcel; deleting it again is refused and the row stays
		longPress(lb, 0).findViewById(R.id.btn_dialog_ok).performClick();
		waitForToast("包裹不存在");
		assertEquals(all, contents(lb));
	}

	@Test
	public void nearbyShopsCallAShopAndOpenIt() throws Exception {
		HomePageActivity home = home(PHONE);
		click(home, R.id.tv_periphery);
		CommunityPeripheryActivity a = open(CommunityPeripheryActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("翠湖花园", text(a, R.id.tv_community));
		// The three shop rows come from the nearby shops reply for the user's community.
		ListView lv = rows(a, R.id.lv_communities, 3);
		String phone = text(shown(lv, 0), R.id.tv_phone);
		shown(lv, 0).findViewById(R.id.iv_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打电话: " + phone + "吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());

		// The shop name is kept so it can be matched against the shop page that opens.
		String name = text(shown(lv, 1), R.id.tv_name);
		lv.performItemClick(shown(lv, 1), 1 + 2, 0); // the pull header and lv_header come first
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("near", open.getStringExtra("flag"));
		final StoreDetailActivity d = open(StoreDetailActivity.class, open);
		// The address arrives with the shop reply, so its text shows the page has loaded.
		waitFor("the shop", new Callable<Boolean>() {
			public Boolean call() {
				return text(d, R.id.tv_address).length() > 0;
			}
		});
		assertEquals(name, text(d, R.id.tv_name));
	}

	@Test
	public void listingsOpenOneWithPhotosDotsAndTheSellersPhone() throws Exception {
		HomePageActivity home = home(PHONE);
		click(home, R.id.tv_taobao);
		CommunityTaoBaoActivity a = open(CommunityTaoBaoActivity.class, shadowOf(home).getNextStartedActivity());
		ListView lv = rows(a, R.id.lv_community_taobao, 3);
		assertEquals("九成新儿童自行车", text(shown(lv, 0), R.id.tv_title));
		lv.performItemClick(shown(lv, 0), 1, 0);
		final TaoBaoDetailActivity d = open(TaoBaoDetailActivity.class, shadowOf(a).getNextStartedActivity());
		waitFor("the listing", new Callable<Boolean>() {
			public Boolean call() {
				return text(d, R.id.tv_goods_name).length() > 0;
			}
		});
		assertEquals("九成新儿童自行车", text(d, R.id.tv_goods_name));
		assertEquals("16寸儿童自行车，带辅助轮，九成新，自提。", text(d, R.id.tv_goods_detail));
		// The listing time must be a date shaped like yyyy-mm-dd.
		assertTrue(text(d, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2}"));
		ViewPager vp = (ViewPager) d.findViewById(R.id.vp_photo);
		LinearLayout dots = (LinearLayout) d.findViewById(R.id.ll_layout);
		assertEquals(2, vp.getAdapter().getCount());
		// There is one indicator dot per photo.
		assertEquals(2, dots.getChildCount());
		vp.setCurrentItem(1);
		// Selecting page 1 swaps the indicator drawables: dot 1 becomes selected and dot 0 normal.
		assertEquals(R.drawable.indicator_normal, dot(dots, 0));
		assertEquals(R.drawable.indicator_selected, dot(dots, 1));

		click(d, R.id.rl_phone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打电话: 13700000000吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals("tel:13700000000", shadowOf(d).getNextStartedActivity().getDataString());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in and opens the home page; waits for the five home replies (its wait dialog closed, the ticker filled). */
	private static HomePageActivity home(String phone) throws Exception {
		// The intent returned by `login` starts the home page as that user.
		final HomePageActivity home = open(HomePageActivity.class, login(phone, PASSWORD));
		waitFor("the home page", new Callable<Boolean>() {
			public Boolean call() {
				// The ticker leaves its "暂无公告" placeholder, and the phone and goods introduction
				// fill in, only when their replies arrive.
				return !text(home, R.id.jdadver).equals("暂无公告") && text(home, R.id.tv_phone).length() > 0
						&& text(home, R.id.tv_goods_introdue).length() > 0;
			}
		});
		return home;
	}

	/** Waits until the pull list holds n data rows (n < 0: at least two) and lays them out. */
	private static ListView rows(Activity a, int id, final int n) throws Exception {
		final ListView lv = list(a, id);
		// A negative `n` waits for at least two rows, which suits lists whose length depends on
		// earlier deletions.
		waitFor(n + " rows", () -> n < 0 ? rows(lv) > 1 : rows(lv) == n);
		// Idling the main looper lets the list lay out the new rows before they are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return lv;
	}

	/** The row view of data index i as the list lays it out. */
	private static View shown(ListView lv, int i) {
		// `setSelection` scrolls the adapter position, which is the data index plus the headers,
		// into view.
		lv.setSelection(i + lv.getHeaderViewsCount());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Child indices count from the first visible position. For example, with two headers, data
		// index 1 is position 3, which is child 1 when the first visible position is 2.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static List<String> contents(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Reads each data row's content in list order, scrolling to each row in turn.
		for (int i = 0; i < rows(lv); i++)
			out.add(text(shown(lv, i), R.id.tv_content));
		return out;
	}

	/** Long-presses the row of data index i and returns the confirm dialog it shows. */
	private static Dialog longPress(ListView lv, int i) {
		shown(lv, i).performLongClick();
		// Idling lets the long-press handler show its dialog before the latest dialog is taken.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	private static int dot(LinearLayout dots, int i) {
		// The drawable's source resource id tells the selected dot apart from the normal one.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static long first(String reply, String key) throws Exception {
		// The value is read as a string and parsed, so a numeric string from the server is handled
		// the same way as a number.
		return Long.parseLong(new JSONObject(reply).getJSONArray("list").getJSONObject(0).getString(key));
	}

	@Test
	public void offlineHomeEndsAPullAndItsGoodsBlockOpensNothing() throws Exception {
		Intent start = login(PHONE, PASSWORD);
		// With no active network, the app sees itself as offline when the home page is built next.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, start).setup().get();
		click(home, R.id.rl_goods); // no goods reply has come
		// The goods block has no goods id to open, so no activity starts.
		assertNull(shadowOf(home).getNextStartedActivity());
		drag(home.findViewById(R.id.sv), 20, 400, null); // nothing is sent, yet the pull ends
	}
}
