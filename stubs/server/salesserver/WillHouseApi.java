// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 意向房源：项目楼栋结构、楼栋热力图（各意向人数）、房源的意向客户、客户的意向房源（有序，最多 will_house_cnt 套）。
 * 热力图人数由客户的 will_houses 推算，保存意向即改变人数。
 */
public class WillHouseApi {

	public static void register(final SalesServer s) {
		s.reg("/will/getWillHouseStru", new Action() {
			public Object run(Req r) {
				List<String> pros = r.s("pro_code").isEmpty() ? s.pros(r.account) : Arrays.asList(s.pro(r));
				return ok(stru(s, pros));
			}
		});
		s.reg("/will/getWillHouseList", new Action() {
			public Object run(Req r) {
				return ok(heatMap(s, s.pro(r), r.s("building_code")));
			}
		});
		s.reg("/will/getWillHouseInfo", new Action() {
			public Object run(Req r) {
				return ok(info(s, house(s, r, r.s("house_id"))));
			}
		});
		s.reg("/will/getUserWillHouseList", new Action() {
			public Object run(Req r) {
				JsonObject c = s.byId("customers", r.s("user_id"));
				if (c == null || !s.pros(r.account).contains(str(c, "pro_code"))) {
					throw new Fail(BAD_PARAM, "客户不存在");
				}
				JsonArray out = new JsonArray();
				for (JsonElement e : wills(c)) {
					JsonObject h = s.byId("houses", e.getAsString());
					if (h != null) {
						JsonObject o = new JsonObject();
						o.addProperty("house_id", str(h, "id"));
						o.addProperty("house_name", name(h));
						out.add(o);
					}
				}
				return ok(out);
			}
		});
		s.reg("/will/setUserWillHouse", new Action() {
			public Object run(Req r) {
				return save(s, r);
			}
		});
	}

	/** 客户的意向房源按顺序整体替换：须是客户项目的房源、不重复、不超过 will_house_cnt */
	static JsonObject save(SalesServer s, Req r) {
		JsonObject c = CustomerApi.own(s, r, r.s("user_id"));
		String pro = str(c, "pro_code");
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : r.s("house_id").split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			JsonObject h = s.byId("houses", id);
			if (h == null || !str(h, "pro_code").equals(pro)) {
				throw new Fail(BAD_PARAM, "房源不存在");
			}
			if (!ids.add(id)) {
				throw new Fail(BAD_PARAM, "意向房源不能重复");
			}
		}
		int max = willCnt(s, pro);
		if (ids.size() > max) {
			throw new Fail(BAD_PARAM, "意向房源最多" + max + "套");
		}
		JsonArray a = new JsonArray();
		for (String id : ids) {
			a.add(id);
		}
		c.add("will_houses", a);
		return ok(null, "保存成功");
	}

	/** 楼栋热力图：UI 每单元 {单元号:房间列数}；data 每层 {楼层名:[房间]}，高层在上；房间带 total_1..N */
	static JsonObject heatMap(SalesServer s, String pro, String building) {
		List<JsonObject> hs = houses(s, pro, building);
		if (hs.isEmpty()) {
			throw new Fail(BAD_PARAM, "楼栋不存在");
		}
		int n = willCnt(s, pro);
		Map<String, int[]> totals = totals(s, pro, n);
		TreeMap<Integer, Set<String>> units = new TreeMap<Integer, Set<String>>();
		for (JsonObject h : hs) {
			int u = Integer.parseInt(str(h, "unit_code"));
			if (!units.containsKey(u)) {
				units.put(u, new LinkedHashSet<String>());
			}
			units.get(u).add(str(h, "x"));
		}
		JsonArray ui = new JsonArray();
		for (Map.Entry<Integer, Set<String>> e : units.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue().size()));
			ui.add(o);
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> f : floors(hs).entrySet()) {
			JsonArray rooms = new JsonArray();
			for (JsonObject h : f.getValue()) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"floor_code", "unit_code", "room_code", "x"}) {
					o.addProperty(k, str(h, k));
				}
				o.addProperty("house_id", str(h, "id"));
				int[] t = totals.get(str(h, "id"));
				for (int k = 0; k < n; k++) {
					o.addProperty("total_" + (k + 1), String.valueOf(t == null ? 0 : t[k]));
				}
				rooms.add(o);
			}
			JsonObject o = new JsonObject();
			o.add(f.getKey() + "层", rooms);
			data.add(o);
		}
		JsonObject info = new JsonObject();
		info.add("UI", ui);
		info.add("data", data);
		return info;
	}

	/** 房源及想要它的客户，按第几意向分组 total_1..N */
	static JsonObject info(SalesServer s, JsonObject h) {
		String pro = str(h, "pro_code");
		JsonObject o = new JsonObject();
		o.addProperty("id", str(h, "id"));
		o.addProperty("house_pic", str(h, "house_pic").split(",")[0]);
		o.addProperty("pro_name", s.proName(pro));
		for (String k : new String[] {"building_code", "unit_code", "room_code", "house_area", "room_area"}) {
			o.addProperty(k, str(h, k));
		}
		o.addProperty("start_floor_code", floor(h, "start_floor_code"));
		o.addProperty("end_floor_code", floor(h, "end_floor_code"));
		o.addProperty("house_str", common(s, "house_str", str(h, "house_str")));
		o.addProperty("house_face", common(s, "house_face", str(h, "house_face")));
		int n = willCnt(s, pro);
		for (int k = 0; k < n; k++) {
			o.add("total_" + (k + 1), new JsonArray());
		}
		for (JsonObject c : projectCustomers(s, pro)) {
			JsonArray w = wills(c);
			for (int k = 0; k < w.size() && k < n; k++) {
				if (w.get(k).getAsString().equals(str(h, "id"))) {
					o.getAsJsonArray("total_" + (k + 1)).add(customer(s, c));
				}
			}
		}
		return o;
	}

	static JsonObject customer(SalesServer s, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", str(c, "id"));
		o.addProperty("type", CustomerApi.groupType(s, c));
		for (String k : new String[] {"name", "m_13", "agent_code", "agent_name"}) {
			o.addProperty(k, str(c, k));
		}
		o.addProperty("head_pic", str(c, "headpic"));
		JsonObject acc = s.accountById(str(c, "sales"));
		o.addProperty("sales_name", str(acc, "name"));
		o.addProperty("sales_phone", str(acc, "phone"));
		return o;
	}

	// ---------------------------------------------------------------- 公用（开盘区也用）

	/** 按项目列出有房源的楼栋：{pro_code:[{pro_code,pro_name,building_code,building_name}]} */
	public static JsonObject stru(SalesServer s, List<String> pros) {
		JsonObject out = new JsonObject();
		for (String pro : pros) {
			Map<String, String> bs = new LinkedHashMap<String, String>();
			for (JsonObject h : houses(s, pro, null)) {
				if (!bs.containsKey(str(h, "building_code"))) {
					bs.put(str(h, "building_code"), str(h, "building_name"));
				}
			}
			if (bs.isEmpty()) {
				continue;
			}
			JsonArray a = new JsonArray();
			for (Map.Entry<String, String> b : bs.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("pro_code", pro);
				o.addProperty("pro_name", s.proName(pro));
				o.addProperty("building_code", b.getKey());
				o.addProperty("building_name", b.getValue());
				a.add(o);
			}
			out.add(pro, a);
		}
		return out;
	}

	/** 项目（及楼栋，null 为全部）的房源 */
	public static List<JsonObject> houses(SalesServer s, String pro, String building) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("houses")) {
			JsonObject h = e.getAsJsonObject();
			if (str(h, "pro_code").equals(pro) && (building == null || str(h, "building_code").equals(building))) {
				l.add(h);
			}
		}
		return l;
	}

	/** 楼层号 → 该层房间（按列），高层在前 */
	public static Map<String, List<JsonObject>> floors(List<JsonObject> hs) {
		List<JsonObject> l = new ArrayList<JsonObject>(hs);
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Integer.parseInt(str(b, "floor_code")) - Integer.parseInt(str(a, "floor_code"));
				return c != 0 ? c : Integer.parseInt(str(a, "x")) - Integer.parseInt(str(b, "x"));
			}
		});
		Map<String, List<JsonObject>> m = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject h : l) {
			if (!m.containsKey(str(h, "floor_code"))) {
				m.put(str(h, "floor_code"), new ArrayList<JsonObject>());
			}
			m.get(str(h, "floor_code")).add(h);
		}
		return m;
	}

	/** 调用账号项目中的房源 */
	public static JsonObject house(SalesServer s, Req r, String id) {
		JsonObject h = s.byId("houses", id);
		if (h == null || !s.pros(r.account).contains(str(h, "pro_code"))) {
			throw new Fail(BAD_PARAM, "房源不存在");
		}
		return h;
	}

	/** 公共字典（户型、朝向等）的文字 */
	public static String common(SalesServer s, String field, String code) {
		JsonObject f = s.obj("dict_common").getAsJsonObject(field);
		return f == null ? code : str(f.getAsJsonObject("value"), code);
	}

	/** 如 "1栋2-2层1单元202房" */
	static String name(JsonObject h) {
		return str(h, "building_code") + "栋" + floor(h, "start_floor_code") + "-" + floor(h, "end_floor_code") + "层"
				+ str(h, "unit_code") + "单元" + str(h, "room_code") + "房";
	}

	/** 跃层房源的起止层，没有就是所在层 */
	static String floor(JsonObject h, String key) {
		return str(h, key).isEmpty() ? str(h, "floor_code") : str(h, key);
	}

	static int willCnt(SalesServer s, String pro) {
		try {
			return Integer.parseInt(str(s.obj("dicts").getAsJsonObject(pro), "will_house_cnt"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonArray wills(JsonObject c) {
		return c.has("will_houses") ? c.getAsJsonArray("will_houses") : new JsonArray();
	}

	static List<JsonObject> projectCustomers(SalesServer s, String pro) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("customers")) {
			if (str(e.getAsJsonObject(), "pro_code").equals(pro)) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	/** 房源 id → 各意向位次的人数 */
	static Map<String, int[]> totals(SalesServer s, String pro, int n) {
		Map<String, int[]> m = new LinkedHashMap<String, int[]>();
		for (JsonObject c : projectCustomers(s, pro)) {
			JsonArray w = wills(c);
			for (int k = 0; k < w.size() && k < n; k++) {
				String id = w.get(k).getAsString();
				if (!m.containsKey(id)) {
					m.put(id, new int[n]);
				}
				m.get(id)[k]++;
			}
		}
		return m;
	}
}
