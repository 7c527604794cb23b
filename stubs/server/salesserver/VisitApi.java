// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.now;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * 到访/跟进记录（新增、修改备注）与客户交易（列表、新增）。
 * 跟进记录晚于分配时间即让客户离开待跟进/抢客提醒（见 CustomerApi.tixing）。
 */
public class VisitApi {

	public static void register(final SalesServer s) {
		s.reg("/comm/addUserDaoFangRec", new Action() {
			public Object run(Req r) {
				return add(s, r, "daofang");
			}
		});
		s.reg("/comm/addUserHuiFangRec", new Action() {
			public Object run(Req r) {
				return add(s, r, "huifang");
			}
		});
		s.reg("/comm/editCommRemark", new Action() {
			public Object run(Req r) {
				return edit(s, r);
			}
		});
		s.reg("/trans/getTransRecode", new Action() {
			public Object run(Req r) {
				return trans(s, r);
			}
		});
		s.reg("/trans/addUserTrans", new Action() {
			public Object run(Req r) {
				return addTran(s, r);
			}
		});
	}

	/** 文字与语音至少一样 */
	static void needRemark(String text, String url) {
		if (text.trim().isEmpty() && url.isEmpty()) {
			throw new Fail(BAD_PARAM, "请设置备注信息");
		}
	}

	/** 新记录排在最前：时间为此刻，id 最大 */
	static JsonObject add(SalesServer s, Req r, String kind) {
		JsonObject c = CustomerApi.own(s, r, r.s("user_id"));
		needRemark(r.s("context"), r.s("url"));
		long now = now();
		JsonObject m = new JsonObject();
		m.addProperty("id", s.nextId("comms"));
		m.addProperty("user_id", str(c, "id"));
		m.addProperty("kind", kind);
		m.addProperty("context", r.s("context"));
		m.addProperty("url", r.s("url"));
		m.addProperty("start_time", now);
		m.addProperty("end_time", now);
		s.arr("comms").add(m);
		return ok(null, "daofang".equals(kind) ? "到访记录添加成功" : "跟进记录添加成功");
	}

	static JsonObject edit(SalesServer s, Req r) {
		JsonObject m = s.byId("comms", r.s("comm_id"));
		if (m == null) {
			throw new Fail(BAD_PARAM, "记录不存在");
		}
		CustomerApi.own(s, r, str(m, "user_id"));
		needRemark(r.s("remark"), r.s("url"));
		m.addProperty("context", r.s("remark"));
		m.addProperty("url", r.s("url"));
		return ok(null, "修改成功");
	}

	/** 客户的交易，新的在前 */
	static JsonObject trans(SalesServer s, Req r) {
		JsonObject c = CustomerApi.own(s, r, r.s("user_id"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr("trans")) {
			if (str(e.getAsJsonObject(), "user_id").equals(str(c, "id"))) {
				l.add(e.getAsJsonObject());
			}
		}
		CustomerApi.sort(l, new CustomerApi.Key() {
			public long of(JsonObject t) {
				return -lng(t, "tran_time");
			}
		});
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : l) {
			JsonObject o = t.deepCopy();
			JsonObject acc = s.accountById(str(c, "sales"));
			o.addProperty("user_name", str(c, "name"));
			o.addProperty("pro_code", str(c, "pro_code"));
			o.addProperty("pro_name", s.proName(str(c, "pro_code")));
			o.addProperty("sales_name", str(acc, "name"));
			o.addProperty("sales_phone", str(acc, "phone"));
			o.addProperty("house_fullname", str(s.byId("houses", str(t, "house_id")), "house_fulname"));
			out.add(o);
		}
		return ok(SalesServer.GSON.toJsonTree(out));
	}

	/** 在可售房源上新增一笔交易，房源随交易类型变为已认筹/已认购/已签约 */
	static JsonObject addTran(SalesServer s, Req r) {
		JsonObject c = CustomerApi.own(s, r, r.s("user_id"));
		String type = r.s("tran_type");
		JsonObject types = s.obj("dict_common").getAsJsonObject("add_tran_type").getAsJsonObject("value");
		if (!types.has(type)) {
			throw new Fail(BAD_PARAM, "请选择交易类型");
		}
		JsonObject h = HouseApi.house(s, r, r.s("house_id"));
		if (!str(h, "pro_code").equals(str(c, "pro_code"))) {
			throw new Fail(BAD_PARAM, "房源不在客户所属项目");
		}
		if (!"1".equals(str(h, "house_state"))) {
			throw new Fail(BAD_PARAM, "该房源不可售");
		}
		JsonObject t = new JsonObject();
		t.addProperty("id", s.nextId("trans"));
		t.addProperty("user_id", str(c, "id"));
		t.addProperty("house_id", str(h, "id"));
		t.addProperty("tran_type", type);
		t.addProperty("amount", money(r.s("tran_amount")));
		t.addProperty("ht_amount", money(r.s("ht_amount")));
		t.addProperty("tran_time", now());
		t.addProperty("remark", r.s("remark"));
		t.addProperty("close_state", "0");
		t.addProperty("order_type", "正常");
		s.arr("trans").add(t);
		h.addProperty("house_state", String.valueOf(Math.min(Integer.parseInt(type) + 1, 4)));
		return ok(null, "交易添加成功");
	}

	/** 金额，空为 0 */
	static double money(String v) {
		try {
			return v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, "金额格式不正确");
		}
	}
}
