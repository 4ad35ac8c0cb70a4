/*
 * Drives each fee screen behind the home page's property-fee tile through Robolectric and checks
 * what it shows against the server's own lists. Each test logs in, opens the chooser, and builds
 * the fee activity from the intent the chooser started. It then picks months, quarters or an
 * amount and presses pay, which opens a channel popup that pay() confirms and answers. The quote
 * is read from the screen's text fields, and after a paid answer the route is read again through
 * api to see the record change. PaidPayment.set(true) is called before pressing pay wherever the
 * test expects a successful payment; the unpaid test leaves it unset and expects the cancelled
 * toast.
 */
package cn.dranoren.app.tnwy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaidPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dranoren.app.tnwy.adapter.PayMentMonthAdapter;
import cn.dranoren.app.tnwy.adapter.RecordAdapter;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.property.ChooseProjectActivity;
import cn.dranoren.app.tnwy.property.CoolPayMentFragment;
import cn.dranoren.app.tnwy.property.GarbagePayMentActivity;
import cn.dranoren.app.tnwy.property.HistoryOrderActivity;
import cn.dranoren.app.tnwy.property.HotPayMentFragment;
import cn.dranoren.app.tnwy.property.HouseLeaseOrderAdapter;
import cn.dranoren.app.tnwy.property.HouseLeasePayMentActivity;
import cn.dranoren.app.tnwy.property.ParkingPayMentActivity;
import cn.dranoren.app.tnwy.property.PayMentMonthActivity;
import cn.dranoren.app.tnwy.property.PowerratePayMentActivity;
import cn.dranoren.app.tnwy.property.PropertyOrderAdapter;
import cn.dranoren.app.tnwy.property.PropertyPayMentActivity;
import cn.dranoren.app.tnwy.property.WaterOrderAdapter;
import cn.dranoren.app.tnwy.property.WaterPayMentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fee payment jobs from the Home tab's 物业缴费 tile, against the stand-in server (seed user 13800000000). */
public class FeeJobsTest extends AppTestBase {
	@Test
	public void chooseFeeShowsAddressAndOpensEveryFee() throws Exception {
		// chooser() logs in as the base class's seed user. The address reaches the screen
		// asynchronously, so waitFor polls until the house text matches.
		final ChooseProjectActivity choose = chooser();
		waitFor("the address", () -> "翠湖花园3幢2单元501室".equals(text(choose, R.id.tv_house)));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.rl_project_property, R.id.rl_project_parking, R.id.rl_project_house, R.id.rl_project_water,
				R.id.rl_project_powerrate, R.id.rl_project_detele };
		Class<?>[] screens = { PropertyPayMentActivity.class, ParkingPayMentActivity.class, HouseLeasePayMentActivity.class,
				WaterPayMentFragment.class, PowerratePayMentActivity.class, GarbagePayMentActivity.class };
		// The water row stays hidden until the "other" link is tapped. The tap reveals the
		// remaining rows and hides the link itself.
		assertEquals(View.GONE, choose.findViewById(R.id.rl_project_water).getVisibility());
		click(choose, R.id.tv_other);
		assertEquals(View.GONE, choose.findViewById(R.id.tv_other).getVisibility());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(View.VISIBLE, choose.findViewById(rows[i]).getVisibility());
			click(choose, rows[i]);
			// getNextStartedActivity takes the intent off the shadow's queue, so each click is
			// checked against the one activity it started.
			assertEquals(screens[i].getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void propertyFeeForAPickedMonthIsQuotedAndPaid() throws Exception {
		final PropertyPayMentActivity property = fee(PropertyPayMentActivity.class, R.id.rl_project_property);
		tick(property, R.id.btn_0); // fee type 1: 80.00 a month
		// months() also asserts that the picker was started with paymentType 1, tying the first
		// fee-type button to type 1.
		PayMentMonthActivity months = months(property, 1);
		PayMentMonthAdapter tiles = (PayMentMonthAdapter) ((GridView) months.findViewById(R.id.gv_month)).getAdapter();
		// Finds the first tile in state 0 (not picked and not paid). This assumes that type 1
		// still has an unpaid month.
		int m = 0;
		while (state(tiles, m) != 0)
			m++;
		tap(months, m);
		// The title-bar button confirms the picker. It must finish the picker and write the label
		// back; m is zero-based, so m=3 gives "…年4月".
		click(months, R.id.ll_title_right);
		assertTrue(months.isFinishing());
		assertEquals(text(months, R.id.tv_year) + "年" + (m + 1) + "月", text(property, R.id.tv_month));
		// The quote is fetched after the pick, so the test waits until the due-price field is
		// filled before reading anything.
		waitFor("the quote", () -> !text(property, R.id.tv_meet_price).isEmpty());
		assertEquals("80.00元/月", text(property, R.id.tv_price_month));
		assertEquals("80.00元", text(property, R.id.tv_meet_price));
		double total = yuan(property, R.id.tv_payment_price);
		// The total is the monthly 80 plus whatever late fee is shown; a late fee of 4.00 gives
		// 84.00. The 0.001 tolerance absorbs double rounding.
		assertEquals(80 + yuan(property, R.id.tv_late_fees), total, 0.001);

		PaidPayment.set(true);
		click(property, R.id.btn_pay);
		// The charge amount is in fen, so 84.00 yuan must go out as 8400. Math.round avoids losing
		// a fen when the product lands just below the integer.
		assertEquals(Math.round(total * 100), pay(property, 0).get("amount").getAsLong());
		waitForToast("支付成功");
		assertTrue(property.isFinishing());
		// statue "1" marks a paid month, and index m of monthlist is the same month as tile m.
		assertEquals("1", str(server("property/monthlist&type=1").getAsJsonArray("list").get(m), "statue"));
	}

	/** Paid months can't be picked; select all takes every unpaid one and follows single taps; the quote covers the picks. */
	@Test
	public void monthSelectionStates() throws Exception {
		final PropertyPayMentActivity property = fee(PropertyPayMentActivity.class, R.id.rl_project_property);
		// Pressing pay before any month is picked only toasts and opens no picker.
		click(property, R.id.btn_pay);
		assertEquals("请选择缴纳月份", ShadowToast.getTextOfLatestToast());
		PayMentMonthActivity months = months(property, 2); // type 2: the seed has months 1-3 paid, no test pays it
		PayMentMonthAdapter tiles = (PayMentMonthAdapter) ((GridView) months.findViewById(R.id.gv_month)).getAdapter();
		CheckBox all = (CheckBox) months.findViewById(R.id.ck_select_all);
		// Tile states are 0 for open, 1 for paid (locked) and 2 for picked. Tapping paid month 0
		// leaves it at 1, and two taps on month 5 go 2 then back to 0.
		assertEquals(12, tiles.getCount());
		tap(months, 0);
		assertEquals(1, state(tiles, 0));
		tap(months, 5);
		assertEquals(2, state(tiles, 5));
		tap(months, 5);
		assertEquals(0, state(tiles, 5));
		// Select all sets every unpaid tile to 2 and leaves months 1-3 at 1.
		click(months, R.id.ck_select_all);
		assertTrue(all.isChecked());
		for (int i = 0; i < 12; i++)
			assertEquals(i < 3 ? 1 : 2, state(tiles, i));
		// Unpicking one unpaid tile clears select all; picking it again makes every unpaid tile
		// picked, which re-checks it.
		tap(months, 5);
		assertFalse(all.isChecked());
		tap(months, 5);
		assertTrue(all.isChecked());
		// Clearing select all returns unpaid tiles to 0, but the paid ones stay at 1.
		click(months, R.id.ck_select_all);
		assertFalse(all.isChecked());
		assertEquals(0, state(tiles, 11));
		assertEquals(1, state(tiles, 2));
		click(months, R.id.ck_select_all);
		click(months, R.id.ll_title_right);
		// The label lists the nine unpaid months 4-12, joined by 、 after the year.
		assertEquals(text(months, R.id.tv_year) + "年4月、5月、6月、7月、8月、9月、10月、11月、12月", text(property, R.id.tv_month));
		waitFor("the quote", () -> !text(property, R.id.tv_meet_price).isEmpty());
		// Nine months quoted at 1080.00 means type 2 costs 120.00 a month: 9 × 120 = 1080.
		assertEquals("1080.00元", text(property, R.id.tv_meet_price));
		assertEquals(1080 + yuan(property, R.id.tv_late_fees), yuan(property, R.id.tv_payment_price), 0.001);
		// The fee-type button resets the month label, so pressing pay falls back to the same toast
		// as an empty pick.
		tick(property, R.id.btn_0); // another fee type drops the picked months
		assertEquals("请选择", text(property, R.id.tv_month));
		click(property, R.id.btn_pay);
		assertEquals("请选择缴纳月份", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parkingFeeForAQuarterIsPaid() throws Exception {
		// The garbage list keeps the due sum under "amount", while parking and rent use
		// "amountpayable"; each test passes its route's key.
		payQuarter(ParkingPayMentActivity.class, R.id.rl_project_parking, "property/parking", "amountpayable", "150.00");
	}

	@Test
	public void rentForAQuarterIsChargedItsSumAndPaid() throws Exception {
		payQuarter(HouseLeasePayMentActivity.class, R.id.rl_project_house, "property/rent", "amountpayable", "1500.00");
	}

	@Test
	public void garbageFeeForAQuarterIsPaid() throws Exception {
		payQuarter(GarbagePayMentActivity.class, R.id.rl_project_detele, "property/rubbish", "amount", "10.00");
	}

	/** Paid quarters are locked; the total is the sum of the ticked quarters' amounts and follows unticking. */
	@Test
	public void quarterSums() throws Exception {
		final GarbagePayMentActivity garbage = fee(GarbagePayMentActivity.class, R.id.rl_project_detele);
		// The monthly price label fills once the quarters have loaded, so it serves as the
		// readiness signal.
		waitFor("the quarters", () -> !text(garbage, R.id.tv_price_month).isEmpty());
		click(garbage, R.id.btn_pay);
		assertEquals("请选择缴费季度", ShadowToast.getTextOfLatestToast());
		JsonArray list = server("property/rubbish").getAsJsonArray("list");
		int[] boxes = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3 };
		// Each quarter box is enabled exactly when the server's statue for that quarter is "0".
		assertFalse(garbage.findViewById(R.id.btn_0).isEnabled()); // paid in the seed
		double sum = 0;
		int first = -1;
		for (int q = 0; q < 4; q++) {
			assertEquals(str(list.get(q), "statue").equals("0"), garbage.findViewById(boxes[q]).isEnabled());
			if (garbage.findViewById(boxes[q]).isEnabled()) {
				tick(garbage, boxes[q]);
				sum += Double.parseDouble(str(list.get(q), "amount"));
				// After each tick, the total equals the running sum of the ticked quarters'
				// amounts.
				assertEquals(sum, yuan(garbage, R.id.tv_payment_price), 0.001);
				// first remembers the earliest unpaid quarter. If none were unpaid it would stay
				// -1, and boxes[first] would throw.
				if (first < 0) {
					first = q;
				}
			}
		}
		// A second tick on the same box unticks it, so the total drops by exactly that quarter's
		// amount.
		tick(garbage, boxes[first]);
		assertEquals(sum - Double.parseDouble(str(list.get(first), "amount")), yuan(garbage, R.id.tv_payment_price), 0.001);
	}

	@Test
	public void electricityForATypedAmountIsPaid() throws Exception {
		final PowerratePayMentActivity power = fee(PowerratePayMentActivity.class, R.id.rl_project_powerrate);
		// The unit price arrives asynchronously. At 0.56 a kWh, typing 28 yuan buys 28 / 0.56 = 50
		// kWh, which the history stores as "50.00度".
		waitFor("the price", () -> "0.56元/度".equals(text(power, R.id.tv_price)));
		type(power, R.id.et_payment_amount, "28");
		PaidPayment.set(true);
		click(power, R.id.btn_pay);
		pay(power, 0);
		waitForToast("支付成功");
		assertTrue(power.isFinishing());
		// The newest history record comes first, so index 0 is the payment just made.
		JsonObject last = (JsonObject) server("property/historyPay&type=6").getAsJsonArray("list").get(0);
		assertEquals("28.00", str(last, "amount"));
		assertEquals("50.00度", str(last, "month"));
	}

	@Test
	public void coldAndHotWaterPricesAndHotWaterIsPaid() throws Exception {
		WaterPayMentFragment water = fee(WaterPayMentFragment.class, R.id.rl_project_water);
		// The water screen hosts a cold and a hot fragment, each with its own price, amount field
		// and pay button.
		final View cold = fragment(water, CoolPayMentFragment.class).getView(), hot = fragment(water, HotPayMentFragment.class).getView();
		waitFor("the prices", () -> "3.50元/吨".equals(text(cold, R.id.tv_price)) && "25.00元/吨".equals(text(hot, R.id.tv_price)));
		tick(water, R.id.rb_hot);
		// The hot radio button moves the pager to page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) water.findViewById(R.id.vp_water)).getCurrentItem());
		((TextView) hot.findViewById(R.id.et_payment_amount)).setText("50");
		PaidPayment.set(true);
		// performClick returns true only when a click listener ran.
		assertTrue(hot.findViewById(R.id.btn_pay).performClick());
		pay(water, 0);
		waitForToast("支付成功");
		// After a paid answer, the hot page clears its amount field instead of finishing the
		// screen.
		assertEquals("", text(hot, R.id.et_payment_amount));
		JsonObject last = (JsonObject) server("property/historyPay&type=5").getAsJsonArray("list").get(0);
		// In the water history (type 5), type1 "2" marks the hot-water payment.
		assertEquals("2", str(last, "type1"));
		assertEquals("50.00", str(last, "amount"));
	}

	/** The channel picker, the charge in fen; the stand-in answers unpaid, the app says so and records nothing. */
	@Test
	public void unpaidChargeIsReportedAndAmountsGoInFen() throws Exception {
		final PowerratePayMentActivity power = fee(PowerratePayMentActivity.class, R.id.rl_project_powerrate);
		waitFor("the price", () -> !text(power, R.id.tv_price).isEmpty());
		// With an empty amount the screen only toasts and opens no channel picker.
		click(power, R.id.btn_pay);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// The size of the history before both unpaid attempts, compared at the end.
		int records = server("property/historyPay&type=6").getAsJsonArray("list").size();
		// Each case holds the typed yuan amount, the channel option index, the expected channel
		// name and the expected amount in fen (12.5 × 100 = 1250, 0.05 × 100 = 5).
		String[][] cases = { { "12.5", "0", "alipay", "1250" }, { "0.05", "1", "wx", "5" } };
		for (String[] c : cases) {
			// Resets the toast record so that the toast awaited is the one from this round.
			ShadowToast.reset();
			type(power, R.id.et_payment_amount, c[0]);
			click(power, R.id.btn_pay);
			JsonObject charge = pay(power, Integer.parseInt(c[1]));
			assertEquals(c[2], str(charge, "channel"));
			assertEquals(c[3], str(charge, "amount"));
			assertEquals("代缴电费", str(charge, "subject"));
			waitForToast("您取消了付款");
		}
		// An unpaid answer leaves the screen open and adds nothing to the server's history.
		assertFalse(power.isFinishing());
		assertEquals(records, server("property/historyPay&type=6").getAsJsonArray("list").size());
	}

	@Test
	public void eachFeeScreenListsItsPaymentHistory() throws Exception {
		ChooseProjectActivity choose = chooser();
		click(choose, R.id.tv_other);
		// Parallel arrays in a different row order from the first test: position i+1 is both the
		// historyType extra and the server's history type. That gives property 1, parking 2, rent
		// 3, garbage 4, water 5 and electricity 6.
		int[] rows = { R.id.rl_project_property, R.id.rl_project_parking, R.id.rl_project_house, R.id.rl_project_detele,
				R.id.rl_project_water, R.id.rl_project_powerrate };
		Class<?>[] adapters = { PropertyOrderAdapter.class, HouseLeaseOrderAdapter.class, HouseLeaseOrderAdapter.class,
				HouseLeaseOrderAdapter.class, RecordAdapter.class, WaterOrderAdapter.class };
		String[] titles = { "物业费历史账单", "停车费历史账单", "房屋租费历史账单", "垃圾清运历史账单", "代缴水费历史账单", "代缴电费历史账单" };
		for (int i = 0; i < rows.length; i++) {
			click(choose, rows[i]);
			Intent next = shadowOf(choose).getNextStartedActivity();
			// Builds whichever activity the row started, by class name and with the same intent,
			// so its extras reach it.
			Activity screen = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			click(screen, R.id.ll_title_right);
			// The title-bar button starts the history screen; the test waits until that start has
			// happened.
			Intent history = waitForStarted(screen);
			assertEquals(String.valueOf(i + 1), history.getStringExtra("historyType"));
			final HistoryOrderActivity list = Robolectric.buildActivity(HistoryOrderActivity.class, history).setup().get();
			assertEquals(titles[i], text(list, R.id.tv_title_center));
			final ListView lv = (ListView) list.findViewById(R.id.lv_list);
			waitFor("the history", () -> lv.getAdapter() != null);
			assertEquals(adapters[i], lv.getAdapter().getClass());
			JsonArray records = server("property/historyPay&type=" + (i + 1)).getAsJsonArray("list");
			assertEquals(records.size(), lv.getAdapter().getCount());
			// The row format is checked only when there is a record: the first row shows ￥
			// followed by the server's amount string.
			if (records.size() > 0) {
				View row = lv.getAdapter().getView(0, null, lv);
				assertEquals("￥" + str(records.get(0), "amount"), text(row, R.id.tv_amount));
			}
		}
		// The seed gives type 1 at least one record, so the row-format check runs at least once.
		assertNotEquals(0, server("property/historyPay&type=1").getAsJsonArray("list").size()); // seeded
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, opens the home page and taps its 物业缴费 tile. */
	private ChooseProjectActivity chooser() throws Exception {
		// login() returns the intent that the home page is built from.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, login(PHONE, PASSWORD)).setup().get();
		// tv_three is the property-fee tile; its start is awaited and checked before the chooser
		// is built.
		click(home, R.id.tv_three);
		Intent next = waitForStarted(home);
		assertEquals(ChooseProjectActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChooseProjectActivity.class, next).setup().get();
	}

	/** The fee screen behind one row of the chooser (其他 tapped first). */
	private <T extends Activity> T fee(Class<T> screen, int row) throws Exception {
		ChooseProjectActivity choose = chooser();
		click(choose, R.id.tv_other);
		click(choose, row);
		// Builds the screen from the intent the chooser actually started, so it receives the same
		// extras as in the app.
		return Robolectric.buildActivity(screen, shadowOf(choose).getNextStartedActivity()).setup().get();
	}

	/** Opens the month picker of the property screen and waits for its tiles. */
	private PayMentMonthActivity months(PropertyPayMentActivity property, int type) throws Exception {
		click(property, R.id.tv_month);
		Intent next = shadowOf(property).getNextStartedActivity();
		// getIntExtra defaults to 0, so a missing extra also fails this check for types 1 and 2.
		assertEquals(type, next.getIntExtra("paymentType", 0));
		final PayMentMonthActivity months = Robolectric.buildActivity(PayMentMonthActivity.class, next).setup().get();
		// The month tiles load asynchronously; the grid has no adapter until they arrive.
		waitFor("the month tiles", () -> ((GridView) months.findViewById(R.id.gv_month)).getAdapter() != null);
		return months;
	}

	private static void tap(PayMentMonthActivity months, int position) {
		GridView grid = (GridView) months.findViewById(R.id.gv_month);
		// Clicks by position with a null view, passing the position as the id as well.
		grid.performItemClick(null, position, position);
	}

	private static int state(PayMentMonthAdapter tiles, int position) {
		// getCheckState holds one map per tile, whose "state" entry is 0, 1 or 2 as described in
		// monthSelectionStates.
		return tiles.getCheckState().get(position).get("state");
	}

	/** Quarter fee job: ticks the first unpaid quarter, pays it (stand-in set to paid), the server then holds it paid. */
	private <T extends Activity> void payQuarter(Class<T> screen, int row, String route, String dueKey, String price) throws Exception {
		final T fee = fee(screen, row);
		// The price label gets its unit suffix once loaded, which is the signal that the quarters
		// are ready.
		waitFor("the quarters", () -> (price + "元/月").equals(text(fee, R.id.tv_price_month)));
		JsonArray list = server(route).getAsJsonArray("list");
		int[] boxes = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3 };
		// Finds the first quarter whose statue is "0". This assumes that one of the route's
		// quarters is unpaid.
		int q = 0;
		while (!str(list.get(q), "statue").equals("0"))
			q++;
		tick(fee, boxes[q]);
		double due = Double.parseDouble(str(list.get(q), dueKey));
		assertEquals(due, yuan(fee, R.id.tv_payment_price), 0.001);
		PaidPayment.set(true);
		click(fee, R.id.btn_pay);
		// The charge carries the due sum in fen, e.g. 150.00 becomes 15000.
		assertEquals(Math.round(due * 100), pay(fee, 0).get("amount").getAsLong());
		waitForToast("支付成功");
		assertTrue(fee.isFinishing());
		assertEquals("1", str(server(route).getAsJsonArray("list").get(q), "statue"));
	}

	/** Picks channel option on the open picker, confirms, and answers the started payment screen; returns its charge. */
	private static JsonObject pay(final Activity host, int option) throws Exception {
		// Depends on the popup's layout: child 1 of the content is the channel NumberPicker, and
		// child 1 of child 0 is the confirm button.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) root.getChildAt(1)).setValue(option);
		assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick()); // 确定
		// answerPayment from the base class answers the payment screen the host started and
		// returns the charge as JSON text.
		return JsonParser.parseString(answerPayment(host)).getAsJsonObject();
	}

	/** A route of the stand-in read directly as the logged-in user. */
	private static JsonObject server(String route) throws Exception {
		return JsonParser.parseString(api(route)).getAsJsonObject();
	}

	private static String str(Object o, String key) {
		// Gson's get returns null for an absent member, so a missing key ends in a
		// NullPointerException rather than a default.
		return ((JsonObject) o).get(key).getAsString();
	}

	/** "12.5元" → 12.5 */
	private static double yuan(Activity a, int id) {
		// Only the 元 suffix is stripped: "80.00元" gives 80.0.
		return Double.parseDouble(text(a, id).replace("元", ""));
	}

	/** 王芳 has no electricity or hot water rate: without the price the payment could not be recorded, so it is not charged at all. */
	@Test
	public void noPriceNoCharge() throws Exception {
		// Logs in as the second seed user, whose account has no electricity or hot-water price.
		// The screens are built without an intent.
		login("13700000000", PASSWORD);
		PowerratePayMentActivity power = Robolectric.buildActivity(PowerratePayMentActivity.class).setup().get();
		// Loading the missing price shows the "not yet available" toast. Pressing pay afterwards
		// gives the data-error toast instead of the channel picker.
		waitForToast("暂未开通该项缴费");
		type(power, R.id.et_payment_amount, "28");
		click(power, R.id.btn_pay);
		assertEquals("数据出错", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		WaterPayMentFragment water = Robolectric.buildActivity(WaterPayMentFragment.class).setup().get();
		View hot = fragment(water, HotPayMentFragment.class).getView();
		waitForToast("暂未开通该项缴费");
		((TextView) hot.findViewById(R.id.et_payment_amount)).setText("50");
		assertTrue(hot.findViewById(R.id.btn_pay).performClick());
		assertEquals("数据出错", ShadowToast.getTextOfLatestToast());
		// No popup was ever shown in the application, which proves that no channel picker opened
		// for either screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
