/*
 * Robolectric tests that drive the goods screens of the Home tab against the seeded server. Each
 * step follows the intent a click starts into a newly built activity, then waits for the server's
 * replies before checking the views. The server stock is read directly through HTTP, which
 * confirms that opening an order reserves units and that leaving it returns them. The `done` list
 * is filled by a request listener that is registered before each test, and `waitForRequests`
 * counts its entries by route. Order tests end by handing the order screen's result back to the
 * detail through `returnFromOrder`, then wait for the stock to return to its starting value.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.main.GoodsDetailActivity;
import cn.dranoren.app.tnwy.main.HotBuyActivity;
import cn.dranoren.app.tnwy.main.OrderActivity;
import cn.dranoren.app.tnwy.main.SalesPromotionActivity;
import cn.dranoren.app.tnwy.main.ViewDetailsActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pingplusplus.android.PaidPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods and order jobs from the Home tab: overview, promotions, hot sales, goods detail, share, order and pay. */
public class GoodsJobsTest extends AppTestBase {

	/** URLs of the app's finished requests. */
	private final List<String> done = new ArrayList<String>();

	/**
	 * JUnit builds a new instance for every test, so `done` starts empty each time. Registering
	 * here, before any screen is built, means the first load's requests are recorded as well.
	 */
	@Before
	public void watchRequests() {
		// Volley calls the listener once per finished request, and the URL is the only part the
		// tests match on.
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				done.add(request.getUrl());
			}
		});
	}

	@Test
	public void overviewShowsCardsAndListsAndOpensGoods() throws Exception {
		// `login` yields the intent that starts the home page, so the home screen opens as a
		// logged-in user.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, login(PHONE, PASSWORD)).setup().get();
		click(home, R.id.tv_most);
		Intent started = waitForStarted(home);
		assertEquals(ViewDetailsActivity.class.getName(), started.getComponent().getClassName());
		final ViewDetailsActivity page = Robolectric.buildActivity(ViewDetailsActivity.class, started).setup().get();
		// The second hot card is filled from the hot goods reply, so once it has text, the
		// overview's data is in place for the checks below.
		waitFor("the cards", new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.tv_hot_name2).length() > 0;
			}
		});
		// promotions 1-4 and hot goods 7, 5, 6: two of each on the cards, the rest in the lists
		assertEquals("东北五常大米", text(page, R.id.tv_name_one));
		assertEquals("土鸡蛋", text(page, R.id.tv_name_two));
		assertEquals("有机蔬菜套餐", text(page, R.id.tv_hot_name));
		assertEquals("￥59.90", text(page, R.id.tv_money));
		assertEquals("￥79.00", text(page, R.id.old_money_one));
		// The cards take the first two items of each kind. Four promotions leave 2 rows for
		// `lv_season` (goods 3 and 4), and three hot goods (7, 5, 6) leave 1 row for `lv_hot`
		// (goods 6).
		ListView season = (ListView) page.findViewById(R.id.lv_season), hot = (ListView) page.findViewById(R.id.lv_hot);
		assertEquals(2, season.getAdapter().getCount());
		assertEquals(1, hot.getAdapter().getCount());
		assertTrue(rowName(season, 0).startsWith("洗衣液家庭装"));
		// The second hot card holds goods 5, the second of 7, 5, 6.
		click(page, R.id.rl_hot_two);
		assertGoods(waitForStarted(page), "5", "img/g5.png");
		// Season row 1 is the fourth promotion, because promotions 1 and 2 sit on the cards.
		tapRow(season, 1);
		assertGoods(waitForStarted(page), "4", "img/g4.png");
		tapRow(hot, 0);
		assertGoods(waitForStarted(page), "6", "img/g6.png");
	}

	@Test
	public void promotionsPageAndOpenGoods() throws Exception {
		// Promotions: four rows, led by goods 1, with goods 2 in the second row.
		browseKind(R.id.tv_promotion, SalesPromotionActivity.class, R.id.lv_sales_promotion, 4, "东北五常大米", "2");
	}

	@Test
	public void hotSalesPageAndOpenGoods() throws Exception {
		// Hot sales: three rows, led by goods 7, with goods 5 in the second row.
		browseKind(R.id.tv_best_sellers, HotBuyActivity.class, R.id.lv_hot_buy, 3, "有机蔬菜套餐", "5");
	}

	/** Opens a kind's list from the overview, pages past its end, refreshes, and opens the second row. */
	private void browseKind(int tab, Class<? extends Activity> kind, int listId, final int rows, String first, String secondId)
			throws Exception {
		// The intent is unused here. The overview is built without one and relies on the login
		// state that `login` leaves behind.
		login(PHONE, PASSWORD);
		ViewDetailsActivity overview = Robolectric.buildActivity(ViewDetailsActivity.class).setup().get();
		click(overview, tab);
		Activity page = Robolectric.buildActivity(kind, waitForStarted(overview)).setup().get();
		// The pull-to-refresh view wraps its inner `ListView`, which is found under the platform
		// list id.
		final ListView list = (ListView) page.findViewById(listId).findViewById(android.R.id.list);
		waitFor("the rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows + 1; // the pull header is row 0
			}
		});
		// Row 1 is the first data row because the pull header sits at position 0.
		assertTrue(rowName(list, 1).startsWith(first));
		// past the last page: a toast, the rows stay; a pull-down reloads page 1 in place of the rows
		ShadowToast.reset();
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) page).onPullUpToRefresh(null);
		waitForToast("没有更多商品");
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) page).onPullDownToRefresh(null);
		// Waits until at least three finished requests have hit the route, so the pull-down's
		// reload has returned before the rows are counted.
		waitForRequests("homepage/groupbuying", 3);
		// Page 1 replaces the rows instead of being appended. An append would give `2 × rows + 1`.
		assertEquals(rows + 1, list.getAdapter().getCount());
		// Position 2 is the second data row once the header is counted.
		tapRow(list, 2);
		assertEquals(secondId, waitForStarted(page).getStringExtra("goods_id"));
	}

	@Test
	public void goodsDetailShowsPricesCountdownStockAndRows() throws Exception {
		login(PHONE, PASSWORD);
		GoodsDetailActivity detail = detail("1", "img/g1.png");
		assertEquals("￥59.90", text(detail, R.id.tv_price));
		assertEquals("￥79.00", text(detail, R.id.tv_old_price));
		// The stock label must match what the server reports for goods 1 at this moment.
		assertEquals("库存:" + stock("1"), text(detail, R.id.tv_count));
		assertEquals("6天", text(detail, R.id.tv_end_time)); // the seed ends it 6 days and 12 hours after the server starts
		assertEquals("东北五常大米 5kg/袋", text(detail, R.id.tv_goods_name));
		assertEquals("阴凉干燥处保存", text(detail, R.id.tv_method_store));
		assertEquals("当天下单后4小时送达", text(detail, R.id.tv_delivery_time));
		assertTrue(text(detail, R.id.tv_custom_service).length() > 0);
		// Goods 1 has two pictures of its own, so the banner has two pages.
		assertEquals(2, bannerPages(detail));
		assertTrue(detail.findViewById(R.id.btn_buy).isEnabled());
	}

	@Test
	public void shareGoodsFromTitleBarWithTheListPicture() throws Exception {
		login(PHONE, PASSWORD);
		// goods 6 has no pictures of its own: the caller's "img" is the banner and the share image
		final GoodsDetailActivity detail = detail("6", HttpUrlConfig.BASEHOST + "img/g6.png");
		// With no own pictures, the banner shows only the caller's image.
		assertEquals(1, bannerPages(detail));
		final java.io.File image = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				MyApplication.SDCARD_PATH + "/share.jpg");
		waitFor("the share image", new Callable<Boolean>() { // this screen's: one of an earlier test may still write the file
			public Boolean call() {
				// A non-null `file` shows that this screen has started its own share image, and a
				// non-empty file shows the write has landed.
				return ReflectionHelpers.getField(detail, "file") != null && image.length() > 0;
			}
		});
		click(detail, R.id.ll_title_right);
		// The started activity is a chooser, and the actual send intent is wrapped in its
		// `EXTRA_INTENT`.
		Intent send = waitForStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("纯牛奶整箱", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The share text runs from the goods description to the share URL with the goods id
		// appended. The message shows the whole text if the check fails.
		assertTrue(text, text.startsWith("优质奶源，营养早餐。") && text.endsWith(HttpUrlConfig.GOODS_SHARE + "6"));
		assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void orderReservesUnitsAndAnUnpaidAnswerRevokesTheOrder() throws Exception {
		login(PHONE, PASSWORD);
		// The stock read before opening the order is the baseline that every later check is
		// measured against.
		int before = stock("5");
		GoodsDetailActivity detail = detail("5", "img/g5.png");
		OrderActivity order = openOrder(detail);
		// Opening the order screen alone reserves one unit on the server.
		assertEquals(before - 1, stock("5"));
		assertEquals("￥45.80", text(order, R.id.tv_total_price));
		orderClick(order, R.id.tv_add, "2");
		// The total is the unit price times the count: 2 × 45.80 = 91.60.
		assertEquals("￥91.60", text(order, R.id.tv_total_price));
		assertEquals(before - 2, stock("5"));
		// The "−" button releases one reserved unit, bringing the stock back to `before - 1`.
		orderClick(order, R.id.tv_reduce, "1");
		assertEquals(before - 1, stock("5"));
		click(order, R.id.tv_reduce); // at one unit "−" sends nothing (no wait dialog) and keeps the count
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", text(order, R.id.tv_count));

		choosePay(order, 1); // 微信支付
		JSONObject charge = new JSONObject(answerPayment(order));
		assertEquals("wx", charge.getString("channel"));
		// The charge amount is in cents: one unit at 45.80 gives 4580.
		assertEquals(4580, charge.getInt("amount"));
		final String orderNo = charge.getString("order_no");
		// This answer is not marked paid, so the screen reports a cancel and sends one revoke
		// request.
		waitForToast("您取消了付款");
		waitForRequests("revokebuying", 1);
		// After the revoke, the server reports state 0 for the order number taken from the charge.
		assertEquals(0, new JSONObject(get(String.format(HttpUrlConfig.PAYEDORDER, user().getUserInfo().getUid(),
				user().getUserInfo().getUsertoken(), orderNo))).getInt("state"));
		// leaving without paying gives the reserved unit back
		returnFromOrder(detail, order);
		// The stock returns asynchronously, so the test polls until it equals the starting value.
		waitFor("the units back", stockIs("5", before));
	}

	@Test
	public void paidOrderReloadsTheDetailOnce() throws Exception {
		login(PHONE, PASSWORD);
		int before = stock("2");
		GoodsDetailActivity detail = detail("2", "img/g2.png");
		assertEquals(1, bannerPages(detail));
		OrderActivity order = openOrder(detail);
		choosePay(order, 0); // 支付宝
		// Marks the payment answer as paid, so the order screen takes the success path.
		PaidPayment.set(true);
		assertEquals("alipay", new JSONObject(answerPayment(order)).getString("channel"));
		waitForToast("支付成功");
		// After a successful payment the order screen closes itself.
		assertTrue(order.isFinishing());
		returnFromOrder(detail, order);
		final TextView count = (TextView) detail.findViewById(R.id.tv_count);
		// The paid unit stays sold, so the reloaded detail must show one less than the starting
		// stock.
		final String left = "库存:" + (before - 1);
		waitFor("the reload", new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals(left);
			}
		});
		// The reload keeps a single banner page. A second copy of the picture would raise the
		// count to 2.
		assertEquals(1, bannerPages(detail));
		assertEquals(before - 1, stock("2"));
	}

	@Test
	public void buyIsGatedByStockAndEndTime() throws Exception {
		login(PHONE, PASSWORD);
		// ended with stock left
		GoodsDetailActivity ended = detail("4", "img/g4.png");
		assertEquals("团购已结束", text(ended, R.id.tv_end_time));
		assertEquals(View.GONE, ended.findViewById(R.id.tv_aaa).getVisibility());
		assertFalse(ended.findViewById(R.id.btn_buy).isEnabled());
		// `substring(3)` strips the three-character prefix "库存:" and leaves only the number.
		assertTrue(Integer.parseInt(text(ended, R.id.tv_count).substring(3)) > 0);

		// active: reserve every unit; the server refuses one more and the count stays
		int before = stock("3");
		GoodsDetailActivity detail = detail("3", "img/g3.png");
		assertTrue(detail.findViewById(R.id.btn_buy).isEnabled());
		OrderActivity order = openOrder(detail);
		// Each "+" reserves one more unit. For example, with a stock of 3, the counts go 2 and
		// then 3, which leaves the server at 0.
		for (int n = 2; n <= before; n++)
			orderClick(order, R.id.tv_add, String.valueOf(n));
		ShadowToast.reset();
		// With everything reserved, the next "+" is refused and the count keeps its last value.
		click(order, R.id.tv_add);
		waitForToast("库存不足");
		assertEquals(String.valueOf(before), text(order, R.id.tv_count));
		assertEquals(0, stock("3"));
		// sold out: buying on the open detail is refused, a new detail starts disabled
		ShadowToast.reset();
		click(detail, R.id.btn_buy);
		waitForToast("库存不足");
		assertFalse(detail.findViewById(R.id.btn_buy).isEnabled());
		// A freshly opened detail reads a stock of 0 and starts with buying disabled.
		assertFalse(detail("3", "img/g3.png").findViewById(R.id.btn_buy).isEnabled());
		// leaving gives all of them back
		returnFromOrder(detail, order);
		waitFor("the units back", stockIs("3", before));
		// Once all units are back, a new detail enables buying again.
		assertTrue(detail("3", "img/g3.png").findViewById(R.id.btn_buy).isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	private static GoodsDetailActivity detail(String id, String img) throws Exception {
		// Builds the detail with a goods id and an image URL. Relative paths get the server host
		// prefixed, and the method waits until the goods name arrives from the detail reply.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra("goods_id", id);
		intent.putExtra("img", img.startsWith("http") ? img : HttpUrlConfig.BASEHOST + img);
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		waitFor("the goods detail", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_goods_name).length() > 0;
			}
		});
		return detail;
	}

	/** Buy: the stock check opens the order screen, which reserves one unit. */
	private static OrderActivity openOrder(GoodsDetailActivity detail) throws Exception {
		click(detail, R.id.btn_buy);
		// Among the activities started for a result, this takes the one aimed at `OrderActivity`
		// and uses its intent to build the order screen.
		Intent started = nextForResult(detail, i -> OrderActivity.class.getName().equals(i.getComponent().getClassName())).intent;
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, started).setup().get();
		// A count of "1" means the order screen's initial reservation has completed.
		waitForText(order, R.id.tv_count, "1");
		return order;
	}

	private static void orderClick(OrderActivity order, int id, String count) throws Exception {
		// Waiting for the expected count after each click keeps the reservations in order, so the
		// next click starts from a known state.
		click(order, id);
		waitForText(order, R.id.tv_count, count);
	}

	/** btn_pay, then the channel picked in the popup and 确定. */
	private static void choosePay(OrderActivity order, int channel) {
		click(order, R.id.btn_pay);
		// The popup's child 1 is the channel `NumberPicker`, and child 0 is a bar whose second
		// child is the confirm button, checked by its text before it is clicked.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) root.getChildAt(1)).setValue(channel);
		View submit = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
		assertEquals("确定", ((TextView) submit).getText().toString());
		submit.performClick();
	}

	/** Leaves the order screen (after paying it is already closed) and hands its result to the detail. */
	private static void returnFromOrder(GoodsDetailActivity detail, OrderActivity order) {
		// Without a payment, the title bar's back button closes the screen.
		if (!order.isFinishing())
			click(order, R.id.iv_title_left);
		assertTrue(order.isFinishing());
		// Robolectric does not route results between separately built activities, so the order's
		// result code and data are handed to the detail here, as a finished child would hand them
		// back.
		shadowOf(detail).receiveResult(new Intent(detail, OrderActivity.class), shadowOf(order).getResultCode(),
				shadowOf(order).getResultIntent());
	}

	private void waitForRequests(final String route, final int n) throws Exception {
		waitFor(n + " " + route, new Callable<Boolean>() {
			public Boolean call() {
				// Counts every recorded URL that contains the route as a substring, so it also
				// matches longer routes that contain it.
				int seen = 0;
				for (String url : done)
					seen += url.contains(route) ? 1 : 0;
				return seen >= n;
			}
		});
	}

	private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, id).equals(text);
			}
		});
	}

	private static Callable<Boolean> stockIs(final String id, final int n) {
		// Each call reads the stock from the server again, so `waitFor` can poll it until it
		// reaches `n`.
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stock(id) == n;
			}
		};
	}

	/** The server's stock, as the buy check reads it (homepage/news). */
	private static int stock(String id) throws Exception {
		// The reply's `Inventory` field is the stock figure.
		return new JSONObject(get(String.format(HttpUrlConfig.NEWS, id))).getInt("Inventory");
	}

	private static int bannerPages(Activity detail) {
		ViewGroup banner = (ViewGroup) detail.findViewById(R.id.convenientBanner);
		// The banner's first child is its `ViewPager`, and the adapter's count is the number of
		// pages.
		return ((ViewPager) banner.getChildAt(0)).getAdapter().getCount();
	}

	private static String rowName(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the name can be read without the list being
		// laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.goods_name)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		AdapterView<?> view = list;
		// Passes the position as the row id as well, so the click lands on the same item the
		// adapter built.
		view.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void assertGoods(Intent intent, String id, String img) {
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("goods_id"));
		// `endsWith` ignores the host prefix and checks only the image path.
		assertTrue(intent.getStringExtra("img").endsWith(img));
	}

	@Test
	public void overviewPutsAShortListOnItsOwnCards() throws Exception {
		login(PHONE, PASSWORD);
		user().putValue("community", "2"); // one season goods, no hot goods
		ViewDetailsActivity page = open(ViewDetailsActivity.class, null);
		assertEquals("食用油5L", text(page, R.id.tv_name_one));
		assertEquals("￥69.90", text(page, R.id.tv_money));
		click(page, R.id.rl_hot_one); // an empty card opens nothing
		click(page, R.id.rl_promotion_two);
		// Neither empty card, hot one nor promotion two, started an activity.
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, R.id.rl_promotion_one);
		// With only one season goods, goods 8 sits on the first promotion card.
		assertGoods(shadowOf(page).getNextStartedActivity(), "8", "img/g8.png");
	}

	@Test
	public void orderTotalUnderACommaLocale() throws Exception {
		login(PHONE, PASSWORD);
		int before = stock("5");
		GoodsDetailActivity detail = detail("5", "img/g5.png");
		Locale locale = Locale.getDefault();
		// The German locale formats decimals with a comma, yet the total must still read "￥91.60".
		// The `finally` block restores the default so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			OrderActivity order = openOrder(detail);
			orderClick(order, R.id.tv_add, "2");
			assertEquals("￥91.60", text(order, R.id.tv_total_price));
			returnFromOrder(detail, order);
		} finally {
			Locale.setDefault(locale);
		}
		// The stock is checked after the locale is restored, to confirm that both reserved units
		// came back.
		waitFor("the units back", stockIs("5", before));
	}

	@Test
	public void leavingTheDetailStopsItsCountdown() throws Exception {
		login(PHONE, PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", "1");
		final ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
		// The countdown field is set only after the detail reply arrives, so the test polls for it
		// through reflection.
		waitFor("the countdown", () -> ReflectionHelpers.getField(c.get(), "myCountTimer") != null);
		CountDownTimer timer = ReflectionHelpers.getField(c.get(), "myCountTimer");
		assertTrue(shadowOf(timer).hasStarted());
		// Taking the activity through pause, stop and destroy must cancel the timer, which then no
		// longer reports as started.
		c.pause().stop().destroy();
		assertFalse(shadowOf(timer).hasStarted());
	}
}
