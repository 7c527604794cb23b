// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.page;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 开盘：价格公示（项目楼栋、楼栋房间、房间价格）与开盘当天销售名下客户的签到/选房/认购进度
 */
public class OpenApi {

	public static void register(final SalesServer s) {
		s.reg("/will/getOpenHouseStru", new Action() {
			public Object run(Req r) {
				JsonObject info = WillHouseApi.stru(s, s.pros(r.account));
				if (info.size() == 0) {
					throw new Fail(BAD_PARAM, "暂无公示房源");
				}
				return ok(info);
			}
		});
		s.reg("/will/getOpenlHouseList", new Action() {
			public Object run(Req r) {
				return ok(rooms(s, s.pro(r), r.s("building_code")));
			}
		});
		s.reg("/will/getOpenlHouseInfo", new Action() {
			public Object run(Req r) {
				JsonObject h = WillHouseApi.house(s, r, r.s("house_id"));
				JsonObject o = new JsonObject();
				for (String k : new String[] {"room_code", "house_price", "total_price", "house_area", "room_area"}) {
					o.addProperty(k, str(h, k));
				}
				o.addProperty("house_str", WillHouseApi.common(s, "house_str", str(h, "house_str")));
				o.addProperty("house_face", WillHouseApi.common(s, "house_face", str(h, "house_face")));
				o.addProperty("remark", str(h, "house_remark"));
				return ok(o);
			}
		});
		s.reg("/open/getSalesOpenUserList", new Action() {
			public Object run(Req r) {
				return ok(page(openUsers(s, s.pro(r), str(r.account, "id")), r));
			}
		});
	}

	/** {"1单元":[{"3层":[{room_code,house_id}]},...]}，高层在前 */
	static JsonObject rooms(SalesServer s, String pro, String building) {
		List<JsonObject> hs = WillHouseApi.houses(s, pro, building);
		if (hs.isEmpty()) {
			throw new Fail(BAD_PARAM, "楼栋不存在");
		}
		TreeMap<Integer, List<JsonObject>> units = new TreeMap<Integer, List<JsonObject>>();
		for (JsonObject h : hs) {
			int u = Integer.parseInt(str(h, "unit_code"));
			if (!units.containsKey(u)) {
				units.put(u, new ArrayList<JsonObject>());
			}
			units.get(u).add(h);
		}
		JsonObject info = new JsonObject();
		for (Map.Entry<Integer, List<JsonObject>> u : units.entrySet()) {
			JsonArray fs = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> f : WillHouseApi.floors(u.getValue()).entrySet()) {
				JsonArray a = new JsonArray();
				for (JsonObject h : f.getValue()) {
					JsonObject o = new JsonObject();
					o.addProperty("room_code", str(h, "room_code"));
					o.addProperty("house_id", str(h, "id"));
					a.add(o);
				}
				JsonObject o = new JsonObject();
				o.add(f.getKey() + "层", a);
				fs.add(o);
			}
			info.add(u.getKey() + "单元", fs);
		}
		return info;
	}

	/** 项目中该销售的开盘客户：name、phone 与 qd/xf/rg 三步 {name,state,time} */
	static List<JsonObject> openUsers(SalesServer s, String pro, String sales) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("open_users")) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "pro_code").equals(pro) && str(u, "sales").equals(sales)) {
				JsonObject o = new JsonObject();
				o.addProperty("name", str(u, "name"));
				o.addProperty("phone", str(u, "phone"));
				for (String k : new String[] {"qd", "xf", "rg"}) {
					o.add(k, u.get(k));
				}
				l.add(o);
			}
		}
		return l;
	}
}
