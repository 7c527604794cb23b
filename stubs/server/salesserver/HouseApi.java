// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 销控查询：项目的分期与楼栋、一栋楼的房源（按单元分区）、单套房源详情，都取自种子里的 houses。
 */
public class HouseApi {

	public static void register(final SalesServer s) {
		s.reg("/house/getHouseByCode", new Action() {
			public Object run(Req r) {
				return stru(s, r);
			}
		});
		s.reg("/house/getHouseListByCode", new Action() {
			public Object run(Req r) {
				return list(s, r);
			}
		});
		s.reg("/house/getHouseDetail", new Action() {
			public Object run(Req r) {
				return ok(detail(s, house(s, r, r.s("house_id"))));
			}
		});
	}

	/** 分期 → {group_code, building_code:[楼栋]}，键即 group_code */
	static JsonObject stru(SalesServer s, Req r) {
		TreeMap<String, TreeSet<String>> m = new TreeMap<String, TreeSet<String>>();
		for (JsonObject h : houses(s, s.pro(r))) {
			String g = str(h, "group_code");
			if (!m.containsKey(g)) {
				m.put(g, new TreeSet<String>());
			}
			m.get(g).add(str(h, "building_code"));
		}
		JsonObject info = new JsonObject();
		for (String g : m.keySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("group_code", g);
			JsonArray b = new JsonArray();
			for (String code : m.get(g)) {
				b.add(code);
			}
			o.add("building_code", b);
			info.add(g, o);
		}
		return ok(info);
	}

	/** 一栋楼的房源：按单元分区，区内高层在前、同层按房号 */
	static JsonObject list(SalesServer s, Req r) {
		String pro = s.pro(r);
		String g = r.s("group_code"), b = r.s("building_code");
		if (g.isEmpty() || b.isEmpty()) {
			throw new Fail(BAD_PARAM, "请选择分期和楼栋");
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject h : houses(s, pro)) {
			if (str(h, "group_code").equals(g) && str(h, "building_code").equals(b)) {
				l.add(h);
			}
		}
		CustomerApi.sort(l, new CustomerApi.Key() {
			public long of(JsonObject h) {
				return -lng(h, "floor_code") * 100000 + lng(h, "room_code");
			}
		});
		JsonObject info = new JsonObject();
		for (JsonObject h : l) {
			String unit = str(h, "unit_code") + "单元";
			if (!info.has(unit)) {
				info.add(unit, new JsonArray());
			}
			info.getAsJsonArray(unit).add(detail(s, h));
		}
		return ok(info);
	}

	/** 调用账号项目内的房源，否则报错 */
	public static JsonObject house(SalesServer s, Req r, String id) {
		JsonObject h = s.byId("houses", id);
		if (h == null || !s.pros(r.account).contains(str(h, "pro_code"))) {
			throw new Fail(BAD_PARAM, "房源不存在");
		}
		return h;
	}

	/** 房源详情 HouseDetail.Detail，含项目名与交易笔数 */
	static JsonObject detail(SalesServer s, JsonObject h) {
		JsonObject o = h.deepCopy();
		o.addProperty("pro_name", s.proName(str(h, "pro_code")));
		o.addProperty("sales_agent_name", str(h, "sales_agent_name"));
		o.addProperty("house_remark", str(h, "house_remark"));
		int n = 0;
		for (JsonElement e : s.arr("trans")) {
			if (str(e.getAsJsonObject(), "house_id").equals(str(h, "id"))) {
				n++;
			}
		}
		o.addProperty("trans_cnt", n);
		return o;
	}

	static List<JsonObject> houses(SalesServer s, String pro) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("houses")) {
			if (str(e.getAsJsonObject(), "pro_code").equals(pro)) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}
}
