// Part of the stand-in for the app's server: fee ledgers (property, parking, rent, rubbish, water, electricity), payments, history.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each user has fee records {kind, type, price (per month / ton / kWh), paid: {month or quarter → amount}} for the current
 * year. Property fees go by month, parking, rent and rubbish by quarter (3 × the monthly price). An unpaid month or quarter
 * whose time is over adds a late fee of LATE of its amount per month overdue.
 */
final class PropertyRoutes {
	static final double LATE = 0.01;
	static final String[] QUARTERLY = { "parking", "rent", "rubbish" };
	private final StandInServer s;

	PropertyRoutes(StandInServer s) {
		this.s = s;
		s.on("property/index", AUTH, q -> obj("state", 1, "message", "", "address",
				str(s.byId("communities", str(q.user, "community")), "name") + str(q.user, "addressdetail")));
		s.on("property/monthlist", AUTH, this::months);
		s.on("property/propertylist", AUTH, this::quote);
		s.on("property/propertypay", AUTH, this::payMonths);
		s.on("property/parking", AUTH, q -> quarters(q, "parking"));
		s.on("property/rent", AUTH, q -> quarters(q, "rent"));
		s.on("property/rubbish", AUTH, q -> quarters(q, "rubbish"));
		s.on("property/parkingadd", AUTH, q -> payQuarters(q, "parking", "2"));
		s.on("property/rentadd", AUTH, q -> payQuarters(q, "rent", "3"));
		s.on("property/rubbishadd", AUTH, q -> payQuarters(q, "rubbish", "4"));
		s.on("property/water", AUTH, q -> rate(q, "water", q.s("type")));
		s.on("property/electricity", AUTH, q -> rate(q, "electricity", ""));
		s.on("property/wateradd", AUTH, q -> buyUnits(q, "water", q.s("type"), "5", "吨"));
		s.on("property/electricityadd", AUTH, q -> buyUnits(q, "electricity", "", "6", "度"));
		s.on("property/historyPay", AUTH, this::history);
	}

	static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	static int year() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	private static JsonObject fee(StandInServer s, String uid, String kind, String type) {
		for (JsonObject f : s.t("fees"))
			if (str(f, "uid").equals(uid) && str(f, "kind").equals(kind) && str(f, "type").equals(type))
				return f;
		return null;
	}

	/** Month or quarter number → amount paid. */
	private static JsonObject paidMap(JsonObject fee) {
		if (!fee.has("paid"))
			fee.add("paid", new JsonObject());
		return fee.getAsJsonObject("paid");
	}

	private static boolean paid(JsonObject fee, int n) {
		return paidMap(fee).has(String.valueOf(n));
	}

	/** Late fee of an amount that was due at the end of month dueMonth of this year. */
	private static double fine(double amount, int dueMonth) {
		return amount * LATE * Math.max(0, month() - dueMonth);
	}

	/** {unpaid property items due this month, unpaid quarterly items due so far} for the banner reply. */
	static int[] unpaid(StandInServer s, String uid) {
		int[] n = new int[2];
		for (JsonObject f : s.t("fees")) {
			if (!str(f, "uid").equals(uid))
				continue;
			if (str(f, "kind").equals("property") && !paid(f, month()))
				n[0]++;
			for (String k : QUARTERLY)
				if (str(f, "kind").equals(k))
					for (int qt = 1; qt <= (month() + 2) / 3; qt++)
						n[1] += paid(f, qt) ? 0 : 1;
		}
		return n;
	}

	private Object months(Req q) {
		JsonObject f = fee(s, str(q.user, "id"), "property", q.s("type"));
		if (f == null)
			return fail("暂无该项缴费信息");
		JsonArray a = new JsonArray();
		for (int m = 1; m <= 12; m++)
			a.add(obj("statue", paid(f, m) ? "1" : "0", "month", m, "year", year()));
		return obj("state", 1, "message", "", "year", year(), "list", a);
	}

	/** Parses "3,5" into month or quarter numbers within 1..max, or null. */
	private static List<Integer> numbers(String csv, int max) {
		List<Integer> l = new ArrayList<>();
		for (String p : csv.split(",")) {
			int n = (int) num(p);
			if (n < 1 || n > max || l.contains(n))
				return null;
			l.add(n);
		}
		return l;
	}

	/** Quote for the chosen months: monthly price, amount due, late fee, amount to pay. Remembers the sub-type. */
	private Object quote(Req q) {
		JsonObject f = fee(s, str(q.user, "id"), "property", q.s("type"));
		List<Integer> ms = numbers(q.s("month"), 12);
		if (f == null)
			return fail("暂无该项缴费信息");
		if (ms == null)
			return fail("请选择缴费月份");
		double price = dbl(str(f, "price")), fine = 0;
		for (int m : ms) {
			if (paid(f, m))
				return fail(m + "月已缴费");
			fine += fine(price, m);
		}
		q.user.addProperty("feeType", q.s("type"));
		return obj("state", 1, "message", "", "price", money(price), "amountpayable", money(price * ms.size()), "overduefine", money(fine),
				"amount", money(price * ms.size() + fine));
	}

	/** Records a property payment for the months of the last quote's sub-type. */
	private Object payMonths(Req q) {
		String type = str(q.user, "feeType").isEmpty() ? "2" : str(q.user, "feeType");
		JsonObject f = fee(s, str(q.user, "id"), "property", type);
		List<Integer> ms = numbers(q.s("month"), 12);
		if (f == null || ms == null || !q.s("year").equals(String.valueOf(year())))
			return fail("缴费月份有误");
		if (GoodsRoutes.channel(q.s("pay")) == null)
			return fail("支付方式有误");
		double price = dbl(str(f, "price")), fine = 0;
		for (int m : ms)
			if (paid(f, m))
				return fail(m + "月已缴费");
		for (int m : ms) {
			fine += fine(price, m);
			paidMap(f).addProperty(String.valueOf(m), money(price + fine(price, m)));
		}
		record(q, "1", type, q.s("month") + "月", ms, q.s("amount"), fine);
		return obj("state", 1, "message", "缴费成功");
	}

	private Object quarters(Req q, String kind) {
		JsonObject f = fee(s, str(q.user, "id"), kind, "");
		if (f == null)
			return fail("暂无该项缴费信息");
		double price = dbl(str(f, "price"));
		JsonArray a = new JsonArray();
		for (int qt = 1; qt <= 4; qt++) {
			boolean p = paid(f, qt);
			double fine = p ? 0 : fine(price * 3, qt * 3), due = p ? 0 : price * 3 + fine;
			String paidAmount = p ? str(paidMap(f), String.valueOf(qt)) : "0.00";
			JsonObject o = obj("id", str(f, "id") + qt, "price", money(price), "statue", p ? "1" : "0", "month", qt, "year", year());
			if (kind.equals("rubbish")) // amount: due for an unpaid quarter, paid for a paid one
				o.addProperty("amount", p ? paidAmount : money(due));
			else {
				o.addProperty("overduefine", money(fine));
				o.addProperty("paymentamount", paidAmount);
				o.addProperty("amountpayable", money(due));
			}
			a.add(o);
		}
		return obj("state", 1, "message", "", "list", a);
	}

	private Object payQuarters(Req q, String kind, String category) {
		JsonObject f = fee(s, str(q.user, "id"), kind, "");
		List<Integer> qs = numbers(q.s("month"), 4);
		if (f == null || qs == null)
			return fail("缴费季度有误");
		if (GoodsRoutes.channel(q.s("pay")) == null)
			return fail("支付方式有误");
		double price = dbl(str(f, "price")) * 3, fine = 0;
		for (int qt : qs)
			if (paid(f, qt))
				return fail("第" + qt + "季度已缴费");
		for (int qt : qs) {
			fine += fine(price, qt * 3);
			paidMap(f).addProperty(String.valueOf(qt), money(price + fine(price, qt * 3)));
		}
		record(q, category, "", "第" + q.s("month") + "季度", qs, q.s("amount"), fine);
		return obj("state", 1, "message", "缴费成功");
	}

	private Object rate(Req q, String kind, String type) {
		JsonObject f = fee(s, str(q.user, "id"), kind, type);
		return f == null ? fail("暂未开通该项缴费") : obj("state", 1, "message", "", "price", str(f, "price"), "type", type);
	}

	/** Water / electricity top-up: amount of money at the current rate, recorded as units bought. */
	private Object buyUnits(Req q, String kind, String type, String category, String unit) {
		JsonObject f = fee(s, str(q.user, "id"), kind, type);
		double amount = dbl(q.s("amount")), price = dbl(str(f, "price"));
		if (f == null || price <= 0)
			return fail("暂未开通该项缴费");
		if (amount <= 0 || GoodsRoutes.channel(q.s("pay")) == null)
			return fail("缴费金额有误");
		record(q, category, type, money(amount / price) + unit, null, q.s("amount"), 0);
		return obj("state", 1, "message", "缴费成功");
	}

	private void record(Req q, String category, String type1, String monthText, List<Integer> numbers, String amount, double fine) {
		JsonObject h = obj("uid", str(q.user, "id"), "type", category, "type1", type1, "month", monthText, "year", year(),
				"amount", money(dbl(amount)), "overduefine", money(fine), "time", now());
		if (numbers != null) {
			JsonArray a = new JsonArray();
			for (int n : numbers)
				a.add(String.valueOf(n));
			h.add("month1", a);
		}
		s.insert("history", h);
	}

	/** The user's payment records of one category, newest first, unpaged. */
	private Object history(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject h : s.where("history", "uid", str(q.user, "id")))
			if (str(h, "type").equals(q.s("type"))) {
				JsonObject o = h.deepCopy();
				o.remove("uid");
				if (!o.has("year"))
					o.addProperty("year", new SimpleDateFormat("yyyy", Locale.US).format(new Date(num(str(o, "time")) * 1000)));
				a.add(o);
			}
		return obj("state", 1, "message", "", "list", a);
	}
}
