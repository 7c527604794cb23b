// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.dayStart;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.now;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.page;
import static salesserver.SalesServer.str;
import static salesserver.SalesServer.ymd;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户区：分类、列表、条件查找、提醒、抢客、业绩、回访提醒；
 * 以及由状态推算客户分类、完成度、提醒、业绩的公用方法（登录汇总也用它们，两边数字一致）。
 */
public class CustomerApi {

	public static void register(final SalesServer s) {
		s.reg("/user/getSalesCusClass", new Action() {
			public Object run(Req r) {
				return cusClass(s, r);
			}
		});
		s.reg("/user/getCuslist", new Action() {
			public Object run(Req r) {
				return cusList(s, r);
			}
		});
		s.reg("/user/findUserListByCond", new Action() {
			public Object run(Req r) {
				return find(s, r);
			}
		});
		s.reg("/sales/getSalesTixingInfo", new Action() {
			public Object run(Req r) {
				return ok(page(tixing(s, r.account, s.pro(r), r.s("type"), r.s("type1")), r));
			}
		});
		s.reg("/sales/getYejiUserList", new Action() {
			public Object run(Req r) {
				return ok(page(yeji(s, r.account, s.pro(r), r.s("seach_type"), since(r.s("time_type")), r.s("addsource")), r));
			}
		});
		s.reg("/user/grabUser", new Action() {
			public Object run(Req r) {
				return grab(s, r);
			}
		});
		s.reg("/user/setUserYuyueDate", new Action() {
			public Object run(Req r) {
				return yuyue(s, r);
			}
		});
	}

	// ---------------------------------------------------------------- 动作

	/** 分类及人数；有未查看客户的分类 see_flag 为 0 */
	static JsonObject cusClass(SalesServer s, Req r) {
		List<JsonObject> mine = customers(s, s.pro(r), str(r.account, "id"));
		JsonArray out = new JsonArray();
		for (JsonElement e : s.arr("groups")) {
			JsonObject g = e.getAsJsonObject();
			int n = 0;
			String see = "1";
			for (JsonObject c : mine) {
				if (groupType(s, c).equals(str(g, "type"))) {
					n++;
					if ("0".equals(str(c, "see_flag"))) {
						see = "0";
					}
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("name", str(g, "name"));
			o.addProperty("cnt", String.valueOf(n));
			o.addProperty("see_flag", see);
			o.addProperty("type", str(g, "type"));
			out.add(o);
		}
		return ok(out);
	}

	static JsonObject cusList(SalesServer s, Req r) {
		String type = r.s("type");
		String agent = r.s("agent_code");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : newestFirst(customers(s, s.pro(r), str(r.account, "id")))) {
			if ((type.isEmpty() || groupType(s, c).equals(type)) && (agent.isEmpty() || agent.equals(str(c, "agent_code")))) {
				rows.add(info(s, c));
			}
		}
		return ok(page(rows, r));
	}

	/** 搜索（name 匹配姓名或手机）与高级筛选（资料字段、登记日期区间、完成度区间） */
	static JsonObject find(SalesServer s, Req r) {
		String pro = s.pro(r);
		Map<String, JsonObject> fields = fields(s, pro);
		String key = r.s("name").trim();
		String st = r.s("start_time"), et = r.s("end_time");
		int min = r.i("m_wsd", 0), max = r.i("s_wsd", 100);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : newestFirst(customers(s, pro, str(r.account, "id")))) {
			if (!key.isEmpty() && !str(c, "name").contains(key) && !str(c, "phone").contains(key)) {
				continue;
			}
			boolean hit = true;
			for (String k : r.body.keySet()) {
				String v = r.s(k);
				if (!k.equals("name") && fields.containsKey(k) && !v.isEmpty() && !hasCode(str(c, k), v)) {
					hit = false;
				}
			}
			String d = ymd(lng(c, "reg_time"));
			int w = wsd(s, c);
			if (hit && (st.isEmpty() || d.compareTo(st) >= 0) && (et.isEmpty() || d.compareTo(et) <= 0) && w >= min && w <= max) {
				rows.add(info(s, c));
			}
		}
		return ok(page(rows, r));
	}

	/** user_json 为逗号分隔的客户 id；须都还在本项目公共池 */
	static JsonObject grab(SalesServer s, Req r) {
		String pro = s.pro(r);
		List<JsonObject> got = new ArrayList<JsonObject>();
		for (String id : r.s("user_json").split(",")) {
			JsonObject c = s.byId("customers", id.trim());
			if (c == null || !pro.equals(str(c, "pro_code"))) {
				throw new Fail(BAD_PARAM, "客户不存在");
			}
			if (!str(c, "sales").isEmpty()) {
				throw new Fail(300001, "客户" + str(c, "name") + "已被抢，请刷新后重试");
			}
			got.add(c);
		}
		long now = now();
		for (JsonObject c : got) {
			c.addProperty("sales", str(r.account, "id"));
			c.addProperty("alloc_type", "9");
			c.addProperty("alloc_time", now);
			c.addProperty("see_flag", "0");
			cir(c, "从公共池抢客，置业顾问 " + str(r.account, "name"), now);
		}
		return ok(null, "抢客成功" + got.size() + "位");
	}

	/** yyyyMMdd 设置回访提醒，"0" 取消 */
	static JsonObject yuyue(SalesServer s, Req r) {
		JsonObject c = own(s, r, r.s("user_id"));
		String d = r.s("yuyue_date");
		if ("0".equals(d)) {
			c.addProperty("yuyue_date", "");
			return ok(null, "已取消回访提醒");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			if (d.length() != 8) {
				throw new ParseException(d, 0);
			}
			f.parse(d);
		} catch (ParseException e) {
			throw new Fail(BAD_PARAM, "日期格式不正确");
		}
		c.addProperty("yuyue_date", d);
		return ok(null, "回访提醒设置成功");
	}

	// ---------------------------------------------------------------- 推算（公用）

	/** 调用账号名下的客户，否则报错 */
	public static JsonObject own(SalesServer s, Req r, String userId) {
		JsonObject c = s.byId("customers", userId);
		if (c == null) {
			throw new Fail(BAD_PARAM, "客户不存在");
		}
		if (!str(c, "sales").equals(str(r.account, "id"))) {
			throw new Fail(300002, "该客户不属于您");
		}
		return c;
	}

	/** 项目下某销售名下的客户；sales 为 "" 时是公共池 */
	public static List<JsonObject> customers(SalesServer s, String pro, String sales) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("customers")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "pro_code").equals(pro) && str(c, "sales").equals(sales)) {
				l.add(c);
			}
		}
		return l;
	}

	/** 客户的到访(daofang)或跟进(huifang)记录，新的在前 */
	public static List<JsonObject> comms(SalesServer s, String userId, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("comms")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "user_id").equals(userId) && str(c, "kind").equals(kind)) {
				l.add(c);
			}
		}
		sort(l, new Key() {
			public long of(JsonObject c) {
				return -lng(c, "end_time") * 100000 - lng(c, "id");
			}
		});
		return l;
	}

	/** 有效交易（close_state 非关闭）中最高的成交类型与其时间；无交易为 {0,0} */
	public static long[] tranTop(SalesServer s, String userId) {
		long[] top = {0, 0};
		for (JsonElement e : s.arr("trans")) {
			JsonObject t = e.getAsJsonObject();
			String cs = str(t, "close_state");
			if (!str(t, "user_id").equals(userId) || !(cs.isEmpty() || cs.equals("0"))) {
				continue;
			}
			long type = lng(t, "tran_type"), time = lng(t, "tran_time");
			if (type > top[0] || type == top[0] && time > top[1]) {
				top = new long[] {type, time};
			}
		}
		return top;
	}

	/** 分类 type：7 无效；3-6 认筹/认购/签约/回款（按交易）；2 到访过；1 未到访 */
	public static String groupType(SalesServer s, JsonObject c) {
		if ("1".equals(str(c, "invalid"))) {
			return "7";
		}
		long t = tranTop(s, str(c, "id"))[0];
		if (t > 0) {
			return String.valueOf(t + 2);
		}
		return comms(s, str(c, "id"), "daofang").isEmpty() ? "1" : "2";
	}

	/** 项目资料字段（未删除的），按页签顺序：code → 定义 */
	public static Map<String, JsonObject> fields(SalesServer s, String pro) {
		Map<String, JsonObject> m = new LinkedHashMap<String, JsonObject>();
		JsonObject d = s.obj("dicts").getAsJsonObject(pro);
		if (d == null) {
			return m;
		}
		for (JsonElement tab : d.getAsJsonArray("pro_dict_new")) {
			for (Map.Entry<String, JsonElement> t : tab.getAsJsonObject().entrySet()) {
				for (JsonElement f : t.getValue().getAsJsonArray()) {
					for (Map.Entry<String, JsonElement> x : f.getAsJsonObject().entrySet()) {
						if (!"yes".equals(str(x.getValue().getAsJsonObject(), "del"))) {
							m.put(x.getKey(), x.getValue().getAsJsonObject());
						}
					}
				}
			}
		}
		return m;
	}

	/** 字段选项的文字，如 addsource "1" → 自然来访 */
	public static String label(SalesServer s, String pro, String field, String code) {
		JsonObject f = fields(s, pro).get(field);
		if (f == null || !f.has("value") || !f.getAsJsonObject("value").has(code)) {
			return "";
		}
		return str(f.getAsJsonObject("value").getAsJsonObject(code), "name");
	}

	/** 资料完成度 %：已填资料字段占比 */
	public static int wsd(SalesServer s, JsonObject c) {
		Map<String, JsonObject> f = fields(s, str(c, "pro_code"));
		int filled = 0;
		for (String k : f.keySet()) {
			String v = str(c, k);
			if (!v.isEmpty() && !v.equals("0")) {
				filled++;
			}
		}
		return f.isEmpty() ? 0 : filled * 100 / f.size();
	}

	/** 列表项 CustomerInfo */
	public static JsonObject info(SalesServer s, JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "name", "phone", "sex", "age", "headpic", "m_13", "addsource", "pro_code", "yuyue_date",
				"agent_code", "agent_code_name"}) {
			o.addProperty(k, str(c, k));
		}
		o.addProperty("wsd", String.valueOf(wsd(s, c)));
		o.addProperty("pro_name", s.proName(str(c, "pro_code")));
		o.addProperty("see_flag", str(c, "see_flag").isEmpty() ? "1" : str(c, "see_flag"));
		JsonObject acc = s.accountById(str(c, "sales"));
		o.addProperty("sales_name", str(acc, "name"));
		o.addProperty("sales_phone", str(acc, "phone"));
		o.addProperty("yuqi_days", 0);
		return o;
	}

	/** 添加一条流转记录 */
	public static void cir(JsonObject c, String context, long time) {
		if (!c.has("cir_list")) {
			c.add("cir_list", new JsonArray());
		}
		JsonObject o = new JsonObject();
		o.addProperty("context", context);
		o.addProperty("cir_time", time);
		c.getAsJsonArray("cir_list").add(o);
	}

	/**
	 * 逾期天数（>0 为逾期）。1 跟进逾期：最后一次接触（登记、分配、到访、跟进）超过 follow_days；
	 * 3 签约逾期：认购后超过 sign_days 未签约；8 回款逾期：签约后超过 pay_days 未回款。
	 */
	public static int yuqiDays(SalesServer s, JsonObject c, String type) {
		JsonObject rules = s.obj("rules");
		String id = str(c, "id");
		long[] top = tranTop(s, id);
		long since;
		long limit;
		if ("1".equals(type)) {
			if ("1".equals(str(c, "invalid")) || top[0] >= 3) {
				return 0;
			}
			since = Math.max(lng(c, "reg_time"), lng(c, "alloc_time"));
			for (String kind : new String[] {"daofang", "huifang"}) {
				List<JsonObject> l = comms(s, id, kind);
				if (!l.isEmpty()) {
					since = Math.max(since, lng(l.get(0), "end_time"));
				}
			}
			limit = lng(rules, "follow_days");
		} else if ("3".equals(type) && top[0] == 2) {
			since = top[1];
			limit = lng(rules, "sign_days");
		} else if ("8".equals(type) && top[0] == 3) {
			since = top[1];
			limit = lng(rules, "pay_days");
		} else {
			return 0;
		}
		return (int) (Math.round((dayStart(now()) - dayStart(since)) / 86400.0) - limit);
	}

	/**
	 * 提醒列表：10 分配待跟进、9 抢客待跟进（分配/抢客之后还没有跟进记录）；4 定时（设了回访提醒，日期早的在前）；
	 * 5 公共池（type1 排序：1/2 意向等级、3/4 到访次数、5/6 最后到访时间，单数升序）；rules.yuqi_types 中的逾期类型。
	 */
	public static List<JsonObject> tixing(final SalesServer s, JsonObject acc, String pro, final String type, final String type1) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		final boolean yuqi = s.obj("rules").getAsJsonObject("yuqi_types").has(type);
		if ("5".equals(type)) {
			l = customers(s, pro, "");
		} else if ("10".equals(type) || "9".equals(type) || "4".equals(type) || yuqi) {
			for (JsonObject c : customers(s, pro, str(acc, "id"))) {
				boolean in;
				if ("4".equals(type)) {
					in = !str(c, "yuyue_date").isEmpty() && !"0".equals(str(c, "yuyue_date"));
				} else if (yuqi) {
					in = yuqiDays(s, c, type) > 0;
				} else {
					List<JsonObject> hf = comms(s, str(c, "id"), "huifang");
					in = type.equals(str(c, "alloc_type")) && (hf.isEmpty() || lng(hf.get(0), "end_time") < lng(c, "alloc_time"));
				}
				if (in) {
					l.add(c);
				}
			}
		} else {
			throw new Fail(BAD_PARAM, "未知的提醒类型");
		}
		sort(l, new Key() {
			public long of(JsonObject c) {
				if ("4".equals(type)) {
					return Long.parseLong(str(c, "yuyue_date"));
				} else if (yuqi) {
					return -yuqiDays(s, c, type);
				} else if (!"5".equals(type)) {
					return -lng(c, "alloc_time");
				}
				int t = type1.isEmpty() ? 1 : Integer.parseInt(type1);
				List<JsonObject> df = comms(s, str(c, "id"), "daofang");
				long k;
				if (t <= 2) {
					k = str(c, "m_13").isEmpty() ? 99 : lng(c, "m_13");
				} else if (t <= 4) {
					k = df.size();
				} else {
					k = df.isEmpty() ? 0 : lng(df.get(0), "end_time");
				}
				return t % 2 == 1 ? k : -k;
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : l) {
			JsonObject o = info(s, c);
			if (yuqi) {
				o.addProperty("yuqi_days", yuqiDays(s, c, type));
			}
			out.add(o);
		}
		return out;
	}

	/** 周期开始（秒）：d 今天、w 本周一、m 本月一日 */
	public static long since(String timeType) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(now()) * 1000);
		if ("w".equals(timeType)) {
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		} else if ("m".equals(timeType)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if (!"d".equals(timeType)) {
			throw new Fail(BAD_PARAM, "未知的时间类型");
		}
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 业绩客户，新的在前：reg 期内登记（可按来源）；new 首次到访在期内；old 期内到访且此前到访过。
	 */
	public static List<JsonObject> yeji(SalesServer s, JsonObject acc, String pro, String kind, final long since, String addsource) {
		if (!Arrays.asList("reg", "new", "old").contains(kind)) {
			throw new Fail(BAD_PARAM, "未知的查询类型");
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		final Map<JsonObject, Long> when = new LinkedHashMap<JsonObject, Long>();
		for (JsonObject c : customers(s, pro, str(acc, "id"))) {
			long t;
			if (kind.equals("reg")) {
				t = lng(c, "reg_time");
				if (!addsource.isEmpty() && !addsource.equals(str(c, "addsource"))) {
					continue;
				}
			} else {
				List<JsonObject> df = comms(s, str(c, "id"), "daofang");
				if (df.isEmpty()) {
					continue;
				}
				long first = lng(df.get(df.size() - 1), "end_time");
				t = kind.equals("new") ? first : lng(df.get(0), "end_time");
				if (kind.equals("old") && first >= since) {
					continue;
				}
			}
			if (t >= since) {
				l.add(c);
				when.put(c, t);
			}
		}
		sort(l, new Key() {
			public long of(JsonObject c) {
				return -when.get(c);
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : l) {
			out.add(info(s, c));
		}
		return out;
	}

	/** 登录汇总的 tixing：各类总数与按项目的数；逾期再按类型分 */
	public static JsonObject tixingCounts(SalesServer s, JsonObject acc) {
		JsonObject names = s.obj("rules").getAsJsonObject("tixing");
		JsonObject t = new JsonObject();
		String[][] kinds = {{"dai_gen_jin", "10"}, {"ke_hu_chi", "9"}, {"ding_shi", "4"}};
		for (String[] k : kinds) {
			JsonObject data = new JsonObject();
			int total = 0;
			for (String pro : s.pros(acc)) {
				int n = tixing(s, acc, pro, k[1], "").size();
				total += n;
				data.add(pro, cnt(s.proName(pro), n, new JsonObject()));
			}
			t.add(k[0], cnt(str(names, k[0]), total, data));
		}
		JsonObject types = s.obj("rules").getAsJsonObject("yuqi_types");
		JsonObject data = new JsonObject();
		int total = 0;
		for (String pro : s.pros(acc)) {
			JsonObject sub = new JsonObject();
			int sum = 0;
			for (String type : types.keySet()) {
				int n = tixing(s, acc, pro, type, "").size();
				sum += n;
				JsonObject o = cnt(str(types, type), n, null);
				o.addProperty("type", type);
				sub.add(type, o);
			}
			total += sum;
			data.add(pro, cnt(s.proName(pro), sum, sub));
		}
		t.add("yu_qi", cnt(str(names, "yu_qi"), total, data));
		return t;
	}

	/** 登录汇总的 yeji：day/week/month 的 rec_user（按来源分）、new_user、old_user */
	public static JsonObject yejiCounts(SalesServer s, JsonObject acc) {
		JsonObject names = s.obj("rules").getAsJsonObject("yeji");
		String[][] periods = {{"day", "d"}, {"week", "w"}, {"month", "m"}};
		String[][] kinds = {{"rec_user", "reg"}, {"new_user", "new"}, {"old_user", "old"}};
		JsonObject y = new JsonObject();
		for (String[] p : periods) {
			long since = since(p[1]);
			JsonObject time = new JsonObject();
			for (String[] k : kinds) {
				JsonObject data = new JsonObject();
				int total = 0;
				for (String pro : s.pros(acc)) {
					List<JsonObject> l = yeji(s, acc, pro, k[1], since, "");
					JsonObject sub = new JsonObject();
					if (k[1].equals("reg")) {
						for (JsonObject c : l) {
							String src = str(c, "addsource");
							if (!sub.has(src)) {
								sub.add(src, cnt(label(s, pro, "addsource", src), 0, null));
							}
							JsonObject a = sub.getAsJsonObject(src);
							a.addProperty("cnt", a.get("cnt").getAsInt() + 1);
						}
					}
					total += l.size();
					data.add(pro, cnt(s.proName(pro), l.size(), sub));
				}
				time.add(k[0], cnt(str(names, k[0]), total, data));
			}
			y.add(p[0], time);
		}
		return y;
	}

	static JsonObject cnt(String name, int cnt, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("cnt", cnt);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	/** 逗号列表中是否含 code */
	public static boolean hasCode(String list, String code) {
		return Arrays.asList(list.split(",")).contains(code);
	}

	/** 登记时间新的在前 */
	public static List<JsonObject> newestFirst(List<JsonObject> l) {
		sort(l, new Key() {
			public long of(JsonObject c) {
				return -lng(c, "reg_time");
			}
		});
		return l;
	}

	/** 排序键 */
	public interface Key {
		long of(JsonObject o);
	}

	/** 按键升序，键相同按 id 升序 */
	public static void sort(List<JsonObject> l, final Key key) {
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(key.of(a), key.of(b));
				return c != 0 ? c : Long.compare(lng(a, "id"), lng(b, "id"));
			}
		});
	}
}
